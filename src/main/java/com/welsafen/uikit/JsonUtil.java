/*
 * Walks org.json trees recursively both ways: json2Map, json2List and convert turn every
 * JSONObject into a HashMap and every JSONArray into an ArrayList at any depth, and object2Json
 * rebuilds JSONObject and JSONArray from any Map or List. Scalars pass through unchanged in both
 * directions.
 */
package com.welsafen.uikit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json values and Map/ArrayList. JSONObject.NULL is kept as it is, so a JSON
 * null reads back as a non-null value whose toString() is "null".
 */
public class JsonUtil {

	public static Map<String, Object> json2Map(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// The result is a HashMap, so the JSON key order is not kept.
			map.put(key, convert(json.get(key)));
		}
		return map;
	}

	private static ArrayList<Object> json2List(JSONArray array) throws JSONException {
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.get(i)));
		}
		return list;
	}

	/** A JSON text (String) or org.json value into Map/ArrayList; other values pass through. */
	public static Object json2Object(Object json) throws JSONException {
		if (json instanceof String) {
			// Example: the text [1,{"a":2}] becomes an ArrayList of 1 and a Map {a=2}; text that
			// does not parse throws JSONException.
			json = new JSONTokener((String) json).nextValue();
		}
		return convert(json);
	}

	// strings inside a parsed value stay strings
	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return json2Map((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return json2List((JSONArray) value);
		}
		return value;
	}

	/** Map into JSONObject and List into JSONArray, nested; other values pass through (null as JSONObject.NULL). */
	public static Object object2Json(Object object) throws JSONException {
		if (object instanceof Map<?, ?>) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				// Keys go through toString(), so a key 1 becomes "1"; a null key throws
				// NullPointerException.
				json.put(entry.getKey().toString(), object2Json(entry.getValue()));
			}
			return json;
		}
		if (object instanceof List<?>) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) object) {
				array.put(object2Json(item));
			}
			return array;
		}
		// JSONObject.put with a null value removes the key, so null is stored as JSONObject.NULL
		// to keep it.
		return object == null ? JSONObject.NULL : object;
	}
}
