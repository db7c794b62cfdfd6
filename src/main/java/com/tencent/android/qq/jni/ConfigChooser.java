/*
 * chooseConfig asks EGL twice: first for the count of ES 2.0 configs with at least 4 bits per
 * colour channel, then for those configs. It takes the first that fits the sizes given to the
 * constructor. value reads one attribute and gives 0 when the query fails.
 */
package com.tencent.android.qq.jni;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with exactly the colour sizes asked for and at least the depth
 * and stencil sizes asked for; the first ES 2.0 config when none matches.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private final int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
		mDepth = depth;
		mStencil = stencil;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] spec = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		egl.eglChooseConfig(display, spec, null, 0, count);
		// Having no ES 2.0 config at all is an error; otherwise configs[0] is the fallback below,
		// so there is always a result.
		if (count[0] <= 0)
			throw new IllegalArgumentException("No OpenGL ES 2.0 config");
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, spec, configs, count[0], count);
		for (EGLConfig config : configs) {
			// e.g. asking red 5, green 6, blue 5, alpha 0 and depth 16 takes a 565 config with
			// 24-bit depth, but not one with 8 bits per channel.
			if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepth
					&& value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencil
					&& value(egl, display, config, EGL10.EGL_RED_SIZE) == mRed
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha)
				return config;
		}
		return configs[0];
	}

	private static int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] v = new int[1];
		return egl.eglGetConfigAttrib(display, config, attribute, v) ? v[0] : 0;
	}
}
