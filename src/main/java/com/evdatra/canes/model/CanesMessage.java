package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

/**
 * A push message payload (JSON); its title is shown in the notification.
 */
public class CanesMessage {

	private String title;

	public String getTitle() {
		return title;
	}

	/**
	 * Returns null for empty input.
	 */
	public static CanesMessage getInstanceFromJSON(String jb) {
		if (TextUtility.isEmpty(jb)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jb, CanesMessage.class);
	}
}
