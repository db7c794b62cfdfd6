/*
 * Surface view that passes its surface to QQ as the peer display. Each constructor registers the
 * view as its own holder callback with the push-buffer type. surfaceCreated and surfaceChanged
 * store the holder and send its surface through setSurface2JNI. surfaceDestroyed clears the holder
 * and sends null straight to QQ.
 */
package com.tencent.android.qq.jni;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class OverlayView extends SurfaceView implements
		SurfaceHolder.Callback {
	private static String TAG = "OverlayView";

	private SurfaceHolder mSurfaceHolder = null;

	public OverlayView(Context context) {
		super(context);
		Log.d(TAG, "OverlayView .");

		init_impl();
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "OverlayView ..");
		
		init_impl();
		
		
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "OverlayView ...");
		init_impl();
		
	}

	void init_impl() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged " + "width =" + width + "height =" + height);
		// A change with no surface leaves the previous holder and peer display untouched.
		if (holder.getSurface() == null) {
			Log.d(TAG, "holder.getSurface() == null");
			return;
		} else {
			mSurfaceHolder = holder;

			if (holder != null) {
				holder.setFixedSize(width, height);
				
			}
			setSurface2JNI();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");

		// The surface is passed on as soon as it is created, not only after the first size change.
		mSurfaceHolder = holder;
		setSurface2JNI();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");

		mSurfaceHolder = null;
		// Calls setPeerDisplay with null directly rather than through setSurface2JNI; apart from
		// the log line, the effect matches that method's null branch.
		QQ.getQQ().setPeerDisplay(null);
	}

	// warning: 页面finish时，应该detach并释放所有接口？
	public void setSurface2JNI() {
		if (mSurfaceHolder != null) {
			QQ.getQQ().setPeerDisplay(mSurfaceHolder.getSurface());
			Log.d(TAG, "setSurface2JNI, surface!!");
		} else {
			QQ.getQQ().setPeerDisplay( null);
			Log.d(TAG, "setSurface2JNI, null surface");
		}
	}

}
