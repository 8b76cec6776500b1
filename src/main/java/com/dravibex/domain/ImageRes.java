/*
 * Three static maps keyed by Integer cache Drawable images, so any code in the process reads and
 * fills the same maps.
 */
package com.dravibex.domain;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ImageRes {
	public static Map<Integer, Drawable> recommendCarMap = new HashMap<Integer, Drawable>();
	public static Map<Integer, Drawable> carBrandMap = new HashMap<Integer, Drawable>();
	public static Map<Integer, Drawable> carMap = new HashMap<Integer, Drawable>();
}
