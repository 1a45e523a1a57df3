/*
 * Helpers that turn raw values into display or transport strings: a byte count becomes a size
 * label, a bitmap becomes Base64 JPEG text, and a string is checked as a phone number. Each method
 * is static and keeps no shared state.
 */
package com.melvevia.android.driving.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public final class DataFormatUtils {

	private static long SECONDS_PER_MINUTE = 60L;
	private static long SECONDS_PER_HOUR = 3600L;
	private static long SECONDS_PER_DAY = 86400L;

	/**
	 * Picks the largest unit whose threshold the size reaches. 1536 becomes "1.5KB". Anything
	 * under 0.0001, including negatives, is "0B". With the "#.0" pattern, 0.5 prints as ".5B".
	 */
	public static String formatFileSize(double fileSize) {// 转换文件大小
		String fileSizeString;
		if (fileSize < 0.0001) {
			fileSizeString = "0B";
		} else {
			DecimalFormat df = new DecimalFormat("#.0");
			if (fileSize < 1024) {
				fileSizeString = df.format(fileSize) + "B";
			} else if (fileSize < 1048576) {
				fileSizeString = df.format(fileSize / 1024) + "KB";
			} else if (fileSize < 1073741824) {
				fileSizeString = df.format(fileSize / 1048576) + "MB";
			} else {
				fileSizeString = df.format(fileSize / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}
	
	public static String bitmapToBase64(Bitmap bitmap) {
	    
	    String result = null;
	    ByteArrayOutputStream baos = null;
	    try {
	        if (bitmap != null) {
	            baos = new ByteArrayOutputStream();
	            // Quality 100 is the highest JPEG setting. Transparency is lost in JPEG.
	            // Base64.DEFAULT inserts line breaks into the output.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

	            baos.flush();
	            baos.close();

	            byte[] bitmapBytes = baos.toByteArray();
	            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (baos != null) {
	                baos.flush();
	                baos.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    // Stays null when the bitmap is null or an IOException occurs.
	    return result;
	}
	public static boolean isPhoneNumber(String phone) {
		// matches() needs the whole string to fit the pattern, so only exactly 11 digits starting
		// with 1 pass.
		return  null != phone && phone.matches("1[0-9]{10}");
	}
}
