// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (closed SDK, served by no registry).
package com.baidu.mapapi;

import android.content.Context;

/**
 * The real SDK loads its native engine here. The stand-in map needs no engine, so any number of
 * calls is harmless and MapView works without one.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
