/*
 * Checks incoming video calls posted through ShadowQQ. A call rings in a QQMenu2 dialog over the
 * friends screen, or in the request bar window once runInTheBackground has left no activity. Each
 * way a call can end unanswered (reject, ignore, timeout, the caller cancelling, a newer call) is
 * checked against what ShadowQQ still rings and what NotificationInfos lists as missed.
 * assertMissedCallFrom requires exactly one unread incoming call from the given number.
 */
package com.tencent.QQVideo.utils;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.Login.LoginTypeSelectActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.VideoCall.VideoCallingActivity;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQCallMsgInfo.QCallMsgType;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** The one missed call listed, from the number, unread. */
	private static void assertMissedCallFrom(String peer) {
		NotificationInfos list = NotificationInfos.getInstance();
		assertEquals(1, list.size());
		assertEquals(peer, list.get(0).getQQ());
		assertEquals(QCallMsgType.TYPE_INCOME, list.get(0).getType());
		assertEquals(1, list.getUnReadedCount());
	}

	@Test
	public void aFriendsCallRingsOverTheScreenAndAcceptOpensTheCall() {
		Events.friendsScreen();
		ShadowQQ.peerCalls("10002");
		QQMenu2 ring = Host.waitForTop(QQMenu2.class);
		assertEquals("小红", text(ring, R.id.menu2_requester_name));

		ring.findViewById(R.id.menu2_pass).performClick();
		VideoCallingActivity call = Host.waitForTop(VideoCallingActivity.class);
		assertEquals("10002", call.getIntent().getStringExtra("peerQQ"));
		// The call screen receives the peer's number and the call type as intent extras, and
		// accepting from the bar gives the same extras.
		assertEquals(1, call.getIntent().getIntExtra("CallType", 0));
	}

	@Test
	public void rejectIgnoresTheCallAndTheTimeoutAlsoListsItAsMissed() {
		Friends2Activity friends = Events.friendsScreen();
		ShadowQQ.peerCalls("10002");
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_reject).performClick();
		Host.waitForTop(Friends2Activity.class);
		// Rejecting stops the ringing and lists nothing, so only the call left to time out below
		// is counted as missed.
		assertEquals(Collections.emptyList(), ShadowQQ.ringing());
		assertEquals(0, NotificationInfos.getInstance().size());

		ShadowQQ.peerCalls("10003");
		Host.waitForTop(QQMenu2.class);
		// Advancing 200 s lets the unanswered ring time out, and the friends screen's badge then
		// shows the one missed call.
		Host.advance(Duration.ofSeconds(200));
		Host.waitForTop(Friends2Activity.class);
		assertEquals(Collections.emptyList(), ShadowQQ.ringing());
		assertMissedCallFrom("10003");
		assertEquals("1", text(friends, R.id.noti_num));
	}

	@Test
	public void theCallerCancellingClosesTheDialog() {
		Events.friendsScreen();
		// Both cancel events are tried in turn, each on a fresh call from 10002. Afterwards the
		// list still holds exactly one unread incoming call, and the last toast reports the
		// cancel.
		for (int event : new int[] { QQEvent.QQ_MSG_PEER_DISCONNECT, QQEvent.QQ_MSG_NOTIFY_UICANCELVIDEOCHAT }) {
			ShadowQQ.peerCalls("10002");
			Host.waitForTop(QQMenu2.class);
			ShadowQQ.peerCancels("10002", event);
			Host.waitForTop(Friends2Activity.class);
		}
		assertEquals("对方已取消视频通话", Events.toast());
		assertMissedCallFrom("10002");
	}

	@Test
	public void anUnknownCallerIsLookedUpBeforeTheCallRings() {
		Events.friendsScreen();
		ShadowQQ.peerCalls("10007");
		assertEquals("王芳", text(Host.waitForTop(QQMenu2.class), R.id.menu2_requester_name));
	}

	@Test
	public void aCallerWhoseLookupFailsStillRingsWithItsNumber() {
		Events.friendsScreen();
		// A raw event with a number that belongs to no user makes the lookup fail, so the dialog
		// shows the number in place of a name.
		ShadowQQ.post(QQEvent.QQ_MSG_RECEIVE_PEERCALL, 0, 0, "99999");
		assertEquals("99999", text(Host.waitForTop(QQMenu2.class), R.id.menu2_requester_name));
	}

	@Test
	public void aCallOnALoginScreenOrDuringACallIsIgnoredAndListedAsMissed() {
		Events.login();
		// On the login-type screen the call never rings and is listed at once.
		Host.start(LoginTypeSelectActivity.class, null);
		ShadowQQ.peerCalls("10002");
		Host.waitFor("the missed call", () -> NotificationInfos.getInstance().size() == 1);
		assertEquals(Collections.emptyList(), ShadowQQ.ringing());

		Host.start(Friends2Activity.class, null);
		// With IsVideoCallingState set, the friends screen stays on top and the second call is
		// only listed, giving two unread video calls.
		G.IsVideoCallingState = true;
		ShadowQQ.peerCalls("10003");
		Host.waitFor("the missed call", () -> NotificationInfos.getInstance().size() == 2);
		assertTrue(Host.top() instanceof Friends2Activity);
		assertEquals(Collections.emptyList(), ShadowQQ.ringing());
		assertEquals(2, NotificationInfos.getInstance().getUnRVideoCallCount());
	}

	/** Logs in and sends the app to the background from the friends screen's exit menu. */
	private static void runInTheBackground() {
		Friends2Activity friends = Events.friendsScreen();
		// Back opens the exit menu, whose first button sends the app to the background; an empty
		// activity list confirms that it has gone.
		Events.press(friends, KeyEvent.KEYCODE_BACK);
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_first).performClick();
		Host.waitFor("the app in the background", () -> Host.activities().isEmpty());
	}

	private static View barFor(String peer) {
		ShadowQQ.peerCalls(peer);
		// The bar is a window rather than an activity, so it is found through Events.requestBar
		// once it has been added.
		Host.waitFor("the request bar", () -> Events.requestBar() != null);
		return Events.requestBar();
	}

	@Test
	public void inTheBackgroundTheRequestBarShowsTheCallerAndAcceptOpensTheCall() {
		runInTheBackground();
		View bar = barFor("10002");
		assertEquals("小红", text(bar, R.id.video_request_peer_account));
		BitmapDrawable head = (BitmapDrawable) ((ImageView) bar.findViewById(R.id.video_request_peer_head)).getDrawable();
		assertEquals(R.drawable.head_04, shadowOf(head.getBitmap()).getCreatedFromResId());

		bar.findViewById(R.id.video_call_accept).performClick();
		VideoCallingActivity call = Host.waitForTop(VideoCallingActivity.class);
		assertEquals("10002", call.getIntent().getStringExtra("peerQQ"));
		assertEquals(1, call.getIntent().getIntExtra("CallType", 0));
		assertNull(Events.requestBar());
	}

	@Test
	public void inTheBackgroundANewerCallReplacesTheBarAndTheOlderIsMissed() {
		runInTheBackground();
		barFor("10002");
		// The newer call takes over both the bar and the ringing. After the 300 s advance the bar
		// times out, and both calls count as unread video calls.
		ShadowQQ.peerCalls("10003");
		Host.waitFor("the newer bar", () -> "阿强".equals(text(Events.requestBar(), R.id.video_request_peer_account)));
		assertEquals(Collections.singletonList("10003"), ShadowQQ.ringing());
		Host.advance(Duration.ofSeconds(300));
		Host.waitFor("the bar to time out", () -> Events.requestBar() == null);
		assertEquals(2, NotificationInfos.getInstance().getUnRVideoCallCount());
	}

	@Test
	public void inTheBackgroundIgnoreTheTimeoutAndTheCallersCancelEndTheBarAsMissedCalls() {
		runInTheBackground();
		// Each way of ending the bar is tried with its own caller: ignore, the timeout and the
		// caller disconnecting. Each one counts as a missed call, three in all.
		barFor("10002").findViewById(R.id.video_call_ignore).performClick();
		Host.waitFor("the bar to go", () -> Events.requestBar() == null);
		barFor("10003");
		Host.advance(Duration.ofSeconds(300));
		Host.waitFor("the bar to time out", () -> Events.requestBar() == null);
		barFor("10004");
		ShadowQQ.peerCancels("10004", QQEvent.QQ_MSG_PEER_DISCONNECT);
		Host.waitFor("the bar to close", () -> Events.requestBar() == null);

		assertEquals(Collections.emptyList(), ShadowQQ.ringing());
		NotificationInfos list = NotificationInfos.getInstance();
		assertEquals(3, list.getUnRVideoCallCount());
		// with no screen left, a later network loss ends the app
		ShadowQQ.networkLost();
		Host.waitFor("the app to end", () -> ShadowQQ.exited);
	}
}
