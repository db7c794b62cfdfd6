/*
 * Shows a full-screen window, sized like a dialog, that greets the logged-in user by nickname and
 * has one button to close it. Touching the button, or pressing the center or enter key on it, sets
 * RESULT_OK with the intent that started the activity and then finishes. An ERR_MSG broadcast
 * finishes the activity without setting a result. Every finish fades the window out.
 */
package com.tencent.QQVideo.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQVideoApplication;

/**********************************************************************
 * 第一登陆窗口:FirstLoginNavigation
 * 
 **********************************************************************/
public class FirstLoginNavigation extends QQActivity {

	/**
	 * Kept as a field so the key listener can check that a key event comes from this button.
	 */
	private ImageButton Tiyan = null;
	protected Intent mIntent; // 用于接收传递过来的Intent对象
	BitmapDrawable BackGround;
	
	/*
	 * @see com.tencent.QQVideo.utils.QQActivity#onBroadcastReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only ERR_MSG is handled here; any other action is reported as not handled by returning
		// false.
		if (action.equals(BroadcastType.ERR_MSG)) {
			finish();
			return true;
		}
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if(BackGround==null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 decodes the background at half width and half height, which is a
			// quarter of the pixels.
			opts.inSampleSize = 2;
			BackGround = new BitmapDrawable(BitmapFactory.decodeResource(
					QQVideoApplication.getContext().getResources(),
					R.drawable.friends_bg,opts));
		}
		getWindow().getDecorView().setBackgroundDrawable(BackGround);
		
		mIntent = getIntent(); // 获取该Activity里面的Intent对象,用于接收传递过来的Intent对象
		setContentView(R.layout.firstlogin_navigation);
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Both sizes are integer arithmetic on the screen width alone. At 1280 wide the window is
		// 1104 by 572, and at 1920 it is 1656 by 858, so the aspect ratio stays fixed whatever the
		// screen height.
		p.height = G.getSceenWidth() * 572 / 1280; // 高度按屏幕宽度比例设置
		p.width = G.getSceenWidth() * 1104 / 1280; // 宽度按屏幕宽度比例设置
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.7f; // 设置黑暗度
		getWindow().setAttributes(p); // 设置生效

		TextView welcom_txt = (TextView) findViewById(R.id.welcom_text);

		String temp = getApplicationContext().getString(R.string.friend_welcom);
		// Dereferences the current user's info, so it must already be loaded; the greeting is the
		// nickname, a comma, then the localized welcome string.
		welcom_txt.setText(QQUserInfo.getInstance().getMyQQInfo().getNickName()
				+ "," + temp);

		// 知道了
		Tiyan = (ImageButton) findViewById(R.id.know);
		Tiyan.setOnTouchListener(mOnButtonClick);
		Tiyan.setOnKeyListener(mButtonOnKeyListener);
		// Giving the button focus lets the center or enter key reach it without any navigation
		// first.
		Tiyan.requestFocus();
	}

	/*
	 * @see com.tencent.QQVideo.utils.QQActivity#finish()
	 */
	@Override
	public void finish() {
		// The fade transition is set right after super.finish so that it replaces the default exit
		// animation.
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	private View.OnTouchListener mOnButtonClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the release of a touch dismisses the window; true is returned for every action,
			// so the button consumes all touches.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				setResult(Activity.RESULT_OK, mIntent);
				finish();
				break;
			}
			return true;
		}
	};

	/** 处理确定键的OnKeyListener */
	private View.OnKeyListener mButtonOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isTrue = false;
			if (Tiyan.equals(v)) {
				// Acts on the key press, not the release; other keys and events return false and
				// go on to normal handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						setResult(Activity.RESULT_OK, mIntent);
						finish();
						isTrue = true;
						break;
					default:
						break;
					}
				}
			}
			return isTrue;
		}
	};
	
}
