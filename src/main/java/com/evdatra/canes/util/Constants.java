package com.evdatra.canes.util;

/**
 * App-wide constants. The backend's address comes from one setting, the system property
 * "canes.server" ("host:port"), with a loopback default.
 */
public class Constants {

	/** System property naming the backend as "host:port". */
	public static final String SERVER_PROPERTY = "canes.server";

	/** Backend used when the property is not set. */
	public static final String DEFAULT_SERVER = "127.0.0.1:8765";

	private static final String SERVER = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);

	/** Base of every API call; the endpoint name is appended, e.g. DEFAULT_URL + "api_home_list". */
	public static final String DEFAULT_URL = "http://" + SERVER + "/";

	/** Prefix for the relative image paths the server sends. */
	public static final String PIC_URL = "http://" + SERVER + "/pic/";

	/** Log tag. */
	public static final String DEBUG_INFO = "canes";

	/** Sent as "deviceType" with the push client id. */
	public static final String DEVICE_TYPE = "android";

	/** Sent as "clientType" with the push client id: 1 is this (customer) app, as "app" in api_get_version. */
	public static final int CLIENT_TYPE = 1;
}
