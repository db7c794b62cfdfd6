package com.tencent.android.qq.jni;

import android.os.Handler;
import android.os.Looper;

import com.tencent.QQVideo.utils.EncryptUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine library qq_jni behind QQ: it answers QQ's natives on this host
 * and sends its events back the way the library does, through QQ.ReceiveMsgFromJni with the weak
 * reference that native_setup was given, a moment after the call that they answer, as a network
 * answer would come. It keeps a directory of users (EngineUser), read from
 * stubs/engine-users.txt; every answer is worked out from it. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(QQ.class)
public class ShadowQQ {
	/** How long the engine takes to answer, in milliseconds of the main looper's clock. */
	public static final int ANSWER_DELAY = 50;

	private static Object sEngineRef;
	private static Map<String, EngineUser> sUsers;
	/** The user logged in, or null. */
	public static EngineUser me;
	/** The user whose login waits for a verify code, or null. */
	private static EngineUser sWaitingForCode;
	/** The last value reported for each statistics key. */
	public static final Map<Integer, Integer> reported = new HashMap<Integer, Integer>();
	/** Whether native_exitprocess was called; it ends the engine, not this JVM. */
	public static boolean exited;

	@Resetter
	public static void reset() {
		sEngineRef = null;
		sUsers = null;
		me = null;
		sWaitingForCode = null;
		reported.clear();
		exited = false;
	}

	/** Sends an engine event to QQ as the library does; it is handled on QQ's looper. */
	public static void post(int what, int arg1, int arg2, Object obj) {
		ReflectionHelpers.callStaticMethod(QQ.class, "ReceiveMsgFromJni",
				ClassParameter.from(Object.class, sEngineRef), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, obj));
	}

	/** Sends an engine event after ANSWER_DELAY, as an answer from the network. */
	public static void answer(int what, int arg1, int arg2, Object obj) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> post(what, arg1, arg2, obj), ANSWER_DELAY);
	}

	/** The directory, read from stubs/engine-users.txt on first use. */
	public static synchronized Map<String, EngineUser> users() {
		if (sUsers == null) {
			sUsers = new LinkedHashMap<String, EngineUser>();
			try {
				for (String line : Files.readAllLines(Paths.get("stubs/engine-users.txt"), StandardCharsets.UTF_8)) {
					if (!line.startsWith("#") && line.trim().length() > 0) {
						EngineUser u = new EngineUser(line);
						sUsers.put(u.number, u);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sUsers;
	}

	public static EngineUser user(String number) {
		return users().get(number);
	}

	@Implementation
	protected void native_setup(Object weak_this, String phoneInfo) {
		sEngineRef = weak_this;
	}

	@Implementation
	protected void native_exitprocess() {
		exited = true;
	}

	@Implementation
	protected void reportData(int dataType, int dataID, boolean result) {
		reported.put(dataType, dataID);
	}

	@Implementation
	protected boolean LoginAsyncUuid(String qqNumber, String pin, boolean bsavePasswd, boolean bstate,
			boolean bdragfile, String uuid) {
		EngineUser u = user(qqNumber);
		if (u == null)
			answer(QQEvent.QQ_MSG_LOGIN_NOTIFY, 1, QQEvent.QQLOGIN_ERR.QQLOGIN_ERR_UIN_NOTEXIST, null);
		else if (!EncryptUtils.EncoderByMD5(u.password).equals(pin))
			answer(QQEvent.QQ_MSG_LOGIN_NOTIFY, 1, QQEvent.QQLOGIN_ERR.QQLOGIN_ERR_PWD, null);
		else if (u.verify) {
			sWaitingForCode = u;
			answer(QQEvent.QQ_MSG_LOGIN_NOTIFY, 1, QQEvent.QQLOGIN_ERR.QQLOGIN_ERR_INPUT_IDENTIFYCODE, null);
		} else
			logIn(u, QQEvent.QQ_MSG_LOGIN_NOTIFY);
		return true;
	}

	private static void logIn(EngineUser u, int event) {
		synchronized (ShadowQQ.class) {
			me = u;
			sWaitingForCode = null;
			if (u.status == 20)
				u.status = 10;
		}
		answer(event, 0, 0, null);
	}

	@Implementation
	protected boolean cancelLogin(String myQQid) {
		sWaitingForCode = null;
		return true;
	}

	@Implementation
	protected boolean Logout(String qqNumber) {
		synchronized (ShadowQQ.class) {
			if (me != null && me.number.equals(qqNumber)) {
				me.status = 20;
				me = null;
			}
		}
		return true;
	}

	@Implementation
	protected synchronized String getQQInfo(String qqNumber) {
		EngineUser u = user(qqNumber);
		return u == null ? null : u.info(me);
	}

	@Implementation
	protected synchronized int getFriendsCount(String qqNumber) {
		return me == null ? 0 : me.friends.size();
	}

	@Implementation
	protected synchronized String getFriendInfo(String qqNumber, int index) {
		List<String> friends = me == null ? new ArrayList<String>() : new ArrayList<String>(me.friends.keySet());
		return index < friends.size() ? "NUMBER=" + friends.get(index) + ";" : null;
	}

	@Implementation
	protected synchronized int getGroupCount(String qqNumber) {
		return me == null ? 0 : me.groups.size();
	}

	@Implementation
	protected synchronized String getGroupInfo(String qqNumber, int index) {
		if (me == null || index >= me.groups.size())
			return null;
		Integer group = new ArrayList<Integer>(me.groups.keySet()).get(index);
		return "GPINDEX=" + group + ";NAME=" + me.groups.get(group) + ";";
	}

	/** COUNT, then each recent friend with the time of the last contact. */
	@Implementation
	protected synchronized String getRencentFriendsRecord(String myqq) {
		QQParameters p = new QQParameters();
		p.set("COUNT", me == null ? 0 : me.recent.size());
		if (me != null) {
			for (Map.Entry<String, Integer> e : me.recent.entrySet())
				p.set(e.getKey(), e.getValue());
		}
		return p.flatten();
	}

	@Implementation
	protected synchronized void setOnlineStatus(int state) {
		if (me != null)
			me.status = state;
	}

	// --- login ---

	/**
	 * The verify code typed for the login waiting for one: right for the session (asked of the
	 * verify-code service) logs the user in, answering 10 with (0,0); anything else answers
	 * (1,108).
	 */
	@Implementation
	protected boolean sendIdentyCodeAsync(String myQQid, String code, String session) {
		EngineUser u;
		synchronized (ShadowQQ.class) {
			u = sWaitingForCode;
		}
		if (u != null && u.number.equals(myQQid) && web.WebServices.verifyCodes.check(session, code))
			logIn(u, QQEvent.QQ_MSG_DIENTY_RESULT);
		else
			answer(QQEvent.QQ_MSG_DIENTY_RESULT, 1, QQEvent.QQLOGIN_ERR.QQLOGIN_ERR_VERIFICODE, null);
		return true;
	}
}
