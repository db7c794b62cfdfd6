/*
 * Every native here, Init and Uninit included, has an empty body, so the order of calls has no
 * effect.
 */
package com.tencent.android.qq.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the renderer in the native library qq_jni: its natives draw nothing on this host.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(GLVideoRender.class)
public class ShadowGLVideoRender {
	@Implementation
	protected static void render() {
	}

	@Implementation
	protected static void setParam(float xFactor, float yFactor, float gammaFactor) {
	}

	@Implementation
	protected static void flush() {
	}

	@Implementation
	protected static void Init(int bit) {
	}

	@Implementation
	protected static void Uninit() {
	}

	@Implementation
	protected static void onPause() {
	}

	@Implementation
	protected static void onResume() {
	}
}
