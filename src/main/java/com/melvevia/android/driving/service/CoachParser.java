/*
 * Builds a brief Coach from a JSON object response, with only id, mobile, name, avatar and session
 * id filled. A null, empty or non-JSONObject response yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.Coach;

import org.json.JSONObject;

final class CoachParser implements ServerService.CallbackParser {
	final RestfulService service;

	CoachParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		Coach coach = null;
		try {
			JSONObject jobj = (JSONObject)response;
			if (jobj != null && jobj.length() > 0) {
				coach = new Coach();
				coach.id = jobj.optInt("CoachId", -1);
				coach.account = jobj.optString("Mobile", "");
				coach.name = jobj.optString("Name", "");
				// With no fallback given, optString gives "" for a missing Avatar.
				coach.avatarPath = jobj.optString("Avatar");
				coach.sessionId = jobj.optString("CustomSessionId", "");
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return coach;
	}

}
