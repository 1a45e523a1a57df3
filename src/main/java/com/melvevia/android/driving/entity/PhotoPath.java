package com.melvevia.android.driving.entity;

import java.io.Serializable;

/**
 * Serializable pair of a photo's full path and thumbnail path, both empty by default.
 */
public class PhotoPath implements Serializable {
	
	public String path = "";
	public String thumbneilPath = "";
}
