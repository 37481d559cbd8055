package com.evdatra.canes.model;

import java.io.Serializable;

/**
 * A complaint about an order, as sent to api_complain_save and as the "complain" of an order.
 */
public class Complain implements Serializable {

	private static final long serialVersionUID = 6307128536207815519L;

	private Integer userId;
	private String content;
	/** 1 for a complaint about an order. */
	private Integer type;
	private String telphone;
	private String orderNo;
	private String userName;

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
