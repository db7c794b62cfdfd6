/*
 * Shows a screen offering two ways to log in, face verification or PIN, and opens the matching
 * login activity. The key and touch listeners run the same routing. Each records a usage count
 * through QQReport, starts FaceVerifyActivity or LoginActivity with a login-type extra, and then
 * finishes this screen. D-pad moves and confirmations play sounds. Every exit, including back,
 * goes through the overridden finish and so fades out.
 */
package com.tencent.QQVideo.Login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQSound;

public class LoginTypeSelectActivity extends QQLoginActivity {

	private static String TAG = "LTStActivity";

	private Button fdloginBtn = null;
	private Button pinloginBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logintype_select);

		// Both buttons must exist in the logintype_select layout, because the lines below call
		// methods on them without a null check.
		fdloginBtn = (Button) findViewById(R.id.fd_login_button);
		pinloginBtn = (Button) findViewById(R.id.pin_login_button);

		fdloginBtn.setOnKeyListener(mKeyListener);
		fdloginBtn.setOnTouchListener(mTouchListener);
		fdloginBtn.setOnFocusChangeListener(mFocusChangeListener);
		pinloginBtn.setOnKeyListener(mKeyListener);
		pinloginBtn.setOnTouchListener(mTouchListener);
		pinloginBtn.setOnFocusChangeListener(mFocusChangeListener);
		getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(G.getBackground()));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Only ACTION_DOWN is handled. Arrow keys return false so that the normal focus movement
	 * between the buttons still happens after the sound plays.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					QQSound.play(QQSound.SOUND_B_POSITION);
					return false;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right on the PIN button uses the three-argument play form, the same call the
					// default branch makes for other keys.
					if (v.getId() == R.id.pin_login_button) {
						QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
					} else {
						QQSound.play(QQSound.SOUND_B_POSITION);
					}
					return false;

				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					QQSound.play(QQSound.SOUND_A_OK);

					v.requestFocus();

					switch (v.getId()) {
					case R.id.fd_login_button:
						QQReport.set(QQReport.iuseFaceVerifyCount, 1);
						Intent faceVerifyIntent = new Intent(getApplicationContext(), FaceVerifyActivity.class);
						// Only the face path adds the last-activity extra. The PIN intent carries
						// only the login type.
						faceVerifyIntent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
						faceVerifyIntent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, LAST_ACTIVITY_LOGINSEL);
						startActivity(faceVerifyIntent);
						// Finishing after startActivity removes this screen from the back stack,
						// so pressing back on the next screen does not return here.
						finish();
						break;
					case R.id.pin_login_button:
						QQReport.set(QQReport.iusePinCount, 1);
						Intent pinLoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
						pinLoginIntent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
						startActivity(pinLoginIntent);
						finish();
						break;
					}

					// Returning true consumes the confirm key, even when the view matches neither
					// button and nothing is started.
					return true;

				default:
					Log.d(TAG, "onKey");
					QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
					return false;
				}

			} else {
				return false;
			}
		}
	};

	/**
	 * Navigation fires on ACTION_DOWN, so pressing a button leaves the screen at once. Every other
	 * touch action falls through and returns false.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				QQSound.play(QQSound.SOUND_B_POSITION);

				v.requestFocus();

				switch (v.getId()) {
				case R.id.fd_login_button:
					QQReport.set(QQReport.iuseFaceVerifyCount, 1);
					Intent faceVerifyIntent = new Intent(getApplicationContext(), FaceVerifyActivity.class);
					faceVerifyIntent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
					faceVerifyIntent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, LAST_ACTIVITY_LOGINSEL);
					startActivity(faceVerifyIntent);
					finish();
					break;
				case R.id.pin_login_button:
					QQReport.set(QQReport.iusePinCount, 1);
					Intent pinLoginIntent = new Intent(getApplicationContext(), LoginActivity.class);
					pinLoginIntent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
					startActivity(pinLoginIntent);
					finish();
					break;
				default:
					Log.d(TAG, "onTouch");
					break;
				}
				return true;
			}
			return false;

		}
	};

	/**
	 * A button that gains focus requests focus again. Losing focus does nothing.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == fdloginBtn) {
				if (hasFocus) {
					fdloginBtn.requestFocus();
				}
			} else if (v == pinloginBtn) {
				if (hasFocus) {
					pinloginBtn.requestFocus();
				}
			}
		}
	};

	/**
	 * All exits come through here, including onBackPressed and both navigation paths, so each one
	 * gets the fade transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
