/*
 * Holds one task's progress (total size, bytes transferred and a speed text) and converts it to
 * and from JSON. The JSON constructor and toMap use the same keys (datasize, transferdatasize,
 * speed), so toJSON output matches what the constructor reads. The id is written by toMap but is
 * taken from the constructor argument, not from the JSON.
 */
package com.calrovik.kabala.android.transfer;

import com.calrovik.kabala.utils.UtilsOfJson;
import com.calrovik.kabala.utils.UtilsOfMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传下载的任务状态
 */
public class ProgressObject  implements Serializable {
    private static final long serialVersionUID = -5053412967314724078L;
    long datasize = 0;      //文件大小
    long transferdatasize = 0; //传输进度大小
    String id = "";
    String speed = "";

    public long getDatasize() {
        return datasize;
    }

    public void setDatasize(long datasize) {
        this.datasize = datasize;
    }

    public long getTransferdatasize() {
        return transferdatasize;
    }

    public void setTransferdatasize(long transferdatasize) {
        this.transferdatasize = transferdatasize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public ProgressObject(){}
    /**
     * transferdatasize falls back to 0 when the key is missing; datasize and speed use whatever
     * UtilsOfMap returns by default.
     */
    public ProgressObject(String id, String jsondata) {
        Map<String, Object> data = UtilsOfJson.json2map(jsondata);
        this.id = id;
        datasize = UtilsOfMap.getLong(data, "datasize");
        transferdatasize = UtilsOfMap.getLong(data, "transferdatasize", 0L);
        speed = UtilsOfMap.getString(data, "speed");
    }
    public Map toMap(){
        Map<String, Object> data = new HashMap<>();
        data.put("id", this.id);
        data.put("speed", this.speed);
        // Both sizes are written as decimal strings rather than numbers.
        data.put("transferdatasize", String.valueOf(this.transferdatasize));
        data.put("datasize", String.valueOf(this.datasize));
        return data;
    }
    public String  toJSON(){
        Map data = this.toMap();
        return UtilsOfJson.map2json(data);
    }
}
