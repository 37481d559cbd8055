/*
 * One node in a tree of areas, each with an id, name, parent id, order and delete flag, parsed
 * from JSON. getInstanceFromJSON fills the scalar fields through Gson. It then rebuilds childList
 * recursively from the raw "list" array and stamps every node with its depth in layer, starting
 * from the value passed in. getChildNames flattens one level of children into an array of names.
 * toJSONString writes the node back out through Gson.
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

public class Area implements Serializable {

    /**
     * Layer of a root area; each child gets its parent's layer plus one.
     */
    public final static int TOP_LAYER = 0;
    private static final long serialVersionUID = -8358629929051467600L;
    private Integer id;
    private String areaName;
    private Integer parentId;
    private Integer orderNum;
    private Integer deleteFlag;
    private List<Area> childList;
    private Integer layer;

    public Integer getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public List<Area> getChildList() {
        return childList;
    }

    public void setChildList(List<Area> childList) {
        this.childList = childList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * Returns null, not an empty array, when there are no children; otherwise names follow
     * childList order.
     */
    public String[] getChildNames() {
        String[] names = null;
        if (childList == null || childList.size() == 0)
            return null;
        names = new String[childList.size()];
        for (int i = 0; i < childList.size(); i++) {
            names[i] = childList.get(i).getAreaName();
        }
        return names;
    }

    public static Area getInstanceFromJSON(String jb, int layer) {
        Area city = null;
        // Empty input yields null instead of an Area.
        if (TextUtility.isEmpty(jb)) {
            city = null;
        } else {
            Gson gson = new Gson();
            city = gson.fromJson(jb, Area.class);
            city.setLayer(layer);
            try {
                JSONObject areaJSON = new JSONObject(jb);
                // Children are built here from "list" rather than by Gson so that each gets layer
                // + 1. For example, a root parsed with layer 0 gives children layer 1 and
                // grandchildren layer 2.
                if (areaJSON != null) {
                    JSONArray childJSONArray = areaJSON.optJSONArray("list");
                    if (childJSONArray != null && childJSONArray.length() > 0) {
                        city.childList = new ArrayList<Area>();
                        for (int i = 0; i < childJSONArray.length(); i++) {
                            city.childList.add(Area.getInstanceFromJSON(childJSONArray.getJSONObject(i).toString(),
                                    layer + 1));
                        }
                    }
                }

            } catch (JSONException e) {
                // On a JSON error the node is still returned, keeping any children added before
                // the failure and dropping the rest.
                e.printStackTrace();
            }
        }
        return city;
    }

    /**
     * Gson writes children under "childList" and also writes layer, not "list". Reparsing the
     * output therefore restores children through Gson itself, and their stored layers are kept.
     */
    public String toJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public Integer getLayer() {
        return layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }


}
