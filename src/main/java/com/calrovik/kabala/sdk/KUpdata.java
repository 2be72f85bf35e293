package com.calrovik.kabala.sdk;

import java.util.HashMap;
import java.util.Map;

/**
  上传令牌的已上传数据分片详情对象
  该类对象一般采用json或map的形式传输
*/
public class KUpdata {

  private final static String key_uptoken   = "uptoken";   // 字符串, 上传令牌
  private final static String key_partnumber= "partnumber";// 整数(int32), 已上传分片编号
  private final static String key_partmd5   = "partmd5";   // 字符串, 表示一个上传分片数据hash(md5)值
  private final static String key_partsize  = "partsize";  // 长整数(int64), 表示一个上传分片数据大小, 单位:byte

  private final String m_uptoken;
  private final int    m_partnumber;
  private final String m_partmd5;
  private final long   m_partsize;

  /**
   * @constructor
     构造上传分片详情对象
     @param uptoken    : 上传令牌字符串
     @param partnumber : 上传分片编号
     @param partmd5    : 上传分片数据md5
     @param partsize   : 上传分片数据大小
  */
	public KUpdata(String uptoken,
                 int partnumber,
                 String partmd5,
                 long partsize)
  {
    m_uptoken    = uptoken;
    m_partmd5    = partmd5;
    m_partsize   = partsize;
    m_partnumber = partnumber;
  }

  /**
   * @constructor
     通过JSON字符串构造上传分片详情对象
     @param jsonString : json字符串
  */
  public KUpdata(String jsonString) {
    // Null, empty or unparseable JSON, and "{}", leave every field at its default: null for
    // strings, -1 for numbers.
    Map mp = (null==jsonString || jsonString.length()<=0) ? null : _UtilOfJson.json2map(jsonString);
    if(null==mp) {
      m_uptoken    = null;
      m_partnumber = -1;
      m_partmd5    = null;
      m_partsize   = -1;
    } else {
      if (mp.containsKey(key_uptoken)) {
        // The value must be a JSON string; any other type throws ClassCastException.
        m_uptoken = (String) mp.get(key_uptoken);
      } else {
        m_uptoken = null;
      }
      if (mp.containsKey(key_partnumber)) {
        // Goes through String.valueOf because json2map yields Long. A value outside the int range
        // throws NumberFormatException.
        m_partnumber = Integer.parseInt(String.valueOf(mp.get(key_partnumber)));
      } else {
        m_partnumber = -1;
      }
      if (mp.containsKey(key_partmd5)) {
        m_partmd5 = (String) mp.get(key_partmd5);
      } else {
        m_partmd5 = null;
      }
      if (mp.containsKey(key_partsize)) {
        // Same conversion for the 64-bit size; a non-numeric value throws NumberFormatException.
        m_partsize = Long.parseLong(String.valueOf(mp.get(key_partsize)));
      } else {
        m_partsize = -1;
      }
    }
  }

  /**
   * @getter
     转换为java.util.Map<String,Object>对象格式 
     {
       key =  uptoken: <token> 
       key =  partnumber: <index>
       key =  partmd5: <hash>
       key =  partsize: <size>
     }
  */
  public Map toMap(){
    // All four keys are written, even when a value is null or -1.
    Map mp = new HashMap();
    mp.put(key_uptoken,    m_uptoken);
    mp.put(key_partnumber, m_partnumber);
    mp.put(key_partmd5,    m_partmd5);
    mp.put(key_partsize,   m_partsize);
    return mp;
  }

  /**
   * @getter
     转换为json对象格式
     {
      "uptoken": <string>,
      "partnumber": <integer32>,
      "partmd5": <string>,
      "partsize": <integer64>
     }
  */
  public String toJson() throws Exception {
    return _UtilOfJson.map2json(toMap());
  }

  /**
   * @getter 
     @return 上传令牌字符串 
  */
  public String getToken(){
    return m_uptoken;
  }
  
  /**
   * @getter 
     @return 上传分片编号 
  */
  public int getPartnumber() {
    return m_partnumber;
  }
  
  /**
   * @getter 
     @return 上传分片的hash值 
  */
  public String getPartmd5() {
    return m_partmd5;
  }
  
  /**
   * @getter 
     @return 上传分片大小
  */
  public long getPartsize() {
    return m_partsize;
  }

  // test only
  static String demo() throws Exception {
		// Builds a fixed sample part and serialises it.
		KUpdata du = new KUpdata("uponce20001pfbarwya149527905406kabala", 1, "d41d8cd98f00b204e9800998ecf8427e", 10240);
    return du.toJson();
  }

  public static String desc() {
    return "上传令牌的已上传数据分片详情对象. "
    +"token: 上传令牌; "
    +"partnumber: 已上传分片编号; "
    +"partmd5: 已上传分片数据哈希(md5); "
    +"partsize: 已上传分片数据大小; " 
    ;
  }

}
