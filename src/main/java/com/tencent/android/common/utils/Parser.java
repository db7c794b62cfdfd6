/*
 * Contract for turning a model of type T to and from JSON: it can be parsed from a JSONObject, a
 * string or a stream, set directly, or written back through toJson.
 */
package com.tencent.android.common.utils;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	String toJson(String packageName) throws JSONException;

	void parse(JSONObject json, String... cmd) throws JSONException;

	public T parse(String input) throws Exception;

	public T parse(InputStream input) throws Exception;

	void setData(T data);
}
