/*
 * Builds a CommentSum from the JSON object returned for loadCommentSummary: the overall score as a
 * string, the rating count, and a map from each ScoreInfo entry's Score text to its Percent. A
 * null, non-object or empty payload yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.CommentSum;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentSummaryParser implements ServerService.CallbackParser {

	final RestfulService service;

	CommentSummaryParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = (JSONObject) data;
		} catch (final ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
			return null;
		}

		CommentSum commentInfo = null;
		if (null != jsonObj && jsonObj.length() > 0) {
			commentInfo = new CommentSum();

			commentInfo.synthesisScore = jsonObj
					.optString("SynthesisScore", "5");
			commentInfo.synthesisNum = jsonObj.optInt("SynthesisNum", 0);
			JSONArray scoreArr = jsonObj.optJSONArray("ScoreInfo");
			if (null != scoreArr && scoreArr.length() > 0) {
				int size = scoreArr.length();
				commentInfo.starPercentMap = new HashMap<String, Integer>(size);
				for (int i = 0; i < size; i++) {
					JSONObject jObj = scoreArr.optJSONObject(i);
					// Entries that are not objects are skipped; a repeated Score key keeps the
					// last Percent, and missing fields become an empty key or 0.
					if(null != jObj)
						commentInfo.starPercentMap.put(jObj.optString("Score"),
							jObj.optInt("Percent"));
				}
			}

			// A synthesis score of "0" means no ratings, which is shown as five stars at 100%.
			if (commentInfo.synthesisScore.contentEquals("0")) {
				// Only the exact text "0" matches here; a value such as "0.0" keeps its score.
				commentInfo.synthesisScore = "5";
				// The map is still null only when ScoreInfo was absent or empty; otherwise the
				// fixed entry is added beside the server's percentages.
				if (null == commentInfo.starPercentMap)
					commentInfo.starPercentMap = new HashMap<String, Integer>(1);
				commentInfo.starPercentMap.put("五星", 100);
			}

		}

		return commentInfo;

	}
}
