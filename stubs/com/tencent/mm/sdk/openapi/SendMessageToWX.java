// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (closed SDK, served by no registry).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** Shares a message to a chat or to the friends' timeline. */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
