/*
 * Wraps a native engine from the qq_jni library in one lazily created instance that exposes login,
 * buddy lookup, messages and audio/video calls as native methods with thin Java wrappers. The
 * constructor gives native_setup a weak reference to itself and a semicolon-separated device
 * description. Native code hands that reference back to ReceiveMsgFromJni, which posts each event
 * as a Message to EventHandler. The handler updates login and stranger state and may hold back
 * call and add-buddy events from unknown peers. It then offers each event to registered QQEvent
 * observers, newest first, until one returns true.
 */
package com.tencent.android.qq.jni;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.tencent.QQVideo.datacenter.AuddyBuddyDataInfo;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQStrangerInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQRemoteControl;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQ {

	private int mNativeContext; // accessed by native methods

	private static final String TAG = "QQ";
	/**
	 * Number of the account being logged in; the handler uses it to log that account out when a
	 * cancelled login still reports a result.
	 */
	private String mQQMumber;
	/**
	 * mfCancelLogin is set by cancelLoginA and cleared when a login starts; mfdoLogining is set
	 * when a login starts and cleared by the first login or identity-code result that arrives
	 * without a cancel.
	 */
	private boolean mfCancelLogin = false;
	private boolean mfdoLogining = false;

	private Surface mLocalSurface;
	private Surface mPeerSurface;
	
	/**
	 * Null only when the constructing thread has no looper and no main looper exists;
	 * ReceiveMsgFromJni then drops every event.
	 */
	private EventHandler mEventHandler =  null ;

	/**
	 * Observers are held weakly, so registering does not keep them alive; index 0 is the newest
	 * registration and is asked first.
	 */
	private List<WeakReference<QQEvent>> mEventObservers;

	/**
	 * Runs on the looper chosen in the constructor, so observer callbacks happen on that thread
	 * and not on the thread that delivered the native event.
	 */
	private class EventHandler extends Handler {
		public EventHandler(QQ qq, Looper looper) {
			super(looper);
		}

		/** Set while a held-back message is replayed, which is then not held back again. */
		private boolean mfReplay = false;

		/**
		 * Copies the four fields out because the Looper recycles the original Message once
		 * handleMessage returns; each copy is replayed once.
		 */
		class RunnableMsg implements Runnable {
			private Message mMsg = new Message();

			RunnableMsg(Message msg) {
				mMsg.arg1 = msg.arg1;
				mMsg.arg2 = msg.arg2;
				mMsg.obj = msg.obj;
				mMsg.what = msg.what;
			}

			@Override
			public void run() {
				Log.d(TAG, "RunnableMsg run()");
				// Calls handleMessage directly so the replay runs the whole switch again. A peer
				// that is still unknown, its lookup failed or unanswered, is passed on as it is.
				mfReplay = true;
				mEventHandler.handleMessage(mMsg);
				mfReplay = false;
				// Drops the copy after its single replay.
				mMsg = null;
			}
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			String PeerQQ;
			switch (msg.what) {
			case QQEvent.QQ_MSG_RECEIVE_PEERCALL:
				PeerQQ = msg.obj.toString();
				// Known callers fall through to observer dispatch. Unknown callers are held back
				// once, so observers see the peer info cached when its lookup succeeds.
				if (QQUserInfo.getInstance().isFriend(PeerQQ) || QQUserInfo.getInstance().hasQQStrangerInfo(PeerQQ) || mfReplay) {

				} else {
					// unknown caller: look it up first and replay the message later
					getQQ().findQQAsync(PeerQQ);
					Log.d(TAG, "QQ_MSG_RECEIVE_PEERCALL-->findQQAsync");
					// Example: a call from a number that is neither a friend nor a cached stranger
					// starts a lookup now, and this switch runs again 1000 ms later with mfReplay
					// true, so observers see the call exactly once.
					this.postDelayed(new RunnableMsg(msg), 1000);

					return;
				}

				break;
			case QQEvent.QQ_MSG_LOGIN_NOTIFY:
			case QQEvent.QQ_MSG_DIENTY_RESULT:
				// A result that arrives after a cancel during login logs the account out and never
				// reaches observers; mfdoLogining stays true, so later results are swallowed as
				// well until the next login resets the flags.
				if (mfCancelLogin && mfdoLogining)
				{
					Logout(mQQMumber);
					return;
				}
				else
					mfdoLogining = false;
				break;
			case QQEvent.QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY:
				// The notify payload is parsed to get the requester's number, and the same
				// hold-back-and-replay used for calls applies to it.
				AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(msg.obj.toString());
				if (QQUserInfo.getInstance().isFriend(addinfo.getQQ()) || QQUserInfo.getInstance().hasQQStrangerInfo(addinfo.getQQ()) || mfReplay) {

				} else {
					getQQ().findQQAsync(addinfo.getQQ());
					Log.d(TAG, "QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY-->findQQAsync");
					this.postDelayed(new RunnableMsg(msg), 1000);

					return;
				}	
				break;
			case QQEvent.QQ_MSG_FINDQQ_RESULT:
				// arg1 of 0 marks a successful lookup. The parsed record is cached as a stranger
				// unless the number is already a friend, so later events from that number pass the
				// check without another lookup.
				if (msg.arg1 == 0) {
					QQParameters p = new QQParameters(msg.obj.toString());
					QQStrangerInfo info = new QQStrangerInfo(p);
					if (!QQUserInfo.getInstance().isFriend(info.getQQ()))
						QQUserInfo.getInstance().AddQQStrangerInfo(info);
				}
			// A successful lookup falls through here and is dispatched to observers like any other
			// event.
			default:

				break;

			}

			// Collected observers are only noted during the walk and pruned afterwards, because
			// pruning replaces the list.
			boolean fneedclearnull = false;
			for (int i = 0; i < mEventObservers.size(); i++) {
				QQEvent observer = mEventObservers.get(i).get();
				if (observer != null) {
					// A true return consumes the event, and older registrations after this one are
					// not called.
					if (observer
							.onMsg(msg.what, msg.arg1, msg.arg2, msg.obj))
						break;
				} else {
					fneedclearnull = true;
				}
			}
			if (fneedclearnull) {
				clearnullEventObserver();
			}

		}
	}

	/**
	 * Returns at once; a background thread waits 500 ms, resets remote-control state, then makes
	 * the native exit call.
	 */
	public void exit_app() {

		Thread exitTread = new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				QQRemoteControl.reset();
				native_exitprocess();
			}
		};
		exitTread.start();

	}

	/**
	 * Skips a reference whose target is already gone, and skips an observer that is already
	 * registered (matched with equals), so each observer is called at most once per event.
	 */
	synchronized public void addEventObserver(WeakReference<QQEvent> event) {
		if (event.get() != null) {

			if (mEventObservers == null) {
				Log.d(TAG, "mEventObservers == null!!");
				mEventObservers = new ArrayList<WeakReference<QQEvent>>();
			}
			clearnullEventObserver();
			for (int i = 0; i < mEventObservers.size(); i++) {
				if (mEventObservers.get(i).get() != null
						&& mEventObservers.get(i).get().equals(event.get()))
					return;
			}
			// Inserting at index 0 puts the newest observer first in dispatch order.
			mEventObservers.add(0, event);

			Log.d(TAG,"mEventObservers.size() =="+mEventObservers.size());
		}
	}

	/**
	 * Entries are matched through equals on their referents, so a new WeakReference to an observer
	 * finds the registered one; cleared entries are pruned first.
	 */
	synchronized public void removeEventObserver(WeakReference<QQEvent> event) {
		if (event.get() != null) {
			clearnullEventObserver();
			for (int i = 0; i < mEventObservers.size(); i++) {
				if (mEventObservers.get(i).get() != null
						&& mEventObservers.get(i).get().equals(event.get())) {
					mEventObservers.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Copies the live entries, in order, into a new list that replaces mEventObservers.
	 */
	synchronized private void clearnullEventObserver() {
		Log.d(TAG, "clearnullEventObserver");
		List<WeakReference<QQEvent>> EventObservers = new ArrayList<WeakReference<QQEvent>>();
		int size = mEventObservers.size();
		for (int i = 0; i < size; i++) {
			if ((mEventObservers.get(i).get()) != null) {
				EventObservers.add(mEventObservers.get(i));
			}
		}
		mEventObservers.clear();
		mEventObservers = EventObservers;
	}

	/**
	 * Reached from native code with the reference passed to native_setup. It only posts the event,
	 * so all processing runs on the handler's looper. The event is dropped if the engine has been
	 * collected or no handler exists.
	 */
	private static void ReceiveMsgFromJni(Object engine_ref, int what, int arg1, int arg2, Object obj) {
		
		QQ qq = asEngineRef(engine_ref).get();
		
		if (qq != null && qq.mEventHandler!=null) {
			
			Message m = qq.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			qq.mEventHandler.sendMessage(m);
		}
		
		
	}

	/**
	 * Unchecked cast; the object is the WeakReference built in the constructor.
	 */
	private static WeakReference<QQ> asEngineRef(Object engine_ref) {
		return (WeakReference<QQ>) engine_ref;
	}

	private static QQ sQQengine;

	
	/**
	 * Creates the single engine on the first call; synchronized, so concurrent first calls still
	 * build one instance.
	 */
	synchronized  public static QQ getQQ() {
		if (sQQengine != null)
			return sQQengine;
		else {
			sQQengine = new QQ();
			return sQQengine;
		}

	}

	/**
	 * Loads the native library unless G.gJni_Loaded already records it, sets up the observer list
	 * and handler, and calls native_setup last, so both exist before any event can arrive.
	 */
	private QQ() {
		
	
		try {
			
			if (!G.gJni_Loaded){
				System.loadLibrary("qq_jni");
				G.gJni_Loaded = true;
			}
				
			
		} catch (UnsatisfiedLinkError ule) {
			// A load failure is only logged; the native methods then throw UnsatisfiedLinkError
			// when first used.
			Log.d(TAG, " System.loadLibrary( qq_jni); err!" + ule.getMessage());
		}

		mEventObservers = new ArrayList<WeakReference<QQEvent>>();

		Looper looper;
		// Prefers the current thread's looper, so the thread that first calls getQQ decides where
		// observers are called.
		if ((looper = Looper.myLooper()) != null) {

			mEventHandler = new EventHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {

			 mEventHandler = new EventHandler(this, looper);
		} else {
			mEventHandler = null;
		}

		// Builds key=value pairs each ending in ';', e.g. "PRODUCT=x;CPU_ABI=y;", ending with the
		// app data directory.
		String phoneInfo;
		phoneInfo = "PRODUCT=" + android.os.Build.PRODUCT + ";";
		phoneInfo = phoneInfo + "CPU_ABI=" + android.os.Build.CPU_ABI + ";";
		phoneInfo = phoneInfo + "TAGS=" + android.os.Build.TAGS + ";";
		phoneInfo = phoneInfo + "VERSION_CODES_BASE="
				+ android.os.Build.VERSION_CODES.BASE + ";";
		phoneInfo = phoneInfo + "MODEL=" + android.os.Build.MODEL + ";";
		phoneInfo = phoneInfo + "SDK=" + android.os.Build.VERSION.SDK + ";";
		phoneInfo = phoneInfo
				+ "VERSION_RELEASE="
				+ android.os.Build.VERSION.RELEASE + ";";
		phoneInfo = phoneInfo + "DEVICE=" + android.os.Build.DEVICE + ";";
		phoneInfo = phoneInfo + "DISPLAY=" + android.os.Build.DISPLAY + ";";
		phoneInfo = phoneInfo + "BRAND=" + android.os.Build.BRAND + ";";
		phoneInfo = phoneInfo + "BOARD=" + android.os.Build.BOARD + ";";
		phoneInfo = phoneInfo + "FINGERPRINT=" + android.os.Build.FINGERPRINT
				+ ";";
		phoneInfo = phoneInfo + "ID=" + android.os.Build.ID + ";";
		phoneInfo = phoneInfo + "MANUFACTURER=" + android.os.Build.MANUFACTURER
				+ ";";
		phoneInfo = phoneInfo + "USER=" + android.os.Build.USER + ";";

		ApplicationInfo appinfo = QQVideoApplication.getContext()
				.getApplicationInfo();

		phoneInfo = phoneInfo + "DATADIR=" + appinfo.dataDir + ";";

		Log.d(TAG, phoneInfo);

		// The weak reference lets native code call back without keeping the engine alive; it
		// returns as engine_ref in ReceiveMsgFromJni.
		native_setup(new WeakReference<QQ>(this), phoneInfo);

	}

	@Override
	protected void finalize() {
		native_release();
	}

	/* 视频质量 */
	public static final int VIDEO_QUALITY_FLUENT = 00;
	/**
	 * Octal literals; the values are 0 and 1.
	 */
	public static final int VIDEO_QUALITY_SHARP = 01;

	private native String getQQInfo(String qqNumber);

	private native String getMyInfo(String qqNumber);

	public native int getFriendsCount(String qqNumber);

	private native String getFriendInfo(String qqNumber, int index);

	public native int getGroupCount(String qqNumber);

	private native String getGroupInfo(String qqNumber, int index);

	/**
	 * Each of these getters wraps the string returned by its native counterpart in QQParameters
	 * for keyed access.
	 */
	public QQParameters getQQInfos(String QQMumber) {
		return new QQParameters(getQQInfo(QQMumber));
	}

	public QQParameters getFriendInfos(String QQMumber, int index) {
		return new QQParameters(getFriendInfo(QQMumber, index));
	}

	public QQParameters getGroupInfos(String QQMumber, int index) {
		return new QQParameters(getGroupInfo(QQMumber, index));
	}

	public QQParameters getMyInfos(String QQMumber) {
		return new QQParameters(getMyInfo(QQMumber));

	}

	private final native void native_exitprocess();

	private native boolean Logout(String qqNumber);

	private native boolean SignatureLogin(String qqNumber, String md5key, String Signature);

	/**
	 * Records the account and resets the cancel flag before the native call, so the handler treats
	 * the coming result as this login's. The UUID is only read for the log.
	 */
	public boolean SignatureLoginAsync(String qqNumber,  String md5, String sig) {

		String uuid = QQSettingInfo.getInstance().getUUID();
		Log.d(TAG, "uuid==" + uuid);
	
		mQQMumber = qqNumber;
		QQUserInfo.getInstance().setMyQQ(mQQMumber);
		QQUserInfo.getInstance().setMyQQ(mQQMumber);
		mfCancelLogin = false;
		mfdoLogining = true;

		return SignatureLogin(qqNumber, md5, sig);

	}
	private native boolean LoginAsyncUuid(String qqNumber, String pin,
			boolean bsavePasswd, boolean bstate, boolean bdragfile, String uuid);

	/**
	 * Does the same bookkeeping as SignatureLoginAsync, starts QQEventService, then passes the
	 * stored UUID to the native login.
	 */
	public boolean LoginAsync(String qqNumber, String pin, boolean bsavePasswd,
			boolean bstate, boolean bdragfile) {

		String uuid = QQSettingInfo.getInstance().getUUID();
		Log.d(TAG, "uuid==" + uuid);
	
		mQQMumber = qqNumber;
		QQUserInfo.getInstance().setMyQQ(mQQMumber);
		mfCancelLogin = false;
		mfdoLogining = true;

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(QQVideoApplication.getContext(),
				QQEventService.class);
		serviceIntent.setAction("com.tencent.QQVideo.utils.QQEventService");
		QQVideoApplication.getContext().startService(serviceIntent);

		return LoginAsyncUuid(qqNumber, pin, bsavePasswd, bstate, bdragfile, uuid);
		

	}

	private native boolean cancelLogin(String myQQid);

	/**
	 * Sets mfCancelLogin before the native cancel, so a login result that still arrives triggers
	 * Logout in the handler instead of reaching observers.
	 */
	public boolean cancelLoginA(String myQQid) {
		mfCancelLogin = true;

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(QQVideoApplication.getContext(),
				QQEventService.class);
		serviceIntent.setAction("com.tencent.QQVideo.utils.QQEventService");
		QQVideoApplication.getContext().stopService(serviceIntent);

		return cancelLogin(myQQid);
	}

	public boolean LogoutQQ(String myQQid) {
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(QQVideoApplication.getContext(),
				QQEventService.class);
		serviceIntent.setAction("com.tencent.QQVideo.utils.QQEventService");
		QQVideoApplication.getContext().stopService(serviceIntent);
		return Logout(myQQid);
	}
	
	public void answerVideoChat(Context context,
			String myQQid, String peerQQid) {
		// Audio setup runs on its own thread and is not joined, so answerCall may run before or
		// after it.
		Thread AudioStartTread = new Thread() {
			public void run() {
								
				setAudioChatContext(QQVideoApplication.getContext(), 1);
				
			}
		};

		AudioStartTread.start();

		answerCall(context, myQQid, peerQQid);

	}

	public int startVideoChat(Context context,
			String myQQid, String peerQQid) {
		Thread AudioStartTread = new Thread() {
			public void run() {
								
				setAudioChatContext(QQVideoApplication.getContext(), 1);
				
			}
		};

		AudioStartTread.start();

		return startCallAsync(context, myQQid, peerQQid);
	}

	/**
	 * Audio is switched back with path 0 on a background thread while stopCall runs on the
	 * caller's thread.
	 */
	public boolean stopVideoChat(String myQQid, String peerQQid) {
		Thread AudioStartTread = new Thread() {
			public void run() {
								
				setAudioChatContext(QQVideoApplication.getContext(), 0);
				
			}
		};

		AudioStartTread.start();

		return stopCall(myQQid, peerQQid);
	}

	private native String getRencentFriendsRecord(String myqq);

	/**
	 * The record parses into QQParameters with a COUNT entry. When COUNT is positive, that entry
	 * is removed and the remaining pairs are returned; for example COUNT=2 plus two entries gives
	 * a two-entry map. Otherwise the map is empty.
	 */
	public Map<String, String> getRencentFriends(String myqq) {
		QQParameters p = new QQParameters(getRencentFriendsRecord(myqq));
		Map<String, String> ret = new HashMap<String, String>();
		int count = p.getInt("COUNT");
		if (count > 0) {
			p.remove("COUNT");
			ret = p.getMap();
		}
		return ret;
	}

	private native byte[] getSessionID(String myQQid);

	private native byte[] getWebKey(String myQQid);

	public native String getMyCenterURL(String myQQid);

	public native String getIdentyCodeURL(String id);

	public native String getSignature(String qqNumber);

	public native boolean sendIdentyCodeAsync(String myQQid, String peerQqid,
			String indentyCode);

	public native boolean sendSysFaceMsg(String myQQid, String peerQqid,
			int facenum);

	public native boolean sendTextMsg(String myQQid, String peerQqid, String msg);

	private native boolean stopCall(String myQQid, String peerQQid);
	private native void answerCall(Context context, String myQQid,
			String peerQQid);

	private native void setAudioChatContext(Context context, int path);
	
	private native int startCallAsync(Context context, String myQQid,
			String peerQQid);

	private native boolean cancelCall(String myQQid);

	public native void rejectCall(String myQQid, String peerQQid);

	private final native void native_setup(Object weak_this, String phoneInfo);

	private final native void native_release();

	public final native void setLocalDisplay(Surface surface);

	public final native void setPeerDisplay(Surface surface);
	public native boolean setSpeakerVolume(int volume);
	public native boolean setMicphoneVolume(int volume);
	public native int getSpeakerVolume();
	public native int getMicphoneVolume();
	public native boolean setCamera(int mode, boolean bon, int state, String PeerQQ);
	public native void findQQAsync(String qqNumber);
	
	public native void ignoreCall(String PeerQQ,String Data);

	public native void addBuddyAsync(String qqNumber,String ReqMsg);

	/**
	 * Sends a request made of fixed text wrapped around this account's nickname from QQUserInfo.
	 */
	public void addBuddyAsync(String peerQQ) {
		addBuddyAsync(peerQQ,
				"\u60a8\u597d\uff0c\u6211\u662f" + QQUserInfo.getInstance().getMyQQInfo().getNickName()
				+ "\uff0c\u901a\u8fc7\u7535\u89c6QQ\u8bf7\u6c42\u52a0\u60a8\u4e3a\u597d\u53cb\u3002");
	}

	public native void refuseAddBuddy(String qqNumber);

	public native void acceptAddBuddyAsync(String qqNumber, boolean bAllow);
	public native void setPreviewFrame2Jni(int width, int height, int format, int orientation,byte[] data,int nsize);
	public native String getCameraParameters();
	public native boolean setCameraParameters(String jsonpara);


	private native boolean setVideoQuality(int quality);
	
	public native void reportData(int dataType, int dataID, boolean result);
	
	public native boolean sendAddBuddyIdentyCode(String qqNumber, String strNickName, String sTel);
	public native boolean snapshot(boolean isLocal);

	public native void setOnlineStatus(int state);
	
	/**
	 * Private and static, so reached only from native code; passes camera preview size changes and
	 * parameter queries through to AndroidCamera.
	 */
	private static void changePreviewSize(int w, int h){
		AndroidCamera.changePreviewSize(w,h);
	}
	
	private static String queryCameraParameters(){
	
		return AndroidCamera.queryCameraParameters();
	}
	
}
