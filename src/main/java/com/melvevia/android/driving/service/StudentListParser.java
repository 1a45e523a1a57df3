/*
 * Parses a student list page, given as a JSON object with a Count and a StudentList array, into a
 * two-element array holding the count and an ArrayList of Student. A null, empty or non-JSONObject
 * response yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.Student;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class StudentListParser implements ServerService.CallbackParser {
	final RestfulService service;

	StudentListParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		Object[] result = null;
		try {
			JSONObject jobj = (JSONObject) response;
			if (jobj != null && jobj.length() > 0) {
				// Count is taken as sent, 0 when absent, and is not checked against the number of
				// list entries.
				int count = jobj.optInt("Count");
				JSONArray studentList = jobj.optJSONArray("StudentList");
				// A missing StudentList, or one that is no array, gives no students.
				int len = null == studentList ? 0 : studentList.length();
				ArrayList<Student> students = new ArrayList<Student>(len);
				for (int i = 0; i < len; i++) {
					JSONObject stu = studentList.optJSONObject(i);

					Student student = new Student();
					student.id = stu.optInt("StudentId", -1);
					student.name = stu.optString("Name", "");
					student.avatarPath = stu.optString("Avatar", "");
					student.mobile = stu.optString("Mobile", "");
					student.packageName = stu.optString("PackageName", "");
					student.subject = stu.optString("CurrentSubjectProgress",
							"");

					students.add(student);
				}
				// Callers read result[0] as the autoboxed Integer count and result[1] as the
				// student list, in that order.
				result = new Object[2];
				result[0] = count;
				result[1] = students;
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return result;
	}

}
