/*
 * Shows one modal dialog whose layout and buttons are chosen by the integer "TYPE" extra of the
 * launching intent, and hands the user's choice back to the caller. The setup methods read TITLE,
 * TEXT, EXTRA, OUTTIME and RESPOND from the extras, wire the buttons, and set the time limit in
 * seconds. Every way out (a button, back, the time limit, a kill broadcast) stops the timer, puts
 * EXTRA back into the intent, sets a result code and finishes. Static fields shared by all
 * instances record whether a dialog is showing and its level, so callers can ask canStartQQMenu
 * before launching another one.
 */
package com.tencent.QQVideo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;

public class QQMenu2 extends Activity{
	/**
	 * Priority of a dialog, compared by declaration order: a later constant outranks an earlier
	 * one, so reordering changes which dialogs may cover others.
	 */
	public static enum Level
	{
		USER_MENU,  //用户主动操作触发的弹窗，等级最低
		BUDDY_REQUEST,//好友请求
		VEDIOCALL, //视频请求
		ERR_MENU,
	};
	/**
	 * Set in onResume and cleared in onDestroy, but only by the instance stored in gShownMenu.
	 */
	private static boolean gISSHOWN = false;
	/**
	 * The instance that most recently resumed; onDestroy compares against it so an older dialog
	 * finishing late cannot clear the flag set by a newer one.
	 */
	private static QQMenu2 gShownMenu = null;
	/**
	 * Level of the dialog most recently created; onCreate sets it, and nothing here resets it when
	 * the dialog ends.
	 */
	private static Level   gCurLevel = Level.USER_MENU;
	public static boolean isShown(){
		return gISSHOWN;
	}
	/**
	 * Strict comparison of ordinals: with BUDDY_REQUEST (1) showing, VEDIOCALL (2) gives true,
	 * while another BUDDY_REQUEST (1) gives false.
	 */
	private static boolean isHighLevel(Level newlevel){
		return  gCurLevel.compareTo(newlevel) < 0;
	}
	/**
	 * Callers check this before launching a dialog: when none is showing any level passes,
	 * otherwise only a strictly higher level may cover the current one.
	 */
	public static boolean canStartQQMenu(Level newlevel)
	{
		if (!gISSHOWN)//	如果当前没有菜单再开启
		{
			return true;
		}else//已经开启了菜单，则看当前的菜单的等级,只有比它高的才允许起来
		{
			return isHighLevel(newlevel);
		}
	}
	
	
	//弹出对话框的返回值定义
	public static int 			RESULT_BEKILLED = -2;
	/**
	 * Negative result codes, so they differ from the Activity constants RESULT_OK (-1) and
	 * RESULT_CANCELED (0) that the buttons also return.
	 */
	public static int 			RESULT_TIMEOUT = -3;
	public static int			RESULT_RELOGIN = -4;
	/**
	 * Holds a QQConfig.QQ_MENU_TYPE value; it picks the layout in onCreate and the video-call
	 * sound handling in onDestroy and on the pass and reject buttons.
	 */
	public int menuType = 0;
	protected Intent mIntent;
	protected Bundle mBundle;
	public String strTitle;
	protected String menuText = null;
	protected String menuButtonType = null;
	/**
	 * Result codes chosen by the caller, indexed by button: the first button returns [0], the
	 * second [1], the third [2], and back returns the last entry, so RESPOND needs at least one
	 * element.
	 */
	protected int[] menuRespond = null;
	protected String menuExtra = null;
	/**
	 * Seconds before the dialog closes by itself; the setup methods overwrite it from OUTTIME, and
	 * zero or less (including a missing OUTTIME, read as 0) means no time limit.
	 */
	protected int menuOutTime = -1;
	protected Handler mHandler = null;
	private ImageButton button_1;
	private ImageButton button_2;	
	private ImageButton button_3;
	

	protected Runnable mRunnable = null;

	/**
	 * Registered in onCreate with the kill action plus any actions a subclass adds, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if (action.equals(BroadcastType.KILL_MENUACTIVITY_MSG))
			{
				stopTimer();

				mIntent.putExtra("EXTRA", menuExtra);
				QQMenu2.this.setResult(RESULT_BEKILLED, mIntent);
				finish();
			}
			else
			{
				// Every action other than the kill message goes to the subclass hook; the base
				// hook ignores it.
				if (QQMenu2.this.onBroadcastReceive(context, intent))
				{
					return;
				}
			}
		}
		
	};
	
	/**
	 * A myTouchListener is also a myClickListener, so the same object serves as click listener
	 * everywhere and is cast to OnTouchListener for the buddy-request and video-call buttons.
	 */
	public OnClickListener OnClick = new myTouchListener();
	
	/**
	 * Override point for subclasses, paired with addActionsEx: actions added there arrive here.
	 */
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		return false;
	}

	/**
	 * Called in onCreate before the receiver is registered, so actions added to the filter here
	 * are delivered to onBroadcastReceive.
	 */
	protected void addActionsEx(IntentFilter f)
	{
		return;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	@Override
	protected void onResume() {
		System.gc();
		super.onResume();
		// Marking the dialog as shown on resume rather than on create makes the flag track the
		// dialog that is actually in front.
		gISSHOWN = true;
		gShownMenu = this;
	}
	@Override
	protected void onDestroy()
	{
		if(this.menuType == QQConfig.QQ_MENU_TYPE.VEDIOCALL) {
			QQSound.stop(QQSound.SOUND_F_RECVCALL);
		}
		
		// Balances the registerReceiver call in onCreate; both happen once per instance.
		unregisterReceiver(mReceiver);
		// A dialog replaced by a newer one ends after the newer one shows; it leaves the flag.
		if (gShownMenu == this) {
			gISSHOWN = false;
			gShownMenu = null;
		}
		
		// References are dropped before super.onDestroy, so any callback that runs after this
		// point must not rely on these fields.
		this.mHandler = null;
		this.mRunnable = null;
		button_1 = null;
		button_2 = null;
		button_3 = null;
		this.mIntent = null;
		this.mBundle = null;
		this.strTitle = null;
		this.menuText = null;
		this.menuButtonType = null;
		this.menuRespond = null;
		this.menuExtra = null;
		super.onDestroy();
		System.gc();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		System.gc();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);  //设置动画

		// Rescales density so that one dp equals 1/1280 of the screen width: a 1920-pixel-wide
		// screen gets density 1920 / 1280 = 1.5.
		if (QQConfig.ENABLE_DIPRES)
		{
			Resources re = QQVideoApplication.getContext().getResources();
			Configuration config = re.getConfiguration();
			DisplayMetrics metrics = QQVideoApplication.getContext().getResources().getDisplayMetrics();
			metrics.density = metrics.widthPixels / 1280.0F;
			metrics.scaledDensity = metrics.widthPixels / 1280.0F;

			re.updateConfiguration(config, metrics);
		}
		
		// TYPE has to be read first, because the layout, the level and the setup method below all
		// depend on it.
		getMenuType(); 
		// Every new dialog starts at the lowest level; only the video-call and buddy-request
		// branches raise it.
		gCurLevel = Level.USER_MENU;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastType.KILL_MENUACTIVITY_MSG);
		addActionsEx(filter);
		this.registerReceiver(mReceiver, filter);

		// The type constants are compared one by one; an unknown TYPE matches no branch, no layout
		// is set and the fields stay at their defaults.
		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD) 
		{
			setContentView(R.layout.menu2_one_btn);
			getIntentInfo_normal(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.HEAD_1BTN) 
		{
			setContentView(R.layout.menu2_head_one_btn);
			getIntentInfo_head_one_button();
		}

		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN) 
		{
			setContentView(R.layout.menu2_two_btn);
			getIntentInfo_decide(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN_V) 
		{
			setContentView(R.layout.menu2_two_btn_v);
			getIntentInfo_decide(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_H) 
		{
			setContentView(R.layout.menu2_three_horizontal_btn);
			getIntentInfo_decide_3btn(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_V) 
		{
			setContentView(R.layout.menu2_three_vertical_btn);
			getIntentInfo_decide_3btn(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.VEDIOCALL) 
		{
			setContentView(R.layout.menu2_vediocall);
			gCurLevel = Level.VEDIOCALL;
			getIntentInfo_vediocall(); 
		}
		
		if (menuType == QQConfig.QQ_MENU_TYPE.BUDDY_REQUEST) 
		{
			gCurLevel = Level.BUDDY_REQUEST;
			setContentView(R.layout.menu2_request);
			getIntentInfo_buddy_request();
		}

		// Runs after the setup method so that menuOutTime already holds the OUTTIME extra.
		startTimer();

	}


	/**
	 * Posts handleTimeOut on a Handler of the calling thread after menuOutTime seconds, e.g.
	 * OUTTIME 30 gives a 30000 ms delay; the Handler and Runnable are created once and reused.
	 */
	private void startTimer()
	{
		if (menuOutTime > 0)
		{
			if (this.mHandler == null)
			{
				mHandler = new Handler();
			}

			if (this.mRunnable == null)
				mRunnable = new Runnable() {
					@Override
					public void run() {
						handleTimeOut();
					}
				};

			// The product is an int, so a very large OUTTIME wraps around; values up to about
			// 2,147,483 seconds are fine.
			mHandler.postDelayed(mRunnable, menuOutTime * 1000);			
		}
	}

	/**
	 * Ends the dialog with RESULT_TIMEOUT and returns EXTRA to the caller, like the other exits.
	 */
	protected void handleTimeOut()
	{
		stopTimer();
		mIntent.putExtra("EXTRA", menuExtra);
		setResult(RESULT_TIMEOUT, mIntent);
		finish();
	}

	/**
	 * Removes only the pending timeout Runnable; every exit calls it before finishing so the
	 * timeout cannot fire later with a second result.
	 */
	protected void stopTimer()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
		}

	}

	/**
	 * Also stores the value in menuType; an intent without extras makes getExtras return null, so
	 * it must carry a TYPE.
	 */
	public int getMenuType() 
	{
		Intent i = getIntent();  
		Bundle b = i.getExtras();
		menuType = b.getInt("TYPE");
		return menuType;
	}
	
	/**
	 * Maps the pressed button's id to the result code: the single-button id returns RESULT_OK,
	 * pass, first and ok return RESPOND[0], reject and second return RESPOND[1], third returns
	 * RESPOND[2] and cancel returns RESULT_CANCELED.
	 */
	private class myClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			v.playSoundEffect(SoundEffectConstants.CLICK); //点击按钮时 播放一个声音

			switch(v.getId()) 
			{			
			case R.id.menu2_kown:  //叹号弹出按钮 按下
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(RESULT_OK, mIntent);
				finish();  //销毁当前activitis
				break;
			}

			case R.id.menu2_pass:
	        {
	        	// Pass and reject first take focus on the button that was pressed, since they can
	        	// be triggered by touch.
	        	button_1.requestFocus();
	        	if(menuType == QQConfig.QQ_MENU_TYPE.VEDIOCALL) {
	        		QQSound.stop(QQSound.SOUND_F_RECVCALL);
	        	}
	        	
	        	stopTimer();
	        	
	        	mIntent.putExtra("EXTRA", menuExtra);
	        	// For a video call the ringtone is stopped before the result is set, so it does
	        	// not keep playing while the caller handles the answer.
	        	setResult(menuRespond[0], mIntent);
	        	finish();
	        	break;
	        }

			case R.id.menu2_reject:   
			{
				button_2.requestFocus();
				stopTimer();
				if(menuType == QQConfig.QQ_MENU_TYPE.VEDIOCALL) {
					QQSound.stop(QQSound.SOUND_F_RECVCALL);
				}
				
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(menuRespond[1], mIntent);
				finish();					
				break;
			}

			// The first and second ids serve both the vertical two-button layout and the
			// three-button layouts.
			case R.id.menu2_first:  
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(menuRespond[0], mIntent);
				finish();			
				break;
			}

			case R.id.menu2_sencond:
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(menuRespond[1], mIntent);
				finish();
				break;
			}

			case R.id.menu2_third:                  
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(menuRespond[2], mIntent);
				finish();
				break;
			}

			case R.id.menu2_ok:  
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				setResult(menuRespond[0], mIntent);
				finish();
				break;
			}

			case R.id.menu2_cancel:
			{
				stopTimer();
				mIntent.putExtra("EXTRA", menuExtra);
				// The cancel button ignores RESPOND.
				setResult(RESULT_CANCELED, mIntent);	
				finish();
				break;
			}

			}
		}
		
	}

	/**
	 * Moves focus on any touch and runs the click handling when the finger lifts. The lift is
	 * consumed, so the view's normal click does not run it again; other events are left to the
	 * view's normal touch handling.
	 */
	private class myTouchListener extends myClickListener implements OnTouchListener
	{    
		@Override  
		public boolean onTouch(View v, MotionEvent event) {  
			v.requestFocus();

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				super.onClick(v);
				return true;
			}

			return false;  
		}  


	}
	/**
	 * Each setup method stores the intent in mIntent, which every exit path then fills with EXTRA
	 * and returns as the result data.
	 */
	public void getIntentInfo_normal() {
		Intent i = getIntent(); 
		mIntent = i;
		Bundle b = i.getExtras();
		mBundle = b;
		strTitle = b.getString("TITLE");  //获取intent中包含的字符装数值
		menuText = b.getString("TEXT");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_kown); //R.menu2_kown对应布局文件
		button_1.setOnClickListener(OnClick);   //给按钮设置显示的事件
		button_1.setOnKeyListener(mOnKeyListener);
		
		// "contactus" in TEXT only changes the button image; the text view shows TITLE whatever
		// TEXT holds.
		if (menuText != null && menuText.equals("contactus"))
		{
			button_1.setBackgroundResource(R.drawable.btn_force_contactus_selector);
		}
		
		button_1.requestFocus();
		
		
		/**
		 * 显示状态的提示
		 */
		TextView text = (TextView) findViewById(R.id.menu2_text); //显示提示的文本框，具体文本由intent决定
		text.setGravity(Gravity.CENTER); //居中
		text.setText(b.getString("TITLE"));
		
		
	}
	
	
	/**
	 * Unlike the plain variant, TEXT is not read here and menuText stays null; the friend shown
	 * comes from the NUMBER extra.
	 */
	public void getIntentInfo_head_one_button() {
		Intent i = getIntent();  
		mIntent = i;
		Bundle b = i.getExtras();
		mBundle = b;
		strTitle = b.getString("TITLE");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_kown);
		button_1.setOnClickListener(OnClick);   //给按钮设置显示的事件
		button_1.setOnKeyListener(mOnKeyListener);
		
		button_1.requestFocus();
		
		
		/**
		 * 显示状态的提示
		 */
		TextView text = (TextView) findViewById(R.id.menu2_text); //显示提示的文本框，具体文本由intent决定
		text.setGravity(Gravity.CENTER); //居中
		text.setText(b.getString("TITLE"));
		
		
		/**
		 * 设置头像
		 */
		QQInfo info = QQUserInfo.getInstance().getQQFriend(b.getString("NUMBER"));
		Bitmap headImg = HeadImgManager.getHeadImg2(this, info);
		
		ImageView head = (ImageView) findViewById(R.id.menu2_image);
		head.setImageBitmap(headImg);
		ViewGroup.LayoutParams para;
		para = head.getLayoutParams();
		// The avatar is scaled to 280/1280 of the screen width, in integer pixels: a
		// 1920-pixel-wide screen gives 1920 * 280 / 1280 = 420.
		para.width = G.getSceenWidth() * 280 / 1280;
		para.height = G.getSceenWidth() * 280 / 1280;
		head.setLayoutParams(para);
		
		ImageView frame = (ImageView) findViewById(R.id.menu2_image_frame);
		frame.setLayoutParams(para);
		
		ImageView requestor_name_bg = (ImageView) findViewById(R.id.menu2_name_bg);
		ViewGroup.LayoutParams para_textbg;
		para_textbg = requestor_name_bg.getLayoutParams();
		// The name strip is the avatar width minus 32/1280 of the screen: at 1920 wide, 420 - 48 =
		// 372, and the name text gets the same width.
		para_textbg.width = para.width - G.getSceenWidth() * 32 / 1280;
		requestor_name_bg.setImageResource(R.drawable.blue_tip);
		requestor_name_bg.setLayoutParams(para_textbg);
		
		
		TextView requestor_name = (TextView) findViewById(R.id.menu2_requester_name);
		ViewGroup.LayoutParams para_text;
		para_text = requestor_name.getLayoutParams();
		para_text.width = para_textbg.width;
		requestor_name.setLayoutParams(para_text);
		
		String name = QQUserInfo.getInstance().getQQFriend(
				b.getString("NUMBER")).getName();
		requestor_name.setText(name);
	}

	/**
	 * Shared by the horizontal and vertical two-button types; TEXT only selects images, and an
	 * unknown or null TEXT leaves the layout's own images.
	 */
	public void getIntentInfo_decide() {
		Intent i = getIntent();  //获取传递的Intent
		mIntent = i;
		Bundle b = i.getExtras();
		strTitle = b.getString("TITLE");
		menuText = b.getString("TEXT");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_ok);
		button_2 = (ImageButton) findViewById(R.id.menu2_cancel);
		if(menuText != null) {
			if(menuText.equals("ok")) {
				button_1.setBackgroundResource(R.drawable.btn_force_ok_selector);
			} else if(menuText.equals("add")) {
				button_1.setBackgroundResource(R.drawable.btn_force_add_selector);
				button_2.setBackgroundResource(R.drawable.btn_force_ignore_selector);
			} else if(menuText.equals("create")) {
				button_1.setBackgroundResource(R.drawable.btn_force_create_selector);
			} else if(menuText.equals("re_collect_from_set")) {
				button_1.setBackgroundResource(R.drawable.btn_force_re_collect_selector);
			} else if(menuText.equals("continue_use")) {
				button_1.setBackgroundResource(R.drawable.btn_force_continue_use_selector);	
				button_2.setBackgroundResource(R.drawable.btn_force_revoke_selector);
			} else if(menuText.equals("clear")){
				button_1.setBackgroundResource(R.drawable.btn_force_revoke_selector);
			}
		}
		
		// For the vertical type the two button fields are pointed at the first and second views,
		// so clicks go through the first and second cases and key navigation uses up and down.
		if (menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN_V)
		{
			button_1 = (ImageButton) findViewById(R.id.menu2_first);
			button_2 = (ImageButton) findViewById(R.id.menu2_sencond);
			button_1.setBackgroundResource(R.drawable.btn_force_re_collect_325_selector);
			button_2.setBackgroundResource(R.drawable.btn_force_apw_login_325_selector);
		}
		
		button_1.setOnClickListener(OnClick);        //设置按钮的点击事件
		button_1.setOnKeyListener(mOnKeyListener);
		button_1.requestFocus();
		 
		button_2.setOnClickListener(OnClick);
		button_2.setOnKeyListener(mOnKeyListener);
		
		/**
		 * 显示状态的提示
		 */
		TextView text = (TextView) findViewById(R.id.menu2_text); //显示提示的文本框，具体文本由intent决定
		text.setGravity(Gravity.CENTER); //居中
		text.setText(b.getString("TITLE"));
	}

	/**
	 * Both three-button types use the first and second views; only the vertical type looks up a
	 * third, so button_3 stays null in the horizontal layout.
	 */
	public void getIntentInfo_decide_3btn() {
		Intent i = getIntent();  
		mIntent = i;
		Bundle b = i.getExtras();
		strTitle = b.getString("TITLE");
		menuText = b.getString("TEXT");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_first);
		button_1.setOnClickListener(OnClick);
		button_1.setOnKeyListener(mOnKeyListener);
		
		button_2 = (ImageButton) findViewById(R.id.menu2_sencond);
		button_2.setOnClickListener(OnClick);
		button_2.setOnKeyListener(mOnKeyListener);
		
		// "re_collect" in TEXT selects one set of three images; any other TEXT, including null,
		// selects the other set.
		if(menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_V) {
			button_3 = (ImageButton) findViewById(R.id.menu2_third);
			button_3.setOnClickListener(OnClick);
			button_3.setOnKeyListener(mOnKeyListener);			
			
			if (menuText != null && menuText.equals("re_collect"))
			{
				button_1.setBackgroundResource(R.drawable.btn_force_re_collect_325_selector);
				button_2.setBackgroundResource(R.drawable.btn_force_apw_login_325_selector);
				button_3.setBackgroundResource(R.drawable.btn_force_cancel_325_selector);
			}
			else
			{
				button_1.setBackgroundResource(R.drawable.btn_force_re_verify_selector);
				button_2.setBackgroundResource(R.drawable.btn_force_create_face_selector);
				button_3.setBackgroundResource(R.drawable.btn_force_apw_login_325_selector);
			}
		}else if(menuType == QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_H) {
			button_1.setBackgroundResource(R.drawable.btn_force_backrun_selector);
			button_2.setBackgroundResource(R.drawable.btn_force_exit_selector);
		}
		button_1.requestFocus();
		
		/**
		 * 显示状态的提示
		 */
		TextView text = (TextView) findViewById(R.id.menu2_text); //显示提示的文本框，具体文本由intent决定
		text.setGravity(Gravity.CENTER); //居中
		text.setText(b.getString("TITLE"));
	}
	
	/**
	 * BUTTON_TYPE, not TEXT, picks the button images here; TEXT instead fills the
	 * extra-information line.
	 */
	public void getIntentInfo_buddy_request() {
		Intent i = getIntent(); 
		mIntent = i;
		Bundle b = i.getExtras();
		mBundle = b;
		strTitle = b.getString("TITLE");
		menuText = b.getString("TEXT");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		menuButtonType = b.getString("BUTTON_TYPE");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_pass);
		button_2 = (ImageButton) findViewById(R.id.menu2_reject);
		
		
		button_1.setOnClickListener(OnClick);
		button_2.setOnClickListener(OnClick);
		
		// Touch listeners are added on top of click listeners so a touch moves focus at once and
		// the lift triggers the result.
		button_1.setOnTouchListener((OnTouchListener) OnClick);
		button_2.setOnTouchListener((OnTouchListener) OnClick);
		button_1.setOnKeyListener(mOnKeyListener);
		button_2.setOnKeyListener(mOnKeyListener);
		
		if(menuButtonType != null && menuButtonType.equals("add")) {
			button_1.setBackgroundResource(R.drawable.btn_force_add_selector);
			button_2.setBackgroundResource(R.drawable.btn_force_ignore_selector);
		}
		
		button_1.requestFocus();
		
		TextView text = (TextView) findViewById(R.id.menu2_text);
		text.setGravity(Gravity.CENTER);
		text.setText(b.getString("TITLE"));
		
		// With no TEXT extra the extra-information view keeps whatever the layout gives it.
		if(menuText != null) {
			TextView extra_inform = (TextView) findViewById(R.id.menu2_extra_information);
			extra_inform.setGravity(Gravity.CENTER);
			extra_inform.setText("附加信息: “"+b.getString("TEXT")+"”");
			
		}
		
		QQInfo info = QQUserInfo.getInstance().getQQFriend(b.getString("NUMBER"));
		Bitmap headImg = HeadImgManager.getHeadImg2(this, info);
		ImageView head = (ImageView) findViewById(R.id.menu2_image);
		head.setImageBitmap(headImg);
		ViewGroup.LayoutParams para;
		para = head.getLayoutParams();
		para.width = G.getSceenWidth() * 280 / 1280;
		para.height = G.getSceenWidth() * 280 / 1280;
		head.setLayoutParams(para);
		
		ImageView frame = (ImageView) findViewById(R.id.menu2_image_frame);
		frame.setLayoutParams(para);
		
		ImageView requestor_name_bg = (ImageView) findViewById(R.id.menu2_name_bg);
		ViewGroup.LayoutParams para_textbg;
		para_textbg = requestor_name_bg.getLayoutParams();
		para_textbg.width = para.width - G.getSceenWidth() * 32 / 1280;
		requestor_name_bg.setImageResource(R.drawable.blue_tip);
		requestor_name_bg.setLayoutParams(para_textbg);
		
		
		TextView requestor_name = (TextView) findViewById(R.id.menu2_requester_name);
		ViewGroup.LayoutParams para_text;
		para_text = requestor_name.getLayoutParams();
		para_text.width = para_textbg.width;
		requestor_name.setLayoutParams(para_text);
		
		String name = QQUserInfo.getInstance().getQQFriend(b.getString("NUMBER")).getName();
		requestor_name.setText(name);

	}
	/**
	 * Sets the same avatar and name block as the buddy request, without a text line, and plays the
	 * incoming-call sound once the buttons are wired.
	 */
	public void getIntentInfo_vediocall() {
		Intent i = getIntent();  
		mIntent = i;
		Bundle b = i.getExtras();
		strTitle = b.getString("TITLE"); 
		menuText = b.getString("TEXT");
		menuExtra = b.getString("EXTRA");
		menuOutTime = b.getInt("OUTTIME");
		menuRespond = b.getIntArray("RESPOND");
		
		button_1 = (ImageButton) findViewById(R.id.menu2_pass);
		button_2 = (ImageButton) findViewById(R.id.menu2_reject);
		
		button_1.setOnClickListener(OnClick);
		button_2.setOnClickListener(OnClick);
		
		button_1.setOnTouchListener((OnTouchListener) OnClick);
		button_2.setOnTouchListener((OnTouchListener) OnClick);
		
		button_1.setOnKeyListener(mOnKeyListener);
		button_2.setOnKeyListener(mOnKeyListener);
		
		QQInfo info = QQUserInfo.getInstance().getQQFriend(b.getString("NUMBER"));
		Bitmap headImg = HeadImgManager.getHeadImg2(this, info);
		ImageView head = (ImageView) findViewById(R.id.menu2_image);
		head.setImageBitmap(headImg);
		ViewGroup.LayoutParams para;
		para = head.getLayoutParams();
		para.width = G.getSceenWidth() * 280 / 1280;
		para.height = G.getSceenWidth() * 280 / 1280;
		head.setLayoutParams(para);
		
		ImageView frame = (ImageView) findViewById(R.id.menu2_image_frame);
		frame.setLayoutParams(para);
		
		ImageView requestor_name_bg = (ImageView) findViewById(R.id.menu2_name_bg);
		ViewGroup.LayoutParams para_textbg;
		para_textbg = requestor_name_bg.getLayoutParams();
		para_textbg.width = para.width - G.getSceenWidth() * 32 / 1280;
		requestor_name_bg.setImageResource(R.drawable.blue_tip);
		requestor_name_bg.setLayoutParams(para_textbg);
		
		
		TextView requestor_name = (TextView) findViewById(R.id.menu2_requester_name);
		ViewGroup.LayoutParams para_text;
		para_text = requestor_name.getLayoutParams();
		para_text.width = para_textbg.width;
		requestor_name.setLayoutParams(para_text);
		
		String name = QQUserInfo.getInstance().getQQFriend(b.getString("NUMBER")).getName();
		requestor_name.setText(name);

		button_1.requestFocus();
		// The ringtone started here is stopped by pass, reject or onDestroy; the timeout, back and
		// kill exits reach it only through onDestroy.
		QQSound.play(QQSound.SOUND_F_RECVCALL,0.25f,20);
	}
	
	/**
	 * Back behaves like the last button: with RESPOND {1, 2} the caller receives 2.
	 */
	@Override
	public void onBackPressed()   //back键处理
	{	
		stopTimer();
		mIntent.putExtra("EXTRA", menuExtra);
		setResult(menuRespond[menuRespond.length - 1], mIntent);
		finish();
	}
	
	/**
	 * Moves focus between the dialog's buttons with the D-pad; returning true consumes the key, so
	 * the system's own focus search does not also move focus.
	 */
	private OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean resault = false;
			// Only key-down is handled, so each press moves focus once; key-up falls through and
			// returns false.
			if (event.getAction() == android.view.KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_DPAD_UP:
				{
					switch (v.getId())
					{
					// Up on the top button and down on the bottom one are consumed without moving,
					// so focus cannot leave the column.
					case R.id.menu2_first:
					{
						resault = true;
						break;
					}

					case R.id.menu2_sencond:
					{
						button_1.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}

					case R.id.menu2_third:
					{
						button_2.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}

					}

					break;
				}
				
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					switch (v.getId())
					{
					case R.id.menu2_first:
					{
						button_2.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}
					
					// Down on the second button is consumed even with no third button, so focus
					// stays put in the two-button vertical layout.
					case R.id.menu2_sencond:
					{
						if (button_3 != null)
						{
							button_3.requestFocus();
							v.playSoundEffect(SoundEffectConstants.CLICK);
						}
						resault = true;
						break;
					}

					case R.id.menu2_third:
					{
						resault = true;
						break;
					}

					}
					
					break;
				}

				// Left and right cover the horizontal pairs pass/reject and ok/cancel; the
				// horizontal three-button layout uses the first and second ids, which are not
				// listed here, so the system moves focus there.
				case KeyEvent.KEYCODE_DPAD_LEFT:
				{
					switch (v.getId())
					{
					
					case R.id.menu2_reject:
					{
						button_1.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}
					case R.id.menu2_cancel:
					{
						button_1.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}	
					case R.id.menu2_pass:
					{
						resault = true;
						break;
					}
					case R.id.menu2_ok:
					{
						resault = true;
						break;
					}
					}
					
					break;
				}

				// Right on cancel is consumed so focus stays on the rightmost button, as left does
				// on pass and ok.
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					switch (v.getId())
					{
					
					case R.id.menu2_pass:
					{
						button_2.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}
					case R.id.menu2_reject:
					{
						//没有第三个按钮时不处理，交给系统的焦点切换
						if (button_3 != null)
						{
							button_3.requestFocus();
							resault = true;
							v.playSoundEffect(SoundEffectConstants.CLICK);
						}
						break;
					}
					case R.id.menu2_ok:
					{
						button_2.requestFocus();
						v.playSoundEffect(SoundEffectConstants.CLICK);
						resault = true;
						break;
					}
					case R.id.menu2_cancel:
					{
						resault = true;
						break;
					}
					}
					
					break;
				}
				}
				
			}

			// False for any key or view not listed, which leaves it to the default handling.
			return resault;
		}
	};

}
