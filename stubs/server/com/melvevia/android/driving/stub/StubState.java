/*
 * Stands in for the coach app's server side: the state behind the REST API that RestfulService
 * calls (one coach, students, comments, packages, photos, the latest version), seeded from
 * seed.json, and the logic that answers each request from it. StubServer puts it on the wire.
 */
package com.melvevia.android.driving.stub;

import com.melvevia.android.driving.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StubState {

	static final int BAD_INPUT = 1, NOT_FOUND = 2, DENIED = 3, OFFLINE = 15001;

	/** A request answered with a non-zero result. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Bytes received on the upload port for one hash code. */
	static final class Upload {
		final long size;
		final String extension;
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Upload(long size, String extension) {
			this.size = size;
			this.extension = extension;
		}

		synchronized void append(byte[] buf, int len) {
			data.write(buf, 0, len);
		}

		synchronized long length() {
			return data.size();
		}

		synchronized byte[] bytes() {
			return data.toByteArray();
		}
	}

	private static final String[] STARS = { "一星", "二星", "三星", "四星", "五星" };

	/** The routes, each a verb and the path of an AppConfig.restApi URL. */
	private static final List<Object[]> ROUTES = new ArrayList<Object[]>();

	static {
		AppConfig.RestApi api = new AppConfig.RestApi();
		route("PUT", api.loginUrl, "login");
		route("GET", api.validateCodeUrl, "validatecode");
		route("GET", api.appVersionUrl, "appversion");
		route("PUT", api.quitUrl, "quit");
		route("POST", api.locationUrl, "location");
		route("POST", api.feedbackUrl, "feedback");
		route("GET", api.coachUrl, "coach");
		route("PUT", api.coachUrl, "coach-update");
		route("GET", api.scoresUrl, "scores");
		route("GET", api.coachCommentsUrl, "comments");
		route("GET", api.coachStudentsUrl, "students");
		route("GET", api.coachPackagesUrl, "packages");
		route("GET", api.coachImagesUrl, "photos");
		route("POST", api.coachImagesUrl, "photo-add");
		route("PUT", api.loginInfoUrl, "push-token");
		route("GET", api.packageUrl, "package");
		route("PUT", api.progressUrl, "progress-pass");
		route("GET", api.studentUrl, "student");
		route("DELETE", api.imageUrl, "photo-delete");
		route("DELETE", api.imageUrl.replace("/{id}", ""), "photos-delete");
	}

	private static void route(String verb, String url, String name) {
		String path = url.startsWith(AppConfig.RestApi.baseUrl) ? url.substring(AppConfig.RestApi.baseUrl.length()) : url;
		ROUTES.add(new Object[] { verb, Pattern.compile(Pattern.quote(path).replace("{id}", "\\E([^/]+)\\Q")), name });
	}

	final JSONObject coach;
	final JSONArray students, comments, packages, photos;
	final JSONObject version;
	/** The seed's note for people (the coach's password in clear). */
	final String note;
	/** The coach's current session id; null when signed out. */
	String session;
	String pushToken;
	JSONObject lastLocation;
	final JSONArray feedback = new JSONArray();
	/** Codes issued by the validate-code request, by phone. */
	final Map<String, String> codes = new HashMap<String, String>();
	/** Files stored by the server (avatars, uploaded photos, thumbnails, the APK), by name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private int nextPhotoId = 1;
	private int avatarCount;
	private final Random random = new Random();

	StubState(JSONObject seed) throws JSONException {
		coach = seed.getJSONObject("coach");
		students = seed.getJSONArray("students");
		comments = seed.getJSONArray("comments");
		packages = seed.getJSONArray("packages");
		photos = seed.getJSONArray("photos");
		version = seed.getJSONObject("version");
		note = seed.optString("_note");
		for (int i = 0; i < photos.length(); i++) {
			nextPhotoId = Math.max(nextPhotoId, photos.getJSONObject(i).getInt("ImageId") + 1);
		}
		String apk = version.getString("DownloadUrl");
		files.put(apk.substring(apk.lastIndexOf('/') + 1), StubServer.makeApk(version.optInt("ApkSize", 500000)));
	}

	/**
	 * Answers one REST request with the envelope ServerService.parseResponse reads, or null when no
	 * route takes the verb and path.
	 */
	synchronized JSONObject call(String verb, String path, Map<String, String> query, String body, String sessionId)
			throws JSONException {
		for (Object[] route : ROUTES) {
			Matcher m = ((Pattern) route[1]).matcher(path);
			if (route[0].equals(verb) && m.matches()) {
				JSONObject envelope = new JSONObject();
				try {
					Object data = answer((String) route[2], m.groupCount() > 0 ? m.group(1) : null, query, body, sessionId);
					envelope.put("result", 0).put("msg", "成功").put("data", data == null ? new JSONObject() : data);
				} catch (Fail f) {
					envelope.put("result", f.code).put("msg", f.getMessage());
				}
				return envelope;
			}
		}
		return null;
	}

	private Object answer(String name, String idText, Map<String, String> q, String body, String sessionId)
			throws Fail, JSONException {
		switch (name) {
			case "login":
				return login(json(body));
			case "validatecode":
				return issueCode(q.get("Mobile"));
			case "appversion":
				if (!"Android".equals(q.get("AppType"))) {
					throw new Fail(BAD_INPUT, "不支持的应用类型");
				}
				JSONObject v = copy(version);
				v.remove("ApkSize");
				return v;
			default:
		}
		if (session == null || !session.equals(sessionId)) {
			throw new Fail(OFFLINE, "您的账号已在其他设备登录或登录已过期，请重新登录");
		}
		int id = 0;
		if (idText != null) {
			try {
				id = Integer.parseInt(idText);
			} catch (NumberFormatException e) {
				throw new Fail(NOT_FOUND, "记录不存在: " + idText);
			}
		}
		switch (name) {
			case "quit":
				checkCoach(json(body).optString("CoachId"));
				session = null;
				System.out.println("[stub] coach signed out");
				return null;
			case "location":
				return location(json(body));
			case "feedback":
				return feedback(json(body));
			case "coach":
				checkCoach(id);
				return coachDetail();
			case "coach-update":
				checkCoach(id);
				return updateCoach(json(body));
			case "scores":
				checkCoach(id);
				return scores();
			case "comments":
				checkCoach(id);
				return page(sortedComments(), q);
			case "students":
				checkCoach(id);
				return students(q);
			case "packages":
				checkCoach(id);
				return copy(packages);
			case "photos":
				checkCoach(id);
				JSONArray list = new JSONArray();
				for (int i = 0; i < photos.length(); i++) {
					list.put(photoOut(photos.getJSONObject(i)));
				}
				return list;
			case "photo-add":
				checkCoach(id);
				return addPhoto(json(body).optString("HashCode"));
			case "push-token":
				checkCoach(id);
				String token = json(body).optString("PhoneToken");
				if (token.isEmpty() || "null".equals(token)) {
					throw new Fail(BAD_INPUT, "推送标识不能为空");
				}
				pushToken = token;
				return null;
			case "package":
				return copy(find(packages, "PackageId", id, "套餐不存在"));
			case "progress-pass":
				return passSubject(id, json(body));
			case "student":
				return studentDetail(find(students, "StudentId", id, "学员不存在"));
			case "photo-delete":
				photos.remove(indexOf(photos, "ImageId", id, "照片不存在"));
				return null;
			case "photos-delete":
				return deletePhotos(body);
			default:
				throw new Fail(NOT_FOUND, "未知请求");
		}
	}

	private JSONObject login(JSONObject body) throws Fail, JSONException {
		String mobile = checkMobile(body.optString("Mobile"));
		String password = body.optString("Password");
		String authCode = body.optString("AuthCode");
		if (!password.isEmpty() && !"null".equals(password)) {
			if (!password.equalsIgnoreCase(coach.getString("Password"))) {
				throw new Fail(DENIED, "密码错误");
			}
		} else if (!authCode.isEmpty() && !"null".equals(authCode)) {
			if (!authCode.equals(codes.get(mobile))) {
				throw new Fail(DENIED, "验证码错误");
			}
			codes.remove(mobile);
		} else {
			throw new Fail(BAD_INPUT, "请输入密码或验证码");
		}
		String token = body.optString("PhoneToken");
		if (!token.isEmpty() && !"null".equals(token)) {
			pushToken = token;
		}
		session = UUID.randomUUID().toString().replace("-", "");
		System.out.println("[stub] coach " + mobile + " signed in, session " + session);
		return new JSONObject().put("CoachId", coach.getInt("CoachId")).put("Mobile", mobile)
				.put("Name", coach.getString("Name")).put("Avatar", coach.getString("Avatar"))
				.put("CustomSessionId", session);
	}

	private JSONObject issueCode(String mobile) throws Fail {
		checkMobile(mobile);
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[sms] to " + mobile + ": 验证码 " + code);
		return null;
	}

	/** The phone must be 11 digits starting with 1 and be the coach's. */
	private String checkMobile(String mobile) throws Fail {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new Fail(BAD_INPUT, "手机号格式不正确");
		}
		if (!mobile.equals(coach.optString("Mobile"))) {
			throw new Fail(NOT_FOUND, "该手机号未注册");
		}
		return mobile;
	}

	private void checkCoach(String idText) throws Fail {
		try {
			checkCoach(Integer.parseInt(idText));
		} catch (NumberFormatException e) {
			throw new Fail(BAD_INPUT, "教练编号错误");
		}
	}

	private void checkCoach(int id) throws Fail {
		if (id != coach.optInt("CoachId")) {
			throw new Fail(NOT_FOUND, "教练不存在");
		}
	}

	private JSONObject location(JSONObject body) throws Fail, JSONException {
		checkCoach(body.optString("UserId"));
		double lon, lat;
		try {
			lon = Double.parseDouble(body.optString("Longitude"));
			lat = Double.parseDouble(body.optString("Latitude"));
		} catch (NumberFormatException e) {
			throw new Fail(BAD_INPUT, "位置数据错误");
		}
		if (Math.abs(lon) > 180 || Math.abs(lat) > 90) {
			throw new Fail(BAD_INPUT, "位置数据错误");
		}
		lastLocation = new JSONObject().put("UserId", coach.getInt("CoachId")).put("Longitude", lon)
				.put("Latitude", lat).put("Type", body.optString("Type")).put("Time", now("yyyy-MM-dd HH:mm:ss"));
		return null;
	}

	private JSONObject feedback(JSONObject body) throws Fail, JSONException {
		checkCoach(body.optString("UserId"));
		String text = body.optString("Des").trim();
		if (text.isEmpty() || "null".equals(text)) {
			throw new Fail(BAD_INPUT, "反馈内容不能为空");
		}
		feedback.put(new JSONObject().put("Des", text).put("Type", body.optString("Type"))
				.put("Source", body.optString("Source")).put("Time", now("yyyy-MM-dd HH:mm:ss")));
		return null;
	}

	private JSONObject coachDetail() throws JSONException {
		JSONObject c = copy(coach);
		c.remove("Password");
		double skill = 0, service = 0;
		for (int i = 0; i < comments.length(); i++) {
			skill += comments.getJSONObject(i).getInt("SkillScore");
			service += comments.getJSONObject(i).getInt("ServiceScore");
		}
		c.put("SkillScores", comments.length() == 0 ? 0 : round1(skill / comments.length()));
		c.put("ServiceScores", comments.length() == 0 ? 0 : round1(service / comments.length()));
		c.put("SynthesisScore", synthesis());
		c.put("SynthesisNum", comments.length());
		return c;
	}

	/** PUT on the coach's URL carries a password change, an introduction or an avatar. */
	private JSONObject updateCoach(JSONObject body) throws Fail, JSONException {
		if (body.has("OldPassword")) {
			String old = body.optString("OldPassword"), pw = body.optString("NewPassword");
			if (old.isEmpty() || pw.isEmpty()) {
				throw new Fail(BAD_INPUT, "密码不能为空");
			}
			if (!old.equalsIgnoreCase(coach.getString("Password"))) {
				throw new Fail(DENIED, "原密码错误");
			}
			if (!pw.equals(body.optString("ConfirmPassword"))) {
				throw new Fail(BAD_INPUT, "两次输入的新密码不一致");
			}
			if (!pw.matches("[0-9a-fA-F]{32}")) {
				throw new Fail(BAD_INPUT, "密码格式不正确");
			}
			if (pw.equalsIgnoreCase(old)) {
				throw new Fail(BAD_INPUT, "新密码不能与原密码相同");
			}
			coach.put("Password", pw.toLowerCase(Locale.ROOT));
			return null;
		} else if (body.has("Introduce")) {
			String text = body.optString("Introduce");
			if (text.length() > 512) {
				throw new Fail(BAD_INPUT, "简介不能超过512字");
			}
			coach.put("Introduce", text);
			return null;
		} else if (body.has("Avatar")) {
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(body.optString("Avatar"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length == 0) {
				throw new Fail(BAD_INPUT, "头像数据无效");
			}
			boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
			String file = "avatar-" + coach.getInt("CoachId") + "-" + (++avatarCount) + (png ? ".png" : ".jpg");
			files.put(file, image);
			coach.put("Avatar", "/files/" + file);
			return new JSONObject().put("Avatar", coach.getString("Avatar"));
		}
		throw new Fail(BAD_INPUT, "缺少要修改的内容");
	}

	private JSONObject scores() throws JSONException {
		int[] stars = new int[5];
		for (int i = 0; i < comments.length(); i++) {
			stars[(int) Math.max(1, Math.min(5, Math.round(commentScore(comments.getJSONObject(i))))) - 1]++;
		}
		JSONArray info = new JSONArray();
		for (int i = 4; i >= 0; i--) {
			info.put(new JSONObject().put("Score", STARS[i])
					.put("Percent", comments.length() == 0 ? 0 : Math.round(stars[i] * 100f / comments.length())));
		}
		return new JSONObject().put("SynthesisScore", synthesis()).put("SynthesisNum", comments.length())
				.put("ScoreInfo", info);
	}

	private static double commentScore(JSONObject c) {
		return (c.optInt("ServiceScore") + c.optInt("SkillScore")) / 2.0;
	}

	/** The mean of the comments' scores to one decimal, "0" when there are none. */
	private String synthesis() throws JSONException {
		if (comments.length() == 0) {
			return "0";
		}
		double sum = 0;
		for (int i = 0; i < comments.length(); i++) {
			sum += commentScore(comments.getJSONObject(i));
		}
		return String.valueOf(round1(sum / comments.length()));
	}

	private List<JSONObject> sortedComments() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			list.add(new JSONObject().put("CommentId", c.getInt("CommentId")).put("TrueName", c.getString("TrueName"))
					.put("Avatar", c.getString("Avatar")).put("CreateTime", c.getString("CreateTime"))
					.put("ServiceScore", String.valueOf(c.getInt("ServiceScore")))
					.put("SkillScore", String.valueOf(c.getInt("SkillScore")))
					.put("SynthesisScore", String.valueOf(commentScore(c))).put("SubjectName", c.getString("SubjectName"))
					.put("Content", c.getString("Content")));
		}
		// newest first
		list.sort((a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
		return list;
	}

	/** One zero-based page (PageNumber, PageSize) of the list. */
	private static JSONArray page(List<JSONObject> all, Map<String, String> q) throws Fail {
		int number, size;
		try {
			number = Integer.parseInt(q.get("PageNumber"));
			size = Integer.parseInt(q.get("PageSize"));
		} catch (NumberFormatException e) {
			throw new Fail(BAD_INPUT, "分页参数错误");
		}
		if (number < 0 || size <= 0) {
			throw new Fail(BAD_INPUT, "分页参数错误");
		}
		JSONArray out = new JSONArray();
		for (long i = (long) number * size; i < Math.min(all.size(), (long) (number + 1) * size); i++) {
			out.put(all.get((int) i));
		}
		return out;
	}

	/** Status 0 is learning, 1 graduated: a student has graduated when every subject is passed. */
	private JSONObject students(Map<String, String> q) throws Fail, JSONException {
		String status = q.get("Status");
		if (!"0".equals(status) && !"1".equals(status)) {
			throw new Fail(BAD_INPUT, "学员状态错误");
		}
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = students.getJSONObject(i);
			if (graduated(s) == "1".equals(status)) {
				matching.add(new JSONObject().put("StudentId", s.getInt("StudentId")).put("Name", s.getString("Name"))
						.put("Avatar", s.getString("Avatar")).put("Mobile", s.getString("Mobile"))
						.put("PackageName", packageOf(s).getString("PackageName"))
						.put("CurrentSubjectProgress", currentSubject(s)));
			}
		}
		matching.sort((a, b) -> a.optInt("StudentId") - b.optInt("StudentId"));
		return new JSONObject().put("Count", matching.size()).put("StudentList", page(matching, q));
	}

	private static boolean graduated(JSONObject student) throws JSONException {
		JSONArray progress = student.getJSONArray("SubjectProgress");
		for (int i = 0; i < progress.length(); i++) {
			if (progress.getJSONObject(i).getInt("StatusCode") != 3) {
				return false;
			}
		}
		return true;
	}

	private static String currentSubject(JSONObject student) throws JSONException {
		JSONArray progress = student.getJSONArray("SubjectProgress");
		for (int i = 0; i < progress.length(); i++) {
			if (progress.getJSONObject(i).getInt("StatusCode") != 3) {
				return progress.getJSONObject(i).getString("Name");
			}
		}
		return "已毕业";
	}

	private JSONObject packageOf(JSONObject student) throws JSONException {
		for (int i = 0; i < packages.length(); i++) {
			if (packages.getJSONObject(i).getInt("PackageId") == student.getInt("PackageId")) {
				return packages.getJSONObject(i);
			}
		}
		return new JSONObject().put("PackageName", "").put("TotalPrice", "0");
	}

	private JSONObject studentDetail(JSONObject s) throws JSONException {
		JSONObject pkg = packageOf(s);
		JSONArray pay = copy(s.getJSONArray("PayInfo"));
		int paid = 0;
		boolean all = true;
		for (int i = 0; i < pay.length(); i++) {
			if (pay.getJSONObject(i).getInt("IsPayedCode") == 1) {
				paid += Integer.parseInt(pay.getJSONObject(i).getString("Fee"));
			} else {
				all = false;
			}
		}
		return new JSONObject().put("StudentId", s.getInt("StudentId")).put("Name", s.getString("Name"))
				.put("Avatar", s.getString("Avatar")).put("Sex", s.getString("Sex")).put("Age", s.getInt("Age"))
				.put("Mobile", s.getString("Mobile")).put("PackageId", s.getInt("PackageId"))
				.put("PackageName", pkg.getString("PackageName")).put("PackageFee", pkg.getString("TotalPrice"))
				.put("PayedFee", String.valueOf(paid)).put("PayStatus", all ? "已缴清" : "未缴清").put("PayInfo", pay)
				.put("SubjectProgress", progressOut(s));
	}

	/** StatusCode 3 passed (with PassTime), 1 learning (the coach may confirm it), 0 not started. */
	private static JSONArray progressOut(JSONObject student) throws JSONException {
		JSONArray in = student.getJSONArray("SubjectProgress"), out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject p = in.getJSONObject(i);
			int code = p.getInt("StatusCode");
			out.put(new JSONObject().put("ProgressId", p.getInt("ProgressId")).put("Id", p.getInt("Id"))
					.put("Name", p.getString("Name")).put("StatusCode", code)
					.put("Status", code == 3 ? "已通过" : code == 1 ? "学习中" : "未开始")
					.put("PassTime", p.optString("PassTime", "")).put("ButtonText", code == 1 ? "确认通过" : ""));
		}
		return out;
	}

	/** Marks a subject in progress passed and starts the next one; answers the student's progress. */
	private JSONArray passSubject(int progressId, JSONObject body) throws Fail, JSONException {
		if (!"pass".equals(body.optString("Status"))) {
			throw new Fail(BAD_INPUT, "状态参数错误");
		}
		for (int i = 0; i < students.length(); i++) {
			JSONArray progress = students.getJSONObject(i).getJSONArray("SubjectProgress");
			for (int j = 0; j < progress.length(); j++) {
				JSONObject p = progress.getJSONObject(j);
				if (p.getInt("ProgressId") == progressId) {
					if (p.getInt("StatusCode") != 1) {
						throw new Fail(BAD_INPUT, "该科目当前不能确认通过");
					}
					p.put("StatusCode", 3).put("PassTime", now("yyyy-MM-dd"));
					if (j + 1 < progress.length() && progress.getJSONObject(j + 1).getInt("StatusCode") != 3) {
						progress.getJSONObject(j + 1).put("StatusCode", 1);
					}
					return progressOut(students.getJSONObject(i));
				}
			}
		}
		throw new Fail(NOT_FOUND, "学习进度不存在");
	}

	/** Registers an upload finished on the upload port ("hash.ext") as the coach's photo. */
	private JSONArray addPhoto(String hashCode) throws Fail, JSONException {
		int dot = hashCode.lastIndexOf('.');
		String hash = dot > 0 ? hashCode.substring(0, dot) : hashCode;
		for (int i = 0; i < photos.length(); i++) {
			if (hash.equals(photos.getJSONObject(i).optString("Hash"))) {
				return new JSONArray().put(photoOut(photos.getJSONObject(i)));
			}
		}
		Upload upload = uploads.get(hash);
		if (upload == null || upload.length() < upload.size) {
			throw new Fail(BAD_INPUT, "图片尚未上传完成");
		}
		if (photos.length() >= 9) {
			throw new Fail(BAD_INPUT, "最多只能上传9张照片");
		}
		int id = nextPhotoId++;
		byte[] image = upload.bytes();
		String name = "photo-" + id + "." + upload.extension;
		files.put(name, image);
		byte[] thumb = StubServer.thumbnail(image);
		String thumbName = thumb == null ? name : "photo-" + id + "-thumb.jpg";
		if (thumb != null) {
			files.put(thumbName, thumb);
		}
		JSONObject photo = new JSONObject().put("ImageId", id).put("ImagePath", "/files/" + name)
				.put("ThumbnailPath", "/files/" + thumbName).put("Hash", hash);
		photos.put(photo);
		System.out.println("[stub] photo " + id + " added from upload " + hash);
		return new JSONArray().put(photoOut(photo));
	}

	private static JSONObject photoOut(JSONObject photo) throws JSONException {
		return new JSONObject().put("ImageId", photo.getInt("ImageId")).put("ImagePath", photo.getString("ImagePath"))
				.put("ThumbnailPath", photo.getString("ThumbnailPath"));
	}

	/** Several ids in a JSON array body: all are deleted, or none when one is unknown. */
	private JSONObject deletePhotos(String body) throws Fail, JSONException {
		JSONArray ids;
		try {
			ids = new JSONArray(body);
		} catch (JSONException e) {
			throw new Fail(BAD_INPUT, "请求数据格式错误");
		}
		if (ids.length() == 0) {
			throw new Fail(BAD_INPUT, "请选择要删除的照片");
		}
		List<Integer> doomed = new ArrayList<Integer>();
		for (int i = 0; i < ids.length(); i++) {
			int id = ids.optInt(i, Integer.MIN_VALUE);
			indexOf(photos, "ImageId", id, "照片不存在: " + ids.opt(i));
			doomed.add(id);
		}
		for (int id : doomed) {
			photos.remove(indexOf(photos, "ImageId", id, ""));
		}
		return null;
	}

	/** True when a path under /files/ is one the state refers to now, so StubServer may draw it. */
	synchronized boolean refersTo(String path) {
		return refersTo(new Object[] { coach, students, comments, photos }, path);
	}

	private static boolean refersTo(Object node, String path) {
		if (node instanceof String) {
			return ((String) node).endsWith(path);
		}
		if (node instanceof Object[]) {
			for (Object o : (Object[]) node) {
				if (refersTo(o, path)) {
					return true;
				}
			}
		} else if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++) {
				if (refersTo(((JSONArray) node).opt(i), path)) {
					return true;
				}
			}
		} else if (node instanceof JSONObject) {
			JSONArray names = ((JSONObject) node).names();
			for (int i = 0; names != null && i < names.length(); i++) {
				if (refersTo(((JSONObject) node).opt(names.optString(i)), path)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Everything the server holds, as a copy, for tests to read. */
	synchronized JSONObject snapshot() throws JSONException {
		JSONObject c = copy(coach).put("Session", session == null ? JSONObject.NULL : session)
				.put("PushToken", pushToken == null ? JSONObject.NULL : pushToken);
		return new JSONObject().put("coach", c).put("students", copy(students)).put("comments", copy(comments))
				.put("packages", copy(packages)).put("photos", copy(photos)).put("version", copy(version))
				.put("codes", new JSONObject(codes)).put("feedback", copy(feedback))
				.put("lastLocation", lastLocation == null ? JSONObject.NULL : copy(lastLocation));
	}

	private static JSONObject json(String body) throws Fail {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new Fail(BAD_INPUT, "请求数据格式错误");
		}
	}

	private static JSONObject find(JSONArray array, String key, int id, String missing) throws Fail, JSONException {
		return array.getJSONObject(indexOf(array, key, id, missing));
	}

	private static int indexOf(JSONArray array, String key, int id, String missing) throws Fail {
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i).optInt(key) == id) {
				return i;
			}
		}
		throw new Fail(NOT_FOUND, missing);
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	static JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}

	private static double round1(double d) {
		return Math.round(d * 10) / 10.0;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}
}
