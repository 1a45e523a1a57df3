/*
 * Reads the version-check reply into a VersionResult, with ForceUpdate treated as a flag and text
 * fields defaulting to empty; null data yields null.
 */
package com.melvevia.android.driving.service;

import com.melvevia.android.driving.entity.VersionResult;

import org.json.JSONObject;

final class VersionParser implements ServerService.CallbackParser {

	final RestfulService service;

	VersionParser(final RestfulService service) {
		this.service = service;
	}

	@Override
	public final Object parse(final Object data) {
		final JSONObject jsonObj = (JSONObject) data;
		VersionResult result = null;
		if (null != jsonObj) {
			result = new VersionResult();
			result.versionCode = jsonObj.optInt("VersionCode", 0);
			result.versionName = jsonObj.optString("VersionName", "");
			// Any nonzero ForceUpdate, such as 1 or 2, sets forceUpdate; a missing field or 0
			// clears it.
			result.forceUpdate = (jsonObj.optInt("ForceUpdate", 0) != 0);
			result.downloadUrl = jsonObj.optString("DownloadUrl", "");
			result.updateInfo = jsonObj.optString("UpdateInfo", "");
			// The literal text "null" is stored as an empty string.
			if (result.updateInfo.contentEquals("null")) {
				result.updateInfo = "";
			}
		}
		return result;
	}

}
