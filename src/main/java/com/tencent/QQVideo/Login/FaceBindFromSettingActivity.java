/*
 * Lets the signed-in user bind a face to their account from the settings screen. onCreate shows
 * the first image in mBindQQImages, a list from the base class, as the head picture. Pressing
 * submit by click or by Enter/D-pad hides the button, shows a progress hint and runs
 * doFaceBindAccount on a new thread. That worker deletes any earlier face record, uploads the
 * first image with its face box and broadcasts SETTING_FDBIND_OK or SETTING_FDBIND_FAIL before
 * finishing; on success it first marks the matching account as face-verified and saves it. Back
 * opens a two-button menu whose re-capture answer restarts face capture, but Back is ignored once
 * a bind has started.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.faceverify.AddRequest;
import com.tencent.QQVideo.faceverify.DeleteRequest;
import com.tencent.QQVideo.faceverify.FileUtils;
import com.tencent.QQVideo.faceverify.ImageInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceBindFromSettingActivity extends QQLoginActivity {
	/**
	 * Result code offered to the exit menu; onActivityResult answers it by restarting face capture
	 * in bind mode.
	 */
	static final int RESULT_REVERIFY = 333;
	/**
	 * Request code for the exit menu, so onActivityResult can tell its answer from others.
	 */
	static final int REQUEST_EXIT_MENU = 101;
	/**
	 * Decoded head picture, kept in a field so onDestroy can recycle it.
	 */
	Bitmap mHeadBitmap = null;
	private ImageButton submitImgBtn;
	/**
	 * Hides the button so it cannot be pressed again during the bind, shows the progress hint, and
	 * runs the bind on its own thread rather than the UI thread.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setVisibility(View.INVISIBLE);
			LinearLayout fd_progress = (LinearLayout) findViewById(R.id.video_fd_process_hint);
			fd_progress.setVisibility(View.VISIBLE);
			Thread thread = new Thread() {
				public void run() {
					doFaceBindAccount();
				}
			};
			thread.start();
		}
	};

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-up of Enter or D-pad center triggers, so one press starts one bind.
			// That key-up is consumed, so the button does not click and start a second bind; other
			// key events are left to the button.
			if ((KeyEvent.KEYCODE_ENTER == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode)// 回车
					&& event.getAction() == KeyEvent.ACTION_UP) {
				v.setVisibility(View.INVISIBLE);
				LinearLayout fd_progress = (LinearLayout) findViewById(R.id.video_fd_process_hint);
				fd_progress.setVisibility(View.VISIBLE);
				Thread thread = new Thread() {
					public void run() {
						doFaceBindAccount();
					}
				};
				thread.start();
				return true;
			}
			return false;
		}
	};

	/**
	 * Every activity started from this screen fades in and out instead of using the default
	 * transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The picture stays null when the list was empty or the file could not be decoded, hence
		// the null check.
		if (mHeadBitmap != null && !mHeadBitmap.isRecycled())
			mHeadBitmap.recycle();
		mHeadBitmap = null;
		System.gc();
	}

	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.setting_facebind);
		// The shared background image from G is laid over the whole window.
		BitmapDrawable bd = new BitmapDrawable(G.getBackground());
		getWindow().getDecorView().setBackgroundDrawable(bd);

		// 选定第一张人脸作为账号头像
		if(mBindQQImages.size() > 0){
			ImageView Header = (ImageView) findViewById(R.id.facebind_faceimage);
			if (Header != null) {
				// Each list entry is a flattened parameter string; its "file" key holds the image
				// path.
				QQParameters qqParamsImg = new QQParameters(mBindQQImages.get(0));
				mHeadBitmap = BitmapFactory.decodeFile(qqParamsImg
						.get("file"));
				// decodeFile returns null for an unreadable file, and then the layout's own image
				// stays in place.
				if (mHeadBitmap != null) {
					Header.setImageBitmap(mHeadBitmap);
				}
			}
		}
		
		submitImgBtn = (ImageButton) findViewById(R.id.submit);
		submitImgBtn.setOnClickListener(mOnClickListener);
		submitImgBtn.setOnKeyListener(mOnKeyListener);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r = false;
		// Only Back's key-down is taken here: it is swallowed while a bind runs and otherwise
		// opens the re-capture menu. Every other event, including Back's key-up, goes to the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (fdoFaceBindAccount) {
				r = true;
			} else {
				showBackGroundDialog();
				r = true;
			}
		} else {
			r = super.dispatchKeyEvent(event);
		}
		return r;
	}

	/**
	 * Set by the worker thread once the network and image checks pass; from then on Back no longer
	 * opens the menu.
	 */
	boolean fdoFaceBindAccount = false;

	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		// Returns true only for ERR_MSG, which a rebroadcast thread sends on again before this
		// screen closes; any other action returns false.
		boolean bfinish = true;
		String action = intent.getAction();
		if (action.equals(BroadcastType.ERR_MSG)) {
			new QQActivity.rebroadcast_thread(intent).start();
			finish();
		} else
			bfinish = false;
		return bfinish;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		if (requestCode == REQUEST_EXIT_MENU) {
			// Re-capture was chosen: count it, open FaceVerifyActivity in face-bind mode with
			// settings as the previous screen, clear activities above it, and close this one. Any
			// other result code leaves this screen open.
			if (RESULT_REVERIFY == resultCode) {
				QQReport.set(QQReport.iSettingUIFaceBindreCapCount, 1);
				Intent intent2 = new Intent();
				intent2.setClass(getApplicationContext(),
						FaceVerifyActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra(QQLoginActivity.STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
				intent2.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, LAST_ACTIVITY_SETTING);
				startActivity(intent2);
				finish();
			}
		} else if (Nekwork_isnotConnected == requestCode) {
			finish();
		} else
			super.onActivityResult(requestCode, resultCode, intent);
	}

	private void showBackGroundDialog() {
		Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle b = new Bundle();
		String actionStr =
                "re_collect_from_set";
		// Result codes handed to the menu through RESPOND; only RESULT_REVERIFY is acted on in
		// onActivityResult.
		int[] respond = new int[] { RESULT_REVERIFY, 0 };
		b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
		String title =  getApplicationContext().getString(R.string.menu_face_recollect);
		b.putString("TITLE", title);
		b.putString("TEXT", actionStr);
		b.putIntArray("RESPOND", respond);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_EXIT_MENU);
	}

	/**
	 * Runs on the worker thread. The do/while(false) lets each check break to the final return;
	 * every return is 0. The no-network and no-image exits do not finish the screen.
	 */
	private int doFaceBindAccount(){
		do {
			if (!G.getInstance().isNetworkConnected()) {
				ui_showNekwork_isnotConnected();
				break;
			} else if (mBindQQImages.size() < 1)
				break;

			// From here Back is ignored, because the bind is under way.
			fdoFaceBindAccount = true;
			// Looks up the account entry for the signed-in number; if none matches, mQQAccount
			// keeps whatever it held before.
			List<QQAccount> qqacLst = QQAccountMgr.getInstance().getQQAccountList();
			for (int i = 0; i < qqacLst.size(); i++) {
				if (qqacLst.get(i).getAccount().equals(QQUserInfo.myQQ)) {
					mQQAccount = qqacLst.get(i);
					break;
				}
			}

			List<ImageInfo> imgs = new ArrayList<ImageInfo>();
			File f = null;
			// Only the first image is read and sent, even when more were captured.
			for (int i = 0; i < 1; i++) {
				QQParameters qqParamsImg = new QQParameters(mBindQQImages.get(i));
				byte[] imgData = null;
				// 创建一个文件对象
				f = new File(qqParamsImg.get("file"));
				try {
					imgData = FileUtils.readFileToByteArray(f);
				} catch (IOException e) {
					e.printStackTrace();
					// Without the picture there is nothing to bind: the settings hear of a failed
					// bind, as for a refused add.
					sendBroadcast(new Intent(BroadcastType.SETTING_FDBIND_FAIL));
					finish();
					return 0;
				}
				// The face box corners and the image size are parsed from the parameter string; a
				// missing or non-numeric value makes parseInt throw NumberFormatException.
				imgs.add(new ImageInfo(Integer.parseInt(qqParamsImg.get("xleft")),
						Integer.parseInt(qqParamsImg.get("yleft")), Integer.parseInt(qqParamsImg
								.get("xright")), Integer.parseInt(qqParamsImg.get("yright")), Integer
								.parseInt(qqParamsImg.get("width")), Integer.parseInt(qqParamsImg
								.get("height")), imgData.length, imgData));
			}

			// Clears any face record stored for this settings UUID and number before the new one
			// is added; the delete result is not checked.
			DeleteRequest req = new DeleteRequest();
			req.setContent(QQSettingInfo.getInstance().getUUID(),
					QQUserInfo.myQQ, "YOUR_FACE_SERVICE_KEY");
			req.executeRequest();
			AddRequest addRequest = new AddRequest();
			// When no signature is available, the same key string used for the delete is sent
			// instead.
			String sig = QQ.getQQ().getSignature(QQUserInfo.myQQ);
			if (sig == null) sig = "YOUR_FACE_SERVICE_KEY";
			Log.d("SIG", "sig length ==" + sig.length());
			addRequest
					.setContent(QQSettingInfo.getInstance().getUUID(),
							QQUserInfo.myQQ, sig, imgs);
			int res = addRequest.executeRequest();
			Log.d("FaceReg", "addREquest.executeRequest() == " + res);

			// Zero means the server accepted the face; any other value takes the failure
			// broadcast.
			if (res == 0) {
				for (int i = 0; i < qqacLst.size(); i++) {
					if (qqacLst.get(i).getAccount().equals(QQUserInfo.myQQ)) {
						mQQAccount = qqacLst.get(i);
						break;
					}
				}

				mQQAccount.setFaceVerifyFlag(true);

				// Face login stores the account's own password MD5 unless it is missing or "0", in
				// which case the session's QQUserInfo.myMd5 is used.
				String strMD5 = mQQAccount.getPasswordMD5();
				if (strMD5 != null && !strMD5.equals("0"))
					mQQAccount.setFaceVerifyPsdMP5(mQQAccount.getPasswordMD5());
				else
					mQQAccount.setFaceVerifyPsdMP5(QQUserInfo.myMd5);

				saveQQAccountInfo();
				Intent sucIntent = new Intent(BroadcastType.SETTING_FDBIND_OK);
				sendBroadcast(sucIntent);
			} else {
				Intent falIntent = new Intent(BroadcastType.SETTING_FDBIND_FAIL);
				sendBroadcast(falIntent);
			}
			// Reached on both success and failure, so the screen closes after either broadcast.
			finish();
		} while (false);
		return 0;
	}

	private void saveQQAccountInfo() {
		QQUserInfo.getInstance().saveQQInfos(mQQAccount);
		QQReport.set(QQReport.iSettingUIFaceBindSuccessCount, 1);
		QQReport.set(QQReport.iSettingUIPin2FaceVerifyCount, 1);
	}
}
