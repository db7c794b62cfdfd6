/*
 * Runs the "logging in" screen for one QQ account taken from the starting Intent: it starts the
 * event service, asks the QQ engine for an asynchronous login and then waits for a LOGIN_MSG
 * broadcast. On success a worker thread may bind face images (a delete request, then an add
 * request), saves the account, sets report counters and opens Friends2Activity. On failure a
 * QQMenu2 tip is opened with the error id as its request code, and onActivityResult routes the
 * reply, usually through returnLastActivity, which stops the service and picks the previous screen
 * by mLoginType. Error 15 swaps in a verification-code layout whose image GetVerifyCodeTask
 * fetches; the typed code is sent with the fetched session. The flags mfLoginRet and mBackPressed
 * settle a back press that races a login reply.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each screen change from here goes through the startActivity override, so the head-image cache is
 * cleared and a fade is applied on every exit.
 */
public class LoginingActivity extends QQLoginActivity {

	// 匹配验证码
	private GetVerifyCodeTask    getVerifyCodeTask = null;
	/**
	 * The verification-code widgets stay null until displayVerifyView inflates them;
	 * dispatchKeyEvent uses identyCodeText being null to tell the two layouts apart.
	 */
	private ImageView			 identyView = null;
	private EditText			 identyCodeText = null;
	private ImageButton			 identyOKBtn = null;
	private ImageButton			 identyCancelBtn = null;
	
	/**
	 * Built from the account number the first time a verification image is needed and reused for
	 * every refresh after that; onDestroy clears it.
	 */
	private String 	identyCodeUrl = null;

	
	private String  mFaceVerifySkey = null;
	/**
	 * Kept apart from the error ids that showErrorTip uses as request codes (the largest is 131)
	 * and is tested before the error switch in onActivityResult.
	 */
	static final int REQUEST_FACEBIND_ERR_MENU = 9999;
	
	private final int IDENTIFY_RETURN = 201212; // 验证码
	
	/**
	 * Set as soon as any LOGIN_MSG arrives; after that onBackPressed does nothing, so back can no
	 * longer cancel a login that has already answered.
	 */
	boolean	mfLoginRet = false;
	/**
	 * Set by onBackPressed so that a LOGIN_MSG arriving later logs the account out and returns,
	 * instead of being acted on.
	 */
	boolean mBackPressed = false;
	
	// 切换Activity
	public void startActivity(Intent intent) {
		// 清除缓存的头像图片
		HeadImgManager.clear();
		// Clearing HeadImgManager before the launch drops cached head bitmaps for the screen being
		// left.
		super.startActivity(intent);
		// overridePendingTransition must come right after startActivity to apply to this
		// transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	// 人脸绑定失败菜单
	void showFaceBindErrMenu(int errid){
		// Menu
		QQReport.set(QQReport.iFaceBindFailCount, 1);
		Intent menuIntent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle menuContent = new Bundle();
		// Whatever errid is passed, the title is the fixed face-verify failure string; the single
		// RESULT_OK respond lets onActivityResult reopen FaceVerifyActivity in bind mode.
		int[] responds = {RESULT_OK};
		menuContent.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
		String errString = getApplicationContext().getString(R.string.menu_face_verifyFail_4);
		menuContent.putString("TITLE", errString);
		menuContent.putIntArray("RESPOND", responds);
		menuIntent.putExtras(menuContent);
		startActivityForResult(menuIntent, REQUEST_FACEBIND_ERR_MENU);
	}
	
	/**
	 * Returns true only for LOGIN_MSG; any other action is left unhandled with false.
	 */
	protected boolean onBroadcastReceive(Context context, Intent intent){
		Log.d("BroadcastReceiver","onReceive");
		String action = intent.getAction();
		if(action.equals(BroadcastType.LOGIN_MSG)){
			mfLoginRet = true;
			// The user already backed out but the engine answered anyway: the session is logged
			// out and the screen returns with neither error flag, ignoring the result.
			if(mBackPressed)
			{
				QQ.getQQ().LogoutQQ(mQQAccount.getAccount());
				returnLastActivity(false,false);
				return true;
			}
		
			Log.d("BroadcastReceiver", BroadcastType.LOGIN_MSG);
			
			// The CONTENT bundle carries result, where 0 means success, and errid, which picks the
			// tip on failure.
			Bundle content = intent.getBundleExtra("CONTENT");
			int result = content.getInt("result");
			int errid = content.getInt("errid");
			
			Log.d("BroadcastReceiver", "Login result:"+result+", errid:"+errid);
			
			if(result == 0) {// 登录成功
				
				// With the hidden-login flag, a fixed online status is sent to the engine right
				// after success, before the worker thread starts.
				if(mQQAccount.getHideloginFlag())	{// 隐身登录
					QQ.getQQ().setOnlineStatus(40);
				}
				
				// The rest runs on a new thread because doFaceBindAccount reads image files and
				// runs blocking delete and add requests; the receiver returns true at once.
				Thread thread = new Thread(){
					public void run() {
						
						// 如果启用了人脸验证，需要验证
						if(QQConfig.ENABLE_FACEVERIFY_VERSION&& mQQAccount.hasFaceVerify()){
							// 验证失败退出
							int faceret = doFaceBindAccount();
							// A nonzero bind result logs out and shows the bind-failure menu; the
							// account is not saved and the friends screen is not opened.
							if(faceret != 0){
								QQ.getQQ().LogoutQQ(mQQAccount.getAccount());
								showFaceBindErrMenu(faceret);
								return ;
							}
							// The face-verify success counter is set only for the face-verify
							// login type, not for a bind.
							if(mLoginType == LOGIN_TYPE_FACEVERIFY)
								QQReport.set(QQReport.iFaceVerifyLoginSuccessCount,1);
						}
						else{
							QQReport.set(QQReport.iPinLoginSuccessCount,1);
							if(mQQAccount.getRememberPassword()){
								QQReport.set(QQReport.iSettingUIRemberPinClickCount,1);
							}
							if(mQQAccount.getAutoLogin()){
								QQReport.set(QQReport.iSettingUIAutoLoginClickCount,1);
							}
						}
						// 保存登录信息
						saveQQAccountInfo();
						
						// 启动好友框
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), Friends2Activity.class);
						// CLEAR_TOP drops the login screens above an existing Friends2Activity,
						// and finish removes this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				};
				thread.start();
				return true;
			}
			// Login error:
			switch(errid) {
			// Each errid but 0 is passed unchanged to showErrorTip, which uses it as the request
			// code. onActivityResult switches on the same values, so a new code must be added to
			// both switches.
			case 0:// a failure without its reason is shown as an unknown one
				showErrorTip(18);
				break;
			case 1:
				showErrorTip(1);
				break;
			case 2:// connect failed
				showErrorTip(2);
				break;
			case 3:// Request timeout
				showErrorTip(3);
				break;
			case 4:// user not exits
				showErrorTip(4);
				break;
			case 6:
				showErrorTip(6);
				break;
			case 7:// frezing
				showErrorTip(7);
				break;
			case 8:// wrong password
				showErrorTip(8);
				break;
			case 11:// Request timeout
				showErrorTip(11);
				break;
			case 12:// Request timeout
				showErrorTip(12);
				break;
			// No menu is opened here; the login continues only when the user submits a code
			// through the verification view.
			case 15:// need verification code
				displayVerifyView();
				break;
			case 18:
				showErrorTip(18);
				break;
			case 100:// error return: 100
				showErrorTip(100);
				break;
			case 101:// error return: 101
				showErrorTip(101);
				break;				
			case 102:// error return: 102
				showErrorTip(102);
				break;	
			case 104:// error return: 104
				showErrorTip(104);
				break;		
			case 105:// error return: 105
				showErrorTip(105);
				break;	
			case 106:
				showErrorTip(106);
				break;	
			case 107:
				showErrorTip(107);
				break;
			case 108:// verify code fail
				showErrorTip(108);
				break;
			case 109:// error return: 109
				showErrorTip(109);
				break;	
			case 131:// Engine Server internal error
				showErrorTip(131);
				break;	
			// Any id not listed, for example 5 or 9, is shown with the same tip as 18, and that
			// tip's OK returns with the error flag.
			default:
				showErrorTip(18);
				break;
			}
			return true;
		}
		return false;
	}

	protected void addActionsEx(IntentFilter mFilter){
		// Adds LOGIN_MSG to the filter it is given, which is how onBroadcastReceive gets login
		// replies.
		mFilter.addAction(BroadcastType.LOGIN_MSG);		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is started before displayLogingView issues the login; returnLastActivity and
		// the bind-failure menu path stop it again.
		startQQService();
		// 获取登录信息
		Bundle bundle = getIntent().getExtras();
		// The starting Intent must carry the account parcel under STR_QQACCOUNT, because the next
		// line dereferences it.
		mQQAccount = bundle.getParcelable(STR_QQACCOUNT);
		Log.d("LoginingActivity", "QQ:"+mQQAccount.getAccount()+
				", 记住密码:"+mQQAccount.getRememberPassword()+", 自动登录:"+mQQAccount.getAutoLogin());

		mFaceVerifySkey = getIntent().getStringExtra("FDSKEY");
		
		// 显示登录界面
		displayLogingView(true);
	}
	
	/**
	 * The normal dispatch runs first; only on the verification layout, and only for a left or
	 * right D-pad press that no view consumed, a fresh verification image is requested and the
	 * typed text cleared.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		boolean ret = super.dispatchKeyEvent(event);
		
		// 识别码的处理 
		if(identyCodeText == null) return ret;
		
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			if(	event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ||
				event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if(!ret )
				{
					// gisProcessing is a static flag on GetVerifyCodeTask, set true before each
					// fetch; while it is set the press is consumed without starting another fetch.
					if( !GetVerifyCodeTask.gisProcessing )
					{
						// 显示验证码
						identyCodeText.setText(null);
						if(identyCodeUrl == null) {
							identyCodeUrl = new String("http://verycode.qq.com/getimage?fromuin=");
							identyCodeUrl += mQQAccount.getAccount();
							identyCodeUrl += "&touin=0&appt=205&flag=";
						}
						GetVerifyCodeTask.gisProcessing =true;
						getVerifyCodeTask = new GetVerifyCodeTask(getApplicationContext(), identyView, identyCodeUrl);
						getVerifyCodeTask.execute();
						
					}
					return true;
				} 
			}
		}
		return ret;
	}

	/**
	 * Back is ignored once a login reply arrived. Before that it cancels and logs out through the
	 * engine, then returns with the error flag, and mBackPressed makes a reply that still arrives
	 * be dropped.
	 */
	public void onBackPressed() {
		if(!mfLoginRet)
		{
			mBackPressed = true;
			QQ qqEngine = QQ.getQQ();
			qqEngine.cancelLoginA(mQQAccount.getAccount());
			qqEngine.LogoutQQ(mQQAccount.getAccount());
			returnLastActivity(false,true);
		}
	}

	/** ==================================================
	 * 
	 *	Destroy! 
	 * 
	 * ===================================================*/
	protected void onDestroy() {
		getVerifyCodeTask = null;
		identyView = null;
		identyCodeText = null;
		identyOKBtn = null;
		identyCancelBtn = null;		
		identyCodeUrl = null;
		// mBindQQImages is emptied so picked bind images do not outlive this screen.
		mBindQQImages.clear();
		
		super.onDestroy();
		// A collection is requested after super.onDestroy, once the view references above have
		// been released.
		System.gc();
	}

	
	/** ==================================================
	 * 
	 *	Menu's Event!
	 * 
	 * ===================================================*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the network-not-connected tip, the screen always returns with the error flag,
		// whatever the result code.
		if(requestCode == Nekwork_isnotConnected)// 网络未连接
		{
			handle_Nekwork_isnotConnected(resultCode, data);
			return;
		}
		// Only OK leaves, stopping the service and reopening FaceVerifyActivity in bind mode with
		// the same account; any other result keeps this screen.
		if(requestCode == REQUEST_FACEBIND_ERR_MENU){
			if(resultCode == RESULT_OK)
			{
				stopQQService();
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(STR_QQACCOUNT, mQQAccount);
				intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_FACEBIND);
				intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
				startActivity(intent);
				finish();
			}
			return;
		}
		
		// These cases match the error ids that showErrorTip passed as request codes, so a new id
		// needs a case here too.
		switch(requestCode)
		{
		case IDENTIFY_RETURN:// 匹配验证码
			handleIdentifyRet(resultCode, data);
			break;
		case(131):// Engine Server internal error
		case(109):// error return: 109
		case(107):
		case(106):
		case(105):// error return: 105
		case(104):
		case(102):
		case(101):
		case(100):
		case(18):
		case(15):// need verification code
		case(12):
		case(11):
		case(7):
		case(6):
		case(4):
		case(3):
		case(2):
		case(1):
			// For these tips only OK leaves; the error flag tells the previous screen that the
			// login failed.
			if(resultCode == RESULT_OK) {
				returnLastActivity(false,true);
			}
			break;
		case(8):// wrong password
			// A wrong password returns whatever the result code, with both stored passwords
			// cleared by returnLastActivity.
			returnLastActivity(true,false);
			break;
		case(108):// verify code fail
			// A rejected code reopens the verification view, which fetches a new image.
			displayVerifyView();
			break;
		default:// 打开的 Activity 处理比较
			if(resultCode == RESULT_OK) {
				returnLastActivity(false,false);
			}
			break;
		}
	}


	void handle_Nekwork_isnotConnected(int resultCode, Intent data){
		returnLastActivity(false,true);
	}

	/**
	 * OK takes the code and session from the result Intent and sends them;
	 * displayLogingView(false) then only redraws, and the outcome arrives as another LOGIN_MSG.
	 */
	void handleIdentifyRet(int resultCode, Intent data){
		if(resultCode == RESULT_OK) {
			String identyCode = data.getStringExtra("identyCode");
			String session = data.getStringExtra("session");
			QQ qqEngine = QQ.getQQ();
			Log.d("identyCode", "Code:"+identyCode);
			qqEngine.sendIdentyCodeAsync(mQQAccount.getAccount(),identyCode,session);
			displayLogingView(false);
		}
		else{
			// Any other result cancels the pending login and returns with the error flag.
			QQ qqEngine = QQ.getQQ();
			qqEngine.cancelLoginA(mQQAccount.getAccount());
			returnLastActivity(false,true);
		}
	}
	
	/** ==================================================
	 * 
	 *	Private Method starts.
	 * 
	 * ===================================================*/
	private void startQQService() {
		Intent intent = new Intent();
		// The start and the stop build the same explicit class and action, so stopService targets
		// the service startService began.
		intent.setClass(getApplicationContext(), QQEventService.class);
		intent.setAction("com.tencent.QQVideo.utils.QQEventService");
		// 启动service
		startService(intent);
	}

	private void stopQQService() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), QQEventService.class);
		intent.setAction("com.tencent.QQVideo.utils.QQEventService");
		// 停止service
		stopService(intent);
	}
	
	
	
	/**
	 * flogin is true only from onCreate; after a verification code is sent it is false, so the
	 * view is redrawn without a second login call.
	 */
	private void displayLogingView(boolean flogin) {
		setContentView(R.layout.login_logining);
		getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(G.getBackground()));	
		
		// 获取头像
		Map<String, String> headUrlMap = new HashMap<String, String>();
		
		String headUrl = mQQAccount.getHeadUrl();
		String urlType = "HEAD";
		// With no head URL, the app icon index is passed as the key to getHeadImg2; a URL starting
		// with '/' marks a local file.
		if(headUrl == null ) {
			headUrlMap.put(urlType, String.valueOf(QQConfig.APP_ICON_INDEX));
			headUrl = String.valueOf(QQConfig.APP_ICON_INDEX);
		}
		else{
			if(headUrl.charAt(0) == '/') // 本地头像
				urlType = "LOCALURL";
			headUrlMap.put(urlType, headUrl);
		}
		Bitmap headImage = HeadImgManager.getHeadImg2(this, mQQAccount.getAccount(), headUrl);
			
		// 显示头像
		ImageView account_image = (ImageView)findViewById(R.id.image_account);
		ImageView frame_image=(ImageView)findViewById(R.id.image_frame);
		ImageView account_name_bg=(ImageView)findViewById(R.id.login_account_bg);
		ImageView account_name_shadow = (ImageView)findViewById(R.id.login_account_shadow);
		ViewGroup.LayoutParams layoutParams = account_image.getLayoutParams();
		// Sizes scale from a 1280-pixel design width, multiplying before dividing to keep integer
		// precision: on a 1920-wide screen the head is 288*1920/1280 = 432 px square, and the same
		// params size the frame.
		layoutParams.width = 288*G.getSceenWidth()/1280;
		layoutParams.height = 288*G.getSceenWidth()/1280;
		account_image.setLayoutParams(layoutParams);
		account_image.setImageBitmap(headImage);		
		frame_image.setLayoutParams(layoutParams);
		
		ViewGroup.LayoutParams layoutparams_name=account_name_bg.getLayoutParams();
		// The name background is 30 design pixels narrower: at 1920 wide, 432 - 45 = 387; the
		// shadow uses 21, giving 432 - 31 = 401, since 21*1920/1280 = 31.5 truncates to 31.
		layoutparams_name.width=layoutParams.width-30*G.getSceenWidth()/1280;
		account_name_bg.setLayoutParams(layoutparams_name);
		
		ViewGroup.LayoutParams layoutparams_shadow=account_name_shadow.getLayoutParams();
		layoutparams_shadow.width=layoutParams.width-21*G.getSceenWidth()/1280;
		account_name_shadow.setLayoutParams(layoutparams_shadow);
		
		// 显示QQ账号或者名称
		TextView accountText = (TextView)findViewById(R.id.login_account);
		ViewGroup.LayoutParams layoutparams_accountText=accountText.getLayoutParams();
		layoutparams_accountText.width=layoutparams_name.width;
		accountText.setLayoutParams(layoutparams_accountText);
		// An empty name falls back to the account number.
		if(mQQAccount.getName().length()==0) {
			accountText.setText(mQQAccount.getAccount());
		}
		else{
			accountText.setText(mQQAccount.getName());
		}
		
		TextView logining = (TextView)findViewById(R.id.logining_text);

		String value = getApplicationContext().getString(R.string.login_logining);
		logining.setText(value+mQQAccount.getAccount());

		if(flogin){
			String passwd,QQNumber=mQQAccount.getAccount();
			// A normal login sends the MD5 password; face-verify and face-bind logins send the
			// face-verify password instead.
			if(mLoginType == LOGIN_TYPE_NORMAL){
			passwd = mQQAccount.getPasswordMD5();
			}
			else
				passwd = mQQAccount.getFaceVerifyPsdMP5();

			// Without a network the base class shows its not-connected tip with request code
			// Nekwork_isnotConnected and no login is sent.
			if(!G.getInstance().isNetworkConnected()) // 判断网络
			{
				ui_showNekwork_isnotConnected();
			}
			else{
				// 登录接口
				QQ qqEngine = QQ.getQQ();
				// LoginAsync returns at once; the outcome is handled when LOGIN_MSG reaches
				// onBroadcastReceive.
				qqEngine.LoginAsync(QQNumber,passwd,false,false,false);
				
			}
		}
	}
	
	private void displayVerifyView() {
		// 显示 匹配 画面
		setContentView(R.layout.login_verification_code);

		identyView = (ImageView)findViewById(R.id.identy_image);
		identyCodeText = (EditText)findViewById(R.id.identy_code);
		
		identyOKBtn = (ImageButton)findViewById(R.id.identy_ok);
		identyCancelBtn = (ImageButton)findViewById(R.id.identy_cancel);
		// 调整显示
		ViewGroup.LayoutParams layoutParams = identyOKBtn.getLayoutParams();
		identyOKBtn.setLayoutParams(layoutParams);
		layoutParams = identyCancelBtn.getLayoutParams();
		identyCancelBtn.setLayoutParams(layoutParams);
		
		// 注册监听
		identyOKBtn.setOnClickListener(clickListener);
		identyCancelBtn.setOnClickListener(clickListener);
		
		// 显示验证码
		identyCodeText.setText(null);
		// Focus goes to the code box so D-pad input lands there, while the soft keyboard is kept
		// hidden.
		identyCodeText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(identyCodeText.getWindowToken(), 0);
		
		if(identyCodeUrl == null) {
			identyCodeUrl = new String("http://verycode.qq.com/getimage?fromuin=");
			identyCodeUrl += mQQAccount.getAccount();
			identyCodeUrl += "&touin=0&appt=205&flag=";
		}
		// Unlike the key path, this always starts a fetch, without checking gisProcessing.
		GetVerifyCodeTask.gisProcessing =true;
		getVerifyCodeTask = new GetVerifyCodeTask(getApplicationContext(), identyView, identyCodeUrl);
		getVerifyCodeTask.execute();
	}
	
	/**
	 * Maps an error id to a tip string and opens QQMenu2 with that id as the request code; ids 0
	 * and 15 return without a menu. Ids 3, 11, 12, 18, 101, 107 and any unlisted id share the
	 * timeout string.
	 */
	private void showErrorTip(int errid) {
		String errString = null;
		switch(errid) {
		case 0:
			return;
		case 1:
			errString = getApplicationContext().getString(R.string.menu_login_err_fail);
			break;
		case 2:// connect failed
			errString = getApplicationContext().getString(R.string.menu_login_err_connect);
			break;
		case 3:// Request timeout
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		case 4:// user not exits
			errString = getApplicationContext().getString(R.string.menu_login_err_uin_notExist);
			break;
		case 6:
			errString = getApplicationContext().getString(R.string.menu_login_err_locked);
			break;
		case 7:// frezing
			errString = getApplicationContext().getString(R.string.menu_login_err_locked);
			break;				
		case(8):// wrong password
			errString = getApplicationContext().getString(R.string.menu_login_err_pwd);
			break;
		case 11:// Request timeout
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		case 12:// Request timeout
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		case(15):// need verification code
			return;
		case 18:
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		case 100:
			errString = getApplicationContext().getString(R.string.menu_login_err_decrypt);
			break;
		case 101:
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;				
		case 102:// error return: 102
			errString = getApplicationContext().getString(R.string.menu_login_err_locked);
			break;	
		case(104):
			errString = getApplicationContext().getString(R.string.menu_login_err_net);
			break;
		case(105):
			break;				
		case(106):
			errString = getApplicationContext().getString(R.string.menu_login_err_pwd_safeProtect);
			break;	
		case 107:
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		case(108):
			errString = getApplicationContext().getString(R.string.menu_login_err_verifyCode);
			break;
		case 131:// Engine Server internal error
			errString = getApplicationContext().getString(R.string.menu_login_err_engine);
			break;
		case 109:
			errString = getApplicationContext().getString(R.string.menu_login_err_decrypt);
			break;				
		default:
			errString = getApplicationContext().getString(R.string.menu_login_err_timeOut);
			break;
		}
		
		// Menu
		Intent menuIntent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle menuContent = new Bundle();
		// A single RESULT_OK respond gives the menu one choice, which onActivityResult treats as
		// leaving.
		int[] responds = {RESULT_OK};
		menuContent.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
		menuContent.putString("TITLE", errString);
		menuContent.putIntArray("RESPOND", responds);
		menuIntent.putExtras(menuContent);
		startActivityForResult(menuIntent, errid);
	}

	
	/** ==================================================
	 * 
	 *	Event Listener
	 * 
	 * ===================================================*/
	private View.OnClickListener	clickListener = new View.OnClickListener() {
		
		// Created on the first empty submit, shown again on later empty submits rather than
		// rebuilt, and cancelled when the user presses cancel.
		private Toast	mhintToast = null;
		
		public void onClick(View v) {
			if( v == identyOKBtn ) {
				String identyCode = identyCodeText.getText().toString();
				if(identyCode.equals("") || identyCode == null) {

					if(mhintToast != null) {
						mhintToast.show();
						return;
					}
					String str = getApplicationContext().getString(R.string.toast_login_inputIdentify);
					mhintToast = QQToast.ShowQQToast(LoginingActivity.this, str,false);
					return;
				}
				// The session comes from the image fetch; if none has been obtained the code is
				// not sent, yet the view still switches back to logging in.
				if(getVerifyCodeTask.isGetSession())
				{
					String session = getVerifyCodeTask.getSession();
					QQ qqEngine = QQ.getQQ();
					Log.d("identyCode", "Code:"+identyCode);
					qqEngine.sendIdentyCodeAsync(mQQAccount.getAccount(),identyCode,session);
				}
				displayLogingView(false);
			}else if(v == identyCancelBtn ) {
	 			// Cancel drops the pending login on the engine and returns with the error flag.
	 			QQ qqEngine = QQ.getQQ();
				qqEngine.cancelLoginA(mQQAccount.getAccount());
				if(mhintToast != null)
				{
					mhintToast.cancel();
					mhintToast = null;
				}
				 
				returnLastActivity(false,true);
			}
		}
	};
	
	
	
	/** ==================================================
	 * 
	 *	返回上次的Actvity
	 * 
	 * ===================================================*/
	private void returnLastActivity(boolean errpassword, boolean errflag) {
		// 停止Service
		stopQQService();
		// CLEAR_TOP brings back an existing instance of the target screen instead of stacking a
		// new one.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The plain password is sent back only in bind mode and only when it was not rejected.
		if(!errpassword)	{
			if(mLoginType == LOGIN_TYPE_FACEBIND) {
				intent.putExtra("password", mQQAccount.getPassword());
			}
		}
		if(errpassword) {// 密码错误
			// A rejected password is cleared before the account is parcelled, so the previous
			// screen receives none, plus an errpassword flag.
			mQQAccount.setPasswordMD5(null);
			mQQAccount.setPassword(null);
			intent.putExtra("errpassword", true);
		}
		if(errflag) {
			intent.putExtra("error", true);
		}
		intent.putExtra(STR_QQACCOUNT, mQQAccount);
		if(mLoginType == LOGIN_TYPE_FACEBIND) {
			// Only the first bind image is passed back; the list is then emptied so it is not
			// resent.
			if(mBindQQImages.size() >= 1){
				int count = 1;
				String[] imageInfos = new String[count];
				for(int ii = 0; ii < count; ii++){
					imageInfos[ii] = mBindQQImages.get(ii);
				}
				mBindQQImages.clear();
				intent.putExtra(STR_IMAGEINFOS, imageInfos);
			}
			intent.putExtra(STR_REPLACE_QQHEADER, mReplaceQQHead);
			intent.setClass(getApplicationContext(), FaceBindActivity.class);
		}
		else if(mLoginType == LOGIN_TYPE_FACEVERIFY){
			intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_FACEVERIFY);
			intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
		}
		else{
			intent.setClass(getApplicationContext(), LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
	

	/** ==================================================
	 * 
	 *	开始人脸绑定。
	 * 
	 * ===================================================*/
	private int doFaceBindAccount(){
		// Work is done only in bind mode with at least one image; otherwise 0 is returned and the
		// caller treats the login as plain success.
		if(mLoginType == LOGIN_TYPE_FACEBIND){
			if(mBindQQImages.size() >= 1){
				List<ImageInfo> imageData = new ArrayList<ImageInfo>();
				byte[] buf = null;
				File file = null;
				int count = 1;
				for(int ii = 0; ii < count; ii++){
					// Each entry is a parameter string read for the keys file, xleft, yleft,
					// xright, yright, width and height; only the first entry is used.
					QQParameters paramet = new QQParameters(mBindQQImages.get(ii));
					buf = null;
					if(file != null){
						file = null;
					}
					try {
						// A read failure clears the face-verify password and returns -1;
						// Integer.parseInt below throws on a missing or non-numeric value, which
						// is not caught here.
						file = new File(paramet.get("file"));
						buf = FileUtils.readFileToByteArray(file);
					} catch (IOException e) {
						e.printStackTrace();
						// Without the picture there is nothing to bind: it fails as a refused add
						// does.
						mQQAccount.setFaceVerifyPsdMP5(null);
						return -1;
					}
					imageData.add(new ImageInfo( Integer.parseInt(paramet.get("xleft")),
							Integer.parseInt(paramet.get("yleft")),
							Integer.parseInt(paramet.get("xright")), 
							Integer.parseInt(paramet.get("yright")),
							Integer.parseInt(paramet.get("width")), 
							Integer.parseInt(paramet.get("height")), 
							buf.length, 
							buf));
				}
				
				
				// 第一步，  先删除信息。
				DeleteRequest deleteRequest = new DeleteRequest();
				// The delete runs first and its result is not checked, so any earlier binding for
				// this account is removed before the add.
				deleteRequest.setContent(QQSettingInfo.getInstance().getUUID(), mQQAccount.getAccount(), "@omWgTE5vy");
				deleteRequest.executeRequest();
			
				// .获取签名
				QQ qqEngine = QQ.getQQ();
				// The signature is taken from the engine for QQUserInfo.myQQ; a null result falls
				// back to the same literal the delete uses.
				String sign = qqEngine.getSignature(QQUserInfo.myQQ);
				if(sign == null) sign = "@omWgTE5vy";
				Log.d("SIG", "sig =="+sign);
				// .将图像数据发送到服务器
				AddRequest addRequest = new AddRequest();
				addRequest.setContent(QQSettingInfo.getInstance().getUUID(), mQQAccount.getAccount(), sign, imageData);
				// 0 means the images were bound; any other value clears the face-verify password
				// and goes back to the caller, which logs out and shows the failure menu.
				int ret = addRequest.executeRequest();
				Log.d("FaceReg", "addREquest.executeRequest() == "+ret);
				// The image buffers are dropped and a collection requested, since every ImageInfo
				// holds the whole file in memory.
				imageData.clear();
				System.gc();
				// 绑定失败则清除人脸验证密码并返回错误码
				if(ret != 0){
					mQQAccount.setFaceVerifyPsdMP5(null);
					return ret;
				}
				
				QQReport.set(QQReport.iFaceBindSuccessCount,1);
			}
		}
		return 0;
	}
	
	private void saveQQAccountInfo(){
		try {
			// Without remember-password, the password, its MD5 and its length are cleared before
			// saving, so none of them is stored.
			if(!mQQAccount.getRememberPassword()) {
				mQQAccount.setPassword(null);
				mQQAccount.setPasswordMD5(null);
				mQQAccount.setPasswordLength(0);
			}
			// 设置登录时间
			mQQAccount.updateLoginTime();
			// 保存信息
			QQUserInfo.getInstance().saveQQInfos(mQQAccount);
			if(mQQAccount.getHideloginFlag())	{// 隐身登录
				QQReport.set(QQReport.iSettingUIHideClickCount,1);
			}
			else{
				QQReport.set(QQReport.iSettingUIOnLineClickCount,1);
			}
			// Any exception in saving or reporting is swallowed, so the success path still opens
			// the friends screen.
			QQReport.setValue(QQReport.iAccountCount, QQAccountMgr.getInstance().getQQAccountList().size());
			QQReport.setValue(QQReport.iVideoFriendCounts, QQUserInfo.getInstance().getContacts().size());
		} catch (Exception e) {
		}
	}
	
	
}
