/*
 * ORMLite row that caches a web response: url is the primary key, so each URL has at most one row,
 * and reflashTime records when the content was stored.
 */
package com.evdatra.canes.util;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class WebCacheData {

	@DatabaseField(id = true)
	String url;
	@DatabaseField
	String content;
	@DatabaseField
	Date reflashTime;

	@Override
	public String toString() {
		// Leaves out the time when reflashTime is null; otherwise formats it as yyyy-MM-dd
		// HH:mm:ss.
		StringBuffer sbf = new StringBuffer();
		sbf.append("url=").append(url);
		sbf.append(", ").append("string=").append(content);
		if (reflashTime != null) {
			sbf.append(", ").append("reflashTime=")
					.append(TextUtility.dateToStrYMDHMS(reflashTime));
		}
		return sbf.toString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReflashTime() {
		return reflashTime;
	}

	public void setReflashTime(Date reflashTime) {
		this.reflashTime = reflashTime;
	}
}
