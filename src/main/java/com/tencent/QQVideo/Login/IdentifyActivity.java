/*
 * Asks the user to type the characters shown in a verification image and returns them with the
 * session to the activity that started it. onCreate reads the account from the extras and, for an
 * add-buddy request, the parameter string and its IDURL. displayVerifyView builds the default URL
 * from the account number when none was given and starts GetVerifyCodeTask. OK returns RESULT_OK
 * with identyCode, the session and, for add-buddy, the flattened parameters; Cancel or Back
 * returns RESULT_CANCELED. Left or right fetches a new image, and an add-buddy request without
 * IDURL shows a failure menu whose answer ends the screen with RESULT_Fail.
 */
package com.tencent.QQVideo.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.android.qq.jni.QQParameters;

public class IdentifyActivity extends QQActivity {
	/**
	 * Extra key under which the starter passes the parcelable account.
	 */
	public static final String STR_QQACCOUNT = new String("qqAccount");
	private GetVerifyCodeTask getVerifyCodeTask = null;
	private ImageView identyView = null;
	private EditText identyCodeText = null;
	private ImageButton identyOKBtn = null;
	private ImageButton identyCancelBtn = null;
	private String identyCodeUrl = null;
	protected QQAccount mQQAccount = null;

	/**
	 * Request code for the failure menu shown when no image URL is available.
	 */
	static final int IdentyCode_Fail = 110;
	/**
	 * Result code returned to the starter after the failure menu is confirmed.
	 */
	static int RESULT_Fail = 111;
	Boolean fAddBuddyReq = false;
	QQParameters mParameters;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		// Created on the first empty submit and shown again on later ones, so repeated presses
		// reuse a single toast.
		private Toast mhintToast = null;

		public void onClick(View v) {
			if (v == identyOKBtn) {
				String identyCode = identyCodeText.getText().toString();
				if (identyCode.equals("") || identyCode == null) {
					if (mhintToast != null) {
						mhintToast.show();
					} else {
						mhintToast = QQToast
								.ShowQQToast(
										IdentifyActivity.this,
										"您还没输入验证码，请输入验证码。",
										false);
					}
				} else {
					// While the last fetch has failed, OK does nothing; pressing left or right
					// fetches again.
					if (getVerifyCodeTask.isGetSession()) {
						// 把从服务器取得验证码和Session传回主Activity
						String session = getVerifyCodeTask.getSession();
						Intent i = new Intent();
						i.putExtra("identyCode", identyCode);
						i.putExtra("session", session);
						if(fAddBuddyReq)
							i.putExtra("QQParameters", mParameters.flatten());
						IdentifyActivity.this.setResult(RESULT_OK, i);
						IdentifyActivity.this.finish();
					}
				}
			} else if (v == identyCancelBtn) {
				if (mhintToast != null) {
					mhintToast.cancel();
					mhintToast = null;
				}
				onBackPressed();
			}

		}

	};

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every event goes through the default dispatch first. Repeats, and all events before the
		// layout is set up, are then reported as handled. A left or right key-down that nothing
		// else used clears the text and fetches a new image.
		boolean handled = super.dispatchKeyEvent(event);
		if (identyCodeText == null) {
			handled = true;
		} else if (event.getRepeatCount() > 0) {
			handled = true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event
						.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
				&& handled == false) {
			// 按左右键，刷新验证码
			identyCodeText.setText(null);
			{
				// Built from the account number only when no URL is held yet; an add-buddy request
				// already has its IDURL.
				if (identyCodeUrl == null) {
					identyCodeUrl = new String(
							"http://verycode.qq.com/getimage?fromuin=");
					identyCodeUrl = identyCodeUrl + mQQAccount.getAccount();
					identyCodeUrl = identyCodeUrl
							+ "&touin=0&appt=205&flag=";
				}
				getVerifyCodeTask = new GetVerifyCodeTask(
						getApplicationContext(), identyView, identyCodeUrl);
				getVerifyCodeTask.execute();
			}
			handled = true;
		}

		return handled;
	}
	@Override
	public void onBackPressed(){
		// Cancel and Back both end here, returning RESULT_CANCELED with an empty intent.
		Intent i = new Intent();
		IdentifyActivity.this.setResult(RESULT_CANCELED, i);
		IdentifyActivity.this.finish();
	}
	public void onCreate(Bundle state) {
		super.onCreate(state);
		Bundle bundle = getIntent().getExtras();
		// The starter must pass extras; the account is needed to build the default image URL.
		mQQAccount = bundle.getParcelable(STR_QQACCOUNT);
		fAddBuddyReq = bundle.getBoolean("ADDBUDDY");
		if(fAddBuddyReq) {
			mParameters = new QQParameters(bundle.getString("QQParameters"));
			identyCodeUrl = mParameters.get("IDURL");
		}
		setContentView(R.layout.login_verification_code);
		identyView = (ImageView) findViewById(R.id.identy_image);
		identyView.setImageResource(R.drawable.waiting_identify);
		displayVerifyView();
	}

	private void displayVerifyView() {
		if(fAddBuddyReq) {
			ImageView title = (ImageView) findViewById(R.id.identy_imgtitle);
			title.setImageResource(R.drawable.addbuddyidentify_title);
		}
		identyCodeText = (EditText) findViewById(R.id.identy_code);
		identyOKBtn = (ImageButton) findViewById(R.id.identy_ok);
		identyCancelBtn = (ImageButton) findViewById(R.id.identy_cancel);
		identyOKBtn.setOnClickListener(clickListener);
		identyCancelBtn.setOnClickListener(clickListener);
		identyCodeText.setText(null);
		identyCodeText.requestFocus();
		// 隐藏软键盘
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The code field gets focus but the soft keyboard stays hidden.
		m.hideSoftInputFromWindow(identyCodeText.getWindowToken(), 0);
		if (identyCodeUrl == null) {
			if(fAddBuddyReq) {
				GetIdentyCode_Fail();
			} else{
				identyCodeUrl = new String("http://verycode.qq.com/getimage?fromuin=");
				identyCodeUrl = identyCodeUrl + mQQAccount.getAccount();
				identyCodeUrl = identyCodeUrl + "&touin=0&appt=205&flag=";
			}
		}
		getVerifyCodeTask = new GetVerifyCodeTask(getApplicationContext(),
				identyView, identyCodeUrl);
		getVerifyCodeTask.execute();
	}

	protected void GetIdentyCode_Fail() {
		Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle b = new Bundle();
		// RESULT_OK, which onActivityResult turns into RESULT_Fail for the caller.
		int[] respond = new int[] { RESULT_OK };
		b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
		String title =  getApplicationContext()
				.getString(R.string.menu_identify_Fail);
		b.putString("TITLE", title);
		b.putIntArray("RESPOND", respond);
		intent.putExtras(b);
		startActivityForResult(intent, IdentyCode_Fail);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		if (requestCode == IdentyCode_Fail) {
			// Only RESULT_OK from the failure menu closes the screen; any other result leaves it
			// open.
			if (RESULT_OK == resultCode) {
				Intent i = new Intent();
				IdentifyActivity.this.setResult(RESULT_Fail, i);
				IdentifyActivity.this.finish();
			}
		}
	}

}
