/*
 * Holds an int state, a list of strings and a JSON array. The setters store the references they
 * are given. clearJsonArray only nulls the array and leaves state and the list unchanged.
 */
package com.rensara.sdk.model;

import java.util.List;

import org.json.JSONArray;

/*
 * DataHolder — 状态值、字符串列表与 JSON 数组的数据持有者
 */
public class DataHolder {
    /**
     * Stays 0 until setState is called.
     */
    private int state;
    private JSONArray jsonArray;
    private List<String> stringList;

    public List<String> getStringList() {
        return stringList;
    }

    public void setStringList(List<String> stringList) {
        this.stringList = stringList;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }

    public void clearJsonArray() {
        this.jsonArray = null;
    }
}
