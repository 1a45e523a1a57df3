/*
 * Defines the client contract for the app's server calls, with results delivered through Callback
 * or UploadListener, and a factory that picks the mock or REST implementation. It also holds
 * helpers the implementations share: parseResponse turns a JSON reply into a Result using a
 * CallbackParser, buildUrl and toJson format request parameters, and log sends a JSON log record
 * from a background thread.
 */
package com.melvevia.android.driving.service;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.MelveviaUser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerService {

	/**
	 * Type flags for create: TYPE_MOCK is 1 and TYPE_REMOTE is 1 shifted left once, so 2.
	 */
	public static int TYPE_MOCK = 1;

	public static int TYPE_REMOTE = TYPE_MOCK << 1;

	/**
	 * Returns null for any type other than the two flags; the context is used only for the remote
	 * service.
	 */
	public static ServerService create(Context context, int type) {
		ServerService ret = null;
		if (TYPE_MOCK == type) {
			ret = MockServerService.getInstance();
		} else if (TYPE_REMOTE == type) {
			ret = RestfulService.getInstance(context);
		}
		return ret;
	}

	public static interface Callback {
		
		public void onSuccess(Object data);

		public void onError(int code, String message);

	}

	public static interface UploadListener extends Callback {

		public void onStart();

		public void onUpdate(Object info);

		public void onFinish(int code, String message, long size,
				boolean isCancel);
	}

	public static final class Result {
		public int code;
		public String message;
		public Object data;
	}

	/**
	 * Converts the data field of a successful reply; returning null marks the reply as failed in
	 * parseResponse.
	 */
	protected static interface CallbackParser {
		Object parse(Object data);
	}

	public abstract void sendCode(String phoneNumber, Callback callback);

	public abstract void checkVersion(String versionName, Callback callback);

	public abstract void loadStudents(int coachId, int status, int pageSize, int pageNumber,
			Callback callback);

	public abstract void deletePhotos(HashSet<Integer> photoIds, Callback callback);
	
	public abstract void logout(int coachId, Callback callback);
	
	public abstract void loadStudent(int studentId, Callback callback);

	public abstract void updateIntroduce(int coachId, String introduce,
			Callback callback);

	public abstract void loadPackage(int packageId, Callback callback);

	public abstract void login(MelveviaUser user, Callback callback);

	public abstract void loadComments(int coachId, int pageSize, int pageNumber,
			Callback callback);

	public abstract void uploadAvatar(int coachId, String avatar, Callback callback);

	public abstract void passSubject(int progressId, Callback callback);

	public abstract void changePassword(int coachId, String oldPassword,
			String newPassword, String confirmPassword, Callback callback);
	
	public abstract void reportLocation(int userId, Location location);

	public abstract void updatePhoneToken(int userId, String token);

	public abstract void sendFeedback(int userId, String description,
			Callback callback);

	public abstract void uploadImage(final int coachId, final String hashFileName,
			final UploadListener callback);

	public abstract AsyncTask downloadFile(final String url,
			boolean forceUpdate, long offset, final UploadListener callback);

	public abstract void loadPhotos(int coachId, Callback callback);

	public abstract void loadCoach(int coachId, Callback callback);

	public abstract void loadPackages(int coachId, Callback callback);

	public abstract void loadCommentSummary(int coachId, Callback callback);

	/**
	 * Builds a record with level, context, message, platform, the base URL minus its first seven
	 * characters and a Unix time in seconds, then sends it from a new thread so the caller does
	 * not wait on the network.
	 */
	public static void log(String level, String title, String message){
		String systemName = AppConfig.RestApi.baseUrl.substring(7);
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("Level", level);
		data.put("Context", title);
		data.put("Message", message);
		data.put("Type", "Android");
		data.put("SystemName", systemName);
		data.put("Time", (System.currentTimeMillis()/1000)+"");
		String json = toJson(data);
		new Thread(new UdpReporter(json)).start();
	}

	protected static String toJson(HashMap<String, String> params) {
		JSONObject jso = new JSONObject();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Appending an empty string turns a null key or value into the text "null".
				jso.put(param.getKey() + "", param.getValue() + "");
			}
		} catch (JSONException e) {
			Log.e("ServerSerivce", "json data error for post");
			e.printStackTrace();
		}
		return jso.toString();
	}

	/**
	 * Error codes: -53 with no parser, -52 when the reply lacks result, -51 when it is not valid
	 * JSON, -55 when the parser returns null. Example: {"result":0,"data":[]} hands an empty array
	 * to the parser; PackageListParser returns null for it, so the Result ends with -55.
	 */
	protected static Result parseResponse(String ret,
			CallbackParser parser) {
		Result result = new Result();
		if (parser == null) {
			result.code = -53;
			result.message = "you must implement interface ServerService#CallbackParser";
		} else {
			try {
				JSONObject jso = new JSONObject(ret);
				result.code = jso.optInt("result", -52);
				result.message = jso.optString("msg", "服务器繁忙，请稍后重试");
				if (result.code == 0) {
					Object data = jso.optJSONObject("data");
					// data may be an object or an array; when it is neither, the parser receives
					// null.
					data = data == null ? jso.optJSONArray("data") : data;
					result.data = parser.parse(data);
					if (result.data == null) {
						result.code = -55;
						result.message = "服务器繁忙，请稍后重试";
						Log.e("ServerSerivce", "data empty:result=" + result.code + ",msg="
								+ result.message);
					}
				}
			} catch (JSONException e) {
				result.code = -51;
				result.message = "服务器繁忙，请稍后重试";
				e.printStackTrace();

				Log.e("ServerSerivce",result.code+","+result.message);
			}
		}
		return result;
	}

	/**
	 * Joins params onto url in the map's iteration order and drops the trailing character: url "u"
	 * with {a=1} gives "u?a=1", and empty params give "u" because the lone "?" is removed. An
	 * empty or null url gives null.
	 */
	protected static String buildUrl(String url, HashMap<String, String> params) {
		String ret = null;
		if (TextUtils.isEmpty(url)) {
			ret = null;
		} else {
			StringBuilder b = new StringBuilder(url);
			b.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				b.append(entry.getKey()).append("=").append(entry.getValue())
						.append("&");
			}
			ret = b.deleteCharAt(b.length() - 1).toString();
		}
		return ret;
	}

}
