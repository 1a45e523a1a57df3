/*
 * Maps the JSON object for one package into a Package with name, description and total price as
 * strings, each defaulting to "N/A", plus an attrs map from each attribute name to its array of
 * value strings. A null, non-object or empty payload yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.Package;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class PackageParser implements ServerService.CallbackParser {

	final RestfulService service;

	PackageParser(final RestfulService service) {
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

		Package subjectPackage = null;
		if (null != jsonObj && jsonObj.length() > 0) {
			subjectPackage = new Package();
			subjectPackage.name = jsonObj.optString("PackageName", "N/A");
			subjectPackage.description = jsonObj.optString("Description", "N/A");
			subjectPackage.totalPrice = jsonObj.optString("TotalPrice", "N/A");
			JSONArray attrArray = jsonObj.optJSONArray("Attribute");
			if (null != attrArray && attrArray.length() > 0) {
				int size = attrArray.length();
				// attrs stays unset when Attribute is missing or empty; a repeated AttributeName
				// keeps only its last values, and entries without a name are filed under "N/A".
				subjectPackage.attrs = new HashMap<String, String[]>(size);
				for (int i = 0; i < size; i++) {
					// Assumes every element is an object; an attribute with no AttributeValue array
					// gets no values.
					JSONObject jObj = attrArray.optJSONObject(i);
					String attrName = jObj.optString("AttributeName", "N/A");
					JSONArray sArr = jObj.optJSONArray("AttributeValue");
					int subSize = null == sArr ? 0 : sArr.length();
					String[] subArray = new String[subSize];
					// Example: AttributeValue ["10",20] becomes {"10","20"}, since optString
					// returns each element in string form.
					for (int j = 0; j < subSize; j++) {
						subArray[j] = sArr.optString(j);
					}

					subjectPackage.attrs.put(attrName, subArray);
				}
			}
		}

		return subjectPackage;

	}
}
