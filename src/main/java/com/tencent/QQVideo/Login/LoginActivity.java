/*
 * Runs the login screen in two layouts: a one-row grid of saved accounts and a form with account,
 * password and two check boxes. onCreate chooses the layout from the launch intent and the saved
 * account list. displayHistoryView and displayLoginView each replace the content view and rebind
 * their own widget fields, so a handler must only run after its display call. Selection, delete
 * mode, the remember and auto-login flags and the current account live in fields that the key,
 * touch and click handlers share. Dialogs and the other screens report back through
 * onActivityResult, which re-renders this screen or passes the account to LoginingActivity or
 * FaceVerifyActivity.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.faceverify.DeleteRequest;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends QQActivity 
{		
	/**
	 * Every launch from this activity passes through here, so the fade transition also applies to
	 * the calls in loginOnCenterKey, the grid click handler and onBackPressed.
	 */
	@Override
	public void startActivity(Intent aIntent) 
	{
		super.startActivity(aIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}
	
	/**
	 * Checks the form, builds the account to hand over and replaces this screen with
	 * LoginingActivity. The account is checked before the password, so when both fields are empty
	 * only the account notice appears.
	 */
	private void loginOnCenterKey()
	{
		// An empty field opens a notice with request code PASSWORD_EMPTY for the password field and
		// ACCOUNT_EMPTY here; the result handler uses these codes to put focus back on the matching
		// field.
		if (loginAccount.getText().length() == 0 
				|| loginAccount.getText().toString() == null 
				|| loginAccount.getText().toString().equals(""))
		{
			Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle b = new Bundle();
			int[] respond = new int[1];
			respond[0] = RESULT_OK;
			
			b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
			String str = getApplicationContext().getString(R.string.menu_login_emptyAccount);
			b.putString("TITLE", str);
			b.putIntArray("RESPOND", respond);
			intent.putExtras(b);
			startActivityForResult(intent, QQConfig.EMPTY_REQUEST_CODE.ACCOUNT_EMPTY);
			return;
		}
		
		if (loginPassword.getText().length() == 0 
				|| loginPassword.getText().toString() == null 
				|| loginPassword.getText().toString().equals(""))
		{			
			Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle b = new Bundle();
			int[] respond = new int[1];
			respond[0] = RESULT_OK;
			
			b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
			String str = getApplicationContext().getString(R.string.menu_login_emptyPsw);
			b.putString("TITLE", str);
			b.putIntArray("RESPOND", respond);
			intent.putExtras(b);
			startActivityForResult(intent, QQConfig.EMPTY_REQUEST_CODE.PASSWORD_EMPTY);
			return;
		}
		
		// finish() runs before the launch, so this screen is not left in the back stack under
		// LoginingActivity.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginingActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (qqAccount == null) 
			qqAccount = new QQAccount();
		
		qqAccount.setAccount(loginAccount.getText().toString());
		String password = loginPassword.getText().toString();
		// oldPassword holds the text that code last put in the field: the ten-asterisk mask for a
		// remembered password, or an empty string. If the field still equals it, nobody typed a
		// new password and the MD5 already on qqAccount is kept. For example, a remembered account
		// whose field still shows the mask skips hashing entirely.
		if (!password.equals(oldPassword)){
			String passwordMD5 = EncryptUtils.EncoderByMD5(password);
			qqAccount.setPassword(password);  //MD5 encode passwd locally
			qqAccount.setPasswordMD5(passwordMD5);
			// myMd5 is a static field, set next to the account's own MD5. It is refreshed here
			// only when a new password was typed.
			QQUserInfo.myMd5 = new String(passwordMD5);
		}
		
		// Both flags mirror the check boxes. The toggle handlers keep autoLogin true only while
		// rememberPassword is true.
		qqAccount.setRememberPassword(rememberPassword);
		qqAccount.setAutoLogin(autoLogin);
		Bundle bundle = new Bundle();
		bundle.putParcelable("qqAccount", qqAccount);
		intent.putExtras(bundle);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Counts a register action for reporting, then opens RegisterActivity. finish() is not called,
	 * so this screen stays below it.
	 */
	private void registerOnCenterKey()
	{
		QQReport.set(QQReport.iLoginUIRegCount, 1);
		
		Intent intentReg = new Intent(this, RegisterActivity.class);
		startActivity(intentReg);
	}
	
	/**
	 * Touch toggle for the remember box, drawn in its unfocused image. Turning remembering off
	 * also clears auto-login, which keeps the rule that auto-login implies a remembered password.
	 */
	private void rememberOnCenterKey(){
		
		rememberPassword = ! rememberPassword;
		if (!rememberPassword) {
			autoLogin = false;
			showAutoLoginCheck(false, autoLogin);
			showRememberCheck(false, rememberPassword);
			
		}
		else
			showRememberCheck(false, rememberPassword);
		
	}
	/**
	 * Touch toggle for auto-login. Turning it on forces remembering on as well. Turning it off
	 * leaves remembering as it was.
	 */
	private void autoLoginOnCenterKey(){
		autoLogin = ! autoLogin;			
		
		showAutoLoginCheck(false, autoLogin);
		if (autoLogin){
			rememberPassword = true;
			showRememberCheck(false, rememberPassword);
			
		}
	}
	
	/**
	 * Chooses one of four box images: focus selects the pressed variant and check selects on or
	 * off. Callers pass focus=true only for the box that holds focus at that moment.
	 */
	private void showRememberCheck(boolean focus,boolean check){
		if (focus) {
			rememberCheckBtn.setImageResource(
					check? R.drawable.per_setting_box_on_press:R.drawable.per_setting_box_off_press);
		} else {
			rememberCheckBtn.setImageResource(
					check? R.drawable.per_setting_box_on:R.drawable.per_setting_box_off);
		}
		

	}
	
	/**
	 * Makes the same four-way image choice as showRememberCheck, for the auto-login box.
	 */
	private void showAutoLoginCheck(boolean focus,boolean check){
		if (focus) {
			autoCheckBtn.setImageResource(
					check? R.drawable.per_setting_box_on_press:R.drawable.per_setting_box_off_press);
		} else {
			autoCheckBtn.setImageResource(
					check? R.drawable.per_setting_box_on:R.drawable.per_setting_box_off);
		}
	}
	 
	/**
	 * Reads the handed-over account and the error and errpassword extras before any layout is
	 * built, because displayLoginView reads qqAccount, error and errorpwd.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		QQUserInfo.getInstance().clearInfos();
		Intent intent = getIntent();
		qqAccount = intent.getParcelableExtra("qqAccount");
		error = intent.getBooleanExtra("error", false);
		errorpwd = intent.getBooleanExtra("errpassword",false);
		// With face verify enabled, every saved account that has face verify gets its error flag
		// set. An incoming account is dropped unless the login type extra equals
		// LOGIN_TYPE_NORMAL, so such launches fall through to the grid or to the empty form.
		if (QQConfig.ENABLE_FACEVERIFY_VERSION){
			//set flag to  which account has faceverify 
			List<QQAccount> qqAccountList = QQAccountMgr.getInstance().getQQAccountList();
			for(int i=0;i<qqAccountList.size();i++) {
				QQAccount qq = qqAccountList.get(i);
				if (qq.hasFaceVerify()){
					QQAccount qqAccountTemp =qqAccountList.get(i);
					qqAccountTemp.setFaceVerifyErr(true);
				}
			}
			if (intent.getExtras() != null 
					&& intent.getExtras().getInt(QQLoginActivity.STR_LOGIN_TYPE) != QQLoginActivity.LOGIN_TYPE_NORMAL){
				qqAccount = null;
			}				
		}
		// An incoming account always opens the form; the face-verify variant shows the same form.
		// Without an account, a non-empty saved list opens the grid and a null or empty list opens
		// the form.
		if (qqAccount != null) {
			if (qqAccount.hasFaceVerify()) {
				displayFaceVerifyLoginView();
			} else
				displayLoginView();			
		} else {  
			if (QQAccountMgr.getInstance().getQQAccountList() == null || QQAccountMgr.getInstance().getQQAccountList().size() <= 0)
				displayLoginView();
			else {
				displayHistoryView();
			}

		} 
	
		// Enter-key handling in the two text fields is switched on only when the build user string
		// contains one of three fixed substrings. The listeners read mProductEnterKey when a key
		// arrives, so setting it after the layout is built is enough.
		String usr = Build.USER;
		
		if (usr.contains("hisense")||usr.contains("simpletv")
				||usr.contains("jianggd"))
			mProductEnterKey = true;
	}
	
	/**
	 * Runs when a saved account with face verify is chosen. The error flag is set first, so an
	 * account that remembers its password goes straight to LoginingActivity as a normal login, and
	 * any other account gets the form to type its password.
	 */
	private void startFaceVerifyActivityEx()
	{
		qqAccount.setFaceVerifyErr(true);
		if (qqAccount.getFaceVerifyErr())
		{
			if (qqAccount.getRememberPassword())
			{
				Bundle bundle = new Bundle();
				bundle.putParcelable("qqAccount", qqAccount);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_NORMAL);
				intent.setClass(getApplicationContext(), LoginingActivity.class);
				finish();
				startActivity(intent);
			}
			else
				displayFaceVerifyLoginView();
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putParcelable("qqAccount", qqAccount);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			if (qqAccount.getFaceVerifyPsdMP5() == null)
				intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
			else
				intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEVERIFY);
			intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
			intent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, QQLoginActivity.LAST_ACTIVITY_LOGIN);
			finish();
			startActivity(intent);
		}
	}
	
	/**
	 * Runs when left is pressed on the first grid tile. If any saved account has face verify, the
	 * face screen opens in verify mode, otherwise in bind mode. This screen finishes before the
	 * launch, and a slide transition is requested after the fade set in startActivity.
	 */
	private void startFaceVerifyActivityFromLeftKey()
	{
		QQReport.set(QQReport.iPinSwitch2FVerifyCount, 1);
		
		boolean hasfd = false;
		List<QQAccount> qqAccountList = QQAccountMgr.getInstance().getQQAccountList();
		for(int i=0;i<qqAccountList.size();i++) {
			if (qqAccountList.get(i).hasFaceVerify()) {
				hasfd = true;
				break;
			}
		}
		Intent intent = new Intent();
		if (!hasfd)
			intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
		else
			intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEVERIFY);
		intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
		intent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, QQLoginActivity.LAST_ACTIVITY_LOGIN);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Hides the on-screen keyboard when focus lands on the login button or on either check box, so
	 * a keyboard opened for a text field does not stay over the form. The register button also has
	 * this listener but matches none of the branches.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = 
		new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if (v == loginBtn) 
				{
					if (hasFocus) 
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(loginBtn.getWindowToken(), 0);						
					}
				} 
				else if (v == rememberCheckBtn)
				{
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(rememberCheckBtn.getWindowToken(), 0);
					}
				}
				else if (v == autoCheckBtn)
				{
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(autoCheckBtn.getWindowToken(), 0);
					}
				}
			}
		};
		
	/**
	 * Makes a finger lift on a form control do the same action as the center key, choosing by view
	 * id. Returning false leaves the event to the view itself, so its own touch handling still
	 * runs.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (event.getAction() == MotionEvent.ACTION_UP )
			{
				switch (v.getId()) 
				{
					case R.id.register_button:
					{	
						registerOnCenterKey();
						break;
				    }
					case R.id.remember_item_radioButton:
					{
						rememberOnCenterKey();
						break;
					}
					case R.id.auto_item_radioButton:
					{
						autoLoginOnCenterKey();
						break;
					}
					case R.id.login_button:
					{	
						loginOnCenterKey();
						break;
				   }
					default:
					   break;
				}
			}
			return false;
		}
	};
	
	// key listener of the account input box
	protected View.OnKeyListener mAccountKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Only ACTION_DOWN events from the account field are handled here. Anything returned
			// as false goes on to the field's normal handling, typed characters included.
			boolean result = false;
			if(loginAccount.equals(v) == false)
				return result;
			
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Enter is handled here only when mProductEnterKey is set. On SDK level 15 or
				// higher it is returned unhandled. Below 15 it opens the soft keyboard if the
				// input method is not active, keeps focus in this field and consumes the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && mProductEnterKey)
				{
					Log.d("TVQQ-mAccountKeyListener", "KEYCODE_ENTER");
					if(Integer.parseInt(Build.VERSION.SDK) >= 15)
						return result;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(!imm.isActive())
					{
						imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					}
					loginAccount.requestFocus();
					result = true;
					return result;
				}
				switch(keyCode)
				{
					// Down moves focus to the password field. Right moves it to the remember box,
					// which is redrawn in its pressed image, because a focused box is shown only
					// by the image that showRememberCheck picks.
					case KeyEvent.KEYCODE_DPAD_DOWN:
					{
						Log.d("TVQQ-mAccountKeyListener", "KEYCODE_DPAD_DOWN");
						loginPassword.requestFocus();
						result = true;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					{
						rememberCheckBtn.requestFocus();
						showRememberCheck(true, rememberPassword);
						result = true;
						break;
					}
					// Center opens the keyboard when the input method is not active, and the key
					// is consumed either way.
					case KeyEvent.KEYCODE_DPAD_CENTER:
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(!imm.isActive())
						{
							imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
						}
						result = true;
						break;
					}
					default:
						break;
				}
			}
			return result;
		}
	};
	
	// key listener of the password input box
	protected View.OnKeyListener mPassWordKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Works like the account listener: up goes to the account field, down to the login
			// button and right to the auto-login box, and Enter follows the same SDK-15 split.
			boolean result = false;
			if(loginPassword.equals(v) == false)
				return result;
			
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if(keyCode == KeyEvent.KEYCODE_ENTER && mProductEnterKey)
				{
					Log.d("TVQQ-mPassWordKeyListener", "KEYCODE_ENTER");
					if(Integer.parseInt(Build.VERSION.SDK) >= 15)
						return result;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(!imm.isActive())
					{
						imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
					}
					loginPassword.requestFocus();
					result = true;
					return result;
				}
				switch(keyCode)
				{
					case KeyEvent.KEYCODE_DPAD_UP:
					{
						Log.d("TVQQ-mPassWordKeyListener", "KEYCODE_DPAD_UP");
						loginAccount.requestFocus();
						result = true;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_DOWN:
					{
						loginBtn.requestFocus();
						result = true;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					{
						autoCheckBtn.requestFocus();
						showAutoLoginCheck(true, autoLogin);
						result = true;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_CENTER:
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if(!imm.isActive())
						{
							imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
						}
						result = true;
						break;
					}
					case KeyEvent.KEYCODE_DEL:
						// a remembered password is cleared completely on the first delete
						if(loginMode == LoginMode.HISTORY_LOGIN && !passwordChanged)
						{
							loginPassword.setText("");
							passwordChanged = true;
							// The stored credentials on the current account are wiped too, so
							// loginOnCenterKey cannot reuse the remembered MD5 and hashes whatever
							// is typed next.
							if(qqAccount != null)
							{
								qqAccount.setPassword(null);
								qqAccount.setPasswordMD5(null);
								qqAccount.setPasswordLength(0);
							}
						}
						// DEL is reported as handled in every case, not only when the remembered
						// password was cleared.
						result = true;
						break;
					default:
						break;
				}
			}
			return result;
		}
	};
	
	/**
	 * Set in onCreate from the build user string. It enables the Enter branch of both text-field
	 * listeners.
	 */
	private boolean mProductEnterKey = false;
    
    // GUI components
    private GridView gridView;
    private LinearLayout linearLayout;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Tile list backing the grid, filled by initallizeGrid. Its size is also the grid's column
     * count.
     */
    private List<Picture> pictures;
    private PictureAdapter adapter;
    /**
     * In PROCESS_NORMAL the keys move the selection. PROCESS_DELETE_RECORD means the clear button
     * is shown over the selected tile, and the next left, right, up or long press closes it.
     */
    private ProcessState processState = ProcessState.PROCESS_NORMAL;
    /**
     * Index of the highlighted tile. The grid's own selector is transparent, so this field alone
     * decides which tile getView draws with the selection frame. It stays -1 until the grid is
     * first shown.
     */
    private int curSelectItem = -1;
    private LinearLayout promptBar = null;
    /**
     * True when more than four accounts are saved. Then tile 3 is the more-accounts tile and the
     * last tile is the new-account tile.
     */
    private boolean mMoreAccount = false;
    private ImageButton clearAccountButton = null;
    /**
     * Margin params of the clear button, reused each time the button is placed over the selected
     * tile.
     */
    private ViewGroup.MarginLayoutParams params_mar = null; 
    /**
     * Pixels added to the tile's left edge when the clear button is placed; updategridlayout sets
     * it to 12.
     */
    private int delta = 0;
    /**
     * Tile size scales from a 1920-pixel-wide design: a 1280-wide screen gives 1280*300/1920 = 200
     * pixels. The height is also computed from the width, so tiles are square.
     */
    private final int Item_Width = (G.getSceenWidth() * 300/1920);
    private final int Item_Height = (G.getSceenWidth() * 300/1920);
    
    /**
     * Password text that code put into the field. loginOnCenterKey compares against it to tell a
     * kept password from a newly typed one.
     */
    private String oldPassword = null;
    private EditText loginAccount = null;
    private EditText loginPassword = null;
    private ImageButton loginBtn = null;
	private ImageButton RegisterBtn = null;
	private ImageView rememberCheckBtn = null;
	private ImageView autoCheckBtn = null;
    
    /**
     * A new login starts with remembering on and auto-login off.
     */
    private boolean rememberPassword = true;
    private boolean autoLogin = false;
    
    /**
     * Set to HISTORY_LOGIN when the form is opened from a grid tile or from the more-accounts
     * list. Only in that mode does the first delete in the password field clear a remembered
     * password.
     */
    private LoginMode loginMode = LoginMode.FIRST_LOGIN;
    /**
     * Becomes true after that one-time clear. Nothing in this class sets it back, so later deletes
     * do not clear again.
     */
    private Boolean passwordChanged = false;
    
    /**
     * Account being logged in. It comes from the intent, a grid tile, the more-accounts result or
     * the text watcher, and is replaced or set to null as the user switches accounts.
     */
    private QQAccount qqAccount = null;
    /**
     * error makes the form show the masked password. errorpwd is applied after that and clears the
     * password again, with focus on the password field.
     */
    private boolean error = false ;
    private boolean errorpwd = false;
    
    enum LoginMode
    {
    	FIRST_LOGIN,
    	HISTORY_LOGIN
    }
    
    /**
     * onBackPressed reads this value to decide whether back returns from the form to the grid.
     */
    private int displayView = 0;	//0 is first login view, 1 is history view
    
    private static final String MORE_ACCOUNT_INDEX = "81"; //more account item constant index  
    /**
     * Request code for NewAccountLoginActivity. The two result codes below are sent to it in the
     * RESPOND array and mapped back in onActivityResult.
     */
    private static final int REQUEST_LOGIN_MENU = 5501;
    private static final int RESULT_FACEVERIFY_LOGIN = 11;
    private static final int RESULT_NORMALLOGIN = 12;
    
    /**
     * One grid tile. Account tiles carry name, head URL and account. The more-accounts tile
     * carries none of these, and the new-account tile carries only the NEW_ACCOUNT_INDEX value as
     * its head URL.
     */
    class Picture
    {
    	private String title;
    	private String headUrl;
    	private String qq;
    	private boolean shadow = true;
    	
    	public Picture()
    	{
    		
		}
    	public Picture(String title, String headUrl)
    	{
			this.title = title;
			this.headUrl = headUrl;
		}
		public String getTitle() 
		{
			return title;
		}
		public void setTitle(String title) 
		{
			this.title = title;
		}
		public String getHeadUrl() 
		{
			return headUrl;
		}
		public void setHeadUrl(String headUrl) 
		{
			this.headUrl = headUrl;
		}
		public String getQQ() {
			return qq;
		}
		public void setQQ(String qq) {
			this.qq = qq;
		}
    }
    
    /**
     * Turns the pictures list into grid tiles. Every part is sized from the screen width, and the
     * selection frame is drawn from curSelectItem.
     */
    class PictureAdapter extends BaseAdapter 
	{		
		private LayoutInflater inflater;
		
		public PictureAdapter(Context context) 
		{	
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()		
		{		
			// A null list counts as zero tiles.
			if(pictures != null)
				return pictures.size();
			else 
				return 0;
		}

		@Override
		public Object getItem(int position) 
		{
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView ,ViewGroup parent) 
		{
			ViewHolder viewHolder;
			// A recycled tile keeps its child views in its tag, so only a new tile is inflated and
			// has its children looked up.
			if (convertView == null) 
			{	
				viewHolder = new ViewHolder();				
				convertView = inflater.inflate(R.layout.login_account_item, null);				
				viewHolder.image = (ImageView)convertView.findViewById(R.id.image);
				viewHolder.title = (TextView)convertView.findViewById(R.id.title);
				viewHolder.shadow = (ImageView)convertView.findViewById(R.id.shadow);
				viewHolder.shadow_b = (ImageView)convertView.findViewById(R.id.login_account_shadow);
				viewHolder.frame = (ImageView)convertView.findViewById(R.id.frame);
				convertView.setTag(viewHolder);
			} 
			else 
			{	
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The image is 280/1920 of the screen width, for example 1280*280/1920 = 186 pixels
			// after integer division. The same params object is later applied to the shadow and
			// frame views.
			ViewGroup.LayoutParams para = viewHolder.image.getLayoutParams();		
			para.width = G.getSceenWidth() * 280/1920;
			para.height = G.getSceenWidth() * 280/1920;
			
			// Position 3 is the more-accounts tile only when mMoreAccount is set. Its image is a
			// bitmap snapshot of the login_moreview layout, filled with the heads of the overflow
			// accounts.
			if(position == 3 && mMoreAccount == true)
			{
				View view = inflater.inflate(R.layout.login_moreview, null);
				List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
				view = getMoreView(AccountList, view);
				Bitmap moreView = createBitmapView(view);
				viewHolder.image.setImageBitmap(moreView);
			}			
			else
			{
				Map<String, String> map = new HashMap<String, String>();
				String headUrl = pictures.get(position).getHeadUrl();
				String key = "HEAD";
				if(headUrl.charAt(0) == '/') //本地图片
					key = "LOCALURL";
				map.put(key, headUrl);			
				// Head images are fetched by account and URL. The new-account tile passes its
				// NEW_ACCOUNT_INDEX string as the URL and a null account.
				Bitmap headImg = HeadImgManager.getHeadImg2(LoginActivity.this, pictures.get(position).getQQ(), pictures.get(position).getHeadUrl());
				viewHolder.image.setLayoutParams(para);
				viewHolder.image.setImageBitmap(headImg);	
			}
		    
			viewHolder.shadow.setLayoutParams(para);
			ViewGroup.LayoutParams para_shadow = viewHolder.shadow_b.getLayoutParams();
			// The bottom shadow is the image width minus 12/1280 of the screen, so 186 - 12 = 174
			// on a 1280-wide screen. The title further down shrinks by 21/1280 of the screen in
			// the same way, to 165.
			para_shadow.width = para.width - G.getSceenWidth() * 12/1280;
			viewHolder.shadow_b.setLayoutParams(para_shadow);
			
			int textColor = QQConfig.QQ_UI_SETTING.USERNAME_NORNAL_TEXT_COLOR;
			float textSize = 30;
			// The text size is 30 pixels at 1920 wide, scaled in proportion, so 20 pixels at 1280.
			// It is applied in raw pixels below, so display density does not change it.
			textSize = G.getSceenWidth() * textSize/1920;
			
			
			viewHolder.title.setTextColor(textColor);
			viewHolder.title.setText(pictures.get(position).getTitle());
			
			ViewGroup.LayoutParams para_titile = viewHolder.title.getLayoutParams();
			para_titile.width = para.width - G.getSceenWidth() * 21/1280;
			
			
			// Tiles with no title, which are the more-accounts and new-account tiles, get no blue
			// label background.
			if(viewHolder.title.length() == 0)
			{
				viewHolder.title.setBackgroundDrawable(null);
			}
			else
			{
				viewHolder.title.setBackgroundResource(R.drawable.blue_tip);
			}
			viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			
  			// The selected tile shows login_select only outside delete mode. While the clear
  			// button is visible, every tile gets the plain frame.
  			if(curSelectItem == position) 
			{
  				boolean visible = clearAccountButton.isShown();
  				viewHolder.frame.setBackgroundResource(visible ? R.drawable.head_frame : R.drawable.login_select);
			} 
  			else 
			{
  				viewHolder.frame.setBackgroundResource(R.drawable.head_frame);
			}
  			
  			viewHolder.frame.setLayoutParams(para);
            return convertView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			// A null observer is ignored instead of being passed to BaseAdapter.
			if (observer != null) 
			{
				super.unregisterDataSetObserver(observer);
			}			
		}	
		
	}
			
	class ViewHolder
	{
		public ImageView image;
		public TextView title;
		public ImageView shadow;
		public ImageView shadow_b;
		public ImageView frame;
	}
    
    enum ProcessState
    {
    	PROCESS_NORMAL,
    	PROCESS_DELETE_RECORD
    }
	
	/**
	 * Sizes the scroll content to hold every tile in one row: tiles * Item_Width + 4 pixels per
	 * gap. For example, five 200-pixel tiles give 5*200 + 4*4 = 1016.
	 */
	private void updategridlayout()
	{
		delta = 12;
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		
		linearLayout.setFocusable(false);
		ViewGroup.LayoutParams params = linearLayout.getLayoutParams(); 
		params.width = (Item_Width * pictures.size() + (pictures.size() - 1) * 4);
		linearLayout.setLayoutParams(params);
			
		// The grid is one tile high and each column is one tile wide, which matches
		// setNumColumns(pictures.size()) in displayHistoryView.
		params = gridView.getLayoutParams(); 
		params.height = Item_Height;
		gridView.setLayoutParams(params); 
		gridView.setColumnWidth(Item_Width); 
	}
	
	// history login view
    private void displayHistoryView()
    {
    	// Optional density override: density and scaledDensity become width/1280, so a 1920-wide
    	// screen uses 1.5 and dp sizes in the layouts grow with the screen width. The change is
    	// made on the application context's resources.
    	if(QQConfig.ENABLE_DIPRES){
    		Resources re = QQVideoApplication.getContext().getResources(); 
			Configuration config = re.getConfiguration();
			DisplayMetrics metrics = QQVideoApplication.getContext().getResources().getDisplayMetrics();
			metrics.density = metrics.widthPixels / 1280f;
			metrics.scaledDensity = metrics.widthPixels / 1280f;
			re.updateConfiguration(config, metrics);
    	}
    	// Replaces the whole content view. The form widgets bound by displayLoginView are no
    	// longer on screen after this.
    	setContentView(R.layout.login_historylogin);
    	getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(G.getBackground()));

		promptBar = (LinearLayout)findViewById(R.id.login_history_prompt_bar);		
		showTips1();
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		horizontalScrollView.setFocusable(false);
    	gridView = (GridView)findViewById(R.id.loginGridView);		
    	pictures = new ArrayList<Picture>();	
    	List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountListEx();
    	initallizeGrid(AccountList);  	
    	adapter = new PictureAdapter(getApplicationContext());		
		gridView.setAdapter(adapter);
		// One column per tile keeps every tile in a single row, which the HorizontalScrollView
		// pans.
		gridView.setNumColumns(pictures.size());
				
		updategridlayout();
		
    	gridView.setFocusable(true);
    	gridView.setFocusableInTouchMode(true);
    	gridView.requestFocus();	
    	// The selection starts on the first tile and is mirrored in curSelectItem, because the
    	// transparent selector shows nothing itself.
    	gridView.setSelection(0);	//set focus to first item
    	curSelectItem = 0; 
    	
    	clearAccountButton = (ImageButton)findViewById(R.id.clear_account_view);
    	params_mar = (ViewGroup.MarginLayoutParams)clearAccountButton.getLayoutParams();
    	
    	clearAccountButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
		    	intent.setClass(getApplicationContext(), QQMenu2.class);
		    	Bundle b = new Bundle();
		    	// Asks for confirmation before deleting the selected tile's account; the answer
		    	// comes back as request CLEAR_LOGIN.
		    	Picture temp = (Picture)adapter.getItem(curSelectItem);
		    	String text = "clear";
		    	int[] respond = new int[2];
		    	respond[0] = RESULT_OK;
		    	
		    	b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
			    String str = getApplicationContext().getString(R.string.menu_login_deleteAccount);
			    b.putString("TITLE", str);
			    b.putString("TEXT", text);
			    b.putIntArray("RESPOND", respond);
			    // The confirmation shows the tile's title, which is the account's name, as its
			    // NUMBER extra.
			    b.putString("NUMBER", temp.getTitle());
			    intent.putExtras(b);
		    	startActivityForResult(intent,QQConfig.LOGIN_REQUEST_CODE.CLEAR_LOGIN);
			}    		
    	});
    	
    	// A transparent selector hides the grid's built-in highlight; getView draws the selection
    	// from curSelectItem.
    	gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
    	
    	//long click listener    	
    	gridView.setOnItemLongClickListener(new OnItemLongClickListener()
    	{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Long press toggles delete mode. In normal mode the new-account tile does
				// nothing. Any other tile whose position is below the account list size gets the
				// clear button, including the more-accounts tile at 3 when more than four accounts
				// exist. In delete mode any long press closes the button and restores the tip.
				curSelectItem = position;
				boolean result = false;
				if(processState == ProcessState.PROCESS_NORMAL)
				{
					QQSound.play(QQSound.SOUND_A_OK);
					if(curSelectItem == adapter.getCount() - 1)
					{
						result = true;
					}
					else
					{
						List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
						if(position < AccountList.size())
						{
							clearAccountButton.setVisibility(View.VISIBLE);
							clearAccountButton.requestFocus();
							
							View item = gridView.getChildAt(curSelectItem);	
							// The button goes over the tile's left edge plus delta, so a tile at
							// x=400 places it at 412.
							params_mar.leftMargin = item.getLeft() + delta;							
							clearAccountButton.setLayoutParams(params_mar);
												
							processState = ProcessState.PROCESS_DELETE_RECORD;
							adapter.notifyDataSetChanged();
							promptBar.removeAllViews();
							result = true;
						}
					}
				}
				else if(processState == ProcessState.PROCESS_DELETE_RECORD)
				{
					clearAccountButton.setVisibility(View.INVISIBLE);
					processState = ProcessState.PROCESS_NORMAL;
					adapter.notifyDataSetChanged();
					if(curSelectItem == 0)
					{
						showTips1();
					}
					else
					{
						showTips2();
					}
					result = true;
				}
				return result;
			}
    	});
    	
    	//click listener    	
    	gridView.setOnItemClickListener(new OnItemClickListener()
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{	
				// Clicks act only in normal mode. The more-accounts tile opens
				// MoreAccountActivity, a saved-account tile starts that account's login, and the
				// last tile starts a new-account login with qqAccount cleared.
				curSelectItem = position;
				if(processState == ProcessState.PROCESS_NORMAL)
				{
					QQSound.play(QQSound.SOUND_A_OK);
					List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
					if(curSelectItem < adapter.getCount() - 1)
					{
						//select "more account" to more history
						if(mMoreAccount == true && curSelectItem == adapter.getCount() - 2)
						{
							QQReport.set(QQReport.iHistoryLoginUIMoreAccountCount, 1);
							Intent intent = new Intent();
						    intent.setClass(getApplicationContext(), MoreAccountActivity.class);
							startActivityForResult(intent, QQConfig.LOGIN_REQUEST_CODE.MOREAC_LOGIN);
						}
						else
						{
							// A chosen account goes to face verify when that is enabled and set up
							// for it. Otherwise it goes straight to LoginingActivity when its
							// password is remembered, or to the form in HISTORY_LOGIN mode with
							// the account filled in.
							qqAccount = AccountList.get(curSelectItem);
							if(QQConfig.ENABLE_FACEVERIFY_VERSION && qqAccount.hasFaceVerify())
							{
								startFaceVerifyActivityEx();									
							}
							else if(qqAccount.getRememberPassword())
							{
								Bundle bundle = new Bundle();
								bundle.putParcelable("qqAccount", qqAccount);
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtras(bundle);
								intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_NORMAL);
								intent.setClass(getApplicationContext(), LoginingActivity.class);
								finish();
								startActivity(intent);
							}
							else
							{
								loginMode = LoginMode.HISTORY_LOGIN;
								displayLoginView();
							}
						}
					}
					else if(curSelectItem == adapter.getCount() - 1)
					{
                         loginMode = LoginMode.HISTORY_LOGIN;
                         qqAccount = null; 
                         if (QQConfig.ENABLE_FACEVERIFY_VERSION)
                         	startSelectLoginMenu();
                         else
                        	 displayLoginView();
					}
				}
			}
    	});
    	
    	//key listener
    	gridView.setOnKeyListener(new OnKeyListener()
    	{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Keys act on release. In normal mode left and right return false after updating
				// curSelectItem, so the grid's own key handling still runs.
				if (event.getAction() == KeyEvent.ACTION_UP)
				{
					switch (keyCode)
					{	
				       case KeyEvent.KEYCODE_DPAD_LEFT:
				       case KeyEvent.KEYCODE_PICTSYMBOLS:
				     	   if(processState == ProcessState.PROCESS_NORMAL)
				     	   {
				     		  // Moving left steps the selection back and pans the scroll view to
				     		  // Item_Width * (index - 2). For example, index 4 with 200-pixel
				     		  // tiles scrolls to 400.
				     		  if(curSelectItem > 0)
				     		  {
				     			 QQSound.play(QQSound.SOUND_B_POSITION);
				     			 if(curSelectItem == adapter.getCount() - 1)
				     			 {
					     			 showTips3();
				     			 }
					     		 curSelectItem = curSelectItem - 1;
					     		 adapter.notifyDataSetChanged();
				     			 if(horizontalScrollView != null)
				     			 {
				     				 horizontalScrollView.smoothScrollTo(Item_Width * (curSelectItem - 2), 0);
				     			 }
				     		  }
				     		  else
				     		  {
				     			 // On the first tile, left leaves the grid for face verify through
				     			 // startFaceVerifyActivityFromLeftKey, which finishes this screen.
				     			 QQSound.play(QQSound.SOUND_B_POSITION, 1, 1);
				     			 showTips1();
				     			 if(curSelectItem == 0)
				     			 {
				     				 startFaceVerifyActivityFromLeftKey();
				     			 }
				     		  }
				     		  // Tip after a move: tip3 on the new-account tile and on the
				     		  // more-accounts tile, tip1 on the first tile, tip2 on every other
				     		  // tile.
				     		  if(curSelectItem < adapter.getCount() - 1)
				     		  {
				     			showTips2();
				     			if(mMoreAccount == true && curSelectItem == adapter.getCount() - 2)
				     			{
				     				showTips3();
				     			}	
				     			else if(curSelectItem == 0)
				     			{
				     				showTips1();
				     			}
				     		  }
				     		  else
				     		  {
				     			 QQSound.play(QQSound.SOUND_B_POSITION, 1, 1);
				     			 showTips3();
				     		  }
				     	   }
				     	   else if(processState == ProcessState.PROCESS_DELETE_RECORD)
						   {
								// Left in delete mode only closes the clear button and restores
								// the tip; the selection stays where it is.
								clearAccountButton.setVisibility(View.INVISIBLE);
								processState = ProcessState.PROCESS_NORMAL;
								adapter.notifyDataSetChanged();	
								if(curSelectItem == 0)
								{
									showTips1();
								}
								else
								{
									showTips2();
								}
								return true;
						   }
				           return false;
				       case KeyEvent.KEYCODE_DPAD_RIGHT:
				       case KeyEvent.KEYCODE_BUTTON_C:
				     	   // Moving right works like left but scrolls to Item_Width * index, so
				     	   // index 2 with 200-pixel tiles scrolls to 400. On the last tile the
				     	   // index does not change.
				     	   if(processState == ProcessState.PROCESS_NORMAL)
				     	   {
					     	   if(curSelectItem < adapter.getCount() - 1)
					     	   {
					     		   QQSound.play(QQSound.SOUND_B_POSITION);
					     		   curSelectItem = curSelectItem + 1;
					     		   adapter.notifyDataSetChanged();
					     		   if(horizontalScrollView != null)
				     			   {
					     			  horizontalScrollView.smoothScrollTo(Item_Width * (curSelectItem), 0);
				     			   }
					     	   }			
					     	   if(curSelectItem < adapter.getCount() - 1)
				     		   {
					     			showTips2();
					     			if(mMoreAccount == true && curSelectItem == adapter.getCount() - 2)
					     			{
					     				showTips3();
					     			}
				     		   }
				     		   else
				     		   {
				     			  QQSound.play(QQSound.SOUND_B_POSITION, 1, 1);
				     			  showTips3();
				     		   }
				     	   }
				     	   else if(processState == ProcessState.PROCESS_DELETE_RECORD)
						   {
								// Right in delete mode closes the clear button without moving the
								// selection. The prompt bar stays empty, as delete mode left it.
								clearAccountButton.setVisibility(View.INVISIBLE);
								processState = ProcessState.PROCESS_NORMAL;
								adapter.notifyDataSetChanged();					
							    return true;
						   }
				           return false;
				       case KeyEvent.KEYCODE_DPAD_DOWN:
				           // Down opens delete mode on any tile but the last, just as a long press
				           // does; this includes the more-accounts tile. On the last tile the key
				           // is returned to the grid.
				           if(processState == ProcessState.PROCESS_NORMAL)
				           {
				        	   Log.d("HistoryLogin", "curSelectItem:"+curSelectItem);
				               gridView.setSelection(curSelectItem);  
				               int selectItem = gridView.getSelectedItemPosition();
				               Log.d("HistoryLogin", "SelectedItemPosition:"+selectItem);
				        	   if(curSelectItem < gridView.getCount()-1)
				        	   {
					        	   if(curSelectItem == adapter.getCount() - 1)
					        	   {
					        		   return true;
					        	   }
					        	   clearAccountButton.setVisibility(View.VISIBLE);
					        	   clearAccountButton.requestFocus();
											
					        	   View item = gridView.getChildAt(curSelectItem);	
					        	   params_mar.leftMargin = item.getLeft() + delta;
					        	   clearAccountButton.setLayoutParams(params_mar);
														
					        	   processState = ProcessState.PROCESS_DELETE_RECORD;
					        	   adapter.notifyDataSetChanged();
					        	   promptBar.removeAllViews();				        	   
					        	   return true;
				        	   }
				           }
				           return false;			              
				       case KeyEvent.KEYCODE_DPAD_UP:
				    	   // Up has an effect only in delete mode, where it closes the clear
				    	   // button and restores the tip.
				    	   if(processState == ProcessState.PROCESS_DELETE_RECORD)
				    	   {
				    		    clearAccountButton.setVisibility(View.INVISIBLE);
								processState = ProcessState.PROCESS_NORMAL;
								adapter.notifyDataSetChanged();	
								if(curSelectItem == 0)
								{
									showTips1();
								}
								else
								{
									showTips2();
								}
								return true;
				    	   }
				           return false;
				    }
				}
				return false;
			} 
    	});  	
    	
    	// Marks the grid as the current layout for onBackPressed.
    	displayView = 1;
    }
    
    /**
     * Opens face binding directly. It is used when the new-account menu answers
     * RESULT_FACEVERIFY_LOGIN.
     */
    private void startFaceVerifyActivity() {
    	Intent intent = new Intent(getApplicationContext(), FaceVerifyActivity.class);
    	intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
    	intent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, QQLoginActivity.LAST_ACTIVITY_LOGIN);
    	finish();
    	startActivity(intent);
    }
    /**
     * Asks NewAccountLoginActivity how to add an account. The activity receives both result codes
     * in RESPOND, and its answer is routed in onActivityResult under REQUEST_LOGIN_MENU.
     */
    private void startSelectLoginMenu(){
    	
    	QQReport.set(QQReport.iHistoryLoginUIAddAccountCount, 1);
		
		Intent intent = new Intent(getApplicationContext(), NewAccountLoginActivity.class);
		
		Bundle b = new Bundle();
		int[] respond = new int[3];
		respond[0] = RESULT_FACEVERIFY_LOGIN;
		respond[1] = RESULT_NORMALLOGIN;
		b.putIntArray("RESPOND", respond);
		intent.putExtras(b);
		startActivityForResult(intent,REQUEST_LOGIN_MENU);
    }
    
	private void displayFaceVerifyLoginView() {
		displayLoginView();
	}

    /**
     * Builds the form and fills it from the fields. The listeners are attached before the fields
     * are filled, so the account setText calls at the end fire the text watcher. The watcher may
     * change rememberPassword, autoLogin and the password text before the lines after each setText
     * set them again.
     */
    private void displayLoginView() 
    {
    	if(QQConfig.ENABLE_DIPRES){
    		Resources re = QQVideoApplication.getContext().getResources(); 
			Configuration config = re.getConfiguration();
			DisplayMetrics metrics = QQVideoApplication.getContext().getResources().getDisplayMetrics();
			metrics.density = metrics.widthPixels / 1280f;
			metrics.scaledDensity = metrics.widthPixels / 1280f;
			re.updateConfiguration(config, metrics);
    	}
		setContentView(R.layout.login_firstlogin);
		getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(G.getBackground()));
		loginAccount = (EditText)findViewById(R.id.account);
		loginPassword = (EditText)findViewById(R.id.password);
		loginBtn = (ImageButton)findViewById(R.id.login_button);
		RegisterBtn = (ImageButton)findViewById(R.id.register_button);
		rememberCheckBtn = (ImageView)findViewById(R.id.remember_item_radioButton);
		autoCheckBtn = (ImageView)findViewById(R.id.auto_item_radioButton);
		
		// 监听输入框按键
		loginAccount.setOnKeyListener(mAccountKeyListener);
		loginPassword.setOnKeyListener(mPassWordKeyListener);
		
		// 监听记住密码按钮按键
		rememberCheckBtn.setOnKeyListener(new OnKeyListener()  
		{	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{	
				boolean result = false;
				if(rememberCheckBtn.equals(v) == false)
					return result;
				
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Center or Enter toggles remembering and redraws the box as focused; turning
					// it off also clears auto-login. Left returns to the account field and down
					// moves to the auto-login box, and each move redraws the focus images.
					if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					{
						rememberPassword = !rememberPassword;
						showRememberCheck(true, rememberPassword);
						if(rememberPassword == false)
						{
							autoLogin = false;
							showAutoLoginCheck(false, autoLogin);
						}
						result = true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					{
						loginAccount.requestFocus();
						showRememberCheck(false, rememberPassword);
						result = true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						autoCheckBtn.requestFocus();
						showRememberCheck(false, rememberPassword);
						showAutoLoginCheck(true,autoLogin);
						result = true;
					}
				}
				return result;
			}
        }); 
		
		// 监听自动登录按钮按键
		autoCheckBtn.setOnKeyListener(new OnKeyListener()  
		{	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{	
				boolean result = false;
				if(autoCheckBtn.equals(v) == false)
					return result;
				
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Center or Enter toggles auto-login; turning it on forces remembering on.
					// Left goes to the password field, down to the login button and up to the
					// remember box.
					if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					{
						autoLogin = !autoLogin;
						showAutoLoginCheck(true, autoLogin);
						if(autoLogin == true)
						{
							rememberPassword = true;
							showRememberCheck(false, rememberPassword);
						}
						result = true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
					{
						loginPassword.requestFocus();
						showAutoLoginCheck(false, autoLogin);
						result = true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						loginBtn.requestFocus();
						showAutoLoginCheck(true, autoLogin);
						result = true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
					{
						rememberCheckBtn.requestFocus();
						showRememberCheck(true, rememberPassword);
						showAutoLoginCheck(false, autoLogin);
						result = true;
					}
				}
				return result;
			}
        }); 

		loginAccount.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus == true)
				{
				    // When the account field gains focus, the cursor moves to the end of any text
				    // already in it.
				    String qq = loginAccount.getText().toString();
				    if(qq != null && qq.length() > 0)
				    {				    	
				    	loginAccount.setSelection(qq.length());
				    }			    				    
				}
			}
		});
		
		loginAccount.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{

			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Runs on every change to the account field, setText from code included. The
				// current account is kept only while the text still equals its account; otherwise
				// the text is looked up among the saved accounts.
				String qq = loginAccount.getText().toString();
				QQAccount host = qqAccount;
				
				//set password hide when input account is not client's
				if(qqAccount != null && !qqAccount.getAccount().equals(qq)){
					host =null;
					qqAccount = null;   
				}
				if (host == null){
					host = QQAccountMgr.getInstance().getQQAccount(qq);
				}
				if(host != null)
				{    
					rememberPassword = host.getRememberPassword();				
					showRememberCheck(false, rememberPassword);
					
					// For a saved account that remembers its password, the field and oldPassword
					// both get the ten-asterisk mask, so loginOnCenterKey keeps the MD5 copied
					// here. The cursor goes to position 10, after the mask.
					if(rememberPassword)
					{
						loginPassword.setText("**********");
						oldPassword = "**********";
						loginPassword.setSelection(10);
						if(qqAccount == null )  			
							qqAccount = new QQAccount();
						qqAccount.setPasswordMD5(host.getPasswordMD5());
						if (host.getPasswordMD5() != null)
							QQUserInfo.myMd5 = new String(host.getPasswordMD5());
					}
				}
				else
				{    
					// For an unknown account, remembering defaults to on, the password field and
					// oldPassword are emptied, and the keyboard opens after a delay.
					rememberPassword = true;
					showRememberCheck(false, rememberPassword);
					loginPassword.setText("");
					oldPassword = "";
					showSoftInput();
				}
				
				// Auto-login shows as on only when three things hold: the stored flag is set,
				// remembering is on, and the typed text equals the configured auto-login account.
				// Otherwise it is forced off.
				autoLogin = QQSettingInfo.getInstance().getAutoLoginFlag();
				if(!rememberPassword)
					autoLogin = false;
				
				if(qq.equals(QQSettingInfo.getInstance().getAutoLoginQQ()) && autoLogin)
					showAutoLoginCheck(false, autoLogin);
				else
				{
					autoLogin = false;
					showAutoLoginCheck(false, autoLogin);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				
			}
		});
		
		loginBtn.setOnTouchListener(mOnTouchListener);
		loginBtn.setOnFocusChangeListener(mFocusChangeListener);
		loginBtn.setOnKeyListener(
				new OnKeyListener() 
				{	
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{	
						// Login button keys: down goes to register, up to the password field, and
						// center or Enter submits through loginOnCenterKey.
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							{
								RegisterBtn.requestFocus();
								return true;
							}
							else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
							{
								loginPassword.requestFocus();
								return true;
							}
							else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
							{
								loginOnCenterKey();
								return true;
							}			
						}            
						return false;
					}
                }
		        );	
		
	
		RegisterBtn.setOnTouchListener(mOnTouchListener);
		RegisterBtn.setOnFocusChangeListener(mFocusChangeListener);
		RegisterBtn.setOnKeyListener(
                new OnKeyListener() 
                {	@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) 
					{	
						// Register button keys: up goes back to the login button, and center or
						// Enter opens registration.
						if(event.getAction() == KeyEvent.ACTION_DOWN)
						{
							if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
							{
								loginBtn.requestFocus();						
								return true;
							}
							else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
							{
								registerOnCenterKey();
								return true;
							}			
						}    
						return false;
					}
                }
		        );	
		
		rememberCheckBtn.setOnTouchListener(mOnTouchListener);
		rememberCheckBtn.setOnFocusChangeListener(mFocusChangeListener);
		
		autoCheckBtn.setOnTouchListener(mOnTouchListener);
		autoCheckBtn.setOnFocusChangeListener(mFocusChangeListener);
		
		// With no account the form starts empty, focus is on the account field, and the window's
		// soft input mode keeps the keyboard hidden.
		if(qqAccount == null)
		{
			Log.d("LoginActivity","new login!");
			loginAccount.requestFocus();
			showRememberCheck(false, rememberPassword);
			showAutoLoginCheck(false, autoLogin);
			oldPassword = "";
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		}
		else
		{
			// With an account, its flags are restored, and auto-login is dropped when remembering
			// is off.
			rememberPassword = qqAccount.getRememberPassword();
			autoLogin = qqAccount.getAutoLogin();
			if(!rememberPassword)
				autoLogin = false;
			
			showRememberCheck(false, rememberPassword);
			showAutoLoginCheck(false, autoLogin);
			
			// The masked password, with focus on the login button, is used when error is set or
			// when the account remembers a non-empty MD5. Otherwise the password starts empty and
			// focused, and the keyboard opens after a delay.
			if (error || (rememberPassword && qqAccount.getPasswordMD5() != null
					&& qqAccount.getPasswordMD5().length() > 0)) {
				
				loginAccount.setText(qqAccount.getAccount());
				loginPassword.setText("**********");
				loginPassword.setSelection(10);		
				loginBtn.requestFocus();				
				oldPassword = "**********";
			} 
			else 
			{
				loginAccount.setText(qqAccount.getAccount());
				loginPassword.setText("");
				loginPassword.requestFocus();	
				oldPassword = "";
				showSoftInput();
			}
			// errorpwd is checked last, so it overrides either branch: the password is cleared and
			// the field takes focus.
			if(errorpwd){
				loginPassword.setText("");
				loginPassword.requestFocus();
			}
		}
		displayView = 0;
    }
    
    /**
     * Fills pictures from the account list. Up to four accounts give one tile each plus a
     * new-account tile; for example, three accounts give four tiles and an empty list gives only
     * the new-account tile. More than four accounts give exactly five tiles: the first three
     * accounts, the more-accounts tile at index 3 and the new-account tile at index 4.
     */
    private void initallizeGrid(List<QQAccount> accountList)
    {
    	if(accountList.size() <= 4)
		{
    		mMoreAccount = false;
    		for (int i = 0;i < accountList.size();i++) 
			{
    			QQAccount qqAccount = accountList.get(i);
    			Picture picture = new Picture();
				picture.setTitle(qqAccount.getName());
				picture.setHeadUrl(qqAccount.getHeadUrl());
				picture.setQQ(qqAccount.getAccount());
				pictures.add(picture);
			}
			//new account item 
			Picture picture = new Picture();
			picture.setHeadUrl(String.valueOf(QQConfig.NEW_ACCOUNT_INDEX));
			picture.shadow = false;
			pictures.add(picture);
			
		}
    	else
    	{
    		mMoreAccount = true;
    		//get the first three account items
    		for (int i = 0; i < 3; i++) 
			{
				QQAccount qqAccount = accountList.get(i);
				Picture picture = new Picture();
				picture.setTitle(qqAccount.getName());
				picture.setHeadUrl(qqAccount.getHeadUrl());
				picture.setQQ(qqAccount.getAccount());
				pictures.add(picture);
			}
    		//more account item
			Picture picture_moreAccount = new Picture();
			picture_moreAccount.shadow = false;
			pictures.add(picture_moreAccount);
			//new account item 
			Picture picture_addAccount = new Picture();
			picture_addAccount.setHeadUrl(String.valueOf(QQConfig.NEW_ACCOUNT_INDEX));  
			picture_addAccount.shadow = false;
			pictures.add(picture_addAccount);
    	}
    }
    
    /**
     * Turns a view that is not in any window into a bitmap. The view is measured with no size
     * limit, laid out at that size and drawn onto an ARGB_8888 canvas, so the bitmap matches the
     * view's natural size. A null view gives null.
     */
    private Bitmap createBitmapView(View view)
    {
    	Bitmap moreView = null;
    	
    	if(view == null)
		{
			Log.e("createMoreView", "View == null");
			return moreView;
		}
		view.setDrawingCacheEnabled(true);
		
		// A view outside any window has no size until it is measured and laid out; createBitmap
		// would reject the resulting zero width or height.
		int w = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);  
        int h = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);  
        //测量使用  
        view.measure(w, h);  
        //这个方法也非常重要，设置布局的尺寸和位置  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        //获得bitmap  
        view.buildDrawingCache();  
        moreView = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(moreView);  
		view.draw(canvas);  
		
		return moreView;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {	
        // Confirmed deletion. On the more-accounts tile, every account from index 3 to the end is
        // removed, walking back from the end, which keeps lower indexes valid if the delete
        // shrinks this same list. On any other tile, the account at the tile index is removed.
        if(requestCode == QQConfig.LOGIN_REQUEST_CODE.CLEAR_LOGIN)   //delete list view record
        {
        	if(resultCode == RESULT_OK)
            {
        		List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
            
                if(mMoreAccount == true && curSelectItem == adapter.getCount() - 2)
                {
                	for(int i=AccountList.size()-1; i>=3; i--)
                    {
                    	QQAccount qqAccount = AccountList.get(i);
                    	if(qqAccount != null )
                    	{
                    		QQAccountMgr.getInstance().deleteQQAccount(qqAccount);  
                    		// Face-verify accounts with a stored face password also get a delete
                    		// request sent on a background thread.
                    		if (QQConfig.ENABLE_FACEVERIFY_VERSION && qqAccount.hasFaceVerify() && qqAccount.getFaceVerifyPsdMP5() !=null){
                    			DelQQReqThread t = new DelQQReqThread(qqAccount.getAccount());
                    			t.start();
                    		}
                    		QQAccountMgr.getInstance().deleteQQAccount(qqAccount);                   		
                    		// Each account's local data lives in a directory under the app's
                    		// databases directory, named after the account; the whole tree is
                    		// removed.
                    		String path = getApplicationInfo().dataDir + "/databases/" + qqAccount.getAccount();
                    		deleteDirectory(path);
                    	}			
                    }	
                }
                else 
                {
                	QQAccount qqAccount = AccountList.get(curSelectItem);
         		
                	if(qqAccount!=null)
                	{
                		QQAccountMgr.getInstance().deleteQQAccount(qqAccount);
                		if (QQConfig.ENABLE_FACEVERIFY_VERSION && qqAccount.hasFaceVerify() && qqAccount.getFaceVerifyPsdMP5() !=null){
                			DelQQReqThread t = new DelQQReqThread(qqAccount.getAccount());
                			t.start();
                		}
                       	QQAccountMgr.getInstance().deleteQQAccount(qqAccount);                      	 
                    	String path = getApplicationInfo().dataDir + "/databases/" + qqAccount.getAccount();
                 		deleteDirectory(path);
                	}
                }
                // If accounts remain, the grid is rebuilt and the old index is selected again. So
                // after deleting tile 2, the selection lands on whatever tile now sits at index 2.
                if (AccountList.size() > 0)
    			{
                	int icurSelectItem = curSelectItem;
               		pictures.clear();
               		clearAccountButton.setVisibility(View.INVISIBLE);
               		processState = ProcessState.PROCESS_NORMAL;
               		
               		displayHistoryView();
               		
               		gridView.setSelection(icurSelectItem); 
               		curSelectItem = icurSelectItem;
               		adapter.notifyDataSetChanged();
    			}
    			else
    			{
    				// With no accounts left, the entry screen restarts: the login type selection
    				// when face verify is enabled, otherwise the empty form.
    				if (QQConfig.ENABLE_FACEVERIFY_VERSION)
					{
    					Intent intent = new Intent();
    					intent.setClass(getApplicationContext(), LoginTypeSelectActivity.class);
    					intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    						
    					finish();
    					startActivity(intent);					
					}
    				else
    					displayLoginView();
    				
    			}
                
                QQReport.set(QQReport.iLoginUIDelAccountCount, 1);
            }
        	
        	// The tip is refreshed whether or not the deletion was confirmed.
        	if(curSelectItem == 0)
			{
				showTips1();
			}
			else
			{
				showTips2();
			}
        }
        else if(requestCode == QQConfig.LOGIN_REQUEST_CODE.MOREAC_LOGIN)  //more account
        {
        	// An account picked in MoreAccountActivity is routed like a grid click: face verify, a
        	// direct login when its password is remembered, or the form in HISTORY_LOGIN mode.
        	if (resultCode == RESULT_OK)
			{
				Bundle bundle = new Bundle();
				qqAccount = data.getExtras().getParcelable("qqAccount");
				if (QQConfig.ENABLE_FACEVERIFY_VERSION && qqAccount.hasFaceVerify()) {
					startFaceVerifyActivityEx();						
				} else
					if (qqAccount.getRememberPassword()) 
					{
						bundle.putParcelable("qqAccount", qqAccount);
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_NORMAL);
						intent.setClass(getApplicationContext(), LoginingActivity.class);
						finish();
						startActivity(intent);
					} 
					else 
					{
						loginMode = LoginMode.HISTORY_LOGIN;
						displayLoginView();
					}	
			}
        	else
        	{
        		// On cancel the grid is rebuilt and the previous selection restored. With more
        		// than four accounts the adapter is also attached to the grid again.
        		int icurSelectItem = curSelectItem;
        		
        		List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
        		if(AccountList.size()<=4)
        		{
        			pictures.clear();
        			displayHistoryView();
        			adapter.notifyDataSetChanged();
        			gridView.setSelection(icurSelectItem); 
        			curSelectItem = icurSelectItem;
        		}
        		else
        		{
        			displayHistoryView();
        			adapter.notifyDataSetChanged();
        			gridView.setAdapter(adapter);  
        			gridView.setSelection(icurSelectItem); 
        			curSelectItem = icurSelectItem;
        		}
        	}    		      	
        }
        else if(requestCode == QQConfig.EMPTY_REQUEST_CODE.ACCOUNT_EMPTY)
        {
        	// Returning from an empty-field notice puts focus back on the field that was empty.
        	loginAccount.requestFocus();
        }	
        else if(requestCode == QQConfig.EMPTY_REQUEST_CODE.PASSWORD_EMPTY)
        {
        	loginPassword.requestFocus();
        }
        else if(requestCode == 108)
        {
        	if(resultCode == RESULT_OK)
        	{
        		 finish();
        	}
        }
        else if(REQUEST_LOGIN_MENU == requestCode){
        	if (resultCode == RESULT_FACEVERIFY_LOGIN){
        		startFaceVerifyActivity();
        	}else if (resultCode == RESULT_NORMALLOGIN){
        		displayLoginView();
        	}
        }
        else
        	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back on the form returns to the grid when accounts are saved. With no saved accounts the
    	// entry screen is restarted. Back on the grid finishes the activity.
    	List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
    
        if(AccountList.size() > 0 && displayView == 0){
        	displayHistoryView();
        }
        else if(AccountList.size() == 0)
        {
        	Intent intent = new Intent();
        	if (QQConfig.ENABLE_FACEVERIFY_VERSION)
        	{
        		intent.setClass(this, LoginTypeSelectActivity.class);
        		intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
        	}
        	else
        		intent.setClass(this, LoginActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	finish();
        }
        else
        {
        	finish();
        }
    }

    /**
     * Opens the keyboard after a 1000 ms delay, on the Timer's own thread. If the input method
     * already reports itself active, nothing is toggled.
     */
    public void showSoftInput()
    {
    	Timer timer = new Timer();
    	timer.schedule(new TimerTask()
    	{
			@Override
			public void run() 
			{
		    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);           
		    	if(!imm.isActive())
		    	{
		    		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		    	}
		    	// one run only: the timer's thread ends with it
		    	timer.cancel();
			}
    	}, 1000);
    }
    
    /**
     * Each tip replaces whatever the prompt bar shows. tip1 is used on the first tile, tip2 on
     * other account tiles, and tip3 on the more-accounts and new-account tiles.
     */
    private void showTips1()
    {
    	View view = getLayoutInflater().inflate(R.layout.login_historylogin_tip1, null);
    	promptBar.removeAllViews();
    	promptBar.addView(view);
    }
    
    private void showTips2()
    {
    	View view = getLayoutInflater().inflate(R.layout.login_historylogin_tip2, null);
    	promptBar.removeAllViews();
    	promptBar.addView(view);
    }
    
    private void showTips3()
    {
    	View view = getLayoutInflater().inflate(R.layout.login_historylogin_tip3, null);
    	promptBar.removeAllViews();
    	promptBar.addView(view);
    }
    
	/**
	 * Returns true only when sPath names an existing regular file; the result of delete() is not
	 * checked.
	 */
	private boolean deleteSingleFile(String sPath)
	{
	    boolean flag = false;
	    File file = new File(sPath);
	    if(file != null && file.isFile() && file.exists()) 
	    {
	        file.delete();
	        flag = true;
	    }
	    return flag;
	}    
	   	  
	/**
	 * Deletes a directory tree recursively. Files and subdirectories go first, stopping at the
	 * first failure, and the directory itself goes last, because delete() does not remove a
	 * directory that still has entries. Returns false when the path is missing or is not a
	 * directory.
	 */
	private boolean deleteDirectory(String sPath) 
	{
		//if sPath not end with file seprator	    
		if(sPath.endsWith(File.separator) == false) 
		{
	        sPath = sPath + File.separator;
	    }
	    File dirFile = new File(sPath);
	    // if sDir is not exists or not dir,return false
	    if( dirFile.exists() == false || dirFile.isDirectory() == false)
	    	return false;
	    	    
	    boolean flag = true;
	    File[] files = dirFile.listFiles();
	    for(int i = 0; i < files.length; i++) 
	    {
	        //delete sub file
	        if(files[i].isFile()) 
	        {
	            flag = deleteSingleFile(files[i].getAbsolutePath());
	            if (flag == false) 
	            	break;
	        } 
	        else //delete sub dir
	        {
	            flag = deleteDirectory(files[i].getAbsolutePath());
	            if(flag == false)
	            	break;
	        }
	    }
	    
	    if(flag == false)
	    	return false;   
	    
	    if(dirFile.delete()) 
	    	return true;
	    else 
	    	return false;    
	}
	
	/**
	 * Fills the more-accounts preview with up to four small heads, taken from account indexes 3 to
	 * 6. For example, six accounts put accounts 3 to 5 into slots 0 to 2, and the loop stops
	 * before slot 3.
	 */
	private View getMoreView(List<QQAccount> AccountList, View view)
	{
		if(view == null)
		{
			Log.e("getMoreView", "View == null");
		}
		
		ImageView head_1 = (ImageView)view.findViewById(R.id.head1);
		ImageView head_2 = (ImageView)view.findViewById(R.id.head2);
		ImageView head_3 = (ImageView)view.findViewById(R.id.head3);
		ImageView head_4 = (ImageView)view.findViewById(R.id.head4);
		ImageView frame_1 = (ImageView)view.findViewById(R.id.frame1);
		ImageView frame_2 = (ImageView)view.findViewById(R.id.frame2);
		ImageView frame_3 = (ImageView)view.findViewById(R.id.frame3);
		ImageView frame_4 = (ImageView)view.findViewById(R.id.frame4);
		
		ImageView[] head = new ImageView[4];
		head[0] = head_1;
		head[1] = head_2;
		head[2] = head_3;
		head[3] = head_4;
		ImageView[] frame = new ImageView[4];
		frame[0] = frame_1;
		frame[1] = frame_2;
		frame[2] = frame_3;
		frame[3] = frame_4;
		
		for(int i=0; i<=3; i++)
		{
			if(AccountList.size() > (i + 3))
			{
				String url = AccountList.get(i + 3).getHeadUrl();
				String qq = AccountList.get(i + 3).getAccount();
				Bitmap headbmp = HeadImgManager.getHeadImg2(getApplicationContext(), qq, url);
				head[i].setImageBitmap(headbmp);
				frame[i].setImageResource(R.drawable.frame_s);
				
			}
			else
			{
				break;
			}
		}
		
		return view;
	}
	
	/**
	 * Sends the face-verify delete request for one account on its own thread, so the request does
	 * not run on the UI thread. The request carries the device UUID from the settings and the
	 * account.
	 */
	private class DelQQReqThread extends Thread{
		String mQQ = new String();
		public DelQQReqThread(String qq){
			mQQ = qq;
		}
		@Override
		public void run(){
			// A null account makes the thread end without sending anything.
			if (mQQ == null || mQQ.toString()==null)
				return;
			DeleteRequest req = new DeleteRequest();
			req.setContent(QQSettingInfo.getInstance().getUUID(), mQQ, "YOUR_PRODUCT_ID");			
			req.executeRequest();
		 }
		}
			
}
