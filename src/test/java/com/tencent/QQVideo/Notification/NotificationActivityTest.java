package com.tencent.QQVideo.Notification;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	/** Each row as "name: note", with "*" when it is marked unread. */
	private static List<String> rows(NotificationActivity screen) {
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
		Host.login("10001");
		QQUserInfo.getInstance().getQQAccount().needShowTips();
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
		assertEquals("3", text(friends, R.id.noti_num));
		Events.tap(friends.findViewById(R.id.notification));
		NotificationActivity screen = Host.waitForTop(NotificationActivity.class);
		assertEquals(Arrays.asList("赵磊: 请求加你为好友 *", "王芳: 请求加你为好友 *", "阿强: 未接视频来电 *"), rows(screen));

		Events.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		Events.press(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		Events.press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
		Events.press(screen, KeyEvent.KEYCODE_ENTER);
		Host.waitFor("the new friend", () -> QQUserInfo.getInstance().isFriend("10007"));
		assertEquals(Arrays.asList("赵磊: 你已拒绝对方的好友请求", "王芳: 你已同意对方的好友请求", "阿强: 未接视频来电 *"), rows(screen));
		assertTrue(ShadowQQ.requests().isEmpty());
		assertTrue(ShadowQQ.user("10007").friends.containsKey("10001"));

		Events.press(screen, KeyEvent.KEYCODE_BACK);
		friends = Host.waitForTop(Friends2Activity.class);
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.noti_num).getVisibility());
		assertEquals(0, NotificationInfos.getInstance().getUnReadedCount());
	}
}
