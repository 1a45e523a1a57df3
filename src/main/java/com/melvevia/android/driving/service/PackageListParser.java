/*
 * Turns the data array of a successful package-list reply into a list of Package objects, one per
 * array element, for ServerService.parseResponse. parse casts the input and walks it, handing each
 * element to parseElement, which copies the name, description and total price and builds the
 * attribute map.
 */
package com.melvevia.android.driving.service;

import android.util.Log;

import com.melvevia.android.driving.entity.Package;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the package list returned by the server into {@link Package} entries.
 */
final class PackageListParser implements ServerService.CallbackParser {

	/**
	 * Missing text fields become "N/A". attrs stays unset when the Attribute array is absent or
	 * empty, and an attribute with no values is left out of the map; a later duplicate
	 * AttributeName replaces the earlier entry.
	 */
	final Package parseElement(JSONObject element) {
		Package pkg = new Package();
		pkg.name = element.optString("PackageName", "N/A");
		pkg.description = element.optString("Description", "N/A");
		pkg.totalPrice = element.optString("TotalPrice", "N/A");
		JSONArray attrs = element.optJSONArray("Attribute");
		if (attrs != null && attrs.length() > 0) {
			pkg.attrs = new HashMap<String,String[]>(attrs.length());
			for(int i=0,n=attrs.length();i<n;i++){
				JSONObject attr = attrs.optJSONObject(i);
				String name = attr.optString("AttributeName", "N/A");
				JSONArray attrVal = attr.optJSONArray("AttributeValue");
				if(attrVal!=null&&attrVal.length()>0){
					String[] values = new String[attrVal.length()];
					for(int j=0,l=values.length;j<l;j++){
						values[j] = attrVal.optString(j);
					}
					pkg.attrs.put(name, values);
				}
				
			}
		}
		return pkg;
	}

	final RestfulService service;
	
	PackageListParser(RestfulService service){
		this.service = service;
	}
	
	@Override
	public final Object parse(Object data) {
		// Stays null for a null or empty array or a failed cast, and parseResponse turns a null
		// result into code -55.
		List<Package> ret = null;
		try {
			JSONArray array = (JSONArray) data;
			if (array != null && array.length() > 0) {
				int num = array.length();
				ret = new ArrayList<Package>(num);
				for (int i = 0, n = array.length(); i < n; i++) {
					JSONObject jso = array.optJSONObject(i);
					Package pkg = parseElement(jso);
					ret.add(pkg);
				}
			}
		} catch (ClassCastException e) {
			Log.e("RestfulService", "ClassCastException:" + e.getMessage());
		}
		return ret;
	}
}
