/*
 * Holds process-wide flags and a counter as public static fields that other code reads and writes
 * directly, and a lazily made singleton for the network check. The screen size is read from the
 * application context's display metrics on each call. The background bitmap is decoded on first
 * use and then shared. checkDevicePermission combines a date cutoff for demo builds with a match
 * against Build fields.
 */
package com.tencent.QQVideo.datacenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Process-wide state shared by the screens, the event service and the engine, with the screen
 * size, the common background and the device check.
 */
public class G {
	/** Build.USER values of the TV sets this build is made for. */
	private static final String[] DEVICE_USERS = { "hisense", "simpletv", "TCL" };
	/** Build.MODEL of the set-top box this build is made for. */
	private static final String DEVICE_MODEL = "Telechips M801";

	public static boolean gJni_Loaded = false;
	public static boolean IsVideoCallingState = false;
	public static boolean IsRuninBackground = false;
	public static boolean IsServiceRuning = false;
	public static int gActivityCount = 0;

	private static G sInstance;
	private static Bitmap sBackground;

	public static synchronized G getInstance() {
		if (sInstance == null)
			sInstance = new G();
		return sInstance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) QQVideoApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getSceenWidth() {
		return QQVideoApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSceenHeight() {
		return QQVideoApplication.getContext().getResources().getDisplayMetrics().heightPixels;
	}

	/** The screens' common background, decoded once at half size. */
	public static synchronized Bitmap getBackground() {
		if (sBackground == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 2 keeps every second pixel in each direction, so a quarter of the
			// pixels.
			opts.inSampleSize = 2;
			sBackground = BitmapFactory.decodeResource(QQVideoApplication.getContext().getResources(),
					R.drawable.friends_bg, opts);
		}
		return sBackground;
	}

	/**
	 * The licence check: a demo build refuses after DEMOVERSION_ENDTIME (yyyyMMdd); with
	 * ENABLE_DEVCHECK only the devices this build is made for pass.
	 */
	public static boolean checkDevicePermission(Context context) {
		if (QQConfig.IS_DEMOVERSION) {
			// Date strings of the same yyyyMMdd form compare in date order as plain text; on the
			// end day itself compareTo gives 0 and the check still passes.
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (today.compareTo(QQConfig.DEMOVERSION_ENDTIME) > 0)
				return false;
		}
		if (!QQConfig.ENABLE_DEVCHECK)
			return true;
		// Any listed name contained in Build.USER passes; otherwise the model must contain
		// DEVICE_MODEL. A null Build field never passes.
		for (String user : DEVICE_USERS) {
			if (Build.USER != null && Build.USER.contains(user))
				return true;
		}
		return Build.MODEL != null && Build.MODEL.contains(DEVICE_MODEL);
	}
}
