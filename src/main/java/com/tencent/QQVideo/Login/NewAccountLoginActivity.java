/*
 * Shows a login chooser in a window sized from the screen width, with a fd button, a pin button
 * and a back button, and hands the caller a result code before finishing. The codes come from the
 * int array "RESPOND" in the launching intent: index 0 answers fd, 1 answers pin, 2 answers back
 * or the back key. One shared key listener moves focus by hand among the buttons and confirms on
 * Enter or D-pad center. One shared touch listener confirms the login buttons on press and back on
 * release, and both login paths set a QQReport counter first.
 */
package com.tencent.QQVideo.Login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.QQVideo.utils.QQVideoApplication;

public class NewAccountLoginActivity extends Activity
{
    private static String TAG = "LTStActivity";
    /**
     * Decoded in onCreate when still null, then set as the window's background behind the layout.
     */
    BitmapDrawable BackGround;
	private Button fdloginBtn = null;
	private Button pinloginBtn = null;
	private ImageButton backBtn = null;
	private Intent mIntent = null;
	/**
	 * Result codes for setResult: index 0 for the fd button, 1 for the pin button, 2 for back. It
	 * must hold at least three entries, since every exit path indexes into it.
	 */
	private int menuRespond[] = null; /* 保存返回用的数据 */
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (BackGround == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at half width and half height, so the bitmap holds a quarter of the
            // full-size pixels.
            opts.inSampleSize = 2;
            BackGround = new BitmapDrawable(BitmapFactory.decodeResource(QQVideoApplication.getContext().getResources(),
                    R.drawable.friends_bg,opts));
        }
        getWindow().getDecorView().setBackgroundDrawable(BackGround);
        setContentView(R.layout.login_new_account);
        
        LayoutParams windowParams = getWindow().getAttributes();
        // Both sides scale from the screen width with integer division, so the shape stays
        // 1104:572 whatever the screen height; a 1920-wide screen gives 1656 by 858.
        windowParams.height = (G.getSceenWidth() * 572 / 1280);
        windowParams.width = (G.getSceenWidth() * 1104 / 1280);
        windowParams.alpha = 1.0f;
        windowParams.dimAmount = 0.7f;
        getWindow().setAttributes(windowParams);
        
        fdloginBtn = (Button)findViewById(R.id.fd_login_button);
        pinloginBtn = (Button)findViewById(R.id.pin_login_button);
        backBtn = (ImageButton)findViewById(R.id.new_login_back);
        
        backBtn.setOnKeyListener(mKeyListener);
        backBtn.setOnTouchListener(mTouchListener);
        fdloginBtn.setOnKeyListener(mKeyListener);
        fdloginBtn.setOnTouchListener(mTouchListener);
        fdloginBtn.setOnFocusChangeListener(mFocusChangeListener);
        // Focus starts on the fd button, so the first confirm key without moving selects it.
        fdloginBtn.requestFocus();
        pinloginBtn.setOnKeyListener(mKeyListener);
        pinloginBtn.setOnTouchListener(mTouchListener);
        pinloginBtn.setOnFocusChangeListener(mFocusChangeListener);
        
        Intent intent = this.getIntent();
        mIntent = intent;
        // The launching intent must carry extras with an int array under "RESPOND"; the back key
        // and all button handlers read from it.
        menuRespond = intent.getExtras().getIntArray("RESPOND");
    }

    //实现返回键
    @Override
    public void onBackPressed()
    {
    	// The hardware back key reports the same code as the back button, index 2.
    	setResult(menuRespond[2], mIntent);
    	
    	finish();	//返回值，select值，退出程序
    }

    /* 当按键的时候播放声音 */
	private OnKeyListener mKeyListener = new OnKeyListener ()
	{
		public boolean onKey (View view, int nKeyCode, KeyEvent event)
		{
			boolean bret = false;
		
			// Only key-down events are acted on; key-up events fall through and return false.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Focus follows a fixed map: left from pin to fd, right from fd to pin, down from
				// back to fd, up from either login button to back. Any other pairing still plays
				// the sound and returns true, so the system's own focus search does not run and
				// focus stays put.
				switch(nKeyCode)
				{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					/************声音常规操作*************/
					QQSound.play(QQSound.SOUND_B_POSITION); /* 播放移动焦点的声音 */
					if ( view.getId ( ) == R.id.pin_login_button ){
						fdloginBtn.requestFocus();
					}
					/************************************/
					bret = true;
					break;
					
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					/************声音常规操作*************/
					QQSound.play(QQSound.SOUND_B_POSITION); /* 播放移动焦点的声音 */
					if ( view.getId ( ) == R.id.fd_login_button ){
						pinloginBtn.requestFocus();
					}
					/************************************/
					bret = true;
					break;
					
				case KeyEvent.KEYCODE_DPAD_DOWN:
					/************声音常规操作*************/
					QQSound.play(QQSound.SOUND_B_POSITION); /* 播放移动焦点的声音 */
					if ( view.getId ( ) == R.id.new_login_back ){
						fdloginBtn.requestFocus();
					}
					/************************************/
					bret = true;
					break;
					
				case KeyEvent.KEYCODE_DPAD_UP:
					/************声音常规操作*************/
					QQSound.play(QQSound.SOUND_B_POSITION); /* 播放移动焦点的声音 */
					if ( view.getId ( ) == R.id.fd_login_button ){
						backBtn.requestFocus();
					}
					else if ( view.getId ( ) == R.id.pin_login_button ){
						backBtn.requestFocus();
					}
					/************************************/
					bret = true;
					break;
					
				// Reports the focused button's code and closes; fd and pin set their QQReport
				// counter before setResult.
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					/************声音常规操作*************/
					QQSound.play(QQSound.SOUND_A_OK); /* 播放确认的声音 */
					/************************************/
					view.requestFocus();             /* 获取确认焦点 */

					switch (view.getId()) {
						case R.id.fd_login_button:
							QQReport.set(QQReport.iuseFaceVerifyCount, 1);
	                    	setResult(menuRespond[0],mIntent);
	    	    			finish();
							break;
						case R.id.pin_login_button:
							QQReport.set(QQReport.iusePinCount, 1);
	                    	setResult(menuRespond[1],mIntent);
	    	    			finish();
							break;
						case R.id.new_login_back:
	                    	setResult(menuRespond[2],mIntent);
	    	    			finish();
							break;
					}
					
					bret = true;
					break;
	
				// Returning false here leaves unhandled keys, such as the back key, to the
				// system's normal handling.
				default:
					/************声音常规操作*************/
					Log.d(TAG,"onKey");
					QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
					/************************************/
					break;
				}
			}
			return bret;
		}
	};
	
	private OnTouchListener mTouchListener = new OnTouchListener ()
	{
		public boolean onTouch (View v, MotionEvent event)
		{
			boolean bret = false;
			
			switch(event.getAction())
			{
			// Consuming the down event makes the view receive the matching ACTION_UP, which the
			// back button needs to finish.
			case MotionEvent.ACTION_DOWN:
				/************声音常规操作*************/
				QQSound.play(QQSound.SOUND_B_POSITION); /* 播放移动焦点的声音 */
				/************************************/
				v.requestFocus();             /* 获取确认焦点 */
				switch (v.getId())
				{
				case R.id.fd_login_button:
					QQReport.set(QQReport.iuseFaceVerifyCount, 1);
                	setResult(menuRespond[0],mIntent);   //设置返回值
	    			finish();	
					break;
				case R.id.pin_login_button:
					QQReport.set(QQReport.iusePinCount, 1);
                	setResult(menuRespond[1],mIntent);   //设置返回值
	    			finish();	//返回值，select值，退出程序  			
					break;
				// The back button only swaps to its pressed image on touch-down; it confirms on
				// release.
				case R.id.new_login_back:
					backBtn.requestFocus();
					backBtn.setBackgroundResource(R.drawable.register_back_press);
					break;
				default:
					/************声音常规操作*************/
					Log.d(TAG,"onTouch");
					/************************************/
					break;
				}
				bret = true;
				break;
			// Release restores the selector background and finishes with code 2; bret stays false
			// here.
			case MotionEvent.ACTION_UP:
				if(v.getId() == R.id.new_login_back) {
					backBtn.setBackgroundResource(R.drawable.btn_dia_back_selector);
					setResult(menuRespond[2],mIntent);
	    			finish();
				}
				break;
			}
			return bret;
		}		
	};
	
	private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener ()
	{
		public void onFocusChange (View v, boolean hasFocus)
		{
			if ( v == fdloginBtn ){
				if (hasFocus)
					fdloginBtn.requestFocus();
			}else if ( v == pinloginBtn ){
				if (hasFocus)
					pinloginBtn.requestFocus();
			}
		}
	};
}
