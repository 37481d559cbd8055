package com.evdatra.canes.util;

import android.content.Context;

/**
 * The same version look-ups as AppUtil, under the name the update screen uses.
 */
public class LocaleUtility {

	public static int getVersionCode(Context context) {
		return AppUtil.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return AppUtil.getVersionName(context);
	}
}
