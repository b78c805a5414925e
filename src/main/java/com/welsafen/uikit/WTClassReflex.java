/*
 * Looks up a class name under key in the "classReflex" constant map and loads it by reflection; a
 * missing map, entry or class falls back to defaultClass.
 */
package com.welsafen.uikit;

import android.util.Log;

import java.util.Map;

/**
 * Lets res/xml/constant_setting.xml swap the class used for a key: entries in the "classReflex"
 * map, e.g. &lt;SpotsMapActivity type="string" value="com.welsafen.baidumap.BaiduSpotsMapActivity"/&gt;.
 * A key without an entry uses the given default.
 */
public class WTClassReflex {

	public static Class<?> Class(String key, Class<?> defaultClass) {
		Object classes = WTSettings.instance().getConstantValue("classReflex");
		if (!(classes instanceof Map<?, ?>)) {
			return defaultClass;
		}
		Object className = ((Map<?, ?>) classes).get(key);
		if (className == null) {
			return defaultClass;
		}
		try {
			// The entry's toString() is taken as a fully qualified class name.
			return java.lang.Class.forName(className.toString());
		} catch (ClassNotFoundException e) {
			Log.e("WTClassReflex", "no class " + className + " for " + key + ", using " + defaultClass.getName());
			return defaultClass;
		}
	}

	/** A new instance of the class for the key (no-arg constructor). */
	public static Object ClassObject(String key, Class<?> defaultClass) {
		try {
			// Needs an accessible no-arg constructor; InstantiationException and
			// IllegalAccessException are rethrown unchecked, so callers need no try.
			return Class(key, defaultClass).newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
