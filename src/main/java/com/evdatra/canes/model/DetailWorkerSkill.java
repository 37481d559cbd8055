/*
 * A worker's priced skill entry: skill id and name, level id and name, worker id and an integer
 * price. It converts to and from JSON through Gson, which matches fields by exact name.
 */
package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;

public class DetailWorkerSkill implements Serializable {

    private static final long serialVersionUID = -107878469700550215L;

    private Integer skillId;

    private String skillname;

    private Integer level;

    private String levelname;

    private Integer workerId;

    /**
     * Held as a whole number; a fractional price in the JSON makes Gson's parse fail.
     */
    private Integer price;

    public Integer getSkillId() {
        return skillId;
    }

    public void setSkillId(Integer skillId) {
        this.skillId = skillId;
    }

    public String getSkillname() {
        return skillname;
    }

    public void setSkillname(String skillname) {
        this.skillname = skillname;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public Integer getWorkerId() {
        return workerId;
    }

    public void setWorkerId(Integer workerId) {
        this.workerId = workerId;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * Returns null for empty input. Gson matching is case-sensitive, so the JSON must use
     * "skillname" and "levelname" in lower case; for example, "skillName" would be ignored.
     */
    public static DetailWorkerSkill getInstanceFromJSON(String jb) {
        DetailWorkerSkill skill = null;
        if (TextUtility.isEmpty(jb)) {
            skill = null;
        } else {
            Gson gson = new Gson();
            skill = gson.fromJson(jb, DetailWorkerSkill.class);
        }
        return skill;
    }

    /**
     * Null fields are omitted from the output under Gson's default settings.
     */
    public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
