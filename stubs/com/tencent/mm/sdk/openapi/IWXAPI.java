// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (closed SDK, served by no registry).
package com.tencent.mm.sdk.openapi;

/**
 * The app's line to the WeChat app; made by WXAPIFactory.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	/** The SDK level of the installed WeChat app; 0 when none is installed. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat; false when WeChat is not installed. */
	boolean sendReq(BaseReq req);
}
