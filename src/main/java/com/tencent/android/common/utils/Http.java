/*
 * Cookies added beforehand are joined into one Cookie header. httpGetData then reads the whole
 * body into memory and keeps the header map, which getHeader and getCookies read afterwards.
 * Before any success getRaw and getHeader give null and getCookies an empty array, and a failed
 * request leaves the results of an earlier one in place.
 */
package com.tencent.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP GET: sends the cookies added, then keeps the body, the response headers and the
 * cookies the server sets.
 */
public class Http {
	private final List<Pair<String, String>> mCookies = new ArrayList<Pair<String, String>>();
	private Map<String, List<String>> mHeaders;
	private byte[] mRaw;

	public void addCookie(String name, String value) {
		mCookies.add(new Pair<String, String>(name, value));
	}

	/** Returns false when the request fails or the answer is not 200 OK. */
	public boolean httpGetData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			StringBuilder cookie = new StringBuilder();
			for (Pair<String, String> c : mCookies) {
				// e.g. cookies a=1 and b=2 become "a=1; b=2".
				if (cookie.length() > 0)
					cookie.append("; ");
				cookie.append(c.first).append('=').append(c.second);
			}
			if (cookie.length() > 0)
				conn.setRequestProperty("Cookie", cookie.toString());
			// A non-200 answer returns before the headers or the body are stored.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			mHeaders = conn.getHeaderFields();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			mRaw = out.toByteArray();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// disconnect runs on every path, the early false return included.
			if (conn != null)
				conn.disconnect();
		}
	}

	public byte[] getRaw() {
		return mRaw;
	}

	public String getHeader(String name) {
		if (mHeaders == null)
			return null;
		for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
			// Names compare without case, and the status line's null key never matches; only the
			// first value of a repeated header is given.
			if (name.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty())
				return e.getValue().get(0);
		}
		return null;
	}

	/** The cookies of the answer's Set-Cookie headers, as name and value. */
	@SuppressWarnings("unchecked")
	public Pair<String, String>[] getCookies() {
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		if (mHeaders != null) {
			for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(e.getKey()))
					continue;
				for (String v : e.getValue()) {
					// Only the part before the first ';' is the cookie, so attributes are dropped,
					// and the name ends at the first '=', e.g. "sid=ab=c; Path=/" gives sid and
					// "ab=c". Parts without '=' or with an empty name are skipped.
					String pair = v.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0)
						list.add(new Pair<String, String>(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
				}
			}
		}
		return list.toArray(new Pair[list.size()]);
	}
}
