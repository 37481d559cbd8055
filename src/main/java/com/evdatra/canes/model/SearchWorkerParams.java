/*
 * Holds the filters of a worker search and writes them into request parameters. getGetParamJSON
 * adds them to the JSONObject passed in, modifying and returning that same object, so callers can
 * start from their own base parameters. Some keys are always written, while others are added only
 * when their filter is set.
 */
package com.evdatra.canes.model;

import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWorkerParams implements Serializable {

    private static final long serialVersionUID = -7386549297586119210L;

    private String workerName;

    private String phone;

    private Integer workerType;

    /**
     * Chosen skill; its id is sent as skillId, or 0 when none is chosen.
     */
    private Skill skill;

    /**
     * A level is also a Skill object; an id of -1 means no level, and then levelId is not sent.
     */
    private Skill level;

    private Integer locationType;

    private MyLocationInfo locationInfo;

    private Integer price1;

    private Integer price2;

    private Integer distance;

    private String all;

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getWorkerType() {
        return workerType;
    }

    public void setWorkerType(Integer workerType) {
        this.workerType = workerType;
    }

    public Skill getSkill() {
        return skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }

    public Skill getLevel() {
        return level;
    }

    public void setLevel(Skill level) {
        this.level = level;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public void setLocationType(Integer locationType) {
        this.locationType = locationType;
    }

    public Integer getPrice1() {
        return price1;
    }

    public void setPrice1(Integer price1) {
        this.price1 = price1;
    }

    public Integer getPrice2() {
        return price2;
    }

    public void setPrice2(Integer price2) {
        this.price2 = price2;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public MyLocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(MyLocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    /**
     * baseGetParam must not be null; the filters are written into it directly.
     */
    public JSONObject getGetParamJSON(JSONObject baseGetParam) {

        try {
            // Integer values go to put(String, Object). A null workerType or locationType
            // therefore removes that key from the base object instead of writing a value.
            baseGetParam.put("workerType", workerType);
            if (skill != null)
                baseGetParam.put("skillId", skill.getId());
            else
                baseGetParam.put("skillId", 0);
            if (level != null && level.getId() != -1)
                baseGetParam.put("levelId", level.getId());
            // Blank names are skipped, and a non-blank name is sent trimmed.
            if (!TextUtility.isEmpty(workerName))
                baseGetParam.put("workerName", workerName.trim());
            baseGetParam.put("locationType", locationType);
            if (locationInfo != null) {
                baseGetParam.put("lat", locationInfo.getLat());
                baseGetParam.put("lng", locationInfo.getLng());
            }
            if (phone != null) {
                baseGetParam.put("phone", phone);
            }
            if (price1 != null)
                baseGetParam.put("price1", price1);
            if (price2 != null)
                baseGetParam.put("price2", price2);
            // A distance of 0 or less is not sent.
            if (distance != null && distance > 0)
                baseGetParam.put("distance", distance);
        } catch (JSONException e) {
        }
        // A JSONException from any put is swallowed, so the returned object then holds only the
        // keys added before it.
        return baseGetParam;
    }
}
