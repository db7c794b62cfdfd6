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

	// --- friends ---

	/** Where the verify-code image of an add request is fetched: the verify-code service's form. */
	static String verifyCodeUrl(String from, String to) {
		return "http://verify-code.example/getimage?fromuin=" + from + "&touin=" + to + "&appt=205&flag=";
	}

	/** Answers from the directory; with nobody logged in the request reaches no server and gets no answer. */
	@Implementation
	protected synchronized void findQQAsync(String qqNumber) {
		if (me == null)
			return;
		EngineUser u = user(qqNumber);
		answer(QQEvent.QQ_MSG_FINDQQ_RESULT, u == null ? 1 : 0, 0, u == null ? "NUMBER=" + qqNumber + ";" : u.info(me));
	}

	/**
	 * Answers by the peer's ADDMODE: 0 makes both friends at once (TYPE 0), 1 sends the request
	 * for the peer to decide (TYPE 1), 2 refuses (RESULT 2), 3 asks for a verify code (RESULT 3
	 * with IDURL); a number not in the directory fails (RESULT 4). Nothing answers without a login.
	 */
	@Implementation
	protected synchronized void addBuddyAsync(String qqNumber, String reqMsg) {
		EngineUser peer = user(qqNumber);
		if (me == null)
			return;
		if (peer == null)
			answerAdd(qqNumber, 4, 0, null);
		else if (peer.addMode == 0) {
			makeFriends(me, peer, 0);
			answerAdd(qqNumber, 0, 0, null);
		} else if (peer.addMode == 2)
			answerAdd(qqNumber, 2, 2, null);
		else if (peer.addMode == 3)
			answerAdd(qqNumber, 3, 1, verifyCodeUrl(me.number, qqNumber));
		else
			answerAdd(qqNumber, 0, 1, null);
	}

	/** The event 22 answer: the result both in arg2 and in RESULT, as its two readers take it. */
	private static void answerAdd(String number, int result, int type, String idUrl) {
		QQParameters p = new QQParameters();
		p.set("NUMBER", number);
		p.set("RESULT", result);
		p.set("TYPE", type);
		EngineUser u = user(number);
		if (u != null)
			p.set("REMARK", u.name);
		if (idUrl != null)
			p.set("IDURL", idUrl);
		answer(QQEvent.QQ_MSG_REQUESTADDBUDDY_RESULT, 0, result, p.flatten());
	}

	private static void makeFriends(EngineUser a, EngineUser b, int group) {
		a.friends.put(b.number, group);
		b.friends.put(a.number, 0);
	}

	/** Sends event 2 (obj: the changed numbers as keys) to the user logged in, if it concerns a friend or that user. */
	private static void friendUpdated(String number) {
		if (me != null && (me.number.equals(number) || me.friends.containsKey(number)))
			post(QQEvent.QQ_MSG_FRIEND_UPDATE, 0, 0, number + "=1;");
	}

	/** The remote side: the user goes online (10), offline (20) or invisible (40); event 2 follows. */
	public static synchronized void setStatus(String number, int status) {
		user(number).status = status;
		friendUpdated(number);
	}

	/** The remote side: a and b become friends (b in a's group), or cease to be; event 16 tells the user logged in. */
	public static synchronized void befriend(String a, String b, int group, boolean friends) {
		if (friends)
			makeFriends(user(a), user(b), group);
		else {
			user(a).friends.remove(b);
			user(b).friends.remove(a);
		}
		if (me != null && (me.number.equals(a) || me.number.equals(b)))
			post(QQEvent.QQ_MSG_BUDDYLISTCHANGE, 0, 0, null);
	}

	/** The remote side: the owner moves a friend into a group, made if new; event 17 tells the owner. */
	public static synchronized void moveFriend(String owner, String friend, int group, String groupName) {
		EngineUser o = user(owner);
		if (!o.groups.containsKey(group))
			o.groups.put(group, groupName);
		o.friends.put(friend, group);
		if (o == me)
			post(QQEvent.QQ_MSG_BUDDYGROUPLISTCHANGE, 0, 0, null);
	}
}
