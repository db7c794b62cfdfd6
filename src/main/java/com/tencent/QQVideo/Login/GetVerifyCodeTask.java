/*
 * Background task that downloads a verification-code image and shows it in an ImageView.
 * doInBackground fetches the URL with any held cookies, decodes the bytes into a bitmap, and keeps
 * the "getqqsession" response header and the returned cookies. succeeded sets the bitmap and picks
 * what to store in object; failed records the failure. The calling screen reads getSession and
 * isGetSession afterwards. Both outcomes clear the static gisProcessing flag.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.tencent.android.common.task.Task;
import com.tencent.android.common.utils.Http;
import com.tencent.android.common.utils.HttpException;
import com.tencent.android.common.utils.Pair;
import com.tencent.android.common.utils.QLog;

import java.lang.reflect.Field;

public class GetVerifyCodeTask extends Task<Bitmap, Void> {
	private ImageView imageView;
	private String url;
	private String getqqsession;
	private Pair<String, String> cookies[];
	private Pair<String, String> headers[];
	boolean fgetfail = false;
	/**
	 * Cleared whenever a task ends, either way; nothing in this class sets it.
	 */
	public static boolean gisProcessing = false;

	/**
	 * One slot holding the cookies, the session header pair, or an empty pair array, whichever
	 * succeeded finds first.
	 */
	private Object[] object = new Object[1];

	public GetVerifyCodeTask(Context context, ImageView imageView,
			String strurl) {
		super(context);
		this.imageView = imageView;
		// Starts with an empty cookie array, so the first fetch sends no cookies.
		cookies = new Pair[0];
		url = strurl;
	}

	public String getSession() {
		return getqqsession;
	}

	public boolean isGetSession() {
		return !fgetfail;
	}

	@Override
	protected Bitmap doInBackground() throws Exception {
		final Http httpclient = new Http();
		if (cookies != null) {
			for (int i = 0, size = cookies.length; i < size; i++) {
				httpclient.addCookie(cookies[i].first, cookies[i].second);
			}
		}
		// A failed fetch or an undecodable body throws, so the task framework calls failed() and
		// isGetSession turns false.
		if (!httpclient.httpGetData(url)) {
			throw new HttpException("网络通信出错");
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(httpclient.getRaw(), 0,
				httpclient.getRaw().length, createOptions());
		if (bitmap == null) {
			throw new HttpException("网络通信出错");
		}
		// The session header is kept both as a string for getSession and as a one-pair header
		// array.
		getqqsession = httpclient.getHeader("getqqsession");
		cookies = httpclient.getCookies();
		headers = new Pair[1];
		headers[0] = new Pair<String, String>("getqqsession", getqqsession);
		return bitmap;
	}

	@Override
	protected void succeeded(Bitmap result) {
		imageView.setImageBitmap(result);
		// Preference order: returned cookies if any; otherwise the header pair if the session is
		// non-empty; otherwise a one-element array holding null.
		if (cookies != null && cookies.length != 0) {
			object[0] = cookies;
		} else {
			if (getqqsession != null && getqqsession.length() != 0) {
				object[0] = headers;
			} else {
				object[0] = new Pair[1];
			}
		}
		GetVerifyCodeTask.gisProcessing = false;
	}

	@Override
	protected void failed(Throwable cause) {
		Log.e("GetVC", "Failed to get VerifyCode!");
		fgetfail = true;
		GetVerifyCodeTask.gisProcessing = false;
	}

	private static Options createOptions() {
		return createOptions(null);
	}

	/**
	 * Decodes at the default 160 dpi density with dithering. With no config given it uses
	 * ARGB_4444, half the memory of ARGB_8888. The hidden inNativeAlloc field is set through
	 * reflection where it exists; where it does not, the exception is only logged and decoding
	 * goes on.
	 */
	private static Options createOptions(final Bitmap.Config bmpCfg) {
		final Options options = new Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		options.inDither = true;
		try {
			final Field inNativeAlloc = Options.class
					.getDeclaredField("inNativeAlloc");
			inNativeAlloc.setAccessible(true);
			inNativeAlloc.set(options, Boolean.TRUE);
		} catch (final Exception e) {
			QLog.d("Utilities", "createOptions exception.", e);
		}
		if (bmpCfg == null) {
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		} else {
			options.inPreferredConfig = bmpCfg;
		}
		return options;
	}
}
