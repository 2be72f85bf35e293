package com.calrovik.kabala.sdk;

import java.util.HashMap;
import java.util.Map;

/**
  为多地址 Client端上传提供上传信息
  该类对象一般采用json的形式传输
*/
public class KUploadObject {

  // 上传模式
  public final static String UPMETHOD_HIT    = "HIT" ;
  /**
   * Compared with equals, so matching is exact and case-sensitive.
   */
  public final static String UPMETHOD_PUT    = "PUT" ;
  public final static String UPMETHOD_POST   = "POST";

  // 上传信息key
  private final static String key_uptoken       = "uptoken";    // 上传令牌
  private final static String key_httpurl       = "httpurl";    // 上传地址
  private final static String key_upmethod      = "upmethod";   // 上传模式  [ HIT/PUT/POST ]
  private final static String key_httpheaders   = "httpheaders";// 请求头   { key-value }
  private final static String key_httpmultiforms= "httpmultiforms";// 请求表单域 {key-value}
  private final static String key_partnumber    = "partnumber"; // 当前Client应该上传的数据区间编号
  private final static String key_partminsize   = "partminsize";// 上传分片大小[最小]
  private final static String key_partmaxsize   = "partmaxsize";// 上传分片大小[最大]
  private final static String key_datasrv       = "datasrv";    // 数据服务器标识
  private final static String key_expiredtime   = "expiredtime";// 上传有效期[13位毫秒]

  private String m_uptoken       ;
  private String m_httpurl       ;
  private String m_upmethod      ;
  private Map    m_httpheaders   ;
  private Map    m_httpmultiforms;
  private int    m_partnumber    ;
  private long   m_partminsize   ;
  private long   m_partmaxsize   ;
  private int    m_datasrv       ;
  private long   m_expiredtime   ;

  /**
   * @constructor
     通过JSON字符串构造上传信息
  */
  public KUploadObject(String json) {
    // A null or empty string leaves mp null, and every getValue call then returns its default.
    Map mp = (null==json || json.length()<=0) ? null: _UtilOfJson.json2map(json);
    // The value must be a string; any other type throws ClassCastException. Absent keys give "".
    m_uptoken       = (String)getValue(mp,key_uptoken    , "");
    m_httpurl       = (String)getValue(mp,key_httpurl    , "");
    m_upmethod      = (String)getValue(mp,key_upmethod   , "");
    Object headers = getValue(mp,key_httpheaders   , "");
    Object forms   = getValue(mp,key_httpmultiforms, "");
    // Writes the runtime type of the headers value to standard output on every construction.
    System.out.println("header="+(headers == null ? null : headers.getClass().getName()));
    // A nested object arrives as a Map and is kept; a JSON string is parsed. Absent headers give
    // "", which json2map turns into null; an empty object also gives null. In that case
    // setHttpHeader creates the map on first use.
    m_httpheaders   = headers instanceof Map ? (Map) headers : _UtilOfJson.json2map(String.valueOf(headers));
    m_httpmultiforms= forms   instanceof Map ? (Map) forms   : _UtilOfJson.json2map(String.valueOf(forms));
    // Numbers go through toString, so Long, Integer or numeric strings are accepted. Missing keys
    // give -1, and a value outside the int range throws NumberFormatException.
    m_partnumber    = Integer.parseInt(getValue(mp,key_partnumber, -1).toString());
    m_partminsize   =    Long.parseLong(getValue(mp,key_partminsize,-1).toString());
    m_partmaxsize   =    Long.parseLong(getValue(mp,key_partmaxsize,-1).toString());
    m_datasrv       = Integer.parseInt(getValue(mp,key_datasrv,    -1).toString());
    m_expiredtime   =    Long.parseLong(getValue(mp,key_expiredtime,-1).toString()); 
  }

  /**
   * @private 
   * @getter
     由于可能没有key对应附加数据,因此指定了默认值
  */
  private final Object getValue(Map mp, String key, Object defval){
    // Returns defval when mp is null or the key is absent. A key that is present returns its
    // value, even when that value is null.
    if(null==mp) return defval;
    return mp.containsKey(key)? mp.get(key) : defval;
  }

  /**
   * @getter
     转换为java.util.Map<String,Object>对象格式 
    {
      "uptoken"   : <string>
      "httpurl"   : <string>
      "upmethod"  : <string>
      "httpheaders": {
        key1 : val1,
        ...
      }
      "httpmultiforms": {
        key1 : val1,
        ...
      }
      "partnumber": <integer32>
      "partminsize": <integer64>
      "partmaxsize": <integer64>
      "datasrv"   : <integer32>
      "expiredtime":<integer64>
    }
  */
  public Map toMap(){
    // Every key is written, including null headers or forms and -1 numbers.
    Map mp = new HashMap();
    mp.put(key_uptoken        ,        m_uptoken);
    mp.put(key_httpurl        ,        m_httpurl);
    mp.put(key_upmethod       ,        m_upmethod);
    mp.put(key_httpheaders    ,        m_httpheaders);
    mp.put(key_httpmultiforms ,        m_httpmultiforms);
    mp.put(key_partnumber     ,        m_partnumber);
    mp.put(key_partminsize    ,        m_partminsize); 
    mp.put(key_partmaxsize    ,        m_partmaxsize);
    mp.put(key_datasrv        ,        m_datasrv);  
    mp.put(key_expiredtime    ,        m_expiredtime); 
    return mp;
  }

  /**
   * @getter
     转换为json对象格式
     {
      "uptoken"   : <string>
      "httpurl"   : <string>
      "upmethod"  : <string>
      "httpheaders": {
        key1 : val1,
        ...
      }
      "httpmultiforms": {
        key1 : val1,
        ...
      }
      "partnumber": <integer32>
      "partminsize": <integer64>
      "partmaxsize": <integer64>
      "datasrv"   : <integer32>
      "expiredtime":<integer64>
     }
  */
  public String toJson() {
    return _UtilOfJson.map2json(toMap());
  }

  /**
   * @getter 
     @return 上传令牌
  */
  public String getUptoken() {
    return m_uptoken;
  }
  public void setUptoken(String uptoken) {
    m_uptoken = uptoken;
  }

  /**
   * @getter
     是否是HIT上传
  */
  public boolean isHitData() {
    // A null or unrecognised upmethod gives false.
    return UPMETHOD_HIT.equals(m_upmethod) ;
  }

  /**
   * @setter 
     @param httpurl : 上传请求地址
  */
  public void setHttpUrl(String httpurl) {
    m_httpurl = httpurl;
  }

  /**
   * @getter 
     @return 上传请求地址
  */
  public String getHttpUrl() {
    return m_httpurl;
  }

  /**
   * @getter
     @return 上传模式 [HIT/PUT/POST]
  */
  public String getUpmethod() {
    return m_upmethod;
  }

  /**
   * @setter
     @param upmethod : 上传模式 [HIT/PUT/POST]
  */
  public void setUpmethod(String upmethod) {
    m_upmethod = upmethod;
  }

  /**
   * @setter
     @param httpheaders : 请求头信息; 键值对表
  */
  public void setHttpHeaders(Map<String, String> httpheaders) {
    // The caller's map is kept without copying, so setHttpHeader later writes into it.
    m_httpheaders = httpheaders;
  }
  public Map getHttpHeaders() {
    return m_httpheaders;
  }

  /**
   * @setter
     设置指定请求头字段
     @param key   : 请求头字段名
     @param value : 请求头字段值
  */
  public void setHttpHeader(String key, String value) {
    // Headers are null when the JSON had none or they were never set.
    if(null == m_httpheaders) {
      m_httpheaders = new HashMap();
    }
    m_httpheaders.put(key, value);
  }

  /**
   * @getter, 
     @return 请求表单域信息
  */
  public Map getHttpMultiforms() {
    return m_httpmultiforms;
  }

  /**
   * @setter, 
     @param partnumber : 当前Client应该上传的数据区间编号
  */
  public void setPartNumber(int partnumber) {
    m_partnumber = partnumber;
  }

  /**
   * @getter, 
     @return  m_partnumber : 当前Client应该上传的数据区间编号
  */
  public int getPartNumber() {
    return m_partnumber;
  }

  /**
   * @getter 
     @return 上传分片大小[最小]
  */
  public long getPartMinsize() {
    return m_partminsize;
  }

  /**
   * @getter 
     @return 上传分片大小[最大]
  */
  public long getPartMaxsize() {
    return m_partmaxsize;
  }

  /**
   * @getter 
     @return 上传信息过期时间[13位毫秒]
  */
  public long getExpiredTime() {
    return m_expiredtime;
  }

  /**
   * @getter 
     @return 上传目标数据服务器编号
  */
  public int getDatasrv() {
    return m_datasrv;
  }
}
