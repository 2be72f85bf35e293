/*
 * Converts between JSON text and KSpacenode objects. json2spacenode parses the text into nested
 * maps and lists with _UtilOfJson, reads each node and version field with a default, and builds
 * the node; spacenode2json goes the other way through KSpacenode.toMap.
 */
package com.calrovik.kabala.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象空间数据工具类
 * 可用来将JSON字符串转换为对象空间节点对象
 * 或将对象空间节点对象转换为JSON字符串
 */
public class KSpaceUtils {

  /**
    将JSON字符串反解析为KSpacenode对象
    return KSpacenode: json有效; null: json无效
  */
  public static KSpacenode json2spacenode(String json) {
    if(null==json || 0==json.length()) return null;
    // Unparseable text and an empty object such as "{}" both parse to null, so both give a null
    // result.
    Map mjson = _UtilOfJson.json2map(json);
    if(null==mjson) return null;

    // node对象
    String path = getMapValue(mjson,"path","");
    boolean isfile = getMapValue(mjson,"isfile",false);
    String cuser = getMapValue(mjson,"cuser","");
    long ctime = getMapValue(mjson,"ctime",-1L);
    long cnum = getMapValue(mjson,"cnum",-1L);
    // A present but empty "meta": {} is stored as null by the parser, so meta becomes null rather
    // than the empty default.
    Map meta = getMapValue(mjson,"meta",new HashMap());

    // versions
    List vs = getMapValue(mjson,"versions",new ArrayList());
    List<KSpaceversion> versions = new ArrayList<KSpaceversion>();
    if(null != vs && vs.size()>0)
    {
      for(int i=0; i<vs.size(); i++)
      {
        // version对象
        Map vjson = (Map)vs.get(i);
        // version对象
        String datahash = getMapValue(vjson,"datahash","");
        long datasize = getMapValue(vjson,"datasize",-1L);
        String vuser = getMapValue(vjson,"vuser","");
        long vtime = getMapValue(vjson,"vtime",-1L);
        long version = getMapValue(vjson,"version",-1L);
        Map vmeta = getMapValue(vjson,"vmeta",new HashMap());
        versions.add(new KSpaceversion(version, datahash, datasize, vuser, vtime, vmeta));
      }
    }
    return new KSpacenode(path,isfile,cnum,ctime,cuser,meta,versions);
  }

  /**
    将对象空间节点KSpacenode解析为JSON字符串
    return "": spacenode为null; json字符串: spacenode非null
  */
  public static String spacenode2json(KSpacenode spacenode) {
    if(null==spacenode) return "";
    return _UtilOfJson.map2json(spacenode.toMap());
  }

  // 读取
  private static <T> T getMapValue(Map map, String key, Object dv) {
    if(null == map) return (T)dv;
    if(null != key && key.length() > 0) {
      return map.containsKey(key)? (T)map.get(key) : (T)dv;
    }
    return null;
  }
}
