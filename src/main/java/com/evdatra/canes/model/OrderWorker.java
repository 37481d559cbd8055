package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

/**
 * A worker of an order, from the order's "workers" array. Gson maps JSON keys to these field
 * names.
 */
public class OrderWorker implements Serializable {

	private static final long serialVersionUID = 3342086520975385208L;

	private Integer workerId;
	private String workerName;
	private String gender;
	private String age;
	private String phoneNum;
	/** Despite the name, the id of the worker's skill (sent as "servCode"). */
	private Integer skillname;
	/** Skill name for display. */
	private String skillstring;
	/** Level name for display. */
	private String levelstring;

	public String getWorkerName() {
		return workerName;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public Integer getSkillname() {
		return skillname;
	}

	public String getSkillstring() {
		return skillstring;
	}

	public String getLevelstring() {
		return levelstring;
	}

	/**
	 * Returns null for empty input.
	 */
	public static OrderWorker getInstanceFromJSON(String jb) {
		if (TextUtility.isEmpty(jb)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jb, OrderWorker.class);
	}
}
