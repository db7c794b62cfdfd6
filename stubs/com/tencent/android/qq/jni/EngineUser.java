/*
 * Builds one directory user from a key-value line, splitting its comma lists of colon pairs into
 * ordered maps. It also gives the record a viewer sees, with an invisible user's status hidden and
 * the viewer's group index added for a friend.
 */
package com.tencent.android.qq.jni;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the engine stand-in (see ShadowQQ): one user of its directory, read from a line of
 * stubs/engine-users.txt. Tests and tries change the fields to set up the remote side.
 */
public class EngineUser {
	public String number, password, name, city;
	public int gender, age, head, status, source, addMode;
	public boolean verify;
	/** How the user answers a call: "accept", "reject" or "none". */
	public String answer;
	/** Group index to name, in order. */
	public final Map<Integer, String> groups = new LinkedHashMap<Integer, String>();
	/** Friend number to group index, in order. */
	public final Map<String, Integer> friends = new LinkedHashMap<String, Integer>();
	/** Friend number to the time of the last contact. */
	public final Map<String, Integer> recent = new LinkedHashMap<String, Integer>();

	public EngineUser(String line) {
		QQParameters p = new QQParameters(line);
		number = p.get("NUMBER");
		password = p.get("PASSWORD");
		name = p.get("NAME");
		city = p.get("CITY");
		gender = p.getInt("GENDER");
		age = p.getInt("AGE");
		head = p.getInt("HEAD");
		status = p.getInt("STATUS");
		source = p.getInt("SOURCE");
		addMode = p.getInt("ADDMODE");
		verify = p.getInt("VERIFY") == 1;
		answer = p.get("ANSWER");
		for (String[] kv : pairs(p.get("GROUPS")))
			groups.put(Integer.parseInt(kv[0]), kv[1]);
		for (String[] kv : pairs(p.get("FRIENDS")))
			friends.put(kv[0], Integer.parseInt(kv[1]));
		for (String[] kv : pairs(p.get("RECENT")))
			recent.put(kv[0], Integer.parseInt(kv[1]));
	}

	private static String[][] pairs(String list) {
		if (list == null || list.length() == 0)
			return new String[0][];
		String[] items = list.split(",");
		String[][] out = new String[items.length][];
		for (int i = 0; i < items.length; i++)
			out[i] = items[i].split(":", 2);
		return out;
	}

	public boolean isOnline() {
		return status != 20;
	}

	/**
	 * The user's record as the engine gives it to the viewer: what others see of the status (an
	 * invisible user looks offline), and the group the viewer keeps the user in.
	 */
	public String info(EngineUser viewer) {
		QQParameters p = new QQParameters();
		p.set("NUMBER", number);
		p.set("NAME", name);
		p.set("REMARK", name);
		p.set("GENDER", gender);
		p.set("AGE", age);
		p.set("CITY", city);
		p.set("HEAD", head);
		p.set("STATUS", viewer == this || status != 40 ? status : 20);
		p.set("CFLAG", 0);
		p.set("SOURCE", source);
		p.set("CAMERA", 1);
		if (viewer != null && viewer.friends.containsKey(number))
			p.set("GPINDEX", viewer.friends.get(number));
		return p.flatten();
	}
}
