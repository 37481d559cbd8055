/*
 * A skill that can carry a list of levels, each itself a Skill, parsed from JSON.
 * getInstanceFromJSON fills the scalar fields through Gson, then builds levelList from the raw
 * "list" array one level deep, without expanding the levels' own lists. getLevelNames and
 * getLevelNamesAll turn the levels into name arrays for selection, and the second one appends "全部"
 * as a final extra entry. SearchWorkerParams uses a Skill both as the skill and as its level.
 */
package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Skill implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String skillName;

    private Integer parentId;

    private Integer isDelete;

    private String skillIcon;

    private String skillOrder;

    private String url;

    /**
     * Gson alone fills this only from a key named "levelList"; getInstanceFromJSON fills it from
     * "list".
     */
    private List<Skill> levelList;

    public List<Skill> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<Skill> levelList) {
        this.levelList = levelList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSkillName() {
        return skillName;
    }

    public void setSkillName(String skillName) {
        this.skillName = skillName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public String getSkillIcon() {
        return skillIcon;
    }

    public void setSkillIcon(String skillIcon) {
        this.skillIcon = skillIcon;
    }

    public String getSkillOrder() {
        return skillOrder;
    }

    public void setSkillOrder(String skillOrder) {
        this.skillOrder = skillOrder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null when there are no levels; otherwise names follow levelList order.
     */
    public String[] getLevelNames() {
        String[] levels = null;
        if (levelList == null || levelList.size() == 0)
            return null;
        levels = new String[levelList.size()];
        for (int i = 0; i < levelList.size(); i++) {
            levels[i] = levelList.get(i).getSkillName();
        }
        return levels;
    }

    /**
     * Never returns null. For example, levels A and B give {"A","B","全部"}, and no levels give
     * {"全部"}, so index levelList.size() is always the extra entry.
     */
    public String[] getLevelNamesAll() {
        String[] levels = null;
        if (levelList == null || levelList.size() == 0) {
            levels = new String[1];
            levels[0] = "全部";
            return levels;
        }
        levels = new String[levelList.size() + 1];
        for (int i = 0; i < levelList.size(); i++) {
            levels[i] = levelList.get(i).getSkillName();
        }
        levels[levelList.size()] = "全部";
        return levels;
    }

    /**
     * Empty input gives null instead of a Skill.
     */
    public static Skill getInstanceFromJSON(String jb) {
        Skill skill = null;
        if (TextUtility.isEmpty(jb)) {
            skill = null;
        } else {
            Gson gson = new Gson();
            skill = gson.fromJson(jb, Skill.class);
            try {
                JSONObject skillJSON = new JSONObject(jb);
                if (skillJSON != null) {
                    JSONArray leveJSONArray = skillJSON.optJSONArray("list");
                    if (leveJSONArray != null && leveJSONArray.length() > 0) {
                        skill.levelList = new ArrayList<Skill>();
                        for (int i = 0; i < leveJSONArray.length(); i++) {
                            // Each level is parsed with plain Gson, not recursively, so its own
                            // levelList is filled only if its JSON has a "levelList" key.
                            skill.levelList.add(gson.fromJson(leveJSONArray.getJSONObject(i).toString(), Skill.class));
                        }
                    }
                }

            } catch (JSONException e) {
                // On a JSON error the skill is still returned, keeping any levels added before the
                // failure.
                e.printStackTrace();
            }
        }
        return skill;
    }

    /**
     * Levels are written under "levelList", so reparsing this output restores them through Gson
     * rather than through the "list" branch.
     */
    public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
