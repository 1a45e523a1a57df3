/*
 * Turns a JSON array response into a list of PhotoInfo, one per element, each marked as still to
 * download. Image and thumbnail paths are prefixed with the REST base URL. A null, empty or
 * non-JSONArray response yields null.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.config.AppConfig;
import com.melvevia.android.driving.entity.PhotoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PhotoListParser implements ServerService.CallbackParser {
	final RestfulService service;

	PhotoListParser(RestfulService service) {
		this.service = service;
	}

	@Override
	public Object parse(Object response) {
		ArrayList<PhotoInfo> photoList = null;
		try {
			JSONArray photos = (JSONArray) response;
			if (photos != null && photos.length() > 0) {
				int len = photos.length();
				photoList = new ArrayList<PhotoInfo>(len);
				for (int i = 0; i < len; i++) {
					JSONObject photo = photos.optJSONObject(i);
					PhotoInfo pi = new PhotoInfo();
					// Elements that are not objects still add a PhotoInfo with default fields, so
					// list positions match the array's.
					if (photo != null) {
						pi.id = photo.optInt("ImageId", -1);
						pi.path = AppConfig.RestApi.baseUrl
								+ photo.optString("ImagePath", "");
						pi.thumbneilPath = AppConfig.RestApi.baseUrl
								+ photo.optString("ThumbnailPath", "");
						pi.status = PhotoInfo.STATUS_TO_DOWNLOAD;
					}
					photoList.add(pi);
				}

			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return photoList;
	}

}
