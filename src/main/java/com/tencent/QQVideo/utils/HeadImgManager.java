/*
 * Bitmaps are cached in one static map under the class lock, keyed by getQQ() and the head URL,
 * and nothing is evicted but by clear(). getHeadImg2 tries a file for paths and falls back to a
 * drawable chosen by headResource. The grey version draws the colour head through a
 * zero-saturation filter and is cached under its own key.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Head pictures by head URL: a local file (a path starting with '/'), a built-in head by index
 * (1 to 78, R.drawable.head_01 to head_78), the new-account tile (79) or the application icon
 * (80); anything else gets head_01. Pictures are cached until clear().
 */
public class HeadImgManager {
	private static final Map<String, Bitmap> sCache = new HashMap<String, Bitmap>();

	public static synchronized void clear() {
		sCache.clear();
	}

	public static Bitmap getHeadImg2(Context context, QQInfo info) {
		return getHeadImg2(context, info.getQQ(), info.getHeadURL());
	}

	public static Bitmap getHeadImg2Ex(Context context, QQInfo info) {
		return getHeadImg2(context, info);
	}

	/** The head in grey, for a friend who is offline or a user who is hidden. */
	public static synchronized Bitmap getGreyHeadImg2(Context context, QQInfo info) {
		// The "grey|" prefix keeps grey pictures apart from colour ones of the same number and
		// URL; the nested getHeadImg2 call takes the same class lock again, which Java allows.
		String key = "grey|" + info.getQQ() + "|" + info.getHeadURL();
		Bitmap grey = sCache.get(key);
		if (grey == null) {
			Bitmap head = getHeadImg2(context, info);
			grey = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			new Canvas(grey).drawBitmap(head, 0, 0, paint);
			sCache.put(key, grey);
		}
		return grey;
	}

	public static synchronized Bitmap getHeadImg2(Context context, String qq, String url) {
		String key = qq + "|" + url;
		Bitmap head = sCache.get(key);
		if (head == null) {
			if (url != null && url.startsWith("/"))
				head = BitmapFactory.decodeFile(url);
			// A file that cannot be decoded falls through to the resource picture.
			if (head == null)
				head = BitmapFactory.decodeResource(context.getResources(), headResource(url));
			sCache.put(key, head);
		}
		return head;
	}

	private static int headResource(String url) {
		int index;
		try {
			// A null or non-numeric URL throws here and ends on head_01 below, e.g. "12" gives
			// head_12, and "0" or "200" give head_01.
			index = Integer.parseInt(url);
		} catch (NumberFormatException e) {
			index = 0;
		}
		if (index == QQConfig.NEW_ACCOUNT_INDEX)
			return R.drawable.add_new_account;
		if (index == QQConfig.APP_ICON_INDEX)
			return R.drawable.app_icon;
		if (index < 1 || index > 78)
			index = 1;
		// head_01 to head_78 have consecutive ids
		return R.drawable.head_01 + index - 1;
	}
}
