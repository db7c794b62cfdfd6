/*
 * All state is static and shared by every QQ instance, and @Resetter clears it between tests.
 * Answers go through a main-looper Handler after ANSWER_DELAY, so a test must advance that looper
 * before it sees them. Public static methods such as setStatus, befriend and peerCalls let a test
 * act as the remote side. A call is set up in three steps. startCallAsync or answerCall first
 * reserves callPeer. snapshot then schedules ring, which polls every ANSWER_DELAY until connect or
 * fail. The ringing, request and sent-text lists are cleared lazily by events() whenever users()
 * has built a new directory.
 */
package com.tencent.android.qq.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.tencent.QQVideo.utils.EncryptUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
		resetCall();
	}

	/** Sends an engine event to QQ as the library does; it is handled on QQ's looper. */
	public static void post(int what, int arg1, int arg2, Object obj) {
		ReflectionHelpers.callStaticMethod(QQ.class, "ReceiveMsgFromJni",
				ClassParameter.from(Object.class, sEngineRef), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, obj));
	}

	/**
	 * Sends an engine event after ANSWER_DELAY, as an answer from the network; dropped if the
	 * engine that asked was ended by a reset in the meantime.
	 */
	public static void answer(int what, int arg1, int arg2, Object obj) {
		Object engine = sEngineRef;
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (engine == sEngineRef)
				post(what, arg1, arg2, obj);
		}, ANSWER_DELAY);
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
	protected String getQQInfo(String qqNumber) {
		synchronized (ShadowQQ.class) {
			EngineUser u = user(qqNumber);
			return u == null ? null : u.info(me);
		}
	}

	@Implementation
	protected int getFriendsCount(String qqNumber) {
		synchronized (ShadowQQ.class) {
			return me == null ? 0 : me.friends.size();
		}
	}

	@Implementation
	protected String getFriendInfo(String qqNumber, int index) {
		synchronized (ShadowQQ.class) {
			List<String> friends = me == null ? new ArrayList<String>() : new ArrayList<String>(me.friends.keySet());
			return index < friends.size() ? "NUMBER=" + friends.get(index) + ";" : null;
		}
	}

	@Implementation
	protected int getGroupCount(String qqNumber) {
		synchronized (ShadowQQ.class) {
			return me == null ? 0 : me.groups.size();
		}
	}

	@Implementation
	protected String getGroupInfo(String qqNumber, int index) {
		synchronized (ShadowQQ.class) {
			if (me == null || index >= me.groups.size())
				return null;
			Integer group = new ArrayList<Integer>(me.groups.keySet()).get(index);
			return "GPINDEX=" + group + ";NAME=" + me.groups.get(group) + ";";
		}
	}

	/** COUNT, then each recent friend with the time of the last contact. */
	@Implementation
	protected String getRencentFriendsRecord(String myqq) {
		synchronized (ShadowQQ.class) {
			QQParameters p = new QQParameters();
			p.set("COUNT", me == null ? 0 : me.recent.size());
			if (me != null) {
				for (Map.Entry<String, Integer> e : me.recent.entrySet())
					p.set(e.getKey(), e.getValue());
			}
			return p.flatten();
		}
	}

	@Implementation
	protected void setOnlineStatus(int state) {
		synchronized (ShadowQQ.class) {
			if (me != null)
				me.status = state;
		}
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
	protected void findQQAsync(String qqNumber) {
		synchronized (ShadowQQ.class) {
			if (me == null)
				return;
			EngineUser u = user(qqNumber);
			answer(QQEvent.QQ_MSG_FINDQQ_RESULT, u == null ? 1 : 0, 0, u == null ? "NUMBER=" + qqNumber + ";" : u.info(me));
		}
	}

	/**
	 * Answers by the peer's ADDMODE: 0 makes both friends at once (TYPE 0), 1 sends the request
	 * for the peer to decide (TYPE 1), 2 refuses (RESULT 2), 3 asks for a verify code (RESULT 3
	 * with IDURL); a number not in the directory fails (RESULT 4). Nothing answers without a login.
	 */
	@Implementation
	protected void addBuddyAsync(String qqNumber, String reqMsg) {
		synchronized (ShadowQQ.class) {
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

	/**
	 * The verify code typed for an add request, sent as (NUMBER, session, code): right for the
	 * session (asked of the verify-code service), the request goes on to the peer (RESULT 0,
	 * TYPE 1); wrong, a new code is asked (RESULT 3 again).
	 */
	@Implementation
	protected boolean sendAddBuddyIdentyCode(String qqNumber, String session, String code) {
		synchronized (ShadowQQ.class) {
			if (me == null)
				return false;
			if (user(qqNumber) == null)
				answerAdd(qqNumber, 4, 0, null);
			else if (web.WebServices.verifyCodes.check(session, code))
				answerAdd(qqNumber, 0, 1, null);
			else
				answerAdd(qqNumber, 3, 1, verifyCodeUrl(me.number, qqNumber));
			return true;
		}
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

	// --- call ---

	/** How long a call rings at a peer who does not pick up before the engine gives up. */
	public static final int RING_TIMEOUT = 30000;

	/** The peer of the call being set up or held, or null. */
	public static volatile String callPeer;
	public static volatile boolean callConnected;
	/** The last audio path set by setAudioChatContext: 1 in a call, 0 after it, -1 before any. */
	public static volatile int audioPath = -1;
	/** The microphone volume the app set: 0 mute, 255 full. */
	public static volatile int micVolume = 255;
	/** Where the app wants the peer's video drawn by the engine, or null for the GL renderer. */
	public static volatile Surface peerDisplay;
	/** Preview frames the app handed over, with the size of the last one. */
	public static volatile int previewFrames, previewWidth, previewHeight;
	/** Video frames of the peer sent to the app (event 9). */
	public static volatile int peerFrames;
	private static int sPreviewBytes;
	private static long sConnectedAt;
	private static boolean sSnapPeer, sOutgoing;
	private static Runnable sAnswer;
	private static Handler sCallHandler;

	private static synchronized void resetCall() {
		endCall();
		sCallHandler = null;
		audioPath = -1;
		micVolume = 255;
		peerDisplay = null;
		previewFrames = previewWidth = previewHeight = peerFrames = sPreviewBytes = 0;
		sSnapPeer = false;
	}

	/** 0 when the call cannot be made: not logged in, an unknown peer, or a call already on. */
	@Implementation
	protected int startCallAsync(Context context, String myQQid, String peerQQid) {
		return setUpCall(myQQid, peerQQid, true) ? 1 : 0;
	}

	@Implementation
	protected void answerCall(Context context, String myQQid, String peerQQid) {
		setUpCall(myQQid, peerQQid, false);
	}

	private static synchronized boolean setUpCall(String myQQid, String peerQQid, boolean outgoing) {
		if (me == null || !me.number.equals(myQQid) || user(peerQQid) == null || callPeer != null)
			return false;
		callPeer = peerQQid;
		sOutgoing = outgoing;
		return true;
	}

	@Implementation
	protected void setAudioChatContext(Context context, int path) {
		audioPath = path;
	}

	@Implementation
	protected boolean stopCall(String myQQid, String peerQQid) {
		synchronized (ShadowQQ.class) {
			if (peerQQid == null || !peerQQid.equals(callPeer))
				return false;
			endCall();
			return true;
		}
	}

	private static synchronized void endCall() {
		if (sAnswer != null)
			sCallHandler.removeCallbacks(sAnswer);
		sAnswer = null;
		callPeer = null;
		callConnected = false;
	}

	@Implementation
	protected boolean setMicphoneVolume(int volume) {
		micVolume = volume;
		return true;
	}

	@Implementation
	protected void setPeerDisplay(Surface surface) {
		peerDisplay = surface;
	}

	@Implementation
	protected void setPreviewFrame2Jni(int width, int height, int format, int orientation, byte[] data, int nsize) {
		synchronized (ShadowQQ.class) {
			previewFrames++;
			previewWidth = width;
			previewHeight = height;
			sPreviewBytes += nsize;
		}
	}

	/**
	 * The last request of the app's call set-up, after startVideoChat or answerVideoChat: the
	 * engine answers the call from here on, so its answer comes after both have returned. With
	 * takePeerPicture, the peer's picture is saved once the call connects.
	 */
	@Implementation
	protected boolean snapshot(boolean takePeerPicture) {
		synchronized (ShadowQQ.class) {
			sSnapPeer = takePeerPicture;
			if (callPeer == null || callConnected || sAnswer != null)
				return false;
			String peer = callPeer;
			long ringEnd = SystemClock.uptimeMillis() + RING_TIMEOUT;
			sAnswer = new Runnable() {
				@Override
				public void run() {
					ring(peer, ringEnd, this);
				}
			};
			if (sCallHandler == null)
				sCallHandler = new Handler(Looper.getMainLooper());
			sCallHandler.postDelayed(sAnswer, ANSWER_DELAY);
			return true;
		}
	}

	/**
	 * The call rings at the peer until the peer picks up (ANSWER accept) or refuses (reject), or
	 * is offline, or RING_TIMEOUT passes. A call the app answers connects while its caller is
	 * online.
	 */
	private static synchronized void ring(String peer, long ringEnd, Runnable again) {
		EngineUser u = user(peer);
		if (!u.isOnline())
			fail(QQEvent.QQ_CALL_ERR.QQ_CALL_TIMEOUT);
		else if (!sOutgoing || "accept".equals(u.answer))
			connect(u);
		else if ("reject".equals(u.answer))
			fail(QQEvent.QQ_CALL_ERR.QQ_CALL_PEER_REJECT);
		else if (SystemClock.uptimeMillis() >= ringEnd)
			fail(QQEvent.QQ_CALL_ERR.QQ_CALL_TIMEOUT);
		else
			sCallHandler.postDelayed(again, ANSWER_DELAY);
	}

	private static void fail(int errid) {
		endCall();
		post(QQEvent.QQ_MSG_CALL_CONNECT_DONE_NOTIFY, 1, errid, null);
	}

	/**
	 * The peer picked up: the engine picks its renderer (the app's display surface when it gave
	 * one, else GL), sets the camera to the size it sends to the peer's client and reports the
	 * peer's video size, the camera size and the connection.
	 */
	private static void connect(EngineUser peer) {
		sAnswer = null;
		callConnected = true;
		sConnectedAt = SystemClock.uptimeMillis();
		int[] video = videoSize(peer);
		post(QQEvent.QQ_MSG_GLRENDER_TYPE, peerDisplay == null ? 1 : 0, peerDisplay == null ? 0 : 1,
				"width=" + video[0] + ";height=" + video[1] + ";");
		int[] camera = setCameraSize(peer.source == 4325 ? 640 : 320, peer.source == 4325 ? 480 : 240);
		if (camera != null)
			post(QQEvent.QQ_MSG_CAMERA_OPEN_NOTIFY, camera[0], camera[1], null);
		post(QQEvent.QQ_MSG_CALL_CONNECT_DONE_NOTIFY, 0, 0, null);
		if (sSnapPeer)
			savePeerPicture(peer.number, video);
	}

	/** The video a user's client sends: a TV's wide camera, else 320x240. */
	private static int[] videoSize(EngineUser u) {
		return u.source == 4325 ? new int[] { 640, 360 } : new int[] { 320, 240 };
	}

	/**
	 * Reads the app's camera parameters (QQ.queryCameraParameters) and moves the preview
	 * (QQ.changePreviewSize) to the largest size within the bounds, if it is not there already;
	 * returns the size, or null when no camera is open.
	 */
	private static int[] setCameraSize(int maxWidth, int maxHeight) {
		String flat = ReflectionHelpers.callStaticMethod(QQ.class, "queryCameraParameters");
		if (flat == null)
			return null;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : flat.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		int[] current = size(params.get("preview-size"));
		int[] chosen = null;
		for (String value : params.get("preview-size-values").split(",")) {
			int[] wh = size(value);
			if (wh[0] <= maxWidth && wh[1] <= maxHeight && (chosen == null || wh[0] * wh[1] > chosen[0] * chosen[1]))
				chosen = wh;
		}
		if (chosen == null)
			return current;
		if (chosen[0] != current[0] || chosen[1] != current[1])
			ReflectionHelpers.callStaticMethod(QQ.class, "changePreviewSize", ClassParameter.from(int.class, chosen[0]),
					ClassParameter.from(int.class, chosen[1]));
		return chosen;
	}

	private static int[] size(String wxh) {
		String[] p = wxh.split("x");
		return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
	}

	/** Writes a picture of the peer's video as <dataDir>/PeerSnapshot/<me>/<peer>.png, then event 5. */
	private static void savePeerPicture(String peer, int[] video) {
		File file = peerPictureFile(peer);
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(video[0], video[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(peer.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, video[0], video[1]);
		g.dispose();
		try {
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		post(QQEvent.QQ_MSG_CAPTURE_IMAGE_DONE, 0, 0, null);
	}

	public static File peerPictureFile(String peer) {
		String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
		return new File(dataDir + "/PeerSnapshot/" + me.number + "/" + peer + ".png");
	}

	/** The peer hangs up (event 4). */
	public static synchronized void peerHangsUp() {
		String peer = callPeer;
		endCall();
		post(QQEvent.QQ_MSG_PEER_DISCONNECT, 0, 0, peer);
	}

	/** The peer turns its camera off (event 25). */
	public static void peerClosesCamera() {
		post(QQEvent.QQ_MSG_PEER_CAMERA_OP, 0, 0, callPeer);
	}

	/** The peer's side sends frames of its video (event 9 each). */
	public static synchronized void peerSendsFrames(int count) {
		for (int i = 0; i < count; i++) {
			peerFrames++;
			post(QQEvent.QQ_MSG_GLRENDER, 0, 0, null);
		}
	}

	/**
	 * The engine's statistics of the call so far (event 31): rates of the frames sent (the app's
	 * preview frames) and received (the peer's, each a YUV 4:2:0 picture of the peer's video
	 * size), H.264 baseline both ways, no loss on this host.
	 */
	public static synchronized void sendStatistics() {
		float seconds = Math.max(1, (SystemClock.uptimeMillis() - sConnectedAt) / 1000f);
		int[] video = videoSize(user(callPeer));
		QQParameters p = new QQParameters();
		p.set("encfps", Math.round(previewFrames / seconds));
		p.set("encbr", Math.round(sPreviewBytes * 8 / 1000f / seconds));
		p.set("decfps", Math.round(peerFrames / seconds));
		p.set("decbr", Math.round(peerFrames * video[0] * video[1] * 12 / 1000f / seconds));
		p.set("nRecvloss", 0);
		p.set("nAudiolossrate", 0);
		p.set("Enccodectype", 1);
		p.set("Deccodectype", 1);
		post(QQEvent.QQ_MSG_NOTIFY_VQQVIDEODATA_STAT, 0, 0, p.flatten());
	}

	// --- events ---

	/** The directory that the state below belongs to; a new directory (after reset) clears it. */
	private static Map<String, EngineUser> sEventsDirectory;
	private static final List<String> sRinging = new ArrayList<String>();
	private static final java.util.Set<String> sRequests = new java.util.LinkedHashSet<String>();
	private static final List<String[]> sSentTexts = new ArrayList<String[]>();

	private static synchronized void events() {
		if (sEventsDirectory != users()) {
			sEventsDirectory = users();
			sRinging.clear();
			sRequests.clear();
			sSentTexts.clear();
		}
	}

	private static EngineUser known(String number) {
		EngineUser u = user(number);
		if (u == null)
			throw new IllegalArgumentException("no user " + number + " in the directory");
		return u;
	}

	/** Callers whose call to the user logged in still rings. */
	public static synchronized List<String> ringing() {
		events();
		return new ArrayList<String>(sRinging);
	}

	/** Users who asked the user logged in to be their friend and wait for the answer. */
	public static synchronized java.util.Set<String> requests() {
		events();
		return new java.util.LinkedHashSet<String>(sRequests);
	}

	/** The text messages sent, each {from, to, text}, in order. */
	public static synchronized List<String[]> sentTexts() {
		events();
		return new ArrayList<String[]>(sSentTexts);
	}

	/** A peer calls the user logged in: event 3 with the caller's number. */
	public static void peerCalls(String peer) {
		synchronized (ShadowQQ.class) {
			events();
			known(peer);
			sRinging.add(peer);
		}
		post(QQEvent.QQ_MSG_RECEIVE_PEERCALL, 0, 0, peer);
	}

	/**
	 * The caller hangs up before the call is answered: event 4 (the peer disconnects) or 30 (the
	 * peer's screen cancels the call), with the caller's number.
	 */
	public static void peerCancels(String peer, int event) {
		synchronized (ShadowQQ.class) {
			events();
			sRinging.remove(peer);
		}
		post(event, 0, 0, peer);
	}

	/** A call the user did not see: event 32 with the caller's number. */
	public static void missedCall(String peer) {
		known(peer);
		post(QQEvent.QQ_MSG_NOTIFY_VQQMISSCALL, 0, 0, peer);
	}

	/** A text message: event 11 with the sender's number as arg1 and the text. */
	public static void textFrom(String peer, String text) {
		known(peer);
		post(QQEvent.QQ_MSG_RECEIVED_NOTIFY, Integer.parseInt(peer), 0, text);
	}

	/** A peer asks the user logged in to be a friend: event 20, TYPE 4 with the peer's MSG. */
	public static void friendRequest(String peer, String msg) {
		synchronized (ShadowQQ.class) {
			events();
			known(peer);
			sRequests.add(peer);
		}
		post(QQEvent.QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY, 0, 0, "NUMBER=" + peer + ";TYPE=4;RESULT=0;MSG=" + msg + ";");
	}

	/**
	 * A peer answers the user's friend request (event 20 with the TYPE): 1 accepted, 6 accepted
	 * and added back, 5 accepted and asks to be added back, 3 refused; 2 the peer added the user
	 * at once. The directory's friend lists change first, as the answer says.
	 */
	public static void answerRequest(String peer, int type) {
		synchronized (ShadowQQ.class) {
			events();
			EngineUser u = known(peer);
			if (type == 1 || type == 6)
				makeFriends(me, u, 0);
			if (type == 5) {
				me.friends.put(peer, 0);
				sRequests.add(peer);
			}
			if (type == 2)
				u.friends.put(me.number, 0);
		}
		post(QQEvent.QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY, 0, 0, "NUMBER=" + peer + ";TYPE=" + type + ";RESULT=0;");
	}

	/** The network goes: the session ends, the user shows offline, and event 13 follows. */
	public static void networkLost() {
		synchronized (ShadowQQ.class) {
			if (me != null) {
				me.status = 20;
				me = null;
			}
		}
		post(QQEvent.QQ_MSG_NETWORK_ERR, 0, 0, null);
	}

	/** The account logs in on another device: this session ends (event 14); the user stays online. */
	public static void loggedInElsewhere() {
		synchronized (ShadowQQ.class) {
			me = null;
		}
		post(QQEvent.QQ_MSG_BEKICK_OFF, 0, 0, null);
	}

	/** The engine reports an error: event 1 with the error id (QQEvent.QQ_MSG_ERR_ID). */
	public static void engineError(int errid) {
		post(QQEvent.QQ_MSG_ERR, errid, 0, null);
	}

	/** Called (myQQ, peer): the call stops ringing, unanswered. */
	@Implementation
	protected void ignoreCall(String myQQ, String peer) {
		synchronized (ShadowQQ.class) {
			events();
			sRinging.remove(peer);
		}
	}

	/** Makes the two friends of each other if the peer asked and it is allowed; answers 23. */
	@Implementation
	protected void acceptAddBuddyAsync(String peer, boolean allow) {
		synchronized (ShadowQQ.class) {
			events();
			EngineUser u = user(peer);
			boolean asked = sRequests.remove(peer) && u != null && me != null;
			if (asked && allow)
				makeFriends(me, u, 0);
			int result = asked && allow ? 0 : 1;
			answer(QQEvent.QQ_MSG_ACCEPTADDBUDDY_RESULT, 0, result, "NUMBER=" + peer + ";RESULT=" + result + ";");
		}
	}

	@Implementation
	protected void refuseAddBuddy(String peer) {
		synchronized (ShadowQQ.class) {
			events();
			sRequests.remove(peer);
		}
	}

	@Implementation
	protected boolean sendTextMsg(String myQQ, String peer, String text) {
		synchronized (ShadowQQ.class) {
			events();
			sSentTexts.add(new String[] { myQQ, peer, text });
			return user(peer) != null;
		}
	}
}
