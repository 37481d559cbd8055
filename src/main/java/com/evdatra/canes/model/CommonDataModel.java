package com.evdatra.canes.model;

/**
 * One page of GlideTitlePageView: a tab title, the page's background image and the link it opens.
 */
public class CommonDataModel {

	private String title;
	private String gotoWebURL;
	private String bgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGotoWebURL() {
		return gotoWebURL;
	}

	public void setGotoWebURL(String gotoWebURL) {
		this.gotoWebURL = gotoWebURL;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}
}
