/*
 * Surface view that hands its drawing surface to the object returned by
 * QQFaceDetect.getInstance(). Each constructor runs init_impl, which checks the face-detect assets
 * and registers this view as its own holder callback. surfaceChanged then stores the holder and
 * pushes its surface through setSurface2JNI. surfaceDestroyed clears the holder, so the same
 * method pushes null instead.
 */
package com.tencent.android.qq.jni;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.QQVideo.utils.QQVideoApplication;

import java.io.IOException;

public class FaceDetectView extends SurfaceView implements SurfaceHolder.Callback {
	private static String TAG = "FDView";
	private SurfaceHolder mSurfaceHolder = null;
	
	public FaceDetectView(Context context) {
		super(context);
		Log.d(TAG, "FaceDetectView .");
		
		init_impl();
	}
	
	public FaceDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "FaceDetectView ..");
		
		init_impl();
	}
	
	public FaceDetectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "FaceDetectView ...");
		init_impl();
	}
	
	void init_impl() {
		
		try {
			// An IOException from the asset check is only printed; the callback and holder setup
			// below still run.
			QQFaceDetect.getInstance().checkAssets(QQVideoApplication.getContext());
		} catch (IOException e1) {
			
			e1.printStackTrace();
		}
		
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
		// With no surface there is nothing to pass on, so the stored holder and the detector's
		// surface are left as they were.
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
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");

		mSurfaceHolder = null;
		setSurface2JNI();	
	}
	
	//warning: 页面finish时，应该detach并释放所有接口？
	public void setSurface2JNI() {
		// The holder field decides the outcome: a non-null holder sends its current surface, and
		// null clears the surface on the detector.
		if (mSurfaceHolder != null) {
			QQFaceDetect.getInstance().setSurface(mSurfaceHolder.getSurface() );
		} else {
			QQFaceDetect.getInstance().setSurface(null);
			Log.d(TAG, "setSurface2JNI, null surface");
		}
	}
}
