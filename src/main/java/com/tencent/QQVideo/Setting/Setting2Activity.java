/*
 * Shows a settings screen with a column of four buttons beside a list of seven toggle rows, and
 * the user's head image and nickname above them. Each row reads and writes flags on the QQAccount
 * held by QQUserInfo, then saves it with saveQQInfos and shows a toast. ItemAdapter builds every
 * row view up front into mItemlists and fills the SetView_ icon fields, so setupItems must run in
 * onCreate before any focus, click or set_ method touches those fields. The list's key listener
 * consumes every key, so the selected row is tracked by hand in curSelectItem. Confirmations open
 * QQMenu2 with a request code, and onActivityResult finishes each flow: face binding, snapshot
 * deletion, logout or exit.
 */
package com.tencent.QQVideo.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.QQVideo.Login.FaceVerifyActivity;
import com.tencent.QQVideo.Login.LoginActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends QQActivity and overrides its broadcast hooks onBroadcastReceive and addActionsEx to
 * handle the face-bind results.
 */
public class Setting2Activity extends QQActivity {

	private ImageButton Back = null;
	private LinearLayout Navigation = null;

	private ImageButton Exit = null;
	private ImageButton Logout = null;
	private ImageButton VisitOfficialWeb = null;

	private ImageView UserName_bg = null;
	private ImageView UserHead = null;
	private TextView UserName = null;
	private ImageView Frame = null;

	private ListView SettingList = null;
	/**
	 * Row views in the order ItemAdapter adds them, so index i holds the row for LIST_ITEM_
	 * constant i; every lookup by position relies on that order.
	 */
	ArrayList<View> mItemlists = new ArrayList<View>();// 存放所有lists
	/**
	 * Row index, 0 to 6, that the key handlers move and highlight; it is reset to 0 whenever the
	 * list gains focus.
	 */
	private int curSelectItem = 0;// 当前的聚焦item
	/**
	 * Row last selected by touch, kept so onItemClick can clear its highlight; -1 until the first
	 * click.
	 */
	private int preSelectedItem = -1;// 当前点击的item

	/**
	 * Read from QQUserInfo in onCreate; the set_ methods change this object or
	 * QQUserInfo.getInstance().getQQAccount() and then pass one of them to saveQQInfos.
	 */
	protected QQAccount UserQQAccount = null;

	/**
	 * Icon view of each row, assigned in the ItemAdapter constructor; these are null until
	 * setupItems runs, and onDestroy sets them back to null.
	 */
	private ImageView SetView_onLine = null;
	private ImageView SetView_offLine = null;
	private ImageView SetView_face = null;
	private ImageView SetView_password = null;
	private ImageView SetView_remember = null;
	private ImageView SetView_auto = null;
	private ImageView SetView_grab = null;
	/**
	 * Row positions; they must match the order in which ItemAdapter adds rows, since setItemClick
	 * and both background methods switch on them.
	 */
	static final int LIST_ITEM_ONLINE = 0;
	static final int LIST_ITEM_OFFLINE = 1;
	static final int LIST_ITEM_FACELOGIN = 2;
	static final int LIST_ITEM_PWDLOGIN = 3;
	static final int LIST_ITEM_REMENBERPWD = 4;
	static final int LIST_ITEM_AUTOLOGIN = 5;
	static final int LIST_ITEM_GRABFRIENDPHOTO = 6;

	// 确认菜单的请求码
	static int CREATE = 110;
	/**
	 * Together with CREATE these are QQMenu2 request codes; onActivityResult tells the four flows
	 * apart by value, so they must stay distinct.
	 */
	static int DELETE = 111;
	static int LOGOUT = 112;
	static int APPEXIT = 113;
	/**
	 * Wraps G.getBackground() and is set on the window's decor view in onCreate.
	 */
	BitmapDrawable BackGround = null;

	@Override
	public void startActivity(Intent intent) {
		// Every plain startActivity from this screen, including back navigation, the browser and
		// the login screen, gets a fade; the startActivityForResult calls for the menus do not
		// pass through here.
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	public void onBackPressed() {

		// Same destination and "Focus" extra as back(), but the account is not saved and no click
		// is reported.
		Intent intent = new Intent(getApplicationContext(),
				Friends2Activity.class);
		intent.putExtra("Focus", 2);
		startActivity(intent);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The code below reads flags through both this reference and
		// QQUserInfo.getInstance().getQQAccount().
		UserQQAccount = QQUserInfo.getInstance().getQQAccount();
		// 初始化控制变量
		if (BackGround == null) {
			BackGround = new BitmapDrawable(G.getBackground());
		}

		// The background is applied before setContentView, so the inflated layout is drawn over
		// it.
		getWindow().getDecorView().setBackgroundDrawable(BackGround);
		setContentView(R.layout.setting2_layout);

		Navigation = (LinearLayout) findViewById(R.id.navigation);
		Navigation.setBackgroundResource(R.drawable.per_setting_left);
		UserHead = (ImageView) findViewById(R.id.userhead);
		Frame = (ImageView) findViewById(R.id.userframe);
		ViewGroup.LayoutParams para = UserHead.getLayoutParams();

		// Head size scales 163 by the width G.getSceenWidth() returns over 1280: 163 at width
		// 1280, and 1920 * 163 / 1280 = 244 at width 1920. The params are changed in place before
		// the first layout pass.
		para.height = G.getSceenWidth() * 163 / 1280;
		para.width = G.getSceenWidth() * 163 / 1280;

		// While hidden login is on the grey head image is used; set_onlineState and
		// set_offlineState swap it later.
		if (UserQQAccount.getHideloginFlag()) {
			UserHead.setImageBitmap(HeadImgManager.getGreyHeadImg2(
					getApplicationContext(), QQUserInfo.getInstance()
							.getMyQQInfo()));
		} else {
			UserHead.setImageBitmap(HeadImgManager.getHeadImg2(
					getApplicationContext(), QQUserInfo.getInstance()
							.getMyQQInfo()));
		}
		UserName_bg = (ImageView) findViewById(R.id.username_bg);
		ViewGroup.LayoutParams para_bg = UserName_bg.getLayoutParams();

		// The name strip is the head width less 20 scaled units, and its height is a fifth of the
		// head height scaled again by width over 1280, with integer division: at width 1280 that
		// gives 163 - 20 = 143 by 163 / 5 = 32.
		para_bg.width = para.width - G.getSceenWidth() * 20 / 1280;
		para_bg.height = para.height / 5 * G.getSceenWidth() / 1280;
		UserName_bg.setBackgroundResource(R.drawable.blue_tip);

		UserName = (TextView) findViewById(R.id.username);
		// UserName receives the same params object, so the later changes to para_bg resize the
		// text as well as its background.
		UserName.setLayoutParams(para_bg);
		UserName.setText(QQUserInfo.getInstance().getMyQQInfo().getNickName());

		// At width 1920 the strip is recomputed as 244 - 27 = 217 wide and (244 / 8) * 1920 / 1280
		// = 45 high, replacing the 214 by 72 from the general formula.
		if (G.getSceenWidth() == 1920) {
			UserHead.setPadding(14, 14, 12, 12);
			para_bg.width = para.width - G.getSceenWidth() * 18 / 1280;
			para_bg.height = (para.height / 8) * G.getSceenWidth() / 1280;
			UserName_bg.setLayoutParams(para_bg);
		}

		/**
		 * 初始化按键
		 */
		Back = (ImageButton) findViewById(R.id.back);
		// All four buttons share one click handler that switches on the view id, and one key
		// listener that moves focus between them and into the list.
		Back.setOnClickListener(OnClick);
		Back.setOnKeyListener(mOnKeyListener);

		Exit = (ImageButton) findViewById(R.id.exit);
		Exit.setOnClickListener(OnClick);
		Exit.setOnKeyListener(mOnKeyListener);

		Logout = (ImageButton) findViewById(R.id.logout);
		Logout.setOnClickListener(OnClick);
		Logout.setOnKeyListener(mOnKeyListener);

		VisitOfficialWeb = (ImageButton) findViewById(R.id.visitweb);
		VisitOfficialWeb.setOnClickListener(OnClick);
		VisitOfficialWeb.setOnKeyListener(mOnKeyListener);

		SettingList = (ListView) findViewById(R.id.setting_item_listView);
		TextView tvversion = (TextView) findViewById(R.id.setting_version_txt);
		tvversion.setTextColor(Color.argb(100, 30, 30, 30));
		try {
			// Shows "版本 " + versionName + "." + versionCode; for example, name 2.1 and code 5 give
			// "版本 2.1.5". If the package is not found, the text stays as the layout left it.
			tvversion.setText("版本 "
					+ getPackageManager().getPackageInfo("com.tencent.QQVideo",
							0).versionName
					+ "."
					+ getPackageManager().getPackageInfo("com.tencent.QQVideo",
							0).versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// setupItems must run before anything else that touches the rows, because the adapter it
		// creates fills mItemlists and the SetView_ fields.
		setupItems();
		uicheckLoginSuccess();
	}

	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {

		String action = intent.getAction();
		boolean bConsumed = false;
		// Both face-bind results show a toast and refresh the greyed rows; success then calls
		// set_faceLogin(true) and failure calls set_paswLogin(true) to apply the login mode.
		if (action.equals(BroadcastType.SETTING_FDBIND_OK)) {
			bConsumed = true;
			String str = getApplicationContext().getString(
					R.string.toast_setting_faceLogin);
			QQToast.ShowQQToast(this, str, false);
			updateui_facefrifysettingui();
			set_faceLogin(true);

		} else if (action.equals(BroadcastType.SETTING_FDBIND_FAIL)) {
			bConsumed = true;
			String str = getApplicationContext().getString(
					R.string.toast_setting_faceLogin_fail);
			QQToast.ShowQQToast(this, str, false);
			updateui_facefrifysettingui();
			set_paswLogin(true);

		} else {
			// 如果没有别注册的事件，就由主activity处理
			if (mMyActivityUID != gTopActivityUID) {
				bConsumed = !action.equals(BroadcastType.ERR_MSG);
			}
		}
		return bConsumed;

	}

	@Override
	protected void addActionsEx(IntentFilter filter) {
		// Adds the two face-bind results to the filter the base class builds, so
		// onBroadcastReceive gets them.
		filter.addAction(BroadcastType.SETTING_FDBIND_OK);
		filter.addAction(BroadcastType.SETTING_FDBIND_FAIL);
	}

	void setupItems() {// 使用了adapter作list
		SettingList.setAdapter(new ItemAdapter(this));
		// Rows do not take focus themselves; the ListView keeps focus, and a row is highlighted by
		// swapping its background.
		SettingList.setItemsCanFocus(false);
		SettingList.setDivider(null);
		SettingList.setOnItemClickListener(mOnItemClickListener);
		SettingList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus clears the highlighted row; gaining focus always restarts the
				// highlight at row 0, whatever row was selected before.
				if (!SettingList.hasFocus()) {
					setItemDefaultBackground(curSelectItem);
				} else {
					curSelectItem = 0;
					LinearLayout mBgItem = (LinearLayout) mItemlists.get(
							curSelectItem).findViewById(
							R.id.setting_item1_layout);
					mBgItem.setBackgroundResource(R.drawable.per_setting_select);
					TextView hint = (TextView) mItemlists.get(curSelectItem)
							.findViewById(R.id.setting_item1_textView_summary);
					hint.setTextColor(QQConfig.QQ_UI_SETTING.HIGHLIGHT_TEXT_COLOR);
					// Draws the same way as setItemFocusBackground(0).
					boolean flag = UserQQAccount.getHideloginFlag();
					SetView_onLine
							.setImageResource(flag ? R.drawable.per_setting_btn_s_off
									: R.drawable.per_setting_btn_s_on);
				}
			}
		});

		// Returns true for every key and action, so ListView's own navigation never runs and
		// curSelectItem is the only record of the selected row.
		SettingList.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:

						// Stops at row 0: on row 0 an UP press changes nothing and plays no sound.
						if (curSelectItem > 0) {
							setItemDefaultBackground(curSelectItem);
							curSelectItem--;
							setItemFocusBackground(curSelectItem);
							SettingList.playSoundEffect(SoundEffectConstants.CLICK);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:

						// The seven rows ItemAdapter adds run from
						// LIST_ITEM_ONLINE through LIST_ITEM_GRABFRIENDPHOTO.
						if (curSelectItem < LIST_ITEM_GRABFRIENDPHOTO) {
							setItemDefaultBackground(curSelectItem);
							curSelectItem++;
							setItemFocusBackground(curSelectItem);
							SettingList.playSoundEffect(SoundEffectConstants.CLICK);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:

						// LEFT hands focus to Back after clearing the row highlight; RIGHT falls
						// to default and is swallowed.
						setItemDefaultBackground(curSelectItem);
						Back.requestFocus();
						SettingList.playSoundEffect(SoundEffectConstants.CLICK);
						break;

					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// Runs the highlighted row's action; the set_ methods redraw their own
						// icons.
						setItemClick(curSelectItem);
						break;

					default:
						break;
					}

				}
				return true;

			}
		});
	}

	/**
	 * Draws a row in its focused form: highlight background and text colour, and the focused icon
	 * for the current flag. The online and offline rows follow getHideloginFlag and the face and
	 * password rows follow hasFaceVerify, so exactly one row of each pair shows on.
	 */
	public void setItemFocusBackground(int position) {
		TextView hint = (TextView) mItemlists.get(position).findViewById(
				R.id.setting_item1_textView_summary);
		LinearLayout mBgItem = (LinearLayout) mItemlists.get(position)
				.findViewById(R.id.setting_item1_layout);
		mBgItem.setBackgroundResource(R.drawable.per_setting_select);
		hint.setTextColor(QQConfig.QQ_UI_SETTING.HIGHLIGHT_TEXT_COLOR);
		boolean flag;
		switch (position) {
		case LIST_ITEM_ONLINE:
			flag = UserQQAccount.getHideloginFlag();
			SetView_onLine
					.setImageResource(flag ? R.drawable.per_setting_btn_s_off
							: R.drawable.per_setting_btn_s_on);
			break;
		case LIST_ITEM_OFFLINE:
			flag = UserQQAccount.getHideloginFlag();
			SetView_offLine
					.setImageResource(flag ? R.drawable.per_setting_btn_s_on
							: R.drawable.per_setting_btn_s_off);
			break;
		case LIST_ITEM_FACELOGIN:
			flag = UserQQAccount.hasFaceVerify();
			SetView_face.setImageResource(flag ? R.drawable.per_setting_btn_s_on
					: R.drawable.per_setting_btn_s_off);
			break;
		case LIST_ITEM_PWDLOGIN:
			flag = UserQQAccount.hasFaceVerify();
			SetView_password
					.setImageResource(flag ? R.drawable.per_setting_btn_s_off
							: R.drawable.per_setting_btn_s_on);
			break;
		case LIST_ITEM_REMENBERPWD:
			flag = QQUserInfo.getInstance().getQQAccount().getRememberPassword();
			// While face login is on, the remember and auto rows stay grey even when focused, and
			// set_rememberPasw and set_autoLogin do nothing in that state.
			if (UserQQAccount.hasFaceVerify()) {
				hint.setTextColor(Color.argb(125, 255, 255, 255));
				SetView_remember
						.setImageResource(flag ? R.drawable.per_setting_box_on_gray
								: R.drawable.per_setting_box_off_gray);
			} else {
				SetView_remember
						.setImageResource(flag ? R.drawable.per_setting_box_on_press
								: R.drawable.per_setting_box_off_press);
			}
			break;
		case LIST_ITEM_AUTOLOGIN:
			flag = QQUserInfo.getInstance().getQQAccount().getAutoLogin();
			if (UserQQAccount.hasFaceVerify()) {
				hint.setTextColor(Color.argb(125, 255, 255, 255));
				SetView_auto
						.setImageResource(flag ? R.drawable.per_setting_box_on_gray
								: R.drawable.per_setting_box_off_gray);
			} else {
				SetView_auto
						.setImageResource(flag ? R.drawable.per_setting_box_on_press
								: R.drawable.per_setting_box_off_press);
			}
			break;
		case LIST_ITEM_GRABFRIENDPHOTO:
			flag = UserQQAccount.getSnapPeerFlag();
			SetView_grab
					.setImageResource(flag ? R.drawable.per_setting_box_on_press
							: R.drawable.per_setting_box_off_press);
			break;
		}
	}

	// 非聚焦时的背景
	public void setItemDefaultBackground(int position) {

		// Reverses setItemFocusBackground for one row: placeholder background, unselected text
		// colour and the unfocused icons, using the same mapping from flag to icon.
		TextView hint = (TextView) mItemlists.get(position).findViewById(
				R.id.setting_item1_textView_summary);
		LinearLayout mBgItem = (LinearLayout) mItemlists.get(position)
				.findViewById(R.id.setting_item1_layout);
		mBgItem.setBackgroundResource(R.drawable.setting_bg_placeholder);
		hint.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);

		boolean flag;
		if (position == LIST_ITEM_ONLINE) {
			flag = UserQQAccount.getHideloginFlag();
			SetView_onLine
					.setImageResource(!flag ? R.drawable.per_setting_btn_f_on
							: R.drawable.per_setting_btn_f_off);
		}
		if (position == LIST_ITEM_OFFLINE) {
			flag = UserQQAccount.getHideloginFlag();
			SetView_offLine
					.setImageResource(flag ? R.drawable.per_setting_btn_f_on
							: R.drawable.per_setting_btn_f_off);
		}

		if (position == LIST_ITEM_FACELOGIN) {
			flag = UserQQAccount.hasFaceVerify();
			SetView_face.setImageResource(flag ? R.drawable.per_setting_btn_f_on
					: R.drawable.per_setting_btn_f_off);
		}

		if (position == LIST_ITEM_PWDLOGIN) {
			flag = UserQQAccount.hasFaceVerify();
			SetView_password
					.setImageResource(flag ? R.drawable.per_setting_btn_f_off
							: R.drawable.per_setting_btn_f_on);
		}

		if (position == LIST_ITEM_REMENBERPWD) {
			flag = QQUserInfo.getInstance().getQQAccount().getRememberPassword();
			// Grey text and grey boxes while face login is on, as in setItemFocusBackground but
			// with a darker, fainter text colour.
			if (UserQQAccount.hasFaceVerify()) {
				hint.setTextColor(Color.argb(60, 30, 30, 30));
				SetView_remember
						.setImageResource(flag ? R.drawable.per_setting_box_on_gray
								: R.drawable.per_setting_box_off_gray);
			} else {
				SetView_remember
						.setImageResource(flag ? R.drawable.per_setting_box_on
								: R.drawable.per_setting_box_off);
			}
		}

		if (position == LIST_ITEM_AUTOLOGIN) {
			flag = QQUserInfo.getInstance().getQQAccount().getAutoLogin();
			if (UserQQAccount.hasFaceVerify()) {
				hint.setTextColor(Color.argb(60, 30, 30, 30));
				SetView_auto
						.setImageResource(flag ? R.drawable.per_setting_box_on_gray
								: R.drawable.per_setting_box_off_gray);

			} else {
				SetView_auto
						.setImageResource(flag ? R.drawable.per_setting_box_on
								: R.drawable.per_setting_box_off);
			}
		}
		if (position == LIST_ITEM_GRABFRIENDPHOTO) {
			flag = UserQQAccount.getSnapPeerFlag();
			SetView_grab
					.setImageResource(flag ? R.drawable.per_setting_box_on
							: R.drawable.per_setting_box_off);
		}
	}

	/**
	 * Redraws only the remember and auto rows after a login mode changes, greyed while face login
	 * is on; it always uses the unfocused box images and text colours.
	 */
	void updateui_facefrifysettingui() {
		// 用户设置项做相应变灰处理
		TextView hintRemember = (TextView) mItemlists.get(LIST_ITEM_REMENBERPWD).findViewById(
				R.id.setting_item1_textView_summary);
		TextView hintAuto = (TextView) mItemlists.get(LIST_ITEM_AUTOLOGIN).findViewById(
				R.id.setting_item1_textView_summary);
		if (UserQQAccount.hasFaceVerify()) {
			hintRemember.setTextColor(Color.argb(60, 30, 30, 30));
			hintAuto.setTextColor(Color.argb(60, 30, 30, 30));
			if (QQUserInfo.getInstance().getQQAccount().getRememberPassword()) {
				SetView_remember
						.setImageResource(R.drawable.per_setting_box_on_gray);
			} else {
				SetView_remember
						.setImageResource(R.drawable.per_setting_box_off_gray);
			}
			if (QQUserInfo.getInstance().getQQAccount().getAutoLogin()) {
				SetView_auto.setImageResource(R.drawable.per_setting_box_on_gray);
			} else {
				SetView_auto
						.setImageResource(R.drawable.per_setting_box_off_gray);
			}
		} else {
			hintRemember.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			hintAuto.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			if (QQUserInfo.getInstance().getQQAccount().getRememberPassword()) {
				SetView_remember.setImageResource(R.drawable.per_setting_box_on);
			} else {
				SetView_remember
						.setImageResource(R.drawable.per_setting_box_off);
			}
			if (QQUserInfo.getInstance().getQQAccount().getAutoLogin()) {
				SetView_auto.setImageResource(R.drawable.per_setting_box_on);
			} else {
				SetView_auto.setImageResource(R.drawable.per_setting_box_off);
			}
		}
	}

	/**
	 * Adapter over a fixed list of prebuilt rows; nothing is inflated on demand.
	 */
	public class ItemAdapter extends BaseAdapter {
		/**
		 * Builds the seven rows in LIST_ITEM_ order, sets each label and its starting unfocused
		 * icon from the account, and stores each icon view in its SetView_ field.
		 */
		public ItemAdapter(Context context) {

			LayoutInflater inflater = (LayoutInflater) Setting2Activity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View myview = inflater.inflate(R.layout.setting_item_2, null);
			TextView hint = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			String str = getApplicationContext().getString(
					R.string.setting_online);
			hint.setText(str);
			hint.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);

			SetView_onLine = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.getHideloginFlag()) {
				SetView_onLine
						.setImageResource(R.drawable.per_setting_btn_f_off);
			} else {
				SetView_onLine.setImageResource(R.drawable.per_setting_btn_f_on);
			}
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			TextView hint1 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_offline);
			hint1.setText(str);
			hint1.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			SetView_offLine = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.getHideloginFlag()) {
				SetView_offLine.setImageResource(R.drawable.per_setting_btn_f_on);
			} else {
				SetView_offLine
						.setImageResource(R.drawable.per_setting_btn_f_off);
			}
			// Rows 1 and 5 show the divider line, which splits the list into the status pair, the
			// four login rows and the photo row.
			ImageView setline = (ImageView) myview
					.findViewById(R.id.setting_line);
			setline.setVisibility(View.VISIBLE);
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			TextView hint2 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_faceLogin);
			hint2.setText(str);
			hint2.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			SetView_face = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.hasFaceVerify()) {
				SetView_face.setImageResource(R.drawable.per_setting_btn_f_on);
			} else {
				SetView_face
						.setImageResource(R.drawable.per_setting_btn_f_off);
			}
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			TextView hint3 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_pwdLogin);
			hint3.setText(str);
			hint3.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			SetView_password = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.hasFaceVerify()) {

				SetView_password
						.setImageResource(R.drawable.per_setting_btn_f_off);
			} else {
				SetView_password
						.setImageResource(R.drawable.per_setting_btn_f_on);
			}
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			TextView hint4 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_rememberPwd);
			hint4.setText(str);

			SetView_remember = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			// While face login is on, the remember row starts with grey text and a grey box; the
			// auto row below follows the same rule.
			if (UserQQAccount.hasFaceVerify()) {
				hint4.setTextColor(Color.argb(60, 30, 30, 30));
				if (QQUserInfo.getInstance().getQQAccount()
						.getRememberPassword()) {
					SetView_remember
							.setImageResource(R.drawable.per_setting_box_on_gray);
				} else {
					SetView_remember
							.setImageResource(R.drawable.per_setting_box_off_gray);
				}

			} else {
				hint4.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
				if (QQUserInfo.getInstance().getQQAccount()
						.getRememberPassword()) {
					SetView_remember
							.setImageResource(R.drawable.per_setting_box_on);
				} else {
					SetView_remember
							.setImageResource(R.drawable.per_setting_box_off);
				}
			}
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			hint4 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_autoLogin);
			hint4.setText(str);

			SetView_auto = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.hasFaceVerify()) {
				hint4.setTextColor(Color.argb(60, 30, 30, 30));
				if (QQUserInfo.getInstance().getQQAccount().getAutoLogin()) {
					SetView_auto
							.setImageResource(R.drawable.per_setting_box_on_gray);
				} else {
					SetView_auto
							.setImageResource(R.drawable.per_setting_box_off_gray);
				}

			} else {
				hint4.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
				if (QQUserInfo.getInstance().getQQAccount().getAutoLogin()) {
					SetView_auto
							.setImageResource(R.drawable.per_setting_box_on);
				} else {
					SetView_auto
							.setImageResource(R.drawable.per_setting_box_off);
				}

			}
			setline = (ImageView) myview.findViewById(R.id.setting_line);
			setline.setVisibility(View.VISIBLE);
			mItemlists.add(myview);

			myview = inflater.inflate(R.layout.setting_item_2, null);
			hint4 = (TextView) myview
					.findViewById(R.id.setting_item1_textView_summary);
			str = getApplicationContext().getString(
					R.string.setting_snapPhoto);
			hint4.setText(str);
			hint4.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			SetView_grab = (ImageView) myview
					.findViewById(R.id.setting_check_btn);
			if (UserQQAccount.getSnapPeerFlag()) {
				SetView_grab.setImageResource(R.drawable.per_setting_box_on);
			} else {
				SetView_grab.setImageResource(R.drawable.per_setting_box_off);
			}
			mItemlists.add(myview);
		}

		public int getCount() {
			// Seven after construction, one view per row added by the constructor.
			return mItemlists.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the stored row whatever convertView is, so each row view keeps its state and
			// the SetView_ references stay valid.
			return mItemlists.get(position);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Only non-null observers are passed to the base class; a null one is ignored.
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		// openQQforTVUrl sets this flag before opening the browser; it is cleared here, before
		// super.onResume runs, when the screen returns.
		if (G.IsRuninBackground)
			G.IsRuninBackground = false;

		super.onResume();
	}

	/**
	 * Shared success toast shown by the set_ methods after a change.
	 */
	void showToast() {
		String str = getApplicationContext().getString(
				R.string.toast_setting_success);
		QQToast.ShowQQToast(this, str, false);
	}

	/**
	 * Acts only when passed true; setItemClick passes getHideloginFlag, so it acts only while
	 * hidden login is on. It then clears the flag, sets the online status on QQ.getQQ(), saves,
	 * shows the online icons in focused form, restores the coloured head image and shows the
	 * toast. Example: with the flag false, nothing happens and no toast appears.
	 */
	public void set_onlineState(boolean set_online) {
		if (set_online) {
			UserQQAccount.setHideloginFlag(false);
			QQ.getQQ().setOnlineStatus(QQEvent.QQ_STATE.QQ_STATE_ONLINE);
			QQUserInfo.getInstance().saveQQInfos(QQUserInfo.getInstance()
					.getQQAccount());
			SetView_onLine.setImageResource(set_online ? R.drawable.per_setting_btn_s_on
					: R.drawable.per_setting_btn_s_off);
			SetView_offLine.setImageResource(set_online ? R.drawable.per_setting_btn_f_off
					: R.drawable.per_setting_btn_f_on);
			UserHead.setImageBitmap(HeadImgManager.getHeadImg2(
					getApplicationContext(), QQUserInfo.getInstance()
							.getMyQQInfo()));
			showToast();

		}

	}

	/**
	 * The reverse of set_onlineState: acts only when passed false, that is while hidden login is
	 * off. It then sets the flag, requests the invisible status, saves, swaps the icons and greys
	 * the head image.
	 */
	public void set_offlineState(boolean set_offline) {

		if (!set_offline) {
			UserQQAccount.setHideloginFlag(true);
			QQ.getQQ().setOnlineStatus(QQEvent.QQ_STATE.QQ_STATE_INVISIBLE);
			QQUserInfo.getInstance().saveQQInfos(QQUserInfo.getInstance()
					.getQQAccount());

			SetView_offLine.setImageResource(set_offline ? R.drawable.per_setting_btn_s_off
					: R.drawable.per_setting_btn_s_on);
			SetView_onLine.setImageResource(set_offline ? R.drawable.per_setting_btn_f_on
					: R.drawable.per_setting_btn_f_off);
			UserHead.setImageBitmap(HeadImgManager.getGreyHeadImg2(
					getApplicationContext(), QQUserInfo.getInstance()
							.getMyQQInfo()));
			showToast();

		}

	}

	public void set_faceLogin(boolean set) {
		// With a value from getFaceVerifyPsdMP5, face login is switched on and saved at once.
		// Without one, a QQMenu2 confirmation opens with request code CREATE, and onActivityResult
		// starts FaceVerifyActivity on RESULT_OK; the bind result returns later as a
		// SETTING_FDBIND broadcast.
		if (UserQQAccount.getFaceVerifyPsdMP5() != null) {
			QQReport.set(QQReport.iSettingUIPin2FaceVerifyCount, 1);
			UserQQAccount.setFaceVerifyFlag(true);
			QQUserInfo.getInstance().saveQQInfos(UserQQAccount);
			SetView_face.setImageResource(R.drawable.per_setting_btn_s_on);
			SetView_password
					.setImageResource(R.drawable.per_setting_btn_f_off);
			updateui_facefrifysettingui();
			showToast();
		} else {
			Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle b = new Bundle();
			int[] respond = { RESULT_OK, RESULT_CANCELED };
			String text = "create";
			b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
			String str = getApplicationContext().getString(
					R.string.menu_setting_createFace);
			b.putString("TITLE", str);
			b.putIntArray("RESPOND", respond);
			b.putString("TEXT", text);
			intent.putExtras(b);

			System.gc();
			startActivityForResult(intent, CREATE);

		}
	}

	/**
	 * Switches to password login only when passed true; setItemClick passes hasFaceVerify, so it
	 * switches only while face login is on. The greyed rows are refreshed and the toast is shown
	 * either way: choosing password when it is already active still shows the success toast.
	 */
	public void set_paswLogin(boolean set) {
		if (set) {
			QQReport.set(QQReport.iSettingUIFaceVerify2PinCount, 1);
			UserQQAccount.setFaceVerifyFlag(false);
			QQUserInfo.getInstance().saveQQInfos(UserQQAccount);
			SetView_password
					.setImageResource(R.drawable.per_setting_btn_s_on);
			SetView_face.setImageResource(R.drawable.per_setting_btn_f_off);
		}
		updateui_facefrifysettingui();
		showToast();
	}

	/**
	 * Does nothing while face login is on. Turning remember off also turns auto login off, and
	 * set_autoLogin turning auto login on also turns remember on, so these two methods never leave
	 * auto login on without remember.
	 */
	public void set_rememberPasw(boolean set) {
		if (!UserQQAccount.hasFaceVerify()) {
			if (set) {
				QQUserInfo.getInstance().getQQAccount()
						.setRememberPassword(true);
				SetView_remember
						.setImageResource(R.drawable.per_setting_box_on_press);

			} else {
				QQUserInfo.getInstance().getQQAccount()
						.setRememberPassword(false);
				SetView_remember
						.setImageResource(R.drawable.per_setting_box_off_press);
				// The auto row is not the focused one here, so it gets the unfocused off box.
				SetView_auto
						.setImageResource(R.drawable.per_setting_box_off);
				QQUserInfo.getInstance().getQQAccount().setAutoLogin(false);

			}
			QQUserInfo.getInstance().saveQQInfos(
					QQUserInfo.getInstance().getQQAccount());
			showToast();

		}
	}

	public void set_autoLogin(boolean set) {
		// Does nothing while face login is on; switching on also sets remember and draws its box
		// in unfocused form.
		if (!UserQQAccount.hasFaceVerify()) {
			if (set) {
				QQUserInfo.getInstance().getQQAccount().setAutoLogin(true);
				QQUserInfo.getInstance().getQQAccount()
						.setRememberPassword(true);
				SetView_auto
						.setImageResource(R.drawable.per_setting_box_on_press);
				SetView_remember.setImageResource(R.drawable.per_setting_box_on);
			} else {
				QQUserInfo.getInstance().getQQAccount().setAutoLogin(false);
				SetView_auto.setImageResource(R.drawable.per_setting_box_off_press);

			}
			QQUserInfo.getInstance().saveQQInfos(
					QQUserInfo.getInstance().getQQAccount());
			showToast();

		}
	}

	/**
	 * Turning capture on sets the flag and shows the toast. Turning it off sets the flag off at
	 * once, then asks through QQMenu2 with request code DELETE, and onActivityResult decides
	 * whether stored snapshots are deleted.
	 */
	public void set_grabPhoto(boolean set) {

		if (set) {
			UserQQAccount.setSnapPeerFlag(true);
			SetView_grab.setImageResource(R.drawable.per_setting_box_on_press);
			showToast();

		} else {
			QQReport.set(QQReport.iSettingUICancelSnapClickCount, 1);
			UserQQAccount.setSnapPeerFlag(false);
			SetView_grab
					.setImageResource(R.drawable.per_setting_box_off_press);
			Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle b = new Bundle();
			int[] respond = { RESULT_OK, RESULT_CANCELED };
			String text = "continue_use";
			b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
			String str = getApplicationContext().getString(
					R.string.menu_setting_cleanPhoto);
			b.putString("TITLE", str);
			b.putIntArray("RESPOND", respond);
			b.putString("TEXT", text);
			intent.putExtras(b);
			startActivityForResult(intent, DELETE);
		}
		// Runs on both paths, before any answer from the menu arrives.
		QQUserInfo.getInstance().saveQQInfos(
				QQUserInfo.getInstance().getQQAccount());

	}

	/**
	 * Dispatches a row action. Online, offline, face and password pass the current flag, which
	 * their set_ methods check before acting; remember, auto and capture pass the negated flag, so
	 * they toggle. Example: with capture off, flag is false, the set-capture count is reported and
	 * set_grabPhoto(true) runs.
	 */
	public void setItemClick(int position) {

		boolean flag;
		switch (position) {

		case LIST_ITEM_ONLINE:
			flag = UserQQAccount.getHideloginFlag();
			set_onlineState(flag);
			break;

		case LIST_ITEM_OFFLINE:
			flag = UserQQAccount.getHideloginFlag();
			set_offlineState(flag);
			break;

		case LIST_ITEM_FACELOGIN:
			flag = UserQQAccount.hasFaceVerify();
			set_faceLogin(flag);
			break;

		case LIST_ITEM_PWDLOGIN:
			flag = UserQQAccount.hasFaceVerify();
			set_paswLogin(flag);
			break;

		case LIST_ITEM_REMENBERPWD:
			set_rememberPasw(!QQUserInfo.getInstance().getQQAccount()
					.getRememberPassword());

			break;

		case LIST_ITEM_AUTOLOGIN:
			set_autoLogin(!QQUserInfo.getInstance().getQQAccount()
					.getAutoLogin());

			break;

		case LIST_ITEM_GRABFRIENDPHOTO:
			flag = UserQQAccount.getSnapPeerFlag();
			if (!flag) {
				QQReport.set(QQReport.iSettingUIsetSnapClickCount, 1);
			}
			set_grabPhoto(!flag);

			break;

		}
		// The click sound plays for every row, even when the action changed nothing.
		SettingList.playSoundEffect(SoundEffectConstants.CLICK);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// If the list did not have focus, this fires its focus listener, which resets
			// curSelectItem to 0 and highlights row 0; the next lines clear that and move to the
			// clicked row.
			SettingList.requestFocus();
			setItemDefaultBackground(curSelectItem);
			if (preSelectedItem >= 0) {

				setItemDefaultBackground(preSelectedItem);
			}
			curSelectItem = position;
			// The action runs before the highlight, so the focused icons reflect the flags the
			// action has just changed.
			setItemClick(curSelectItem);
			setItemFocusBackground(curSelectItem);
			preSelectedItem = curSelectItem;
		}
	};

	/**
	 * One listener instance serves all four buttons.
	 */
	public View.OnClickListener OnClick = new myTouchListener();

	void openQQforTVUrl() {
		QQReport.set(QQReport.iSettingUIWebUrlClickCount, 1);
		String url = "http://portal.example/tv/index.shtml";
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Set before handing off to the browser; onResume clears it when the screen returns.
		G.IsRuninBackground = true;
		startActivity(i);
	}

	/**
	 * Unread video-call and buddy-request counts are reported when logout is requested, before the
	 * user confirms; the logout itself runs in logout_impl on a RESULT_OK answer to LOGOUT.
	 */
	void logout() {
		QQReport.set(QQReport.iSettingUILogoutClickCount, 1);

		// 上报一些数据
		int i = NotificationInfos.getInstance().getUnRVideoCallCount();
		if (i > 0) {
			QQReport.set(QQReport.iNotifyUInewVideoReqClickCount, i);
		}
		i = NotificationInfos.getInstance().getUnRAddBuddyCount();
		if (i > 0) {
			QQReport.set(QQReport.iNotifyUIAddBuddyReqClickCount, i);
		}

		Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle b = new Bundle();
		int[] respond = { RESULT_OK, RESULT_CANCELED };
		b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
		String str = getApplicationContext().getString(
				R.string.menu_setting_logOut);
		b.putString("TITLE", str);
		b.putIntArray("RESPOND", respond);
		b.putString("TEXT", "ok");
		intent.putExtras(b);
		startActivityForResult(intent, LOGOUT);

	}

	void logout_impl() {
		QQReport.set(QQReport.iSettingUILogoutOKClickCount, 1);

		QQ qqEngine = QQ.getQQ();
		// Saves the account before LogoutQQ, then starts LoginActivity with
		// FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
		QQUserInfo.getInstance().saveQQInfos(
				QQUserInfo.getInstance().getQQAccount());
		qqEngine.LogoutQQ(QQUserInfo.myQQ);

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Only asks the question; exit_impl runs on a RESULT_OK answer to APPEXIT.
	 */
	void exit() {

		Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle b = new Bundle();
		int[] respond = { RESULT_OK, RESULT_CANCELED };
		b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
		String str = getApplicationContext().getString(
				R.string.menu_setting_exit);
		b.putString("TITLE", str);
		b.putIntArray("RESPOND", respond);
		b.putString("TEXT", "ok");
		intent.putExtras(b);
		startActivityForResult(intent, APPEXIT);

	}

	void exit_impl() {

		// Reports the unread counts, saves the account and logs out, then stops QQEventService by
		// class and action, calls exit_app on QQ.getQQ() and finishes.
		int i = NotificationInfos.getInstance().getUnRVideoCallCount();
		if (i > 0) {
			QQReport.set(QQReport.iNotifyUInewVideoReqClickCount, i);
		}
		i = NotificationInfos.getInstance().getUnRAddBuddyCount();
		if (i > 0) {
			QQReport.set(QQReport.iNotifyUIAddBuddyReqClickCount, i);
		}
		QQUserInfo.getInstance().saveQQInfos(
				QQUserInfo.getInstance().getQQAccount());
		QQ qqEngine = QQ.getQQ();
		qqEngine.LogoutQQ(QQUserInfo.myQQ);

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(getApplicationContext(), QQEventService.class);
		serviceIntent.setAction("com.tencent.QQVideo.QQJni.QQEventService");
		stopService(serviceIntent);
		qqEngine.exit_app();
		finish();

	}

	void back() {
		// Unlike onBackPressed, this saves the account and reports the click before returning to
		// Friends2Activity with "Focus" 2.
		QQReport.set(QQReport.iSettingUIRetClickCount, 1);
		QQUserInfo.getInstance().saveQQInfos(
				QQUserInfo.getInstance().getQQAccount());

		Intent intent = new Intent(getApplicationContext(),
				Friends2Activity.class);
		intent.putExtra("Focus", 2);
		startActivity(intent);
		finish();
	}

	/**
	 * Deletes only the regular files directly inside a directory; subdirectories and the directory
	 * itself are left. A missing path or a plain file returns without changes.
	 */
	private void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Prevents a doubled separator: the snapshot path already ends with "/", so names are
			// appended to it directly.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
		}
	}

	// 接受onactivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On a RESULT_OK answer to CREATE, starts face binding, passing the account as the
		// "qqAccount" parcelable together with the FACEBIND login type and the setting screen as
		// the last activity.
		if (requestCode == CREATE) { // 创建底板
			if (resultCode == RESULT_OK) { // 是ok进行创建
				QQReport.set(QQReport.iSettingUIFaceVerifyCreateCount, 1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("qqAccount", UserQQAccount);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);

				intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
				intent.setClass(getApplicationContext(), FaceVerifyActivity.class);
				intent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, QQLoginActivity.LAST_ACTIVITY_SETTING);
				startActivity(intent);

			}
		} else if (requestCode == DELETE) {
			// Snapshots are deleted on RESULT_CANCELED, and only when a current QQ
			// number exists to build the path. The report and toast below run for every result.
			if (resultCode == RESULT_CANCELED && QQUserInfo.myQQ != null) {

				// 查找目录下的所有文件，删除
				ApplicationInfo appinfo = QQVideoApplication.getContext()
						.getApplicationInfo();
				// For example, my number 12345 gives dataDir + "/PeerSnapshot/12345/".
				String strSnapShot = appinfo.dataDir + "/PeerSnapshot/"
						+ QQUserInfo.myQQ + "/";
				delAllFile(strSnapShot);
				HeadImgManager.clear();
			}
			QQReport.set(QQReport.iSettingUICancelSnapRetainClickCount, 1);
			showToast();
		} else if (APPEXIT == requestCode) {
			if (resultCode == RESULT_OK) {
				exit_impl();
			}
		} else if (requestCode == LOGOUT) {
			if (resultCode == RESULT_OK) {
				logout_impl();
			}
		} else {
			// Request codes not handled above go to QQActivity.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Routes button clicks by view id; other ids do nothing.
	 */
	private class OnButtonClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				back();
				break;
			// The Exit button asks first; the APPEXIT answer then quits through exit_impl.
			case R.id.exit: {
				QQReport.set(QQReport.iSettingUIExitClickCount, 1);
				exit();
				break;
			}
			case R.id.logout:
				logout();
				break;
			case R.id.visitweb:
				openQQforTVUrl();
				break;
			}
		}
	}

	private class myTouchListener extends OnButtonClick implements
			View.OnTouchListener {
		/**
		 * Takes focus on any touch and runs the click on release; returning false leaves the event
		 * to the view's normal handling.
		 */
		public boolean onTouch(View v, MotionEvent event) {

			v.requestFocus();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				super.onClick(v);
			}
			return false;
		}
	}

	// 方向键在左侧按钮之间及按钮与设置列表之间切换焦点
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		// Handles key-down only; other actions, and keys other than the four directions, return
		// false and go to the view's default handling, so Enter still clicks the focused button.
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return false;
			}
			switch (keyCode) {
			// The buttons form a column of Back, Exit, Logout and VisitOfficialWeb: UP moves one
			// button up and stops silently at Back, and DOWN moves one down and stops at
			// VisitOfficialWeb. Both return true even at the ends.
			case KeyEvent.KEYCODE_DPAD_UP:

				switch (v.getId()) {

				case R.id.visitweb:
					Logout.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.logout:
					Exit.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.exit:
					Back.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.back:

					break;

				default:
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				switch (v.getId()) {

				case R.id.back:
					Exit.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.exit:
					Logout.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.logout:
					VisitOfficialWeb.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;

				case R.id.visitweb:

					break;
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:

				// On a button, LEFT has nowhere to go and is consumed.
				switch (v.getId()) {

				case R.id.setting_item_listView:
					Back.playSoundEffect(SoundEffectConstants.CLICK);
					Back.requestFocus();
					return false;
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:

				// RIGHT from any button moves focus into the list, whose focus listener then
				// highlights row 0.
				switch (v.getId()) {

				case R.id.back:

				case R.id.exit:

				case R.id.logout:

				case R.id.visitweb:
					SettingList.requestFocus();
					v.playSoundEffect(SoundEffectConstants.CLICK);
					break;
				}
				return true;

			}
			return false;
		}
	};

	// 返回键抬起时回到好友页面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key-up only; that event never reaches super, so onBackPressed runs
		// once, from here.
		boolean ret;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			onBackPressed();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Drops the view and account references before super.onDestroy, so all of these fields are
	 * null afterwards.
	 */
	protected void onDestroy() {

		Back = null;
		Navigation = null;
		BackGround = null;

		Exit = null;
		Logout = null;
		VisitOfficialWeb = null;

		UserHead = null;
		UserName = null;
		UserName_bg = null;
		Frame = null;
		SettingList = null;
		UserQQAccount = null;

		SetView_onLine = null;
		SetView_offLine = null;
		SetView_face = null;
		SetView_password = null;
		SetView_remember = null;
		SetView_auto = null;
		SetView_grab = null;

		super.onDestroy();
		System.gc();

	}
}
