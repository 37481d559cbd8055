package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

/**
 * A home-page button from the "buttons" array of api_home_list.
 */
public class FunctionButton {

	private String functionName;
	private String remark;
	/** Relative path under Constants.PIC_URL. */
	private String icon;
	private String url;

	public String getFunctionName() {
		return functionName;
	}

	public String getRemark() {
		return remark;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns null for empty input.
	 */
	public static FunctionButton getInstanceFromJSON(String jb) {
		if (TextUtility.isEmpty(jb)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jb, FunctionButton.class);
	}
}
