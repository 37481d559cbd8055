// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (closed SDK, served by no registry).
package com.tencent.mm.sdk.openapi;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
	/** The caller's id for this request. */
	public String transaction;
}
