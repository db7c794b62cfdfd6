/*
 * Finds at most one face whatever maxFaces fft_initialize was given, unlike the platform detector,
 * which can report up to maxFaces; fft_get_face ignores its index and always gives confidence 0.9
 * rather than a measured one.
 */
package com.tencent.android.qq.jni;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the platform's face detection library (FFTEm) behind android.media.FaceDetector,
 * which has no Robolectric shadow: it takes the face to be the box of pixels that differ from the
 * frame's border colour (the colour of the top left pixel), and reports one face whose midpoint is
 * the middle of that box and whose eye distance is half the box's width. Face recognition is not
 * rebuilt; the test or try draws the face. Registered in src/test/resources/robolectric.properties.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
	/** How far a colour channel may stray from the border colour and still count as border. */
	private static final int TOLERANCE = 48;

	private float mMidX, mMidY, mEyesDist;

	@Implementation
	protected static void nativeClassInit() {
	}

	@Implementation
	protected int fft_initialize(int width, int height, int maxFaces) {
		return 0;
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		int border = px[0];
		int left = w, right = -1, top = h, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (differs(px[y * w + x], border)) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0)
			return 0;
		mMidX = (left + right + 1) / 2f;
		mMidY = (top + bottom + 1) / 2f;
		mEyesDist = (right - left + 1) / 2f;
		return 1;
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		ReflectionHelpers.setField(face, "mConfidence", 0.9f);
		ReflectionHelpers.setField(face, "mMidPointX", mMidX);
		ReflectionHelpers.setField(face, "mMidPointY", mMidY);
		ReflectionHelpers.setField(face, "mEyesDist", mEyesDist);
	}

	@Implementation
	protected void fft_destroy() {
	}

	private static boolean differs(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > TOLERANCE)
				return true;
		}
		return false;
	}
}
