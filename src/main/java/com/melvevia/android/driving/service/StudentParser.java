/*
 * Builds a detailed Student from a JSON object response: first the personal and package fields,
 * then the subject progress entries, and, when that list is non-empty, the pay stages. Absent
 * fields fall back to -1, "", "0" or "N/A". A null, empty or non-JSONObject response yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.LearningProgressInfo;
import com.melvevia.android.driving.entity.PayInfo;
import com.melvevia.android.driving.entity.Student;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class StudentParser implements ServerService.CallbackParser {
	final RestfulService service;

	StudentParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		Student student = null;
		try {
			JSONObject stu = (JSONObject) response;
			if (stu != null && stu.length() > 0) {
				student = new Student();
				student.id = stu.optInt("StudentId", -1);
				student.name = stu.optString("Name", "N/A");
				student.avatarPath = stu.optString("Avatar", "");
				student.sex = stu.optString("Sex", "N/A");
				student.age = stu.optInt("Age", -1);
				student.mobile = stu.optString("Mobile", "");
				student.packageId = stu.optInt("PackageId", -1);
				student.packageName = stu.optString("PackageName", "N/A");
				// Fees stay strings as sent, "0" when absent.
				student.packageFee = stu.optString("PackageFee", "0");
				student.payFee = stu.optString("PayedFee", "0");
				student.payStatus = stu.optString("PayStatus", "N/A");

				JSONArray progressList = stu.optJSONArray("SubjectProgress");

				if (progressList != null && progressList.length() > 0) {
					int len = progressList.length();
					ArrayList<LearningProgressInfo> allProgresses = new ArrayList<LearningProgressInfo>(
							len);
					for (int i = 0; i < len; i++) {
						JSONObject p = progressList.optJSONObject(i);
						// Each progress entry is numbered from 1 by its position, e.g. the third
						// element gets 3.
						LearningProgressInfo lpi = new LearningProgressInfo(
								i + 1);
						// An element that is not an object still adds an entry with only its
						// position set, keeping entries aligned with the array.
						if (p != null) {
							lpi.id = p.optInt("ProgressId", -1);
							lpi.subjectId = p.optInt("Id", -1);
							lpi.statusCode = p.optInt("StatusCode", -1);
							// Status falls back to a fixed default text when absent.
							lpi.subjectStatus = p.optString("Status", "未开始");
							lpi.subjectPassTimeStr = p.optString("PassTime", "");
							lpi.subjectName = p.optString("Name", "");
							lpi.buttonText = p.optString("ButtonText", "");
						}
						allProgresses.add(lpi);
					}
					student.subjectProgress = allProgresses;
			
					// Pay stages are read only inside the non-empty progress branch, so a student
					// with no progress entries gets no pay info from this parser.
					JSONArray payInfoArray=stu.optJSONArray("PayInfo");
					if(payInfoArray!=null&&progressList.length()>0){
						int payLen=payInfoArray.length();
						ArrayList<PayInfo> payinfos=new ArrayList<PayInfo>(payLen);
						for(int i=0;i<payLen;i++){
							JSONObject curItem=payInfoArray.optJSONObject(i);
							
							PayInfo curInfo=new PayInfo();
							if(curItem!=null){
								// Only IsPayedCode 1 counts as paid; an absent code defaults to 2,
								// which counts as unpaid, as does any other value.
								int isPayedCode=curItem.optInt("IsPayedCode",2);
								if(isPayedCode==1)
									curInfo.isPayed=true;
								else
									curInfo.isPayed=false;
								curInfo.stageName=curItem.optString("StagesName","");
								curInfo.payedFee=curItem.optString("Fee","0");
							}
							payinfos.add(curInfo);
						}
						student.payInfos=payinfos;
						
					}
				}
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return student;
	}
}
