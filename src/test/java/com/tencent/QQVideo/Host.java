/*
 * Plays the system's part in the tests. It keeps its own activity stack and service table, and
 * after every slice of looper time it pops the start and stop requests that Robolectric recorded,
 * builds or destroys the matching controllers, and delivers activity results. step does the work:
 * it sleeps, advances the main looper by the same time, then calls handOn and idles until no
 * request is left, because each new activity or service may post messages that make new requests.
 * run, waitFor, waitForTop and advance all go through step. reset must run before each test, since
 * all state here and in the app is static.
 */
package com.tencent.QQVideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.ShadowQQ;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Does the Android system's part that Robolectric only records: creates each started service and
 * stops each stopped one, creates each started activity over the one in front, destroys finished
 * activities and hands their results back, and runs the main looper in step with real time.
 * Shared by the start and the tests.
 */
public class Host {
	/**
	 * Controllers in launch order, the front one last; this list is the only record of which
	 * activities are alive.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * The start request of an activity started for a result, keyed by the started activity; it is
	 * filled together with parents.
	 */
	private static final Map<Activity, IntentForResult> callers = new HashMap<Activity, IntentForResult>();
	private static final Map<Activity, Activity> parents = new HashMap<Activity, Activity>();
	/**
	 * Activities paused here, so each is paused only once and is resumed only after being paused
	 * here.
	 */
	private static final Set<Activity> paused = new HashSet<Activity>();
	/**
	 * One controller per service class name, so a second start reuses the running service, as on
	 * Android.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Intents for other applications, such as a web page, in the order they were sent. */
	public static final List<Intent> external = new ArrayList<Intent>();
	/**
	 * Counts up on every start command and is not cleared by reset, so each command in a run gets
	 * a new id.
	 */
	private static int startId;

	/** Clears the process-wide state that the app keeps in static fields, as a new process would. */
	public static void reset() {
		// Robolectric runs no @Resetter of a shadow named in robolectric.properties
		ShadowQQ.reset();
		stack.clear();
		callers.clear();
		parents.clear();
		paused.clear();
		services.clear();
		external.clear();
		// Every listed class must exist and have the named static field, or the reset fails with
		// an error.
		String[][] fields = {
				{ "com.tencent.android.qq.jni.QQ", "sQQengine" },
				{ "com.tencent.android.qq.jni.AndroidCamera", "sInstance" },
				{ "com.tencent.android.qq.jni.QQFaceDetect", "sInstance" },
				{ "com.tencent.QQVideo.Login.FDCamera", "sInstance" },
				{ "com.tencent.QQVideo.datacenter.QQUserInfo", "gQQAccountInfo" },
				{ "com.tencent.QQVideo.datacenter.QQUserInfo", "myQQ" },
				{ "com.tencent.QQVideo.datacenter.QQUserInfo", "myMd5" },
				{ "com.tencent.QQVideo.datacenter.QQUserInfo", "myPin" },
				{ "com.tencent.QQVideo.datacenter.QQAccountMgr", "gQQ" },
				{ "com.tencent.QQVideo.datacenter.QQSettingInfo", "gQQSettingInfo" },
				{ "com.tencent.QQVideo.datacenter.NotificationInfos", "gQQ" },
				{ "com.tencent.QQVideo.datacenter.NotificationInfos", "CurQQ" },
				{ "com.tencent.QQVideo.datacenter.G", "sInstance" },
				{ "com.tencent.QQVideo.datacenter.G", "sBackground" },
				{ "com.tencent.QQVideo.friends.Friends2Activity", "gFriendsUIsavedState" },
				{ "com.tencent.QQVideo.utils.QQLoginActivity", "mGUID" },
				{ "com.tencent.QQVideo.utils.QQSound", "soundPool" },
				{ "com.tencent.QQVideo.utils.QQSound", "soundPoolMap" },
				{ "com.tencent.QQVideo.utils.QQSound", "streamPoolMap" },
				{ "com.tencent.QQVideo.utils.QQSound", "sharedQQMediaManager" } };
		for (String[] f : fields)
			ReflectionHelpers.setStaticField(classOf(f[0]), f[1], null);
		for (String f : new String[] { "gJni_Loaded", "IsVideoCallingState", "IsRuninBackground", "IsServiceRuning" })
			ReflectionHelpers.setStaticField(classOf("com.tencent.QQVideo.datacenter.G"), f, false);
		ReflectionHelpers.setStaticField(classOf("com.tencent.QQVideo.datacenter.G"), "gActivityCount", 0);
		ReflectionHelpers.setStaticField(classOf("com.tencent.QQVideo.utils.QQActivity"), "gTopActivityUID", 0);
		ReflectionHelpers.setStaticField(classOf("com.tencent.QQVideo.utils.QQMenu2"), "gISSHOWN", false);
		ReflectionHelpers.setStaticField(classOf("com.tencent.QQVideo.Login.GetVerifyCodeTask"), "gisProcessing", false);
		com.tencent.QQVideo.utils.HeadImgManager.clear();
		// Robolectric calls no @Resetter of a shadow named only in robolectric.properties.
		ShadowQQ.reset();
	}

	/** Starts an activity as the launcher or another application would, then runs the host. */
	public static Activity start(Class<? extends Activity> cls, Intent intent) {
		if (intent == null)
			intent = new Intent();
		// setClass makes the intent explicit, so launch builds the activity instead of filing it
		// under external.
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		// There is no caller and no request, so this activity's result goes nowhere.
		launch(intent, null, null);
		run();
		// After the run, the front activity may already be another one that the started activity
		// launched.
		return top();
	}

	/**
	 * Logs the number in as the login screens do underneath: the engine login with the password
	 * that the engine stand-in's directory holds (it starts QQEventService), a wait for the
	 * service's LOGIN_MSG, then the account saved as LoginingActivity saves it.
	 */
	public static void login(String number) {
		// -1 means no LOGIN_MSG has arrived yet; the receiver writes the result code, and 0 means
		// success.
		int[] result = { -1 };
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = intent.getBundleExtra("CONTENT").getInt("result");
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is registered before LoginAsync, so a broadcast sent during the call is not
		// missed.
		app.registerReceiver(receiver, new IntentFilter(BroadcastType.LOGIN_MSG));
		QQAccountMgr.getInstance().getQQAccountList(); // the login screens list the saved accounts first
		QQ.getQQ().LoginAsync(number, EncryptUtils.EncoderByMD5(ShadowQQ.user(number).password), false, false, false);
		// The wait keeps stepping the looper, which starts the service and delivers the broadcast.
		waitFor("the login of " + number, () -> result[0] != -1);
		// Unregistered so that later logins in the same test are not caught by this receiver.
		app.unregisterReceiver(receiver);
		if (result[0] != 0)
			throw new AssertionError("login of " + number + " failed: " + result[0]);
		QQAccount account = new QQAccount(number);
		account.updateLoginTime();
		QQUserInfo.getInstance().saveQQInfos(account);
	}

	/** The activity in front, or null. */
	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The live activities, the one in front last. */
	public static List<Activity> activities() {
		// A new list, so changes to it leave the stack alone.
		List<Activity> list = new ArrayList<Activity>();
		for (ActivityController<? extends Activity> c : stack)
			list.add(c.get());
		return list;
	}

	public static boolean isRunning(Class<? extends Service> cls) {
		return services.containsKey(cls.getName());
	}

	/** Runs the host for about half a second of real time. */
	public static void run() {
		// About fifty steps, fewer when the machine is slow, since the end is measured in real
		// time.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end)
			step(10);
	}

	/** Runs the host until the condition holds; fails after the timeout (real milliseconds). */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition is tested before the first step, so one that already holds returns without
		// running the host.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; in front: " + top());
			step(10);
		}
	}

	/** Runs the host until an activity of the class is in front, and returns it. */
	public static <T extends Activity> T waitForTop(Class<T> cls) {
		waitFor(cls.getSimpleName() + " in front", () -> cls.isInstance(top()));
		return cls.cast(top());
	}

	/** Lets the given span of time pass on the main looper at once, as for a timeout. */
	public static void advance(Duration duration) {
		// idleFor runs every task due within the span without sleeping; step(0) then acts on what
		// those tasks asked for.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		step(0);
	}

	private static void step(long ms) {
		if (ms > 0) {
			try {
				// Sleeping gives threads outside the looper real time, and the looper clock below
				// moves by the same amount, so delays posted on it keep pace.
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// Each round of requests may post new messages, and each idle may make new requests, so
		// the loop ends only when a pass finds nothing.
		while (handOn())
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Acts on what the app asked of the system since the last call; false when nothing. */
	private static boolean handOn() {
		boolean acted = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			// A stop for a class with no controller still counts as acted.
			ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
			if (c != null)
				c.destroy();
			acted = true;
		}
		acted |= startServices(app);
		// Robolectric logs each start in two lists in step: with its request code, and alone.
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		IntentForResult started;
		while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
			shadowOf(app).getNextStartedActivity();
			// The activity in front when the request is handled is taken as the caller.
			launch(started.intent, top(), started);
			// as on Android, services the new activity started exist before later messages
			startServices(app);
			acted = true;
		}
		// Runs from the front down, so a finishing activity's caller is still in the stack when
		// its result is delivered; the size is re-read because finish shrinks the stack.
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).get().isFinishing()) {
				finish(i);
				acted = true;
			}
		}
		return acted;
	}

	private static boolean startServices(Application app) {
		boolean acted = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = services.get(name);
			if (c == null) {
				// The service is created only once, on its first start.
				c = Robolectric.buildService(classOf(name).asSubclass(Service.class), intent).create();
				services.put(name, c);
			}
			// Every start, first or later, delivers onStartCommand with flags 0.
			c.withIntent(intent).startCommand(0, ++startId);
			acted = true;
		}
		return acted;
	}

	private static void launch(Intent intent, Activity caller, IntentForResult forResult) {
		if (intent.getComponent() == null) {
			// An intent with no component, such as one for a web page, creates nothing here.
			external.add(intent);
			return;
		}
		Class<? extends Activity> cls = classOf(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// With CLEAR_TOP, the lowest instance of the class and everything above it are finished,
		// and a new instance is built: from A, B, C, a CLEAR_TOP start of B leaves A, then adds a
		// new B.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (cls.isInstance(stack.get(i).get())) {
					while (stack.size() > i)
						finish(stack.size() - 1);
					break;
				}
			}
		}
		Activity front = top();
		// paused.add returns false for an activity already paused, so it is not paused twice.
		if (front != null && paused.add(front))
			stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		// A negative request code marks a plain start, so no result link is kept.
		if (forResult != null && forResult.requestCode >= 0 && caller != null) {
			callers.put(c.get(), forResult);
			parents.put(c.get(), caller);
		}
		// setup takes the new activity through create, start and resume.
		c.setup();
	}

	private static void finish(int index) {
		ActivityController<? extends Activity> c = stack.remove(index);
		Activity a = c.get();
		// Read after the removal, so equality with the new size means the removed activity was the
		// front one.
		boolean wasFront = index == stack.size();
		if (!paused.remove(a))
			c.pause();
		c.stop().destroy();
		IntentForResult forResult = callers.remove(a);
		Activity parent = parents.remove(a);
		// The result goes back only while the parent is still alive; after that, the activity now
		// in front is resumed only if the removed one was in front, it is not finishing, and it
		// was paused here.
		if (forResult != null && stack.stream().anyMatch(s -> s.get() == parent))
			shadowOf(parent).callOnActivityResult(forResult.requestCode, shadowOf(a).getResultCode(),
					shadowOf(a).getResultIntent());
		// A finishing activity is not resumed, as on a device.
		if (wasFront && !stack.isEmpty() && !top().isFinishing() && paused.remove(top()))
			stack.get(stack.size() - 1).resume();
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an AssertionError, so it fails the test like any assertion.
			throw new AssertionError(e);
		}
	}
}
