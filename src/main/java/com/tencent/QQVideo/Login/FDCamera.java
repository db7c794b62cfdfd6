/*
 * Keeps one instance, made lazily under the class lock, that hands the shared QQFaceDetect to the
 * camera as its detector.
 */
package com.tencent.QQVideo.Login;

import com.tencent.android.qq.jni.AndroidCamera;
import com.tencent.android.qq.jni.QQFaceDetect;

/**
 * The camera of the face-login screen: the video call's camera, with its preview frames and
 * camera events going to QQFaceDetect instead of the engine.
 */
public class FDCamera extends AndroidCamera {
	private static FDCamera sInstance;

	public static synchronized FDCamera getInstance() {
		if (sInstance == null)
			sInstance = new FDCamera();
		return sInstance;
	}

	private FDCamera() {
		super(QQFaceDetect.getInstance());
	}
}
