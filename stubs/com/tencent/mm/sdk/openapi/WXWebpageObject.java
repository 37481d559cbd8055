// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXWebpageObject (closed SDK, served by no registry).
package com.tencent.mm.sdk.openapi;

/**
 * A web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}
}
