/*
 * The surface callbacks drive the camera: surfaceCreated opens camera 0 and starts the preview,
 * surfaceDestroyed closes it, and resize restarts a running preview at a new size. startPreview
 * records the size and format that onPreviewFrame passes on with every frame, and tells the
 * detector of success. The instance lock guards all camera state, and onPreviewFrame takes it too.
 */
package com.tencent.android.qq.jni;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The local camera of a video call: opens the first camera when the preview surface it is added
 * to exists, previews on it and hands each preview frame to the engine; it is released when the
 * surface goes. The subclass for face login (FDCamera) passes a QQFaceDetect, which then gets the
 * frames and the camera events instead of the engine. Preview frames arrive on the looper of the
 * thread that opened the camera, the one running the surface callbacks.
 */
public class AndroidCamera implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = "AndroidCamera";
	/**
	 * Only the video call's camera; FDCamera keeps its own instance, so changePreviewSize and
	 * queryCameraParameters never reach the face-login camera.
	 */
	private static AndroidCamera sInstance;

	/** Gets frames and events in place of the engine; null for the video call's camera. */
	private final QQFaceDetect mDetector;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mOrientation;
	/** Preview size asked by the engine; 0 keeps the camera's own. */
	private int mAskedWidth, mAskedHeight;
	/** Size and format of the running preview's frames. */
	private int mWidth, mHeight, mFormat;

	public static synchronized AndroidCamera getInstance() {
		if (sInstance == null)
			sInstance = new AndroidCamera(null);
		return sInstance;
	}

	protected AndroidCamera(QQFaceDetect detector) {
		mDetector = detector;
	}

	/**
	 * The engine asks another preview size: a running preview restarts at it, else the next
	 * preview uses it.
	 */
	static void changePreviewSize(int w, int h) {
		getInstance().resize(w, h);
	}

	/** The open camera's parameters as Camera.Parameters.flatten() writes them; null when closed. */
	static String queryCameraParameters() {
		return getInstance().parameters();
	}

	private synchronized void resize(int w, int h) {
		mAskedWidth = w;
		mAskedHeight = h;
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview();
		}
	}

	private synchronized String parameters() {
		return mCamera == null ? null : mCamera.getParameters().flatten();
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		// Camera 0 is used whatever way it faces, and its orientation is kept for the engine.
		if (Camera.getNumberOfCameras() > 0) {
			try {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				mOrientation = info.orientation;
				mCamera = Camera.open(0);
			} catch (RuntimeException e) { // in use or gone
				Log.e(TAG, "camera not opened", e);
			}
		}
		// With no camera or a failed open, the detector gets event 2 and the video call has no
		// preview.
		if (mCamera == null) {
			if (mDetector != null)
				mDetector.post(2, "");
			return;
		}
		startPreview();
	}

	/** The preview keeps its own size; the surface scales it. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		close();
		mHolder = null;
	}

	/** On failure the camera is released. */
	private void startPreview() {
		try {
			if (mAskedWidth > 0 && mAskedHeight > 0) {
				Camera.Parameters p = mCamera.getParameters();
				p.setPreviewSize(mAskedWidth, mAskedHeight);
				mCamera.setParameters(p);
			}
			// Size and format are read back after setting, and these values, not the asked ones,
			// describe every frame.
			Camera.Parameters p = mCamera.getParameters();
			mWidth = p.getPreviewSize().width;
			mHeight = p.getPreviewSize().height;
			mFormat = p.getPreviewFormat();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			// Any failure releases the camera through close, so mCamera is null again and the
			// detector gets event 3.
			Log.e(TAG, "preview failed", e);
			close();
			if (mDetector != null)
				mDetector.post(3, "");
			return;
		}
		// Only after a successful start does the detector get the camera, which leads to its
		// events 4 and 6.
		if (mDetector != null)
			mDetector.cameraOpened(mCamera, mWidth, mHeight);
	}

	private void close() {
		if (mCamera == null)
			return;
		if (mDetector != null)
			mDetector.cameraClosed();
		// The callback is cleared before release, so onPreviewFrame is no longer called for this
		// camera.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		// mWidth, mHeight and mFormat are those set by the last startPreview.
		if (mDetector != null)
			mDetector.onFrame(data, mWidth, mHeight);
		else
			QQ.getQQ().setPreviewFrame2Jni(mWidth, mHeight, mFormat, mOrientation, data, data.length);
	}
}
