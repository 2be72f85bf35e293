package com.calrovik.kabala.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  表示对象空间中的一个节点
  她可以是一个文件, 也可以是一个非文件(文件夹)
*/
public class KSpacenode {

      private final static String key_path     = "path";    // 字符串(路径)
      private final static String key_isfile   = "isfile";  // 逻辑 [ true:文件  false:文件夹 ]
      private final static String key_cnum     = "cnum";    // 数值 [ 创建序列(生成后不可修改) ]
      private final static String key_ctime    = "ctime";   // 数值(13位毫秒)
      private final static String key_cuser    = "cuser";   // 字符串(用户id)
      private final static String key_meta     = "meta";    // 对象(元数据)
      private final static String key_versions = "versions";// 数组(历史版本)

      /**
       * Not final, since setPath may change the path after construction.
       */
      private String       m_path     ; // 字符串(路径)
      private final boolean      m_isfile   ; // 逻辑 [ true:文件  false:文件夹 ]
      private final long         m_cnum     ; // 数值 [ 创建序列(生成后不可修改) ]
      private final long         m_ctime    ; // 数值(13位毫秒)
      private final String       m_cuser    ; // 字符串(用户id)
      private final Map          m_meta     ; // 对象(元数据)
      private final List<Map>    m_versions ; // 数组(历史版本)

      /**
       * @constructor
         构造对象空间节点对象
         @param path     : 节点路径
         @param isfile   : 是否是文件
         @param cnum     : 创建序列号
         @param ctime    : 创建(修改)时间, 13位时间戳
         @param cuser    : 创建(修改)用户标识
         @param meta     : m_meta 用户元数据
         @param versions : m_versions 历史版本列表
      */
      public KSpacenode(String path, 
                  boolean isfile, 
                  long cnum, long ctime, String cuser,
                  Map meta,
                  List<KSpaceversion> versions) {
        m_path     = path    ;
        m_isfile   = isfile  ;
        m_cnum     = cnum    ;
        m_ctime    = ctime   ;
        m_cuser    = cuser   ;
        // cloneMap copies through JSON text, so later changes to the caller's map do not reach
        // this node. Null or empty meta becomes null, and toMap then leaves the key out.
        m_meta     = _UtilOfJson.cloneMap(meta); // 需要拷贝
        // Null versions stays null, which getVersions reports as no history; an empty list stays
        // an empty list.
        m_versions = (null==versions)? null : new ArrayList<Map>(); // 避免外部篡改
        if(null != versions){
          // 将版本按逆序排列，排的是副本，调用者的列表不变
          versions = new ArrayList<KSpaceversion>(versions);
          Collections.sort(versions, new Comparator<KSpaceversion>(){
            public int compare(KSpaceversion arg0, KSpaceversion arg1) {
              // Compares instead of subtracting, so large version numbers cannot overflow the
              // result.
              if(arg0.getVersion() < arg1.getVersion()) {
                return 1;
              }else if(arg0.getVersion() > arg1.getVersion()) {
                return -1;
              }
              return 0;
            }
          });
          long lastv = -1;
          for(KSpaceversion v : versions) {
            // After sorting, equal versions are adjacent, so only the first of each is kept; e.g.
            // 1,3,3,2 is stored as 3,2,1.
            if(lastv == v.getVersion()) continue;
            m_versions.add(v.toMap()); // 序列化
            lastv = v.getVersion();
          }
        }
      }

      /**
       * 输出为Map格式
      */
      public Map toMap(){
        // path, isfile, cnum and ctime are always written; the other keys only when not null. The
        // stored meta map and version list are put in as they are, not copied.
        Map mp = new HashMap();
        mp.put(key_path,   m_path);
        mp.put(key_isfile, m_isfile);
        mp.put(key_cnum,   m_cnum);
        mp.put(key_ctime,  m_ctime);
        if(null != m_cuser)    mp.put(key_cuser,   m_cuser);
        if(null != m_meta)     mp.put(key_meta,    m_meta);// 已经是map
        if(null != m_versions) mp.put(key_versions,m_versions);// 在构造器中约定，需序列化
        return mp;
      }

      /**
       * @getter
         获取对象空间节点路径
         @return String 节点路径
      */
      public String getPath() {
        return m_path;
      }
      
      /**
       * @getter
         获取节点是否是文件
         @return boolean 节点是否是文件
      */
      public boolean isFile() {
        return m_isfile;
      }

      /**
       * @getter
         获取对象空间节点的历史版本
         @return List<KSpaceversion> 历史版本集合[null: 代表之前没有版本]
      */
      public List<KSpaceversion> getVersions () {
        if(null == m_versions){
          return null;
        }
        // New version objects are built from the stored maps on every call, so editing the
        // returned list does not change this node.
        List<KSpaceversion> versions = new ArrayList();
        for(Map v : m_versions) {
          versions.add(new KSpaceversion(v));
        }
        return versions;
      }

      /**
       * @getter
         获取对象空间创建序列号
         @return long 对象空间创建序列号
      */
      public long getCnum() {
        return m_cnum;
      }

      /**
       * @getter
         获取创建(修改)用户标识
         @return String 创建(修改)用户标识
      */
      public String getCuser() {
        return m_cuser;
      }

      /**
       * @getter
         获取创建(修改)时间
         @return long 创建(修改)时间(13位时间戳)
      */
      public long getCtime() {
        return m_ctime;
      }

      /**
       * @getter
         获取用户元数据
         @return Map 用户元数据[...]
      */
      public Map getMeta() {
        return m_meta;
      }

      /**
       * @setter
         设置节点路径
         @param path : 节点路径
      */
      public void setPath(String path) {
        m_path = path;
      }
}
