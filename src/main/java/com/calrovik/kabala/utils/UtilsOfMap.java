/*
 * Reads typed values out of untyped maps, treating a null map, a missing key and a null value
 * alike as no value. getObject is the shared lookup. The typed getters convert its result through
 * toString and UtilsOfString, and fall back to a default when it is null.
 */
package com.calrovik.kabala.utils;

import java.util.Map;

public class UtilsOfMap {
	// 支持标准Map和Properties,不支持带key路径的Map
	@SuppressWarnings("unchecked")
	public static <T> T getMapValue(Map source, String key, Object defaultValue) {
		// The result is an unchecked cast to the caller's T, so a wrong type fails with
		// ClassCastException at the caller's assignment. A key that is present with a null value
		// returns null, not defaultValue.
		if (source == null) {
			return (T) defaultValue;
		}
		if (key == null || key.length() <= 0) {
			return (T) defaultValue;
		}
		if (!source.containsKey(key)) {
			return (T) defaultValue;
		}
		return (T) source.get(key);
	}

    public static Object getObject(Map map, String key) {
        if (map == null) {
            return null;
        }

        if (!map.containsKey(key)) {
            return null;
        }

        return map.get(key);
    }

    public static String getString(Map map, String key) {
        Object value = getObject(map, key);
        // A missing key or a null value gives "", which callers cannot tell apart from a stored
        // empty string.
        return value == null ? "" : value.toString();
    }

    /**
     * -1 is the default here and in getLong; getBoolean defaults to false.
     */
    public static int getInt(Map map, String key) {
        return getInt(map, key, -1);
    }

    /**
     * A present value is converted through toString first, e.g. Long 5 becomes "5" before
     * UtilsOfString.toInt. defValue applies only when the value is null or absent.
     */
    public static int getInt(Map map, String key, int defValue) {
        Object value = getObject(map, key);
        return value != null ? UtilsOfString.toInt(value.toString()) : defValue;
    }

    public static long getLong(Map map, String key) {
        return getLong(map, key, -1L);
    }

    public static long getLong(Map map, String key, long defValue) {
        Object value = getObject(map, key);
        return value != null ? UtilsOfString.toLong(value.toString()) : defValue;
    }

    public static boolean getBoolean(Map map, String key) {
        return getBoolean(map, key, false);
    }

    public static boolean getBoolean(Map map, String key, boolean defValue) {
        Object value = getObject(map, key);
        return value != null ? UtilsOfString.toBoolean(value.toString()) : defValue;
    }

	public static void remove(Map map, String key) {
        // A null map is ignored, and removing an absent key changes nothing.
        if (map == null) {
            return ;
        }
        map.remove(key);
    }
}
