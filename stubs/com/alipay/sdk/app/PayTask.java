// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (Alipay's billing, which can't be had
// here).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order through Alipay. There is no Alipay here, so a payment ends as if the user left the
 * cashier: "resultStatus={6001};...". Only a test's own call to {@link #setNextResult(String)}
 * makes one payment answer otherwise, e.g. paid: "resultStatus={9000};memo={};result={...}".
 */
public class PayTask {
	/** What pay() answers when the user leaves the cashier without paying. */
	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/**
	 * Blocks until the payment ends and answers "resultStatus={CODE};memo={TEXT};result={...}".
	 * Call it off the main thread, as with the real SDK.
	 */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}

	/** For tests only: the answer of the next pay() call, in the format above; then unpaid again. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}
}
