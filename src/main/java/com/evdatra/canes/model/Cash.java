/*
 * Record of one commission entry: who spent (fromId, fromName), the original amount, the
 * commission received, the discount, display times and the order id. Instances convert to and from
 * JSON through Gson. getContentStr renders the entry as a one-line summary.
 */
package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

public class Cash implements Serializable {


    private static final long serialVersionUID = 5821404661460931691L;

    private Integer id;
    private Integer userId;
    private Integer fromId;
    private Integer isGet;
    private String fromName;
    private Double originalMoney;
    private Double getMoney;
    private Double currentDiscount;
    private String showGetTime;
    private String showCreateTime;
    private Integer orderId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getCurrentDiscount() {
        return currentDiscount;
    }

    public void setCurrentDiscount(Double currentDiscount) {
        this.currentDiscount = currentDiscount;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getFromId() {
        return fromId;
    }

    public void setFromId(Integer fromId) {
        this.fromId = fromId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getIsGet() {
        return isGet;
    }

    public void setIsGet(Integer isGet) {
        this.isGet = isGet;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getShowGetTime() {
        return showGetTime;
    }

    public void setShowGetTime(String showGetTime) {
        this.showGetTime = showGetTime;
    }

    public String getShowCreateTime() {
        return showCreateTime;
    }

    public void setShowCreateTime(String showCreateTime) {
        this.showCreateTime = showCreateTime;
    }

    public Double getGetMoney() {
        return getMoney;
    }

    public void setGetMoney(Double getMoney) {
        this.getMoney = getMoney;
    }

    public Double getOriginalMoney() {
        return originalMoney;
    }

    public void setOriginalMoney(Double originalMoney) {
        this.originalMoney = originalMoney;
    }

    /**
     * Returns null for empty input. Otherwise Gson fills fields whose names match JSON keys
     * exactly, and any unmatched field stays null.
     */
    public static Cash getInstanceFromJSON(String jb) {
        Cash cash = null;
        if (TextUtility.isEmpty(jb)) {
            cash = null;
        } else {
            Gson gson = new Gson();
            cash = gson.fromJson(jb, Cash.class);
        }
        return cash;
    }

    /**
     * With Gson's default settings, null fields are left out of the output rather than written as
     * null.
     */
    public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Concatenates the boxed values directly, so Doubles print in Java form. For example, fromName
     * "A", originalMoney 100 and getMoney 5 give "● A消费100.0元，获得提成5.0元", and any null field prints
     * as "null".
     */
    public String getContentStr() {
        return "● " + fromName + "消费" + originalMoney + "元，获得提成" + getMoney + "元";
    }

}
