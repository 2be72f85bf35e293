/*
 * Interface whose single method returns the implementing object rendered as a JSON string.
 */
package com.calrovik.kabala.utils;

interface JSONString {
 public String toJSONString();
}
