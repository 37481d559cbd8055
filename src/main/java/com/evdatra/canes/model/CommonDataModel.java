package com.evdatra.canes.model;

/**
 * One page of GlideTitlePageView: an advert whose tab title, background image and link are set
 * under these names (title is the comment, bgUrl the shown image, gotoWebURL the link).
 */
public class CommonDataModel extends AdvertisingModel {

	private static final long serialVersionUID = 1L;

	public void setTitle(String title) {
		setComment(title);
	}

	public void setGotoWebURL(String gotoWebURL) {
		setOutUrl(gotoWebURL);
	}

	public void setBgUrl(String bgUrl) {
		setShowUrl(bgUrl);
	}
}
