/*
 * Holds one app version record (app type, OS type, download URL, load info, version name and
 * sequence number) and converts it to and from JSON with Gson. getInstanceFromJSON and
 * toJSONString form a round trip in which JSON keys are the Java field names.
 */
package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

public class Version implements Serializable{
	/**
	 * A fixed value, so Java serialization does not compute one from the class shape.
	 */
	private static final long serialVersionUID = -8358129929051467600L;
	private int id;
	
	private int appType;
	private int osType;
	private String downloadURL;
	private String loadInfo;
	private String versionName;
	private int versionSequ;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAppType() {
		return appType;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public int getOsType() {
		return osType;
	}
	public void setOsType(int osType) {
		this.osType = osType;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getLoadInfo() {
		return loadInfo;
	}
	public void setLoadInfo(String loadInfo) {
		this.loadInfo = loadInfo;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionSequ() {
		return versionSequ;
	}
	public void setVersionSequ(int versionSequ) {
		this.versionSequ = versionSequ;
	}
	
	/**
	 * Returns null for input that TextUtility.isEmpty rejects, without calling Gson. Otherwise
	 * Gson fills the fields whose names match the JSON keys, such as "versionSequ", and throws on
	 * malformed JSON.
	 */
	public static Version getInstanceFromJSON(String jb){
		Version version = null;
		if (TextUtility.isEmpty(jb)) {
			return null;
		}else {
			Gson gson = new Gson();
			version = gson.fromJson(jb, Version.class);
		}
		return version;
	}
	
	/**
	 * Gson writes the instance fields under their own names. It skips the static serialVersionUID
	 * and, by default, any null String field.
	 */
	public String toJSONString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
