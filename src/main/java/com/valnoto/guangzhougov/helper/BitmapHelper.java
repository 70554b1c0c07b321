/*
 * Lazily creates one shared BitmapUtils from the first Context passed in; later contexts are
 * ignored.
 */
package com.valnoto.guangzhougov.helper;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {

	private static BitmapUtils instance;

	public static BitmapUtils getBitmapUtils(Context c) {
		if (instance == null) {
			instance = new BitmapUtils(c);
		}
		return instance;
	}
}
