/*
 * Sends the app's server requests over HTTP and hands each reply to a per-request parser. Most
 * request methods fill a parameter map, put the id into a configured URL template, and start a
 * RequestTask with the method, the URL and, for POST, PUT or DELETE, a body usually made by
 * toJson. RequestTask runs in the background, reads the saved session id, calls HttpClientUtils,
 * and turns the body into a Result with parseResponse and its parser. That Result is posted in a
 * ResponseDispatcher to the Handler created with the singleton, not returned through
 * onPostExecute.
 */
package com.melvevia.android.driving.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.MelveviaUser;
import com.melvevia.android.driving.util.HttpClientUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;

public class RestfulService extends ServerService {
	/**
	 * Sole instance, created lazily by getInstance and never replaced.
	 */
	private static RestfulService instance;
	final Context context;
	/**
	 * Bound to the Looper of the thread that runs the constructor, which is the first getInstance
	 * call, so that call has to come from a thread with a Looper, normally the main thread;
	 * RequestTask posts its results here.
	 */
	private final Handler handler;

	private RestfulService(final Context context) {
		this.context = context;
		this.handler = new Handler();
	}

	/**
	 * The class lock keeps two threads from each building an instance; the context given first is
	 * kept and later contexts are ignored.
	 */
	public static ServerService getInstance(final Context context) {
		synchronized (RestfulService.class) {
			if (null == instance) {
				instance = new RestfulService(context);
			}
		}

		return instance;
	}

	/**
	 * Example: id 7, pageSize 10 and pageNumber 2 put 7 into the comments URL and pass PageNumber
	 * 2 and PageSize 10 to buildUrl; the reply becomes a CommentInfo list.
	 */
	@Override
	public final void loadComments(final int id, final int pageSize,
			final int pageNumber, final Callback callback) {
		String url = AppConfig.restApi.coachCommentsUrl.replace("{id}",
				String.valueOf(id));
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("PageNumber", String.valueOf(pageNumber));
		params.put("PageSize", String.valueOf(pageSize));
		url = buildUrl(url, params);
		final RequestTask task = new RequestTask(callback,
				new CommentListParser(this));
		task.executeRequest("GET", url);

	}

	/**
	 * Unlike the other requests here, the summary path is appended to baseUrl rather than used on
	 * its own.
	 */
	@Override
	public final void loadCommentSummary(final int id, final Callback callback) {
		final StringBuilder url = new StringBuilder(AppConfig.restApi.baseUrl);
		url.append(AppConfig.restApi.scoresUrl.replace("{id}",
				String.valueOf(id)));
		final RequestTask task = new RequestTask(callback,
				new CommentSummaryParser(this));
		task.executeRequest("GET", url.toString());

	}

	@Override
	public final void loadPackage(final int id, final Callback callback) {
		String url = AppConfig.restApi.packageUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new PackageParser(this));
		task.executeRequest("GET", url);
	}

	/**
	 * All three passwords are sent as given in a PUT to the coach URL; they are not compared here,
	 * and the parser reports "success" whatever the body holds.
	 */
	@Override
	public final void changePassword(final int id, final String oldPassword,
			final String password, final String passwordConfirm,
			final Callback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("OldPassword", oldPassword);
		params.put("NewPassword", password);
		params.put("ConfirmPassword", passwordConfirm);
		final String url = AppConfig.restApi.coachUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new ChangePasswordParser(this));
		final String entity = toJson(params);
		task.executeRequest("PUT", url, entity);
	}

	/**
	 * Marks a subject passed by sending Status "pass"; the reply is read as a full progress list.
	 */
	@Override
	public final void passSubject(final int id, final Callback callback) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("Status", "pass");
		final String url = AppConfig.restApi.progressUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new ProgressListParser(this));
		final String entity = toJson(reqMap);
		task.executeRequest("PUT", url, entity);
	}

	/**
	 * Fire and forget: no callback or parser is passed, so no caller receives a reply. Coordinates
	 * become text through string concatenation, and Type is always "1".
	 */
	@Override
	public final void reportLocation(final int userId, final Location location) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("UserId", String.valueOf(userId));
		reqMap.put("Longitude", "" + location.getLongitude());
		reqMap.put("Latitude", "" + location.getLatitude());
		reqMap.put("Type", "1");
		final String entity = toJson(reqMap);
		Log.e("RestfulService", "report location entity =>" + entity);
		final RequestTask task = new RequestTask(null, null);
		task.executeRequest("POST", AppConfig.restApi.locationUrl, entity);
	}

	@Override
	public final void updateIntroduce(final int id, final String introduce,
			final Callback callback) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("Introduce", introduce);
		final String url = AppConfig.restApi.coachUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new SuccessParser(this));
		final String entity = toJson(reqMap);
		task.executeRequest("PUT", url, entity);
	}

	/**
	 * AppName and AppType are fixed; only VersionName comes from the caller, and the reply becomes
	 * a VersionResult.
	 */
	@Override
	public final void checkVersion(String curVersion, final Callback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("AppName", "StudyCar");
		params.put("AppType", "Android");
		params.put("VersionName", curVersion);

		final String url = buildUrl(AppConfig.restApi.appVersionUrl, params);
		final RequestTask task = new RequestTask(callback,
				new VersionParser(this));
		task.executeRequest("GET", url);
	}

	@Override
	public final void sendCode(String phoneNumber, final Callback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", phoneNumber);

		final String url = buildUrl(AppConfig.restApi.validateCodeUrl, params);
		final RequestTask task = new RequestTask(callback,
				new DeleteResponseParser(this));
		task.executeRequest("GET", url);
	}

	/**
	 * A non-empty password wins over authCode, and if both are empty neither key is sent;
	 * PhoneToken is always added from registId.
	 */
	@Override
	public final void login(final MelveviaUser user,
			final Callback callback) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("Mobile", user.account);
		if (!TextUtils.isEmpty(user.password)) {
			reqMap.put("Password", user.password);
		} else if (!TextUtils.isEmpty(user.authCode)) {
			reqMap.put("AuthCode", user.authCode);
		}

		reqMap.put("PhoneToken", user.registId);
		final RequestTask task = new RequestTask(callback,
				new CoachParser(this));
		final String entity = toJson(reqMap);
		task.executeRequest("PUT", AppConfig.restApi.loginUrl, entity);
	}

	@Override
	public final void logout(final int userId, final Callback callback) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("CoachId", String.valueOf(userId));
		final RequestTask task = new RequestTask(callback,
				new SubmitResponseParser(this));
		final String entity = toJson(reqMap);
		task.executeRequest("PUT", AppConfig.restApi.quitUrl, entity);
	}

	@Override
	public final void loadStudents(final int id, final int status,
			final int pageSize, final int pageNumber, final Callback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		String url = AppConfig.restApi.coachStudentsUrl.replace("{id}",
				String.valueOf(id));
		params.put("PageNumber", String.valueOf(pageNumber));
		params.put("PageSize", String.valueOf(pageSize));
		params.put("Status", String.valueOf(status));

		url = buildUrl(url, params);
		final RequestTask task = new RequestTask(callback,
				new StudentListParser(this));
		task.executeRequest("GET", url);
	}

	@Override
	public final void loadStudent(final int id, final Callback callback) {
		String url = AppConfig.restApi.studentUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new StudentParser(this));
		task.executeRequest("GET", url);
	}

	@Override
	public final void loadCoach(final int id, final Callback callback) {
		String url = AppConfig.restApi.coachUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(callback,
				new CoachDetailParser(this));
		task.executeRequest("GET", url);
	}

	/**
	 * Sends the avatar string in a PUT to the same coach URL that changePassword and
	 * updateIntroduce use.
	 */
	@Override
	public final void uploadAvatar(final int id, final String avatar,
			final Callback callback) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("Avatar", avatar);
		final String url = AppConfig.restApi.coachUrl.replace("{id}",
				String.valueOf(id));
		final String entity = toJson(reqMap);
		final RequestTask task = new RequestTask(callback,
				new AvatarParser(this));
		task.executeRequest("PUT", url, entity);
	}

	@Override
	public final void loadPackages(final int coachId, final Callback callback) {
		final String url = AppConfig.restApi.coachPackagesUrl.replace("{id}",
				String.valueOf(coachId));
		final RequestTask task = new RequestTask(callback,
				new PackageListParser(this));
		task.executeRequest("GET", url);
	}

	/**
	 * Arguments to executeRequest are, in order, the HTTP method, the URL and an optional body.
	 * Results reach the caller through the outer handler from doInBackground, so onPostExecute
	 * does nothing.
	 */
	final class RequestTask extends AsyncTask<String, Void, Result> {

		final Callback callback;
		final RestfulService service = RestfulService.this;
		private final CallbackParser parser;

		public RequestTask(final Callback callback,
				final CallbackParser parser) {
			this.callback = callback;
			this.parser = parser;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final Result doInBackground(final String... params) {

			final String httpMethod = params[0];
			final String url = params[1];
			Result result = null;
			String entity = "";
			byte[] buf = null;
			// The session id is read fresh for each request; without a saved one the fixed text
			// "INVALID SESSION" is passed instead.
			final String sessionId = context.getSharedPreferences(
					AppConfig.appPackage, Context.MODE_PRIVATE).getString(
					"session_id", "INVALID SESSION");

			// Only non-GET methods take a body, and only when a third argument was given;
			// otherwise the body stays the empty string.
			if (!"GET".contentEquals(httpMethod)) {
				if (params.length > 2) {
					entity = params[2];
				}
			}

			// A method other than the four listed leaves buf null, which ends in the -56 result
			// below.
			try {
				if ("POST".contentEquals(httpMethod)) {
					buf = HttpClientUtils.httpPost(url, entity, sessionId);
				} else if ("GET".contentEquals(httpMethod)) {
					buf = HttpClientUtils.httpGet(url, sessionId);
				} else if ("PUT".contentEquals(httpMethod)) {
					buf = HttpClientUtils.httpPut(url, entity, sessionId);
				} else if ("DELETE".contentEquals(httpMethod)) {
					buf = HttpClientUtils.httpDelete(url, entity, sessionId);
				}
			} catch (final IOException e) {
				// A network failure yields code -54 with the exception text; since buf stays null,
				// the branch below keeps this result.
				result = new Result();
				result.code = -54;
				result.message = e.getMessage();
				Log.e("RestfulService", result.code + "," + result.message);

				e.printStackTrace();
				log("2", "Network Info", "detail:IOException occurred:"
						+ e.getMessage() + "\nrequest method:" + httpMethod
						+ "\nrequest url:" + url);
			}

			// A non-empty body is decoded as UTF-8 and parsed with this task's parser, replacing
			// any earlier result.
			if (null != buf && buf.length > 0) {
				String bufStr = null;
				try {
					bufStr = new String(buf, "UTF-8");
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				result = RestfulService.parseResponse(bufStr, parser);
			} else {
				// Reached on an empty or null body or an unknown method; code -56 is set only when
				// no result exists yet, so an IOException keeps -54.
				if (null == result) {
					result = new Result();
					result.code = -56;
					result.message = "服务器繁忙，请稍后重试";
					Log.e("RestfulService", result.code + "," + result.message);
				}
			}
			// Results with code -52 or -51 are also passed to log as invalid server data, with the
			// method and URL.
			if (result.code == -52 || result.code == -51) {
				log("5", "Server Error", "detail:server data not valid json "
						+ "\nrequest method:" + httpMethod + "\nrequest url:"
						+ url);
			}

			// to UI
			handler.post(new ResponseDispatcher(this, result));

			// The returned value reaches onPostExecute, which ignores it; callers only see the
			// Result posted above.
			return result;
		}

		/**
		 * From Honeycomb on, the thread pool lets requests run in parallel, because plain execute
		 * there runs tasks one at a time; older versions use execute directly.
		 */
		public final void executeRequest(final String... params) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		}

		@Override
		protected final void onPostExecute(final Result result) {
		}

		@Override
		protected final void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Returns the started task, since execute returns the AsyncTask itself, so callers can cancel
	 * it; it uses plain execute, not the thread pool RequestTask uses.
	 */
	@Override
	public final AsyncTask downloadFile(final String url, final boolean forceUpdate, long offset,
			final UploadListener listener) {
		final DownloadTask task = new DownloadTask(this, offset, forceUpdate, listener);
		return task.execute(url);
	}

	/**
	 * Type is fixed to "coach" and Source to "Android"; the id and text come from the caller.
	 */
	@Override
	public final void sendFeedback(final int id, final String des,
			final Callback callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserId", String.valueOf(id));
		params.put("Type", "coach");
		params.put("Des", des);
		params.put("Source", "Android");
		final RequestTask task = new RequestTask(callback,
				new VoidResponseParser(this));
		final String entity = toJson(params);
		task.executeRequest("POST", AppConfig.restApi.feedbackUrl, entity);
	}

	/**
	 * Posts the hash file name to the coach images URL, the same template loadPhotos reads with
	 * GET; the UploadListener serves as the callback.
	 */
	@Override
	public final void uploadImage(final int coachId, final String hashFileName,
			final UploadListener callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("HashCode", hashFileName);
		String url = AppConfig.restApi.coachImagesUrl.replace("{id}",
				String.valueOf(coachId));
		final RequestTask task = new RequestTask(callback, new PhotoParser(
				this));
		final String entity = toJson(params);
		task.executeRequest("POST", url, entity);

	}

	@Override
	public final void loadPhotos(final int coachId,
			final Callback callback) {
		String url = AppConfig.restApi.coachImagesUrl.replace("{id}",
				String.valueOf(coachId));
		final RequestTask task = new RequestTask(callback,
				new PhotoListParser(this));
		task.executeRequest("GET", url);
	}

	/**
	 * photoIds must not be empty: with one or no ids the else branch calls iterator().next(),
	 * which throws on an empty set.
	 */
	@Override
	public final void deletePhotos(final HashSet<Integer> photoIds,
			final Callback callback) {
		String url = AppConfig.restApi.imageUrl;
		String entity = "";

		// Example: ids {3, 8} strip "/{id}" from the template and send a JSON array of both ids,
		// in the set's iteration order, as the body; ids {5} put 5 into the path and send an empty
		// body.
		if (photoIds.size() > 1) {
			url = url.replace("/{id}", "");
			JSONArray array = new JSONArray();
			for (Integer photoId : photoIds) {
				array.put(photoId);
			}
			entity = array.toString();
		} else {
			int photoId = photoIds.iterator().next();
			url = AppConfig.restApi.imageUrl.replace("{id}",
					String.valueOf(photoId));
		}

		final RequestTask task = new RequestTask(callback,
				new UpdateResponseParser(this));
		task.executeRequest("DELETE", url, entity);
	}

	/**
	 * No callback is given, so the new token is sent without anyone waiting for the reply.
	 */
	@Override
	public final void updatePhoneToken(final int id, final String token) {
		final HashMap<String, String> reqMap = new HashMap<String, String>();
		reqMap.put("PhoneToken", token);
		final String url = AppConfig.restApi.loginInfoUrl.replace("{id}",
				String.valueOf(id));
		final RequestTask task = new RequestTask(null,
				new CommitResponseParser(this));
		final String entity = toJson(reqMap);
		task.executeRequest("PUT", url, entity);
	}

}
