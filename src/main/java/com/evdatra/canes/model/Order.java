package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

/**
 * An order, from the "order" object of api_order_detail. Gson maps JSON keys to these field
 * names; the other keys of that object are read by the screen itself.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = -1526840729134986327L;

	private Integer id;
	private String orderNo;
	/** 0 new, 1 in progress, 2 closed, 3 finished. */
	private int status;
	/** 1 while a cancellation is pending. */
	private int cancelFlag;
	/** 1 for a task published by a manager, 0 for an order booked from a worker. */
	private int dataFrom;
	/** The complaint hotline. */
	private String complainPhoneNum;
	/** The complaint filed about this order, or null. */
	private Complain complain;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCancelFlag() {
		return cancelFlag;
	}

	public int getDataFrom() {
		return dataFrom;
	}

	public String getComplainPhoneNum() {
		return complainPhoneNum;
	}

	public Complain getComplain() {
		return complain;
	}

	public void setComplain(Complain complain) {
		this.complain = complain;
	}

	/**
	 * Returns null for empty input. A "complain" object in the JSON fills getComplain().
	 */
	public static Order getInstanceFromJSON(String jb) {
		if (TextUtility.isEmpty(jb)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jb, Order.class);
	}
}
