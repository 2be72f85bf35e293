package com.calrovik.kabala.sdk;

import java.util.HashMap;
import java.util.Map;

/**
  表示对象空间中的一个数据/对象版本内容。

  如果不开启版本控制的model，
  则该类表示对象最新的、唯一的数据内容。

  如果开启了版本控制的model，
  则该对象就表示对象在历史上或者当前(最新版本的)一个数据内容。
*/
public class KSpaceversion {

      private final static String key_version  = "version" ; // 数值 [ 版本号 ]
      private final static String key_datahash = "datahash"; // 字符 [ 16进制数字字符串，表示数据哈希md5值 ]
      private final static String key_datasize = "datasize"; // 数值 [ 数据内容大小,单位:byte ]
      private final static String key_vuser    = "vuser"   ; // 字符 [ 最后版本修改或创建用户 ]
      private final static String key_vtime    = "vtime"   ; // 数值 [ 版本修改或创建时间 ]
      private final static String key_vmeta    = "vmeta"   ; // 对象 [ 版本元数据 | {...} ]

      private final long   m_version ; // 数值 [ 版本号 ]
      private final String m_datahash; // 字符 [ 16进制数字字符串，表示数据哈希md5值 ]
      private final long   m_datasize; // 数值 [ 数据内容大小,单位:byte ]
      private final String m_vuser   ; // 字符 [ 最后版本修改或创建用户 ]
      private final long   m_vtime   ; // 数值 [ 版本修改或创建时间 ]
      private final Map    m_vmeta   ; // 对象 [ 版本元数据 | {...} ]
      
      /**
       * @constructor
         构造对象空间版本控制信息
         @param version  : 版本ID
         @param datahash : 数据内容哈希
         @param datasize : 数据内容大小
         @param vuser    : 创建版本用户标识
         @param vtime    : 创建版本时间
         @param vmeta    : 版本属性数据
      */
      public KSpaceversion(long version, String datahash, long datasize, String vuser, long vtime, Map vmeta) {
        m_version  = version;
        m_datahash = datahash;
        m_datasize = datasize;
        m_vuser    = vuser;
        m_vtime    = vtime;
        // Copied through JSON text; null or empty vmeta becomes null, so toMap then omits the key.
        m_vmeta    = _UtilOfJson.cloneMap(vmeta); // 需要拷贝
      }

      /**
       * @constructor
         构造对象空间节点版本控制信息
         @param vmap : 版本对应Map数据结构
      */
      public KSpaceversion(Map vmap) {
        // Reads the form written by toMap. version, datahash, datasize, vuser and vtime must all
        // be present, otherwise a NullPointerException is thrown. Numbers go through toString, so
        // Long, Integer or numeric strings are accepted.
        m_version  = Long.parseLong(vmap.get(key_version).toString());
        m_datahash = vmap.get(key_datahash).toString();
        m_datasize = Long.parseLong(vmap.get(key_datasize).toString());
        m_vuser    = vmap.get(key_vuser).toString();
        m_vtime    = Long.parseLong(vmap.get(key_vtime).toString());
        // Unlike the other constructor, this keeps the vmeta map as given, without cloning it.
        m_vmeta    = vmap.containsKey(key_vmeta) ? (Map)vmap.get(key_vmeta) : null;
      }

      /**
       * 输出为Map格式
      */
      public Map toMap(){
        // Every field except vmeta is always written. KSpacenode stores this map and rebuilds the
        // object from it with the Map constructor.
        Map mp = new HashMap();
        mp.put(key_version,  m_version);
        mp.put(key_datahash, m_datahash);
        mp.put(key_datasize, m_datasize);
        mp.put(key_vuser,    m_vuser);
        mp.put(key_vtime,    m_vtime);
        if(null != m_vmeta) mp.put(key_vmeta,   m_vmeta);
        return mp;
      }

      /**
       * @getter
         获取版本ID
         @return long 版本ID
      */
      public long getVersion() {
        return m_version;
      }

      /**
       * @getter
         获取数据内容哈希
         @return String 数据内容哈希
      */
      public String getDatahash() {
        return m_datahash;
      }

      /**
       * @getter
         获取数据内容大小
         @return long 数据内容大小
      */
      public long getDatasize() {
        return m_datasize;
      }

      /**
       * @getter
        获取版本创建用户标识
        @return String 版本创建用户
      */
      public String getVuser() {
        return m_vuser;
      }

      /**
       * @getter
         获取版本创建时间
         @return long 版本创建时间(13位时间戳)
      */
      public long getVtime() {
        return m_vtime;
      }

      /**
       * @getter
         获取版本属性
         @return Map 版本属性[...]
      */
      public Map getVmeta() {
        return m_vmeta;
      }
}
