/*
 * Base activity for login screens. On creation it caches the device UUID in a static field. It
 * then copies the login options from the launching intent's extras into instance fields. While a
 * login screen is up it handles background events itself. An error broadcast is passed to a helper
 * thread and the screen closes. Incoming video calls are refused and logged as missed. Friend-list
 * broadcasts are swallowed. Accepted buddy requests still add the contact, and a shared key
 * listener opens the soft keyboard from the center or enter key.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.QQVideo.datacenter.AuddyBuddyDataInfo;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.android.qq.jni.QQ;

import java.util.ArrayList;
import java.util.List;

public class QQLoginActivity extends QQActivity {
	/** common login type */
	public final static int LOGIN_TYPE_NORMAL = 0;
	/** qq bind login type */
	public final static int LOGIN_TYPE_FACEBIND = 1;
	/** face verify login type */
	public final static int LOGIN_TYPE_FACEVERIFY = 2;

	/**
	 * Values stored under STR_LAST_ACTIVITY. A missing extra reads back as 0, which equals
	 * LAST_ACTIVITY_NULL.
	 */
	public final static int LAST_ACTIVITY_NULL = 0;
	public final static int LAST_ACTIVITY_LOGIN = 1;
	public final static int LAST_ACTIVITY_LOGINSEL = 2;
	public final static int LAST_ACTIVITY_FACEBIND = 3;
	public final static int LAST_ACTIVITY_SETTING = 4;
	
	/**
	 * Upper bound on how many STR_IMAGEINFOS entries are read. A non-null array must hold at least
	 * this many elements.
	 */
	public final static int MAX_FACE_SNAPSHOT = 1;

	/**
	 * Intent extra keys read by _checkLoginType. ReLoginActivity also uses STR_QQACCOUNT to pass
	 * the account parcel to the verification-code screen.
	 */
	public final static String STR_LOGIN_TYPE = new String("QQLoginType");
	public final static String STR_REPLACE_QQHEADER = new String(
			"QQReplaceHead");
	public final static String STR_IMAGEINFOS = new String("ImageInfos");
	public final static String STR_QQACCOUNT = new String("qqAccount");
	final public static String STR_LAST_ACTIVITY = new String("LASTACTIVITY");

	/**
	 * Static, so the UUID is fetched from settings only once per process and is shared by every
	 * login screen.
	 */
	public static String mGUID = null;

	protected QQAccount mQQAccount = null;

	protected int mLoginType = LOGIN_TYPE_NORMAL;

	protected boolean mReplaceQQHead = false;

	/**
	 * Only appended to here and never cleared, so each _checkLoginType call adds to what earlier
	 * calls stored.
	 */
	protected List<String> mBindQQImages = new ArrayList<String>();

	protected int mLastActivity = LAST_ACTIVITY_NULL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mGUID == null) {
			mGUID = QQSettingInfo.getInstance().getUUID();
		}
		// Runs after super.onCreate, so the extras are already in mLoginType, mReplaceQQHead,
		// mLastActivity and mBindQQImages when a subclass's onCreate continues.
		_checkLoginType(getIntent().getExtras());
	}

	/**
	 * A null bundle leaves every default untouched. Missing keys read back as 0 or false. For
	 * example, an intent carrying only a login type of 2 yields LOGIN_TYPE_FACEVERIFY,
	 * LAST_ACTIVITY_NULL and no header replacement.
	 */
	public void _checkLoginType(Bundle b) {
		if (b != null) {

			// save login type
			mLoginType = b.getInt(STR_LOGIN_TYPE);

			// save replace header image flag
			mReplaceQQHead = b.getBoolean(STR_REPLACE_QQHEADER);

			// store last activity if have
			mLastActivity = b.getInt(STR_LAST_ACTIVITY);

			// check snapshot
			String[] imageInfos = b.getStringArray(STR_IMAGEINFOS);
			if (imageInfos != null) {
				for (int i = 0; i < MAX_FACE_SNAPSHOT; i++) {
					// Null slots are skipped, so an array of {null} adds nothing.
					if (imageInfos[i] != null) {
						mBindQQImages.add(imageInfos[i]);
					}
				}
			}
		}
	}

	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(BroadcastType.ERR_MSG)) {
			// The intent goes to rebroadcast_thread, which is started before finish() closes this
			// screen. Returning true marks the action handled.
			rebroadcast_thread t = new rebroadcast_thread(intent);
			t.start();
			finish();
			return true;
		} else if (action.equals(BroadcastType.RECEIVE_PEERCALL_MSG)) {
			// Calls that arrive during login are refused at once. The peer is told the call was
			// ignored, the call is recorded as missed, and the notification UI is asked to
			// refresh.
			Bundle bundle = intent.getBundleExtra("CONTENT");

			// ignore the incoming call request
			String peerQQ = bundle.getString("peerQQ");
			{
				QQ qqEngine = QQ.getQQ();
				qqEngine.ignoreCall(QQUserInfo.myQQ, peerQQ);
			}

			// update notification area
			NotificationInfos.getInstance().addMissIncomeCallMsg(peerQQ, false);
			Intent iii = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
			sendBroadcast(iii);

			return true;

		} else if (action.equals(BroadcastType.FRIENDLIST_CHANGE_MSG) || action.equals(BroadcastType.FRIEND_UPDATE_MSG)) {

			// Both friend actions are consumed with no work done.
			return true;
		}
		// Returning false leaves any other action unhandled by this class.
		return false;
	}

	@Override
	protected boolean onRecvAddBuddyNotify(int arg1, int arg2, Object extra) {
		Log.d("QQLoginActivity", "onRecvAddBuddyNotify");
		return true;
	}

	@Override
	protected boolean onReqAddBuddyResult(int arg1, int arg2, Object extra) {
		return true;
	}

	/**
	 * @see com.tencent.QQVideo.utils.QQActivity#onAcceptAddBuddyResult(int,
	 *      int, java.lang.Object)
	 */
	@Override
	protected boolean onAcceptAddBuddyResult(int arg1, int arg2, Object extra) {
		// The string form of extra is parsed into buddy data, and its QQ number is added to the
		// contact list. Extra must be non-null.
		AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());
		QQUserInfo.getInstance().addContact(addinfo.getQQ());
		return true;
	}

	/**
	 * Toggles the soft input when center or enter is pressed and the input method is not active.
	 */
	protected View.OnKeyListener mEditViewKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only the key-down of center or enter is consumed. The matching key-up and all other
			// keys return false and reach the view. The keyboard is toggled only when the input
			// method is not already active.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (!imm.isActive()) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
			return false;
		}
	};
}
