/*
 * Reads only the first element of a JSON array response into one PhotoInfo, prefixes its paths
 * with the legacy base URL and marks it as downloaded. A null, empty or non-JSONArray response
 * yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.PhotoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

final class PhotoParser implements ServerService.CallbackParser {
	final RestfulService service;

	PhotoParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		PhotoInfo photo = null;
		try {
			JSONArray photos = (JSONArray) response;
			if (photos != null && photos.length() > 0) {
				photo = new PhotoInfo();
				JSONObject pic = photos.optJSONObject(0);
				photo.id = pic.optInt("ImageId", -1);
				// Paths arrive relative, e.g. ImagePath "img/1.jpg" becomes the base URL followed
				// by "img/1.jpg"; a missing path leaves just the base URL.
				photo.path = AppConfig.LegacyApi.baseUrl
						+ pic.optString("ImagePath", "");
				photo.thumbneilPath = AppConfig.LegacyApi.baseUrl
						+ pic.optString("ThumbnailPath", "");
				photo.status = PhotoInfo.STATUS_DOWNLOADED;
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return photo;
	}

}
