// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXMediaMessage (closed SDK, served by no registry).
package com.tencent.mm.sdk.openapi;

/**
 * A message to share: a title, a thumbnail and the shared object.
 */
public class WXMediaMessage {
	public String title;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** What a message carries: here, a web page. */
	public interface IMediaObject {
	}
}
