/*
 * Tests of the notification list. Events such as missed calls, friend requests and answers to the
 * user's requests are fed through ShadowQQ or written straight into NotificationInfos. The screen
 * is then opened and its rows are read back as text. NotificationInfos is a singleton shared by
 * the tests and the screen, cleared by Host.reset before each test. Key presses move focus between
 * a row's buttons, and the results are checked against the fake server, the friends list and the
 * unread counts.
 */
package com.tencent.QQVideo.Notification;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.VideoCall.VideoCallingActivity;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo.QQBuddyMsgType;
import com.tencent.QQVideo.datacenter.QQCallMsgInfo;
import com.tencent.QQVideo.datacenter.QQCallMsgInfo.QCallMsgType;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.Events;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** Each row as "name: note", with "*" when it is marked unread. */
	private static List<String> rows(NotificationActivity screen) {
		// Reads only the children the ListView has laid out, so rows scrolled out of view would be
		// missing. A row counts as unread when its R.id.read view is VISIBLE.
		ListView list = screen.findViewById(R.id.notification_listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.notification_info_name) + ": " + text(row, R.id.notification_info_note)
					+ (row.findViewById(R.id.read).getVisibility() == View.VISIBLE ? " *" : ""));
		}
		return rows;
	}

	/** While the app is in the background, the events wait in the list, each later than the last. */
	private static void eventsInTheBackground() {
		// Each wait on the size lets one event be stored before the next arrives, so their times
		// are ordered and the newest-first order asserted later is fixed.
		Events.login();
		ShadowQQ.missedCall("10003");
		Host.waitFor("the missed call", () -> NotificationInfos.getInstance().size() == 1);
		ShadowQQ.friendRequest("10007", "");
		Host.waitFor("the first request", () -> NotificationInfos.getInstance().size() == 2);
		ShadowQQ.friendRequest("10008", "");
		Host.waitFor("the second request", () -> NotificationInfos.getInstance().size() == 3);
	}

	@Test
	public void theListShowsTheEventsNewestFirstAndItsKeysRejectAndAccept() {
		eventsInTheBackground();
		Friends2Activity friends = (Friends2Activity) Host.start(Friends2Activity.class, null);
		// The friends screen's badge counts the three unread events.
		assertEquals("3", text(friends, R.id.noti_num));
		Events.tap(friends.findViewById(R.id.notification));
		NotificationActivity screen = Host.waitForTop(NotificationActivity.class);
		assertEquals(Arrays.asList("赵磊: 请求加你为好友 *", "王芳: 请求加你为好友 *", "阿强: 未接视频来电 *"), rows(screen));

		// Judging by the rows asserted below, ENTER after two RIGHT presses rejects the top
		// request, and ENTER after DOWN accepts the request below it.
		Events.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		Events.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		Events.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		Host.waitFor("the new friend", () -> QQUserInfo.getInstance().isFriend("10007"));
		assertEquals(Arrays.asList("赵磊: 你已拒绝对方的好友请求", "王芳: 你已同意对方的好友请求", "阿强: 未接视频来电 *"), rows(screen));
		// The fake server keeps no pending request, and 10007 now lists 10001 as a friend.
		assertTrue(ShadowQQ.requests().isEmpty());
		assertTrue(ShadowQQ.user("10007").friends.containsKey("10001"));

		Events.press(screen, KeyEvent.KEYCODE_BACK);
		friends = Host.waitForTop(Friends2Activity.class);
		// Returning from the list hides the badge and zeroes the unread count, so opening the list
		// marks every event read.
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.noti_num).getVisibility());
		assertEquals(0, NotificationInfos.getInstance().getUnReadedCount());

		Events.tap(friends.findViewById(R.id.notification));
		screen = Host.waitForTop(NotificationActivity.class);
		// The missed call row no longer carries the unread mark.
		assertEquals("阿强: 未接视频来电", rows(screen).get(2));
		// The clear button empties the screen and shows the placeholder.
		screen.findViewById(R.id.notification_clear).performClick();
		Host.run();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_notification).getVisibility());
		assertEquals(Collections.emptyList(), rows(screen));
		// Reloading still finds nothing, so clearing also removed the stored entries, not only the
		// rows.
		NotificationInfos.getInstance().update();
		assertEquals(0, NotificationInfos.getInstance().size());
	}

	@Test
	public void aMissedCallRowCallsBackAndAStrangersRowAsksToBeFriends() {
		Events.login();
		// what a call with someone who is not a friend leaves when its question goes unanswered
		NotificationInfos.getInstance().addAddBuddyMsg("10006", false, false, false, QQBuddyMsgType.Local_AddBuddy_Request);
		ShadowQQ.missedCall("10002");
		Host.waitFor("the missed call", () -> NotificationInfos.getInstance().size() == 2);
		NotificationActivity screen = (NotificationActivity) Host.start(NotificationActivity.class, null);
		// The newest event comes first. The local request shows the bare number, because 10006 is
		// not a friend.
		assertEquals(Arrays.asList("小红: 未接视频来电 *", "10006: 还不是你的好友 *"), rows(screen));

		// RIGHT then DOWN reaches the stranger's row button, and ENTER sends the friend request.
		// The row's text changes once the fake server has made 10006 a friend.
		Events.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		Events.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		Host.waitFor("the new friend", () -> QQUserInfo.getInstance().isFriend("10006"));
		Host.waitFor("the row updated", () -> rows(screen).get(1).equals("张伟: 已加为好友"));

		// UP returns to the missed call row. ENTER calls 10002 back with CallType 0.
		Events.press(screen, KeyEvent.KEYCODE_DPAD_UP);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		VideoCallingActivity call = Host.waitForTop(VideoCallingActivity.class);
		assertEquals("10002", call.getIntent().getStringExtra("peerQQ"));
		assertEquals(0, call.getIntent().getIntExtra("CallType", -1));
	}

	@Test
	public void eachKindOfFriendRequestMessageHasItsRow() {
		Events.login();
		// Answer codes 1, 2, 3, 5 and 6 plus one incoming request give six messages from six
		// peers, each with its own note.
		ShadowQQ.answerRequest("10006", 1);
		ShadowQQ.answerRequest("20001", 2);
		ShadowQQ.answerRequest("10008", 3);
		ShadowQQ.friendRequest("10007", "");
		ShadowQQ.answerRequest("10009", 5);
		ShadowQQ.answerRequest("10005", 6);
		Host.waitFor("the messages", () -> NotificationInfos.getInstance().size() == 6);
		NotificationActivity screen = (NotificationActivity) Host.start(NotificationActivity.class, null);
		// Compared as sets, so only the rows' text is checked, not their order.
		assertEquals(new TreeSet<String>(Arrays.asList("张伟: 同意了你的好友请求 *", "老王: 把你加为了好友 *",
				"赵磊: 拒绝了你的好友请求 *", "王芳: 请求加你为好友 *", "刘洋: 同意了你的请求，并请求加你为好友 *",
				"韩梅梅: 同意了你的请求，并把你加为好友 *")), new TreeSet<String>(rows(screen)));

		// a change the list's adapter reports redraws the rows
		((BaseAdapter) ((ListView) screen.findViewById(R.id.notification_listView)).getAdapter()).notifyDataSetChanged();
		// After the redraw runs, the list still shows all six rows.
		Host.run();
		assertEquals(6, rows(screen).size());
	}

	@Test
	public void theListMergesCallsAndRequestsNewestFirstOnePerPeerAtMostTwentyOne() {
		Events.login();
		// Writes the history straight into storage for 10001, bypassing ShadowQQ: 20 incoming
		// calls from "20" to "219" at minute i, and 5 requests from "30" to "34" half a minute
		// after minute i.
		QQCallMsgInfo calls = new QQCallMsgInfo("10001");
		for (int i = 0; i < 20; i++)
			calls.addCallMsg("2" + i, false, QCallMsgType.TYPE_INCOME, String.format("2024-01-01 10:%02d:00", i));
		QQBuddyMsgInfo requests = new QQBuddyMsgInfo("10001");
		for (int i = 0; i < 5; i++)
			requests.addBuddyMsg("3" + i, false, false, false, QQBuddyMsgType.Peer_Request, String.format("2024-01-01 10:%02d:30", i));
		// A later call from "20", the newest entry of all. Since the list keeps one entry per
		// peer, "20" moves to the front and its older call drops out.
		calls.addCallMsg("20", false, QCallMsgType.TYPE_INCOME, "2024-01-01 11:00:00");

		NotificationInfos list = NotificationInfos.getInstance();
		list.update();
		List<String> peers = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			peers.add(list.get(i).getQQ());
		// Trace: "20", then calls 219 to 210, then 29 to 25, then the requests interleave with the
		// calls (34 before 24, 33 before 23), and the list stops at 32 because of the 21-entry
		// cap. Peers 22, 31, 21 and 30 are dropped.
		assertEquals(Arrays.asList("20", "219", "218", "217", "216", "215", "214", "213", "212", "211", "210", "29",
				"28", "27", "26", "25", "34", "24", "33", "23", "32"), peers);
		assertEquals(21, list.getUnReadedCount());
		// All 21 entries are unread, and 3 of them (34, 33, 32) are friend requests.
		assertEquals(3, list.getUnRAddBuddyCount());
	}
}
