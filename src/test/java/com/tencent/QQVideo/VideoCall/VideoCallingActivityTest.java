/*
 * Drives the video call screen end to end under Robolectric. Each test logs in through Host and
 * starts VideoCallingActivity with a peer number and a CallType extra. ShadowQQ's per-user answer,
 * status and source fields then decide whether the peer rings, accepts, refuses or cannot be
 * called at all. The private helpers wrap the shared steps: starting a call, waiting for it to
 * connect or for the screen to leave Host's activity list, pressing OK or tapping, and firing
 * surface callbacks. The assertions read the engine state ShadowQQ records, the views and the
 * toasts.
 */
package com.tencent.QQVideo.VideoCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.FirstLoginNavigation;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.android.qq.jni.AndroidCamera;
import com.tencent.android.qq.jni.EngineUser;
import com.tencent.android.qq.jni.GLVideoView;
import com.tencent.android.qq.jni.OverlayView;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoCallingActivityTest {
	/**
	 * Camera 0 is registered because Robolectric's camera shadow reports no cameras until one is
	 * added, and the preview test opens the camera.
	 */
	@Before
	public void setUp() {
		Host.reset();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	/** Starts the call screen as QQActivity.startVideoCall (0) or an accepted call (1) does. */
	private static VideoCallingActivity call(String peer, int callType) {
		Intent intent = new Intent();
		intent.putExtra("peerQQ", peer);
		intent.putExtra("CallType", callType);
		return (VideoCallingActivity) Host.start(VideoCallingActivity.class, intent);
	}

	/**
	 * Places an outgoing call (CallType 0) as 10001 and returns only once it has connected. This
	 * relies on the peer's ShadowQQ record accepting, as 10002 does unless a test changes its
	 * answer.
	 */
	private static VideoCallingActivity connectedCall(String peer) {
		Host.login("10001");
		VideoCallingActivity a = call(peer, 0);
		waitConnected(a);
		return a;
	}

	private static void waitConnected(VideoCallingActivity a) {
		// The clock view becoming visible is taken as the sign that the call connected.
		Host.waitFor("the call to connect", () -> a.findViewById(R.id.video_time).isShown());
	}

	private static void waitClosed(VideoCallingActivity a) {
		// The screen counts as closed once Host no longer lists this activity instance.
		Host.waitFor("the call screen to close", () -> !Host.activities().contains(a));
	}

	/**
	 * True when a toast with a custom view showed this text in the view's R.id.toast_text
	 * TextView.
	 */
	private static boolean toast(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toast_text);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(VideoCallingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was loaded from, so tests compare it with
	 * R.drawable ids rather than with bitmaps.
	 */
	private static int image(VideoCallingActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends a full OK press (D-pad centre, down then up) as a remote does. Host.run follows, so
	 * the press's effects have settled when the caller asserts.
	 */
	private static void okKey(View view) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		Host.run();
	}

	/**
	 * Sends a 50 ms tap at (5, 5) in the view's own coordinates, down then up, then calls
	 * Host.run.
	 */
	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.run();
	}

	/**
	 * Fires surfaceCreated on every callback registered with the view's fake holder. The list is
	 * copied first, so a callback that adds or removes callbacks while it runs cannot disturb the
	 * loop.
	 */
	private static void surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	@Test
	public void callWaitsWithItsToneUntilThePeerPicksUpThenShowsThePeerAndTheControls() {
		// The sound pool must exist for the ring tone to be recorded as played.
		QQSound.init(RuntimeEnvironment.getApplication());
		// The answer "none" keeps 10002 ringing, so the waiting state can be checked before the
		// test switches the answer to accept.
		ShadowQQ.user("10002").answer = "none";
		Host.login("10001");
		VideoCallingActivity a = call("10002", 0);

		assertTrue(a.findViewById(R.id.video_call_connecting).isShown());
		assertEquals("小红", text(a, R.id.remote_name));
		assertEquals(R.drawable.waiting_text, image(a, R.id.connect_text));
		assertFalse(a.findViewById(R.id.video_call_hang_up).isShown());
		// QQSound keeps its pool in a private static field, which is read by reflection so the
		// shadow can report which raw resources were played.
		SoundPool sounds = ReflectionHelpers.getStaticField(QQSound.class, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.se));
		assertEquals("10002", ShadowQQ.callPeer);
		// The audio path is waited for rather than asserted, because it is set asynchronously
		// while the call is still ringing.
		Host.waitFor("the call's audio", () -> ShadowQQ.audioPath == 1);

		// Changing the answer lets the same ringing call connect, without placing a new call.
		ShadowQQ.user("10002").answer = "accept";
		waitConnected(a);
		assertEquals(View.GONE, a.findViewById(R.id.video_call_connecting).getVisibility());
		assertTrue(a.findViewById(R.id.remote_video_view).isShown());
		assertTrue(a.findViewById(R.id.video_call_mic_switch).isShown());
		assertTrue(a.findViewById(R.id.video_call_fullscreen_switch).isShown());
		assertTrue(a.findViewById(R.id.video_call_hang_up).isFocused());
		assertTrue(ShadowQQ.callConnected);
	}

	/**
	 * CallType 1 is an accepted incoming call. It shows the connecting image instead of the
	 * waiting one and plays no ring tone, yet it still connects to the same peer.
	 */
	@Test
	public void answeredCallConnects() {
		QQSound.init(RuntimeEnvironment.getApplication());
		Host.login("10001");
		VideoCallingActivity a = call("10002", 1);
		waitConnected(a);
		assertEquals(R.drawable.connecting_text, image(a, R.id.connect_text));
		assertEquals("10002", ShadowQQ.callPeer);
		assertTrue(ShadowQQ.callConnected);
		SoundPool sounds = ReflectionHelpers.getStaticField(QQSound.class, "soundPool");
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.se));
	}

	/**
	 * The loop runs one mute-unmute cycle twice: first with OK presses, then with taps. Each pass
	 * ends unmuted at volume 255, so the second pass starts from the same state as the first.
	 */
	@Test
	public void micMutesAndUnmutesByOkKeyAndByTouch() {
		VideoCallingActivity a = connectedCall("10002");
		View mic = a.findViewById(R.id.video_call_mic_switch);
		for (int i = 0; i < 2; i++) {
			if (i == 0)
				okKey(mic);
			else
				touch(mic);
			assertEquals(0, ShadowQQ.micVolume);
			assertEquals(R.drawable.btn_con_unmic_selector, image(a, R.id.video_call_mic_switch));
			assertEquals(R.drawable.video_fullscreen_open_mic, image(a, R.id.video_call_mic_switch_text));
			if (i == 0)
				okKey(mic);
			else
				touch(mic);
			assertEquals(255, ShadowQQ.micVolume);
			assertEquals(R.drawable.btn_con_mic_selector, image(a, R.id.video_call_mic_switch));
			assertEquals(R.drawable.video_fullscreen_close_mic, image(a, R.id.video_call_mic_switch_text));
		}
	}

	@Test
	public void fullScreenSwitchesTheLayoutAndTheChoiceHoldsForTheNextCall() {
		VideoCallingActivity a = connectedCall("10002");
		View remote = a.findViewById(R.id.remote_video_view);
		// a first call is full screen; the TV peer's 640x360 fills the 1280x720 screen
		assertEquals(1280, remote.getLayoutParams().width);
		assertEquals(R.drawable.video_fullscreen_quit, image(a, R.id.video_call_fullscreen_switch_text));

		// Leaving full screen shrinks the peer window to 564 wide and clears the account's
		// full-screen flag, which the next call reads.
		okKey(a.findViewById(R.id.video_call_fullscreen_switch));
		assertEquals(564, remote.getLayoutParams().width);
		assertEquals(R.drawable.connecting_fullscreen, image(a, R.id.video_call_fullscreen_switch_text));
		assertTrue(a.findViewById(R.id.shadow_left).isShown());
		// the local window (a 4:3 camera) gets the 4:3 frame, the peer's the 16:9 one
		Bitmap local = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.local_video_bg)).getDrawable()).getBitmap();
		// The ratio is checked by cross-multiplying so no division rounds: width * 3 == height * 4
		// means 4:3, e.g. 320 x 240 gives 960 == 960.
		assertEquals(local.getWidth() * 3, local.getHeight() * 4);
		Bitmap peer = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.remote_video_bg)).getDrawable()).getBitmap();
		// Likewise width * 9 == height * 16 means 16:9, e.g. 640 x 360 gives 5760 == 5760.
		assertEquals(peer.getWidth() * 9, peer.getHeight() * 16);
		assertFalse(QQUserInfo.getInstance().getQQAccount().getFullscreenFlag());

		okKey(a.findViewById(R.id.video_call_hang_up));
		waitClosed(a);
		// A second call to the same peer opens at 564 wide, which shows the flag outlived the
		// hang-up.
		VideoCallingActivity next = call("10002", 0);
		waitConnected(next);
		assertEquals(564, next.findViewById(R.id.remote_video_view).getLayoutParams().width);
	}

	@Test
	public void clockCountsTheStatisticsShowOnALongPressAndThePeersPictureIsSaved() {
		VideoCallingActivity a = connectedCall("10002");
		// On connecting, a snapshot of the peer is saved as the friend's local head picture, and a
		// toast says so.
		assertTrue(toast(a.getString(R.string.toast_videoCall_snapPhoto)));
		assertEquals(ShadowQQ.peerPictureFile("10002").getPath(),
				QQUserInfo.getInstance().getQQFriend("10002").getLocalHeadUrl());

		// 65 seconds is 1 minute 5 seconds, so the clock reads 01:05.
		Host.advance(Duration.ofSeconds(65));
		assertEquals("01:05", text(a, R.id.video_time));

		View info = a.findViewById(R.id.video_information);
		assertFalse(info.isShown());
		// A long press on the clock opens the statistics panel; a click on the panel hides it
		// again.
		a.findViewById(R.id.video_time).performLongClick();
		assertTrue(info.isShown());
		GLVideoView peerVideo = a.findViewById(R.id.remote_video_view);
		// The peer view's surface is created before any frames are sent, and painting is checked
		// only after they arrive.
		surfaceCreated(peerVideo);
		// 650 frames over the 65 seconds on the clock give the decfps of 10 checked below.
		ShadowQQ.peerSendsFrames(650);
		ShadowQQ.sendStatistics();
		Host.run();
		assertTrue(peerVideo.m_bStartPaint);
		// 650 frames of 640x360 in 65 seconds
		assertTrue(text(a, R.id.decfps).startsWith("decfps: 10, decbr: 27"));
		assertEquals("Dectype:H264Baseline", text(a, R.id.Deccodectype));
		info.performClick();
		assertFalse(info.isShown());
	}

	@Test
	public void localPreviewGoesToTheEngineAtTheSizeItAsks() {
		// Status 10 puts 10003 online, and the answer "none" keeps the call ringing, so the
		// preview can be checked before the call connects.
		EngineUser pc = ShadowQQ.user("10003");
		pc.status = 10;
		pc.answer = "none";
		Host.login("10001");
		VideoCallingActivity a = call("10003", 0);
		SurfaceView local = a.findViewById(R.id.local_video_view);
		surfaceCreated(local);
		// The camera is read from AndroidCamera's private mCamera field so its shadow can report
		// the preview state.
		Camera camera = ReflectionHelpers.getField(AndroidCamera.getInstance(), "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(shadowOf(local).getFakeSurfaceHolder(), shadowOf(camera).getPreviewDisplay());
		// The buffer holds one and a half bytes per pixel, the size of a 4:2:0 frame: 640 * 480 *
		// 3 / 2 = 460800 bytes at the first preview size.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertEquals(1, ShadowQQ.previewFrames);
		assertEquals(640, ShadowQQ.previewWidth);

		// the engine sends a PC client 320x240
		pc.answer = "accept";
		waitConnected(a);
		// After connecting, the preview is resized to the size the engine asked for, and
		// previewing carries on.
		assertEquals(320, camera.getParameters().getPreviewSize().width);
		assertTrue(shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		assertEquals(2, ShadowQQ.previewFrames);
		assertEquals(240, ShadowQQ.previewHeight);

		// Destroying the local surface releases the camera.
		for (SurfaceHolder.Callback callback : shadowOf(local).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(shadowOf(local).getFakeSurfaceHolder());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void hangUpButtonEndsTheCallWithItsDuration() {
		// After 65 seconds the hang-up toast ends with the duration 1分5秒. callPeer becomes null at
		// once, while the audio path closes asynchronously and so is waited for.
		VideoCallingActivity a = connectedCall("10002");
		Host.advance(Duration.ofSeconds(65));
		okKey(a.findViewById(R.id.video_call_hang_up));
		waitClosed(a);
		assertTrue(toast(a.getString(R.string.toast_videoCall_localHangUp) + "1分5秒。"));
		assertNull(ShadowQQ.callPeer);
		Host.waitFor("the call's audio to close", () -> ShadowQQ.audioPath == 0);
	}

	@Test
	public void backCancelsBeforeTheCallConnectsAndAsksFirstAfter() {
		ShadowQQ.user("10002").answer = "none";
		Host.login("10001");
		VideoCallingActivity a = call("10002", 0);
		// Before the peer answers, back ends the call at once, with no dialog.
		a.onBackPressed();
		waitClosed(a);
		assertNull(ShadowQQ.callPeer);
		// Running past the ring timeout shows no toast, so the cancelled call leaves nothing
		// behind that later reports it as unanswered.
		Host.advance(Duration.ofMillis(ShadowQQ.RING_TIMEOUT));
		assertEquals(0, ShadowToast.shownToastCount());

		ShadowQQ.user("10002").answer = "accept";
		VideoCallingActivity b = call("10002", 0);
		waitConnected(b);
		// Once the call has connected, back asks first: cancel keeps the call, and OK ends it.
		b.onBackPressed();
		QQMenu2 ask = Host.waitForTop(QQMenu2.class);
		assertEquals(b.getString(R.string.menu_videoCall_hang_up_hint),
				((TextView) ask.findViewById(R.id.menu2_text)).getText().toString());
		ask.findViewById(R.id.menu2_cancel).performClick();
		Host.waitForTop(VideoCallingActivity.class);
		assertTrue(ShadowQQ.callConnected);

		b.onBackPressed();
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_ok).performClick();
		waitClosed(b);
		assertNull(ShadowQQ.callPeer);
	}

	@Test
	public void backWhileTheCallIsStillBeingStartedStopsIt() {
		Host.login("10001");
		VideoCallingActivity a;
		// the user's data are held, as the friends' loading holds them, so the worker starting
		// the call waits until the screen has closed
		synchronized (QQUserInfo.getInstance()) {
			a = call("10002", 0);
			a.onBackPressed();
			waitClosed(a);
		}
		// Once the lock is released the worker can go on, and Host.run lets it finish; it must
		// record neither a call peer nor a connection.
		Host.run();
		assertNull(ShadowQQ.callPeer);
		assertFalse(ShadowQQ.callConnected);
	}

	@Test
	public void peerClosingItsCameraIsToldAndThePeerHangingUpEndsTheCall() {
		VideoCallingActivity a = connectedCall("10002");
		// The peer closing its camera only shows a toast, and the call screen stays on top.
		ShadowQQ.peerClosesCamera();
		Host.run();
		assertTrue(toast(a.getString(R.string.toast_videoCall_peerClose)));
		assertSame(a, Host.top());

		// With 42 seconds elapsed, the hang-up toast gives 42秒 with no minutes part.
		Host.advance(Duration.ofSeconds(42));
		ShadowQQ.peerHangsUp();
		waitClosed(a);
		assertTrue(toast(a.getString(R.string.toast_videoCall_peerHangUp) + "42秒。"));
	}

	@Test
	public void afterACallWithSomeoneWhoIsNotAFriendTheAddFriendDialogOffersToAddThePeer() {
		Host.login("10001");
		// The call here starts from a broadcast, which is sent while the friends screen is on top
		// with its first-login guide closed.
		Host.start(Friends2Activity.class, null);
		Host.waitForTop(FirstLoginNavigation.class).finish();
		Host.waitForTop(Friends2Activity.class);
		// a call back from the notification list to a stranger, looked up as its missed call was
		QQ.getQQ().findQQAsync("10006");
		Host.waitFor("the stranger's record", () -> QQUserInfo.getInstance().hasQQStrangerInfo("10006"));
		Intent callBack = new Intent(BroadcastType.UI_START_VEDIOCALL_MSG);
		callBack.putExtra("peerQQ", "10006");
		callBack.putExtra("CallType", 1);
		RuntimeEnvironment.getApplication().sendBroadcast(callBack);
		VideoCallingActivity a = Host.waitForTop(VideoCallingActivity.class);
		waitConnected(a);
		// Hanging up a call with a stranger opens the offer to add them, which names the stranger
		// with the number in brackets.
		okKey(a.findViewById(R.id.video_call_hang_up));

		QQMenu2 offer = Host.waitForTop(QQMenu2.class);
		assertEquals("张伟(10006)" + string(R.string.menu_qqActivity_notYourFriend),
				((TextView) offer.findViewById(R.id.menu2_text)).getText().toString());
		// menu2_pass is the button that sends the friend request.
		offer.findViewById(R.id.menu2_pass).performClick();
		// 10006 takes every request at once
		Host.waitFor("the friend request", () -> ShadowQQ.user("10006").friends.containsKey("10001"));
	}

	@Test
	public void peerVideoGoesToTheOverlayWhenItHandedTheEngineItsSurface() {
		ShadowQQ.user("10002").answer = "none";
		Host.login("10001");
		VideoCallingActivity a = call("10002", 0);
		OverlayView overlay = a.findViewById(R.id.remote_video_view1);
		Surface surface = new Surface(new SurfaceTexture(false));
		// This holder's getSurface returns a real Surface, so surfaceCreated has an object to hand
		// the engine and assertSame can check it is that very object.
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		overlay.surfaceCreated(holder);
		assertSame(surface, ShadowQQ.peerDisplay);

		ShadowQQ.user("10002").answer = "accept";
		waitConnected(a);
		// On connecting, the overlay is shown in place of the GL view and the connecting panel is
		// emptied of its children.
		assertTrue(overlay.isShown());
		assertFalse(a.findViewById(R.id.remote_video_view).isShown());
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.video_call_connecting)).getChildCount());
		// Destroying the surface takes it back from the engine.
		overlay.surfaceDestroyed(holder);
		assertNull(ShadowQQ.peerDisplay);
	}

	@Test
	public void refusedOfflineAndUnansweredCallsShowTheirTextAndClose() {
		ShadowQQ.user("10002").answer = "reject";
		Host.login("10001");
		// A rejecting peer and an offline one each end the call on their own, each with its own
		// toast; 10003 is offline unless a test sets its status.
		call("10002", 0);
		Host.waitFor("the call screen to close", () -> Host.activities().isEmpty());
		assertTrue(toast(string(R.string.toast_videoCall_peerReject)));

		call("10003", 0);
		Host.waitFor("the call screen to close", () -> Host.activities().isEmpty());
		assertTrue(toast(string(R.string.toast_videoCall_peerOffline)));
		// Toasts are cleared here, so the last check can pass only on a new offline toast.
		ShadowToast.reset();

		ShadowQQ.user("10002").answer = "none";
		VideoCallingActivity a = call("10002", 0);
		// One second short of RING_TIMEOUT the screen is still up. Two more seconds put it one
		// second past the timeout, when the screen closes and the unanswered call is reported as
		// offline.
		Host.advance(Duration.ofMillis(ShadowQQ.RING_TIMEOUT - 1000));
		assertSame(a, Host.top());
		Host.advance(Duration.ofSeconds(2));
		waitClosed(a);
		assertTrue(toast(string(R.string.toast_videoCall_peerOffline)));
	}

	@Test
	public void webPadAndOldPcClientsAreNotCalled() {
		EngineUser oldPc = ShadowQQ.user("10003");
		// 10003 is put online but with source 3000, which the screen refuses with the low-level
		// message.
		oldPc.status = 10;
		oldPc.source = 3000;
		Host.login("10001");
		// Each pair holds a peer number and the refusal text expected for it; 10004 and 10005 need
		// no setup.
		int[][] cases = { { 10004, R.string.menu_qqActivity_err_webQQ }, { 10005, R.string.menu_qqActivity_err_padQQ },
				{ 10003, R.string.menu_qqActivity_err_lowLevel } };
		for (int[] c : cases) {
			Intent intent = new Intent();
			intent.putExtra("peerQQ", Integer.toString(c[0]));
			intent.putExtra("CallType", 0);
			Host.start(VideoCallingActivity.class, intent);
			QQMenu2 menu = Host.waitForTop(QQMenu2.class);
			assertEquals(string(c[1]), ((TextView) menu.findViewById(R.id.menu2_text)).getText().toString());
			// No call is started for a refused peer. The menu's button then closes both the menu
			// and the call screen.
			assertNull(ShadowQQ.callPeer);
			menu.findViewById(R.id.menu2_kown).performClick();
			Host.waitFor("the call screen to close", () -> Host.activities().isEmpty());
		}
	}

	@Test
	public void clockText() {
		// Below an hour only minutes and seconds show; hours appear from 3600 s. So 3605 s is 1 h
		// 0 min 5 s, shown as 01:00:05, and 36001 s is 10 h 0 min 1 s.
		assertEquals("00:59", VideoCallingActivity.videoTime(59));
		assertEquals("59:59", VideoCallingActivity.videoTime(3599));
		assertEquals("01:00:05", VideoCallingActivity.videoTime(3605));
		assertEquals("01:01:00", VideoCallingActivity.videoTime(3660));
		assertEquals("10:00:01", VideoCallingActivity.videoTime(36001));
	}
}
