/*
 * Answer to a version check; it is Serializable so DownloadService can receive it as the
 * "version_info" extra.
 */
package com.melvevia.android.driving.entity;

import java.io.Serializable;

public class VersionResult implements Serializable{
	
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	public String updateInfo;
	public boolean forceUpdate;
}
