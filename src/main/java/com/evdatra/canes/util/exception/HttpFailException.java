package com.evdatra.canes.util.exception;

/**
 * The request did not get an answer: no connection, a timeout or another I/O failure.
 */
public class HttpFailException extends Exception {

	private static final long serialVersionUID = -2747203986150129553L;

	public HttpFailException(String message, Throwable cause) {
		super(message, cause);
	}
}
