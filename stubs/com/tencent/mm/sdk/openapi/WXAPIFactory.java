// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (closed SDK and the WeChat app,
// served by no registry).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the IWXAPI. There is no WeChat app here: the api reports it as not installed unless a
 * test calls {@link #setWXAppInstalled(boolean)}. What would be sent to WeChat is kept, for a
 * test to read with {@link #getLastSentReq()}.
 */
public final class WXAPIFactory {
	/** The SDK level an installed WeChat app reports (that of the 4.2 app, which has timeline). */
	private static final int INSTALLED_API_LEVEL = 0x21020001;

	private static volatile boolean wxAppInstalled;
	private static volatile BaseReq lastSentReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public int getWXAppSupportAPI() {
				return wxAppInstalled ? INSTALLED_API_LEVEL : 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!wxAppInstalled)
					return false;
				lastSentReq = req;
				return true;
			}
		};
	}

	/**
	 * For tests only: whether the WeChat app counts as installed (false at start). It also forgets
	 * the last sent request.
	 */
	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
		lastSentReq = null;
	}

	/** For tests only: the last request handed to WeChat, or null. */
	public static BaseReq getLastSentReq() {
		return lastSentReq;
	}
}
