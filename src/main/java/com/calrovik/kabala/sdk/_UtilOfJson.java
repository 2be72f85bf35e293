/*
 * Converts between JSON text and plain Java collections using org.json. Objects become HashMaps
 * and arrays become ArrayLists, recursively, with each Integer widened to Long so callers read
 * whole numbers as one type; an empty object or array becomes null instead of an empty collection.
 * cloneMap copies a map by serializing it and parsing it back.
 */
package com.calrovik.kabala.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  JSON字符串与Map/List/String[]之间的转换工具类

  key    : 只能用字符串, JSON key; 
  value  : 支持基础类型[Boolean/String/Long/Integer] 和 
               由这些类型组成的集合[Collection | Map];
           json中的整数统一转换为Long
*/
class _UtilOfJson {

  /**
  	to [json=[Map,List]<br>
    克隆map
  	@param map : 集合
  	@return json的克隆集合
  */
  public static Map cloneMap(Map map) {
    // Null and empty maps both clone to null, matching json2map, which never returns an empty map.
    if(null == map || map.size() == 0) {
      return null;
    }
    // The round trip gives a deep copy made only of JSON types, so an Integer value in the input
    // comes back as a Long.
    return json2map(map2json(map)); // 拷贝
  }

  /**
    to [json<br>
    检测集合对应元素的数据类型是否可构造为json[即是否遵守允许的类型]
  	@param obj : 被检测的值对象
  -- 通过异常的形式检测类型是否处理
  */
  private static void checktypes(Object obj) throws Exception {
    // 空对象直接忽略, 不视为异常
    if(null == obj) {
      return ;
    }
    // 基础类型可直接处理
    if(obj instanceof String
    || obj instanceof Long
    || obj instanceof Integer
    || obj instanceof Boolean) {
      return ;
    }
    // 对于数组和列表，检测数值部分类型
    boolean isCollection = (obj instanceof Collection);
    // Recurses into collection elements and map values; any other non-null type, for example a
    // Double, raises an exception naming its class.
    if(     isCollection 
      ||    (obj instanceof Map)
    ){
      // 遍历
      Collection values = (true==isCollection)? (Collection)obj : ((Map)obj).values();
      if(null != values && values.size() != 0) {
        for(Object v : values) {
          checktypes(v); // 递归，一旦发现错误将抛出异常
        }
      }
    }
    else {
      // 除了以上情况，将抛出异常
      throw new Exception("不支持的数据类型 "+obj.getClass().getName());
    }
  }

  /**
  	转换集合map为json语句
  	@param map : 键值对集合
  	@return json字符串
  */
  public static String map2json(Map map){
    if(null==map) return "{}";
    return (new JSONObject(map)).toString();
  }

  /**
    转换集合list为json语句
    @param list : 列表集合
    @return json字符串
  */
  public static String list2json(List list){
    if(null==list) return "[]";
    return (new JSONArray(list)).toString();
  }

  /**
    转换字符串[]集合为json语句
    @param list : 字符串数组
    @return json字符串
  */
  public static String strings2json(String[] list){
    if(null==list) return "[]";
    return (new JSONArray(list)).toString();
  }

  /**
  	to [json=[Map,List]<br>
  	解析json语句为map
  	@param jsonString : json字符串
  	@return java.util.Map
  */
  @SuppressWarnings("rawtypes")
  public static Map json2map(String jsonString) {
    if(null == jsonString || 0 == jsonString.length()) return null;
    try {
      // Any parse failure, including text that is not a JSON object, is caught below and reported
      // as null.
      JSONObject json = new JSONObject(jsonString);
      return json2map(json);// 调用自身
    }catch(Exception ex) {
      return null;
    }
  }
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Map json2map(JSONObject json) {
    // An empty object returns null at once, so a nested empty object appears as a null value in
    // its parent map.
    if(null == json || 0 == json.length()) return null;
    Iterator keys = json.keys();
    Map jsonMap = new HashMap();
    while(keys.hasNext()) {
      String key = (String)keys.next();
      Object obj = json.get(key);
      if(obj == null) continue;
      else if(obj instanceof JSONObject) {
        jsonMap.put(key, json2map((JSONObject)obj));
      }else if(obj instanceof JSONArray) {
        jsonMap.put(key, json2list((JSONArray)obj));
      }else if(obj instanceof Integer) { // 向后调整为Long
        // Widening example: {"n":5} yields n = 5L; other number types are stored as the parser
        // returned them.
        jsonMap.put(key, (long)((Integer)obj).intValue());
      }else {
        jsonMap.put(key, obj);
      }
    }
    if(jsonMap.size() == 0) {
      return null;
    }
    return jsonMap;
  }

  /**
  	to [json=[Map,List]<br>
  	解析json语句为列表List
  	@param jsonString : json字符串
  	@return java.util.List
  */
  @SuppressWarnings("rawtypes")
  public static List json2list(String jsonString) {
    if(null == jsonString || 0 == jsonString.length()) return null;
    // Unlike json2map(String), a parse error here is not caught and propagates from the JSONArray
    // constructor.
    return json2list(new JSONArray(jsonString));
  }
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static List json2list(JSONArray json) {
  	if(null == json ||json.length() <= 0) return null;
    List list = new ArrayList();
    for(int i=0; i<json.length(); i++) {
      // Nested objects and arrays are converted with the same rules, so an empty nested one is
      // added as a null entry.
      Object obj = json.opt(i);
      if(obj instanceof JSONObject) {
        list.add(json2map((JSONObject)obj));
      }else if(obj instanceof JSONArray) {
        list.add(json2list((JSONArray)obj));
      }else if(obj instanceof Integer) { // json2map存在整数，更改为Long的，因此此处也要调整
        list.add((long)((Integer)obj).intValue());
      }else {
        list.add(obj);
      }
    }
    return list;
  }

  /**
    解析json语句为字符串数组
    @param jsonString : json字符串
    @return String[]
  */
  public static String[] json2strings(String jsonString) {
    if(null == jsonString || 0 == jsonString.length()) return null;
    JSONArray json = new JSONArray(jsonString);
    if(json.length() <= 0) return null;
    String[] strs = new String[json.length()];
    for(int i=0; i<json.length(); i++) {
      // optString turns non-string elements into their text, e.g. 3 becomes "3"; an empty array
      // already returned null above.
      strs[i] = json.optString(i);
    }
    return strs;
  }
}
