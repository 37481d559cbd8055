package com.evdatra.canes.model;

import java.io.Serializable;

/**
 * What the pay screen needs about an order.
 */
public class PayInfo implements Serializable {

	private static final long serialVersionUID = -6118434187395561704L;

	private Integer orderId;
	/** The order number, used as the Alipay trade number. */
	private String orderNum;
	private String orderContent;
	private Double price;

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderContent() {
		return orderContent;
	}

	public void setOrderContent(String orderContent) {
		this.orderContent = orderContent;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
