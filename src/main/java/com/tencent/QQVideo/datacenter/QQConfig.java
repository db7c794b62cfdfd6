/*
 * Groups the app's shared constants: request codes, list, menu and settings indices, key codes,
 * call-status strings, feature switches, and UI text sizes, colors and screen dimensions. Apart
 * from the feature switches and DEMOVERSION_ENDTIME, every value is a compile-time constant, so
 * changing one changes every place that compares against it.
 */
package com.tencent.QQVideo.datacenter;

import android.graphics.Color;

public final class QQConfig {
	/**
	 * Login request codes run from 100 through 104.
	 */
	public final static class LOGIN_REQUEST_CODE {
		public static final int MANUAL_LOGIN = 100;
		public static final int AUTO_LOGIN = 101;
		public static final int CLEAR_LOGIN = 102;
		public static final int MOREAC_LOGIN = 103;
		public static final int SELECTAC_LOGIN = 104;
	}

	/**
	 * EXIT has the value 108, the same value as EMPTY_REQUEST_CODE.NETWORK_ERR.
	 */
	public final static class EXIT_REQUEST_CODE {
		public static final int EXIT = 108;
		public static final int LOGOUT = 109;
	}

	public final static class EMPTY_REQUEST_CODE {
		public static final int ACCOUNT_EMPTY = 106;
		public static final int PASSWORD_EMPTY = 107;
		public static final int NETWORK_ERR = 108;
	}

	public final static class QQ_LIST_ACTIVITY_TYPE {
		public final static int FRIENDS = 0;
		public final static int EDITCONTACT = 1;
		public final static int CONTACT = 2;
		public final static int CALLHISTORY = 3;
	}

	public final static class CALL_HISTORY_ACTIVITY_ROW {
		public final static int ALL = 0;
		public final static int MISS = 1;
		public final static int CLEAR = 2;
	}

	/**
	 * Menu layout codes run from 0 through 8 with no gaps.
	 */
	public final static class QQ_MENU_TYPE {
		public static final int HEAD = 0;
		public static final int NOHEAD = 1;
		public static final int BUDDY_REQUEST = 2;
		public static final int VEDIOCALL = 3;
		public static final int NOHEAD_2BTN = 4;
		public static final int NOHEAD_2BTN_V = 5;
		public static final int NOHEAD_3BTN_H = 6;
		public static final int NOHEAD_3BTN_V = 7;
		public static final int HEAD_1BTN = 8;
	}

	/**
	 * Eleven setting indices, from 0 through 10, with no gaps.
	 */
	public final static class QQ_SETTING_INDEX {
		public final static int AUTORUN = 0;
		public final static int AUTOLOGIN = 1;
		public final static int REMEMBER = 2;
		public final static int HEAD = 3;
		public final static int NAME = 4;
		public final static int TIME = 5;
		public final static int MSG = 6;
		public final static int SHOW = 7;
		public final static int VIDEO = 8;
		public final static int FULLSCREEN = 9;
		public final static int FACEVERIFY = 10;
	}

	/**
	 * Key codes start at 1, so 0 is never one of them.
	 */
	public final static class QQ_KEY {
		public final static int UP = 1;
		public final static int DOWN = 2;
		public final static int LEFT = 3;
		public final static int RIGHT = 4;
		public final static int ENTER = 5;
		public final static int OTHER = 6;
	}

	/**
	 * These statuses are strings rather than ints, so comparisons need equals rather than ==.
	 */
	public final static class QQ_CALL_STATUS {
		public final static String RECV = "0";
		public final static String MISS = "1";
		public final static String CALL = "2";
	}

	/**
	 * This is the only final switch here. The flags and the end-time string below are plain public
	 * statics that any code can change at run time.
	 */
	public final static Boolean ENABLE_FACEVERIFY_VERSION = true; //面部识别版本
	public static boolean ENABLE_SOUNDEFFECT = true; //默认支持音效
	public static boolean ENABLE_DIPRES = true; //默认支持分辨率适配
    public static boolean ENABLE_DEVCHECK = true; //默认支持设备checking
    public static boolean IS_DEMOVERSION = false; //默认为正式版本
    public static String  DEMOVERSION_ENDTIME = "20121231"; //试用过期时间

	/**
	 * Color.rgb packs a fully opaque ARGB int. The argb values use alpha 255, 100 and 150 out of
	 * 255 over the same dark gray, so the unselected shades are partly transparent.
	 */
	public final static class QQ_UI_SETTING {
		public final static int NORMAL_TEXT_SIZE = 48;
		public final static int HIGHLIGHT_TEXT_SIZE = 72;
		public final static int HEAD_SIZE = 100;
		public final static int SELECTED_SIZE = 232;
		public final static int UNSELECTED_SIZE = 194;
		public final static int ITEM_PER_ROW = 12;
		public final static int ITEM_WIDTH = 206;
		public final static int NORMAL_TEXT_COLOR = Color.rgb(166, 218, 239);
		public final static int HIGHLIGHT_TEXT_COLOR = Color.rgb(255, 255, 255);
		public final static int SELECTED_SHADOW = Color.argb(255, 30, 30, 30);
		public final static int UNSELECTED_SHADOW = Color.argb(100, 30, 30, 30);
		public final static int UNSELECTED = Color.argb(150, 30, 30, 30);

		public final static int USERNAME_NORMAL_TEXT_SIZE = 30;
		public final static int USERNAME_HIGHLIGHT_TEXT_SIZE = 32;
		public final static int USERNAME_NORNAL_TEXT_COLOR = Color.rgb(205,234, 246);
		public final static int USERNAME_HIGHLIGHT_TEXT_COLOR = Color.rgb(255,255, 255);

		/**
		 * Default screen size of 1920 by 1080.
		 */
		public final static int DEFAULT_SCREEN_WIDTH = 1920;
		public final static int DEFAULT_SCREEN_HEIGHT = 1080;
	}

	/**
	 * Plain limits and indices. MAX_CALLMSG and MAX_BUDDYMSG are both 40, and NEW_ACCOUNT_INDEX
	 * and APP_ICON_INDEX are the adjacent values 79 and 80.
	 */
	public final static int MAX_QQUSRLIST = 5;
	public final static int NEW_ACCOUNT_INDEX = 79;
	public final static int MAX_CALLMSG = 40;
	public final static int MAX_BUDDYMSG = 40;
	public static final int APP_ICON_INDEX = 80;

}
