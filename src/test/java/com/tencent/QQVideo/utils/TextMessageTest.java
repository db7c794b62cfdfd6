/*
 * Checks the automatic replies the app sends to text messages it cannot show. ShadowQQ delivers a
 * text from each peer, and the test reads the replies ShadowQQ recorded as sender, peer and
 * message, comparing them with the app's string resources. It also checks that a missed call
 * reaches the friends screen's badge.
 */
package com.tencent.QQVideo.utils;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextMessageTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** The reply for clients that can video call but show no texts here. */
	private static String noTexts() {
		return RuntimeEnvironment.getApplication().getString(R.string.qqEngine_sendMsg_2);
	}

	private static void textsFrom(String... peers) {
		for (String peer : peers)
			ShadowQQ.textFrom(peer, "在吗");
		// Host.run comes after all the texts are delivered, so the replies have been sent before
		// sentTexts is read.
		Host.run();
	}

	@Test
	public void aMissedCallIsListedAndAFriendsTextGetsTheReplyOncePerLogin() {
		Friends2Activity friends = Events.friendsScreen();
		ShadowQQ.missedCall("10002");
		Host.waitFor("the missed call on the badge", () -> text(friends, R.id.noti_num).equals("1"));
		assertEquals("10002", NotificationInfos.getInstance().get(0).getQQ());

		// Two texts from the same friend get one reply. After the network loss and relogin, a new
		// text is answered again, so the once-per-sender rule lasts for one login only.
		textsFrom("10004", "10004");
		List<String[]> sent = ShadowQQ.sentTexts();
		assertEquals(1, sent.size());
		assertArrayEquals(new String[] { "10001", "10004", noTexts() }, sent.get(0));

		ShadowQQ.networkLost();
		Host.waitForTop(ReLoginActivity.class);
		Host.advance(Duration.ofSeconds(120));
		Host.waitFor("the relogin", () -> Host.top() == friends);
		textsFrom("10004");
		assertEquals(2, ShadowQQ.sentTexts().size());
	}

	@Test
	public void theReplyDependsOnTheFriendsClient() {
		// The source is changed before login, so the app reads the new value. Four senders get
		// only three replies, and the first one, to 10003, uses the other message.
		ShadowQQ.user("10003").source = 3000;
		Events.friendsScreen();
		// a TV, an old PC client, a web client, a tablet
		textsFrom("10002", "10003", "10004", "10005");
		List<String[]> sent = ShadowQQ.sentTexts();
		assertEquals(3, sent.size());
		assertArrayEquals(new String[] { "10001", "10003", RuntimeEnvironment.getApplication().getString(R.string.qqEngine_sendMsg_1) }, sent.get(0));
		assertArrayEquals(new String[] { "10001", "10004", noTexts() }, sent.get(1));
		assertArrayEquals(new String[] { "10001", "10005", noTexts() }, sent.get(2));
	}
}
