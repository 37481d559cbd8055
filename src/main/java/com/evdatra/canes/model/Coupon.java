/*
 * Coupon data kept as text apart from the integer id: the action, discount, minimum fee, service
 * scope and expiry. It converts to and from JSON through Gson by field name. Amounts stay as
 * server-formatted strings, so no arithmetic or parsing happens here.
 */
package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

public class Coupon implements Serializable {


    private static final long serialVersionUID = 5821404661470931691L;

    private Integer id;
    private String action;
    private String discount;
    private String useMinFee;
    private String serverScopeString;
    private String invalidDateString;


    public String getInvalidDateString() {
        return invalidDateString;
    }

    public void setInvalidDateString(String invalidDateString) {
        this.invalidDateString = invalidDateString;
    }

    public String getServerScopeString() {
        return serverScopeString;
    }

    public void setServerScopeString(String serverScopeString) {
        this.serverScopeString = serverScopeString;
    }

    public String getUseMinFee() {
        return useMinFee;
    }

    public void setUseMinFee(String useMinFee) {
        this.useMinFee = useMinFee;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Empty input gives null. Otherwise each JSON key fills the field of the same name, Gson
     * ignores unknown keys, and absent ones leave fields null.
     */
    public static Coupon getInstanceFromJSON(String jb) {
        Coupon coupon = null;
        if (TextUtility.isEmpty(jb)) {
            coupon = null;
        } else {
            Gson gson = new Gson();
            coupon = gson.fromJson(jb, Coupon.class);
        }
        return coupon;
    }

    /**
     * Gson omits null fields by default, so a partly filled coupon yields fewer keys.
     */
    public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
