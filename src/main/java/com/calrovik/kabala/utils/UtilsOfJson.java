/*
 * Converts between org.json text and plain Java Map, List and array values. Encoding wraps the
 * value in a JSONObject or JSONArray. Decoding walks the parsed tree through the private json2map
 * and json2list overloads, which call each other for nested objects and arrays and widen Integer
 * to Long. cloneMap combines both directions to copy a map by JSON round trip.
 */
package com.calrovik.kabala.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UtilsOfJson {
	/**
	 * The copy holds only what survives JSON: int-sized numbers come back as Long, nested maps and
	 * lists become a new HashMap and ArrayList, and an empty nested map comes back as null. Null
	 * or empty input gives null, not an empty map.
	 */
	public static Map cloneMap(Map obj) {
		if (obj == null || obj.size() == 0) {
			return null;
		}
		return json2map(map2json(obj));
	}

	/**
	 * Accepts null, String, Long, Integer and Boolean, and recurses into collection elements and
	 * map values; map keys are not checked. Anything else, e.g. a Double, throws.
	 */
	private static void checktypes(Object obj) throws Exception {
		if (obj == null) {
			return;
		}
		if (obj instanceof String || obj instanceof Long
				|| obj instanceof Integer || obj instanceof Boolean) {
			return;
		}
		if (obj instanceof Collection || obj instanceof Map) {
			Collection list = obj instanceof Collection ? (Collection) obj
					: ((Map) obj).values();
			if (list == null || list.size() == 0) {
				return;
			}
			for (Object o : list) {
				checktypes(o);
			}
		} else {
			throw new Exception("不支持的数据类型 " + obj.getClass().getName());
		}
	}

	public static String map2json(Map obj) {
		if (obj == null) {
			return "{}";
		}
		return new JSONObject(obj).toString();
	}

	public static String list2json(List obj) {
		if (obj == null) {
			return "[]";
		}
		return new JSONArray(obj).toString();
	}

	public static String strings2json(String[] obj) {
		if (obj == null) {
			return "[]";
		}
		return new JSONArray(obj).toString();
	}

	public static String int2json(int[] obj) {
		if (obj == null) {
			return "[]";
		}
		return new JSONArray(obj).toString();
	}

	/**
	 * An empty string gives null rather than an empty map. Malformed text throws the JSONException
	 * from the JSONObject constructor.
	 */
	public static Map json2map(String obj) {
		if (obj == null || obj.length() == 0) {
			return null;
		}
		return json2map(new JSONObject(obj));

	}

	private static Map json2map(JSONObject obj) {
		if (obj == null || obj.length() == 0) {
			return null;
		}
		Iterator<String> it = obj.keys();
		Map map = new HashMap();
		while (it.hasNext()) {
			String key = it.next();
			Object value = obj.get(key);
			if (value == null) {
				continue;
			}
			// Nested objects and arrays are converted recursively, and an empty one becomes a null
			// value under its key. Integer becomes Long, e.g. {"n":1} gives n=1L, so whole numbers
			// in int and long range both come out as Long.
			if (value instanceof JSONObject) {
				value = json2map((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = json2list((JSONArray) value);
			} else if (value instanceof Integer) {
				value = (long) ((Integer) value);
			}
			map.put(key, value);
		}
		return map.size() == 0 ? null : map;
	}

	public static List json2list(String obj) {
		if (obj == null || obj.length() == 0) {
			return null;
		}
		return json2list(new JSONArray(obj));

	}

	private static List json2list(JSONArray obj) {
		if (obj == null || obj.length() <= 0) {
			return null;
		}
		List map = new ArrayList();

		for (int i = 0; i < obj.length(); i++) {
			// Every element is added, so indexes in the list match those in the array.
			Object value = obj.opt(i);
			if (value instanceof JSONObject) {
				value = json2map((JSONObject) value);
			} else if (value instanceof JSONArray) {
				value = json2list((JSONArray) value);
			} else if (value != null && value instanceof Integer) {
				value = (long) ((Integer) value);
			}
			map.add(value);
		}
		return map;
	}

	public static String[] json2strings(String obj) {
		if (obj == null || obj.length() == 0) {
			return null;
		}
		JSONArray j = new JSONArray(obj);
		if (j.length() <= 0) {
			return null;
		}
		String[] arr = new String[j.length()];

		for (int i = 0; i < j.length(); i++) {
			// optString turns each element into its text form, e.g. [1,"a"] gives {"1","a"}.
			arr[i] = j.optString(i);
		}
		return arr;
	}
}
