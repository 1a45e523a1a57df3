/*
 * Converts a JSON array of progress records into a List of LearningProgressInfo in array order, as
 * the parser passSubject uses for its reply. Each entry is created with its 1-based position
 * before fields are copied, so an element that is not an object still takes its slot.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.LearningProgressInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProgressListParser implements ServerService.CallbackParser {

	final RestfulService service;

	ProgressListParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		JSONArray jsonArray = null;
		try {
			jsonArray = (JSONArray) data;
		} catch (final ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
			return null;
		}

		List<LearningProgressInfo> lst = null;
		// Null or empty arrays, and payloads that are not arrays, yield null rather than an empty
		// list.
		if (null != jsonArray && jsonArray.length() > 0) {

			final int total = jsonArray.length();
			lst = new ArrayList<LearningProgressInfo>(total);
			for (int i = 0; i < total; i++) {
				final JSONObject jsonObject = jsonArray.optJSONObject(i);
				final LearningProgressInfo progressInfo = new LearningProgressInfo(
						i + 1);
				if (null != jsonObject) {
					progressInfo.id = jsonObject.optInt("ProgressId", -1);
					// Example: {"ProgressId":3,"Id":2} gives id 3, subjectId 2, statusCode -1 and
					// empty pass time, name and button text.
					progressInfo.subjectId = jsonObject.optInt("Id", -1);
					progressInfo.statusCode = jsonObject.optInt("StatusCode", -1);
					progressInfo.subjectStatus = jsonObject.optString("Status",
							"未开始");
					progressInfo.subjectPassTimeStr = jsonObject.optString(
							"PassTime", "");
					progressInfo.subjectName = jsonObject
							.optString("Name", "");
					progressInfo.buttonText = jsonObject.optString("ButtonText", "");
				}
				lst.add(progressInfo);
			}
		}

		return lst;

	}
}
