/*
 * Extracts the Avatar string from a JSON object response, giving "" when the field is absent and
 * null when the response is null, empty or not a JSONObject.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import org.json.JSONObject;

final class AvatarParser implements ServerService.CallbackParser {
	final RestfulService service;

	AvatarParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		String avatar = null;
		try {
			JSONObject jobj = (JSONObject) response;
			if (jobj != null && jobj.length() > 0) {
				avatar = jobj.optString("Avatar", "");
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return avatar;
	}

}
