/*
 * Turns a JSON array of comment records into a List of CommentInfo, one entry per element in array
 * order, as the parser for loadComments. Missing fields fall back to fixed defaults, and the three
 * scores stay as strings.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.CommentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentListParser implements ServerService.CallbackParser {

	final RestfulService service;

	CommentListParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		JSONArray jsonArray = null;
		try {
			// A payload that is not a JSONArray is logged and turned into null instead of an
			// exception.
			jsonArray = (JSONArray) data;
		} catch (final ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
			return null;
		}

		List<CommentInfo> lst = null;
		// Null or empty input returns null, not an empty list, so callers have to check for null.
		if (null != jsonArray && jsonArray.length() > 0) {

			final int total = jsonArray.length();
			lst = new ArrayList<CommentInfo>(total);
			for (int i = 0; i < total; i++) {
				final JSONObject jsonObject = jsonArray.optJSONObject(i);
				final CommentInfo commentInfo = new CommentInfo();
				// Example: {"CommentId":12,"TrueName":"A"} gives id 12, stuName "A", all three
				// scores "5", subjectFor "N/A" and empty avatar, time and content.
				commentInfo.id = jsonObject.optInt("CommentId", -1);
				commentInfo.stuName = jsonObject.optString("TrueName", "");
				commentInfo.stuAvatarPath = jsonObject.optString("Avatar", "");
				commentInfo.timeStr = jsonObject.optString("CreateTime", "");
				commentInfo.coachServiceScores = jsonObject.optString(
						"ServiceScore", "5");
				commentInfo.coachSkillScores = jsonObject.optString(
						"SkillScore", "5");
				commentInfo.sumScores = jsonObject.optString(
						"SynthesisScore", "5");
				commentInfo.subjectFor = jsonObject.optString("SubjectName",
						"N/A");
				commentInfo.content = jsonObject.optString("Content", "");

				lst.add(commentInfo);
			}
		}

		return lst;

	}
}
