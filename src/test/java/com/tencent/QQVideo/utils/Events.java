/*
 * Helpers for the incoming-event tests. They log 10001 in and open the friends screen, send key
 * and touch events the way the device does, and read what the user sees: view text, the latest
 * toast, and the call request bar. The bar is a window added through the WindowManager rather than
 * an activity.
 */
package com.tencent.QQVideo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.android.qq.jni.ShadowQQ;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the incoming-event tests share: the start behind the login, and what the user sees. */
public class Events {
	/** Logs 10001 in and brings the friends screen in front. */
	public static Friends2Activity friendsScreen() {
		login();
		Host.start(Friends2Activity.class, null);
		return Host.waitForTop(Friends2Activity.class);
	}

	/** Logs 10001 in, as an account that has seen the first-login guide. */
	public static void login() {
		Host.login("10001");
		// the password's MD5 stays at hand, as the login screen keeps it for a later relogin
		QQUserInfo.myMd5 = EncryptUtils.EncoderByMD5(ShadowQQ.user("10001").password);
		QQUserInfo.getInstance().getQQAccount().needShowTips();
	}

	/** Presses and releases a key on the screen as the remote control does, then lets the host run. */
	public static void press(Activity activity, int keyCode) {
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same time, so the pair counts as one press; Host.run then handles
		// whatever the key started.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		Host.run();
	}

	/** Touches the view and lifts the finger, as on a touch screen. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both touches land at (1, 1) inside the view, making a click. Unlike press, this does not
		// run the host afterwards.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static String text(Activity activity, int id) {
		// The search starts at the decor view, so ids anywhere in the window are found. A missing
		// id fails with a NullPointerException, and a view that is not a TextView fails with a
		// ClassCastException.
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	/** The call request bar laid over the screen, or null. */
	public static View requestBar() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// The bar is the added view that holds video_call_accept; every other added view is passed
		// over.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.video_call_accept) != null)
				return v;
		}
		return null;
	}
}
