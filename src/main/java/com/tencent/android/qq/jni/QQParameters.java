/*
 * Holds an ordered string map and converts it to and from one line of KEY=value; pairs, so a
 * record can be parsed from the engine's text, read or changed by key, and written back with
 * flatten. unflatten merges into the map it already has rather than replacing it, and set creates
 * the map on demand when the text constructor left it null. The two static helpers write and read
 * times in one shared pattern, so a stored time string can be turned back into a Date.
 */
package com.tencent.android.qq.jni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key/value record exchanged with the engine and kept in the databases, as semicolon-terminated
 * KEY=value pairs ("NUMBER=10001;NAME=x;"). A value runs from the first '=' of its pair to the
 * next ';'. A record built from no text has no map (getMap() returns null) until a value is set.
 */
public class QQParameters {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Map<String, String> mMap;

	public QQParameters() {
		mMap = new LinkedHashMap<String, String>();
	}

	public QQParameters(String flattened) {
		unflatten(flattened);
	}

	/**
	 * Adds the pairs of the text, replacing values of keys already held; pairs without '=' are
	 * skipped.
	 */
	public void unflatten(String flattened) {
		if (flattened == null || flattened.length() == 0)
			return;
		if (mMap == null)
			mMap = new LinkedHashMap<String, String>();
		// For "NUMBER=10001;NAME=x;" split yields "NUMBER=10001" and "NAME=x", since trailing
		// empty strings are dropped; a pair "A=b=c" gives key A with value "b=c".
		for (String pair : flattened.split(";")) {
			int eq = pair.indexOf('=');
			// Requiring eq > 0 also skips a pair that starts with '=', whose key would be empty.
			if (eq > 0)
				mMap.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	public String flatten() {
		StringBuilder sb = new StringBuilder();
		if (mMap != null) {
			// LinkedHashMap iterates in first-insertion order, so keys are written in the order
			// they first arrived, and replacing a value keeps its place.
			for (Map.Entry<String, String> e : mMap.entrySet())
				sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
		}
		return sb.toString();
	}

	public String get(String key) {
		return mMap == null ? null : mMap.get(key);
	}

	/** Returns 0 when the key is absent or its value is not a number. */
	public int getInt(String key) {
		try {
			// A missing key makes get return null and trim throw NullPointerException; a
			// non-number or a value past int range throws NumberFormatException; both land in the
			// catch.
			return Integer.parseInt(get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public void set(String key, String value) {
		if (mMap == null)
			mMap = new LinkedHashMap<String, String>();
		mMap.put(key, value);
	}

	public void set(String key, int value) {
		set(key, Integer.toString(value));
	}

	public void remove(String key) {
		if (mMap != null)
			mMap.remove(key);
	}

	public Map<String, String> getMap() {
		return mMap;
	}

	/** The time now, in the text that format2Date reads. */
	public static String getCurrentTime() {
		// A new SimpleDateFormat is built on each call, since one instance is not safe to share
		// between threads.
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	/** Returns null when the text is not a time written by getCurrentTime. */
	public static Date format2Date(String time) {
		if (time == null)
			return null;
		try {
			return new SimpleDateFormat(TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
