/*
 * Builds a full Coach profile from a JSON object response, filling absent fields with "N/A", "" or
 * a score of 5. A null, empty or non-JSONObject response yields null, and a wrong type is only
 * logged.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.Coach;

import org.json.JSONObject;

final class CoachDetailParser implements ServerService.CallbackParser {
	final RestfulService service;

	CoachDetailParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		Coach coach = null;
		try {
			JSONObject jobj = (JSONObject) response;
			if (jobj != null && jobj.length() > 0) {
				coach = new Coach();
				// -1 marks a missing CoachId.
				coach.id = jobj.optInt("CoachId", -1);
				coach.account = jobj.optString("Mobile", "N/A");
				coach.name = jobj.optString("Name", "");
				coach.avatarPath = jobj.optString("Avatar", "N/A");
				coach.carNo = jobj.optString("LicensePlate", "N/A");
				coach.carType = jobj.optString("QuasiDrivingType", "N/A");
				coach.trainPlace = jobj.optString("FieldName", "N/A");
				coach.sex = jobj.optString("Sex", "N/A");
				coach.schoolBelong = jobj.optString("DrivingSchool", "N/A");
				coach.junior = jobj.optString("Seniority", "N/A");

				coach.carBrand = jobj.optString("CarBrand", "N/A");
				coach.coachCardId = jobj.optString("CoachCardId", "N/A");
				coach.introduce = jobj.optString("Introduce", "");
				coach.serviceTel = jobj.optString("ServiceTel", "");
				// Both scores default to 5 when absent or not numeric; optDouble gives a double
				// that is narrowed to float.
				coach.skillScores =(float)jobj.optDouble("SkillScores", 5);
				coach.serviceScores =(float)jobj.optDouble("ServiceScores", 5);
				coach.sumScores=jobj.optString("SynthesisScore","5");
				// The comparison is on the text, so exactly "0" is shown as "5", the same as a
				// missing score, while "0.0" is kept as sent.
				if(coach.sumScores.contentEquals("0"))
					coach.sumScores="5";
				coach.comemtAmount=jobj.optInt("SynthesisNum", 0);
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return coach;
	}

}
