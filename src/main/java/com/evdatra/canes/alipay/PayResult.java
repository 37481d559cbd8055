package com.evdatra.canes.alipay;

/**
 * The result string of an Alipay payment, in the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {

	private static final String RESULT_STATUS_KEY = "resultStatus";

	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			String value = getValue(resultParam, RESULT_STATUS_KEY);
			if (value != null) {
				resultStatus = value;
			}
		}
	}

	/**
	 * The text between the braces of "key={...}", or null when the part is another key.
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		String part = content.trim();
		if (!part.startsWith(prefix) || !part.endsWith("}")) {
			return null;
		}
		return part.substring(prefix.length(), part.length() - 1);
	}

	/**
	 * "9000" paid, "8000" waiting for confirmation, anything else failed; null when the raw
	 * result carried no status.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
