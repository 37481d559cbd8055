/*
 * Holds one advertisement record and builds it from server JSON. jsonToModel copies server keys
 * into fields, several under other names: adName into comment, operateTime into createDate,
 * fromDate and toDate into deployDate and topDate, and adUrl into outUrl. It also derives showUrl,
 * the image address to display. getInstanceListFromJson applies jsonToModel to each object of a
 * JSON array.
 */
package com.evdatra.canes.model;

import com.evdatra.canes.util.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingModel implements Serializable {

    private static final long serialVersionUID = 8324731007635809851L;
    private int id;
    // 图片URL地址
    private String imageUrl;
    /**
     * Image address to display. jsonToModel builds it as Constants.PIC_URL plus imageUrl, then
     * replaces it with showImageUrl when that is non-empty.
     */
    private String showUrl;
    //对外打开连接地址
    private String outUrl;
    // 广告类型
    private String funType;
    //缺省跳转方式
    private String skipType;
    //内部功能ID
    private int funId;
    //投放开始时间
    private String deployDate;
    //展示创建时间
    private long createDate;
    //投放结束时间
    private long topDate;
    //说明
    private String comment;
    //状态
    private String status;

    /**
     * Optional complete image address from the server; when non-empty it wins over the built
     * showUrl.
     */
    private String showImageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    public String getFunType() {
        return funType;
    }

    public void setFunType(String funType) {
        this.funType = funType;
    }

    public String getSkipType() {
        return skipType;
    }

    public void setSkipType(String skipType) {
        this.skipType = skipType;
    }

    public int getFunId() {
        return funId;
    }

    public void setFunId(int funId) {
        this.funId = funId;
    }

    public String getDeployDate() {
        return deployDate;
    }

    public void setDeployDate(String deployDate) {
        this.deployDate = deployDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getTopDate() {
        return topDate;
    }

    public void setTopDate(long topDate) {
        this.topDate = topDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShowImageUrl() {
        return showImageUrl;
    }

    public void setShowImageUrl(String showImageUrl) {
        this.showImageUrl = showImageUrl;
    }

    /**
     * Missing keys fall back to the optJSON defaults: an empty string for text and 0 for numbers.
     * So no String field set here is null, and a missing imageUrl gives showUrl equal to PIC_URL
     * alone.
     */
    public static AdvertisingModel jsonToModel(JSONObject obj) {
        AdvertisingModel model = new AdvertisingModel();
        model.setComment(obj.optString("adName"));
        model.setCreateDate(obj.optLong("operateTime"));
        model.setDeployDate(obj.optString("fromDate"));
        model.setFunId(obj.optInt("funId"));
        model.setFunType(obj.optString("funType"));
        model.setId(obj.optInt("id"));
        model.setImageUrl(obj.optString("imageUrl"));
        // The server's imageUrl is a path relative to Constants.PIC_URL; for example "a.jpg"
        // becomes PIC_URL followed by "a.jpg".
        model.setShowUrl(Constants.PIC_URL + obj.optString("imageUrl"));
        model.setOutUrl(obj.optString("adUrl"));
        // skipType is not read from the JSON; every parsed ad gets "out".
        model.setSkipType("out");
        model.setStatus(obj.optString("status"));
        model.setTopDate(obj.optLong("toDate"));
        model.setShowImageUrl(obj.optString("showImageUrl"));
        // The check works on the already set field, so a non-empty showImageUrl makes showUrl
        // exactly that string and discards the prefixed path.
        if (model.showImageUrl != null && !model.showImageUrl.equals("")) {
            model.showUrl = model.showImageUrl;
        }
        return model;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Entries that are not JSON
     * objects are skipped, so the list can be shorter than the array.
     */
    public static List<AdvertisingModel> getInstanceListFromJson(JSONArray ja) {
        List<AdvertisingModel> list = new ArrayList<AdvertisingModel>();

        if (ja != null && ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jb = ja.optJSONObject(i);
                if (jb != null) {
                    list.add(jsonToModel(jb));
                }
            }
        }

        return list;
    }


}
