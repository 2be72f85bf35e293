package com.calrovik.kabala.sdk;

/**
  JSON字符串接口
  任何实现此接口的类都具有被转换为JSON字符串的能力
*/
interface JSONString {

  /**
    将实现此接口的类转换为JSON字符串
  */
  public String toJSONString(); 

}
