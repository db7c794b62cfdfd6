package com.tencent.android.qq.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native engine library qq_jni behind QQ: it answers QQ's natives on this host
 * and sends its events back the way the library does, through QQ.ReceiveMsgFromJni with the weak
 * reference that native_setup was given. Registered in src/test/resources/robolectric.properties.
 */
@Implements(QQ.class)
public class ShadowQQ {
	private static Object sEngineRef;
	/** The last value reported for each statistics key. */
	public static final Map<Integer, Integer> reported = new HashMap<Integer, Integer>();
	/** Whether native_exitprocess was called; it ends the engine, not this JVM. */
	public static boolean exited;

	@Resetter
	public static void reset() {
		sEngineRef = null;
		reported.clear();
		exited = false;
	}

	/** Sends an engine event to QQ as the library does; it is handled on QQ's looper. */
	public static void post(int what, int arg1, int arg2, Object obj) {
		ReflectionHelpers.callStaticMethod(QQ.class, "ReceiveMsgFromJni",
				ClassParameter.from(Object.class, sEngineRef), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
				ClassParameter.from(Object.class, obj));
	}

	@Implementation
	protected void native_setup(Object weak_this, String phoneInfo) {
		sEngineRef = weak_this;
	}

	@Implementation
	protected void native_exitprocess() {
		exited = true;
	}

	@Implementation
	protected void reportData(int dataType, int dataID, boolean result) {
		reported.put(dataType, dataID);
	}
}
