package com.evdatra.canes.util.exception;

/**
 * The server answered, but with an HTTP status other than 200.
 */
public class HttpErrorException extends Exception {

	private static final long serialVersionUID = 4380515214816930521L;

	public HttpErrorException(String message) {
		super(message);
	}
}
