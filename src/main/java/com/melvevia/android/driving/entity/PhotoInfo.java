/*
 * State of one photo in an upload or download list; status holds one of the STATUS_ constants and
 * starts at STATUS_UNDEFINED.
 */
package com.melvevia.android.driving.entity;

import android.os.AsyncTask;

public class PhotoInfo {
	
	public static final int STATUS_UNDEFINED		= -1;
	public static final int STATUS_DOWNLOADED		= 0;
	public static final int STATUS_TO_UPLOAD		= 1;
	public static final int STATUS_TO_DOWNLOAD		= 2;
	public static final int STATUS_DOWNLOADING		= 3;
	public static final int STATUS_UPLOADING		= 4;
	public static final int STATUS_DELETABLE		= 5;
	public static final int STATUS_CHECKABLE		= 6;
	public static final int STATUS_UPLOAD_FAILED	= 7;
	
	public int id = -2;
	public String path = "";
	public String thumbneilPath = "";
	public String hashCode;
	public int status = STATUS_UNDEFINED;
	/**
	 * Sizes are display strings such as "0B", not byte counts.
	 */
	public String photoSize = "0B";
	public String uploadedSize = "0B"; 
	public int percent = 0;
	/**
	 * Raw AsyncTask type; holds this photo's upload task, if any.
	 */
	public AsyncTask uploadingTask;
}
