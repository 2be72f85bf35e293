package com.calrovik.kabala.android;

import com.calrovik.kabala.utils.UtilsOfJson;

import java.util.HashMap;
import java.util.Map;

/**
 * The reply of a bridge call: code 0 is ok, any other code comes with a message.
 */
public class JavascriptData {
    private int code = 0;
    private String message = "";
    private Map data = null;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public String toJSON() {
        Map map = new HashMap();
        map.put("code", code);
        map.put("message", message);
        map.put("data", data);
        return UtilsOfJson.map2json(map);
    }
}
