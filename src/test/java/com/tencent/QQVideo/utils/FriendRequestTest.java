/*
 * Checks friend requests in both directions, as ShadowQQ events arriving on the friends screen. A
 * peer's request opens a QQMenu2 dialog whose pass and reject buttons decide it. Each answer to
 * the user's own requests opens a dialog that answer confirms, after which the notification list
 * is empty. While a call rings, requests are only counted in NotificationInfos, and dialogs()
 * counts the QQMenu2 activities to show that just one is open.
 */
package com.tencent.QQVideo.utils;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	private static long dialogs() {
		return Host.activities().stream().filter(a -> a instanceof QQMenu2).count();
	}

	@Test
	public void aPeersRequestAsksInADialogWhoseAgreeMakesFriendsAndRejectRefuses() {
		Friends2Activity friends = Events.friendsScreen();
		ShadowQQ.friendRequest("10007", "我是王芳");
		QQMenu2 dialog = Host.waitForTop(QQMenu2.class);
		assertEquals("王芳(10007)请求加你为好友。", text(dialog, R.id.menu2_text));
		assertEquals("附加信息: “我是王芳”", text(dialog, R.id.menu2_extra_information));
		assertEquals("王芳", text(dialog, R.id.menu2_requester_name));
		// Pass has to do everything at once: it adds the friend on the user's side, moves the
		// contact count to (5), and gives the peer 10001 as a friend in ShadowQQ.
		dialog.findViewById(R.id.menu2_pass).performClick();
		Host.waitFor("the new friend", () -> QQUserInfo.getInstance().isFriend("10007"));
		Host.waitFor("the contacts updated", () -> text(friends, R.id.Contacts_num).equals("(5)"));
		assertTrue(QQUserInfo.getInstance().isContact("10007"));
		assertTrue(ShadowQQ.user("10007").friends.containsKey("10001"));
		assertEquals("添加好友成功", Events.toast());

		// An empty message is accepted. Rejecting it leaves no pending request in ShadowQQ and no
		// entry in NotificationInfos.
		ShadowQQ.friendRequest("10008", "");
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_reject).performClick();
		Host.waitForTop(Friends2Activity.class);
		assertEquals(Collections.emptySet(), ShadowQQ.requests());
		assertFalse(QQUserInfo.getInstance().isFriend("10008"));
		assertEquals(0, NotificationInfos.getInstance().size());
	}

	/** The peer answers the user's request; the dialog that follows is confirmed. */
	private static String answer(String peer, int type) {
		ShadowQQ.answerRequest(peer, type);
		QQMenu2 dialog = Host.waitForTop(QQMenu2.class);
		String title = text(dialog, R.id.menu2_text);
		// While its dialog is open, the answer counts as one unread notification; confirming the
		// dialog clears the list.
		assertEquals(1, NotificationInfos.getInstance().getUnReadedCount());
		View ok = dialog.findViewById(R.id.menu2_kown);
		(ok != null ? ok : dialog.findViewById(R.id.menu2_pass)).performClick();
		Host.waitForTop(Friends2Activity.class);
		assertEquals(0, NotificationInfos.getInstance().size());
		return title;
	}

	@Test
	public void answersToTheUsersRequestsTellTheUserAndUpdateTheFriends() {
		Events.friendsScreen();
		// Each assertion pins the title that a given answer type produces, and the checks after it
		// show which answers add a contact.
		assertEquals("张伟(10006)同意了你的好友请求。", answer("10006", 1));
		assertTrue(QQUserInfo.getInstance().isContact("10006"));
		assertEquals("赵磊(10008)拒绝了你的好友请求。", answer("10008", 3));
		assertFalse(QQUserInfo.getInstance().isFriend("10008"));
		assertEquals("刘洋(10009)同意了你的好友请求，并把你加为好友。", answer("10009", 6));
		assertTrue(QQUserInfo.getInstance().isContact("10009"));
		assertEquals("王芳(10007)同意了你的好友请求，并请求加你为好友。", answer("10007", 5));
		// For this answer, the friendship on the peer's side appears only after further handling,
		// so the test waits for it instead of asserting it.
		Host.waitFor("the friendship both ways", () -> ShadowQQ.user("10007").friends.containsKey("10001"));
		assertTrue(QQUserInfo.getInstance().isContact("10007"));
		assertEquals("老王(20001)把你加为了好友。", answer("20001", 2));
		// the user's request back waits for the peer
		Host.waitFor("the request sent back", () -> "好友请求已发送".equals(Events.toast()));
	}

	@Test
	public void aRequestWhileACallRingsIsOnlyListedAndACallReplacesARequestDialog() {
		Events.friendsScreen();
		ShadowQQ.peerCalls("10002");
		Host.waitForTop(QQMenu2.class);
		ShadowQQ.friendRequest("10007", "");
		// With the call dialog up, the request only raises the add-buddy count. After Host.run one
		// dialog remains, and it has no extra-information line, so it is still the call's.
		Host.waitFor("the request listed", () -> NotificationInfos.getInstance().getUnRAddBuddyCount() == 1);
		Host.run();
		assertEquals(1, dialogs());
		assertNull(Host.top().findViewById(R.id.menu2_extra_information));
		Host.top().findViewById(R.id.menu2_reject).performClick();
		Host.waitForTop(Friends2Activity.class);

		ShadowQQ.friendRequest("10008", "");
		Activity request = Host.waitForTop(QQMenu2.class);
		// A call arriving over the request dialog replaces it, but the request stays pending in
		// ShadowQQ.
		ShadowQQ.peerCalls("10002");
		Host.waitFor("the call to replace the request", () -> Host.top() instanceof QQMenu2 && Host.top() != request);
		assertTrue(ShadowQQ.requests().contains("10008"));
		// the replaced dialog's end leaves the call dialog's level in force
		ShadowQQ.friendRequest("10009", "");
		// The count of 3 includes the two earlier requests. The one dialog left is the call from
		// 10002, which is still ringing.
		Host.waitFor("the request listed", () -> NotificationInfos.getInstance().getUnRAddBuddyCount() == 3);
		Host.run();
		assertEquals(1, dialogs());
		assertEquals("小红", text(Host.top(), R.id.menu2_requester_name));
		assertEquals(Collections.singletonList("10002"), ShadowQQ.ringing());
	}
}
