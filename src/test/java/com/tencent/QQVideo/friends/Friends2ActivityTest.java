/*
 * Tests the friends screen, which shows the logged-in user's contacts as covers in a GalleryFlow.
 * It is driven by remote-control keys, taps and events pushed from the ShadowQQ engine.
 * friendsScreen logs in, opens the screen and closes the first-login guide, which appears on top
 * after login. Covers are found by the name shown on them. cover(a, offset) turns an offset from
 * the centre cover into a child index of the flow. Head pictures are checked by Bitmap identity
 * against what HeadImgManager returns.
 */
package com.tencent.QQVideo.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.EditContact.EditContact2Activity;
import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.VideoCall.VideoCallingActivity;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class Friends2ActivityTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A key press (down and up) sent to the activity in front, as the remote control sends it,
	 * half a second after the host's last step (the screens drop presses closer than 300 ms).
	 */
	public static void key(int code) {
		// The keys go to whatever Host.top is at that moment, so a dialog that has just opened
		// gets them rather than the friends screen.
		Host.run();
		long t = SystemClock.uptimeMillis();
		Host.top().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		Host.top().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
	}

	/** Logs in, opens the friends screen and closes the first-login guide with its button. */
	public static Friends2Activity friendsScreen(String number) {
		Host.login(number);
		Host.start(Friends2Activity.class, null);
		Host.waitForTop(FirstLoginNavigation.class);
		// Enter closes the guide and brings the friends screen back on top.
		key(KeyEvent.KEYCODE_ENTER);
		return Host.waitForTop(Friends2Activity.class);
	}

	static String name(View cover) {
		return ((TextView) cover.findViewById(R.id.friends_2_name)).getText().toString();
	}

	static GalleryFlow flow(Activity a) {
		return a.findViewById(R.id.coverflow);
	}

	/** The name on the cover at the given offset from the centre. */
	static String cover(Activity a, int offset) {
		GalleryFlow flow = flow(a);
		// Example: if the selected cover is adapter position 5 held in child 2, the first child is
		// position 3, so offset -1 reads child 5 - 1 - 3 = 1.
		return name(flow.getChildAt(flow.getSelectedItemPosition() + offset - firstPosition(flow)));
	}

	private static int firstPosition(GalleryFlow flow) {
		// Gives the adapter position of child 0: the selected position minus the selected view's
		// child index.
		return flow.getSelectedItemPosition() - flow.indexOfChild(flow.getSelectedView());
	}

	@Test
	public void showsTheContactsAsCoversAfterLogin() {
		Host.login("10001");
		Host.start(Friends2Activity.class, null);
		Host.waitForTop(FirstLoginNavigation.class);
		// The friends screen is the first listed activity, beneath the guide on top.
		Friends2Activity friends = (Friends2Activity) Host.activities().get(0);

		assertEquals("小明", text(friends, R.id.username));
		assertEquals("(在线)", text(friends, R.id.status));
		assertEquals("(4)", text(friends, R.id.Contacts_num));
		GalleryFlow flow = flow(friends);
		assertEquals(View.VISIBLE, flow.getVisibility());
		// Names go into a sorted set, so this check ignores the order of the covers.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < flow.getChildCount(); i++)
			names.add(name(flow.getChildAt(i)));
		assertEquals(new TreeSet<String>(Arrays.asList("小红", "阿强", "李雷", "韩梅梅")), names);
		// Only the selected cover is checked for a visible signature.
		assertEquals(View.VISIBLE, flow.getSelectedView().findViewById(R.id.friends_2_signature).getVisibility());
	}

	@Test
	public void leftAndRightMoveTheCoversAndEnterCallsTheCentreFriend() {
		Friends2Activity friends = friendsScreen("10001");
		// 韩梅梅 in the centre is on a pad, so Enter opens a refusal. Left reaches 李雷, who is on the
		// web client. Two presses of right pass back over 韩梅梅 to 小红, who can be called.
		assertEquals("韩梅梅", cover(friends, 0));
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("对方正在使用平板登录，无法进行视频通话。", refusal());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("李雷", cover(friends, 0));
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("对方正在使用网页登录，无法进行视频通话。", refusal());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("小红", cover(friends, 0));

		key(KeyEvent.KEYCODE_ENTER);
		Intent call = Host.waitForTop(VideoCallingActivity.class).getIntent();
		assertEquals("10002", call.getStringExtra("peerQQ"));
		// The default of -1 makes a missing CallType extra fail the check.
		assertEquals(0, call.getIntExtra("CallType", -1));
	}

	/** The dialog refusing a call: its text, after which its button closes it. */
	private static String refusal() {
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		String text = text(menu, R.id.menu2_text);
		menu.findViewById(R.id.menu2_kown).performClick();
		// Waits until the friends screen is back on top, so the next key reaches it.
		Host.waitForTop(Friends2Activity.class);
		return text;
	}

	/** A tap on a side cover brings it to the centre; a tap on the centre cover calls. */
	@Test
	public void tapsSelectAndCall() {
		Friends2Activity friends = friendsScreen("10001");
		GalleryFlow flow = flow(friends);
		// This is the cover just right of the centre one. Its left, right, top and bottom are
		// relative to the flow, so their midpoints are in the flow's coordinates, as tap needs.
		View right = flow.getChildAt(flow.indexOfChild(flow.getSelectedView()) + 1);
		tap(flow, (right.getLeft() + right.getRight()) / 2f, (right.getTop() + right.getBottom()) / 2f);
		Host.run();
		assertEquals("小红", cover(friends, 0));
		assertSame(friends, Host.top());

		// The middle of the flow lies on the centre cover, so this tap calls 小红.
		tap(flow, flow.getWidth() / 2f, flow.getHeight() / 2f);
		assertEquals("10002", Host.waitForTop(VideoCallingActivity.class).getIntent().getStringExtra("peerQQ"));
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void withNoContactsTheEmptyPanelOpensTheImportScreen() {
		// 10006 has no contacts.
		Friends2Activity friends = friendsScreen("10006");
		assertEquals(View.GONE, flow(friends).getVisibility());
		assertEquals(View.VISIBLE, friends.findViewById(R.id.empty_friend).getVisibility());
		assertEquals("导入好友为联系人", text(friends, R.id.add_friends_text));

		// down from the top buttons
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(View.VISIBLE, friends.findViewById(R.id.empty_frame).getVisibility());
		key(KeyEvent.KEYCODE_ENTER);
		EditContact2Activity edit = Host.waitForTop(EditContact2Activity.class);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.txt_empty).getVisibility());
	}

	@Test
	public void upReachesTheTopButtonsWhichOpenTheirScreens() {
		Friends2Activity friends = friendsScreen("10001");
		// Up leaves the covers for the settings button, and left then moves to the
		// friends-management button.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(friends.findViewById(R.id.settings).isFocused());
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(friends.findViewById(R.id.friendsmanagement).isFocused());
		key(KeyEvent.KEYCODE_ENTER);
		Host.waitForTop(FriendsManagement.class);
		// Opening the management screen finishes the friends screen. Back therefore builds a new
		// one, which puts focus back on the button that was used.
		assertTrue(friends.isDestroyed());

		key(KeyEvent.KEYCODE_BACK);
		Friends2Activity back = Host.waitForTop(Friends2Activity.class);
		assertTrue(back.findViewById(R.id.friendsmanagement).isFocused());
	}

	@Test
	public void theBadgeCountsUnreadNotifications() {
		Friends2Activity friends = friendsScreen("10001");
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.noti_num).getVisibility());
		// A missed-call notification from 10002 turns the badge from invisible to 1.
		ShadowQQ.post(QQEvent.QQ_MSG_NOTIFY_VQQMISSCALL, 0, 0, "10002");
		Host.waitFor("the badge", () -> friends.findViewById(R.id.noti_num).getVisibility() == View.VISIBLE);
		assertEquals("1", text(friends, R.id.noti_num));
	}

	@Test
	public void theFirstLoginGuideClosesAndTheTipFollows() {
		Host.login("10001");
		Host.start(Friends2Activity.class, null);
		FirstLoginNavigation guide = Host.waitForTop(FirstLoginNavigation.class);
		assertEquals("小明,欢迎！在这里可以和联系人视频通话。", text(guide, R.id.welcom_text));

		// Only an ACTION_UP is sent to the know button, and that is enough to close the guide.
		guide.findViewById(R.id.know).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.waitForTop(Friends2Activity.class);
		// The tip is the latest toast, shown once the guide has closed.
		View tip = ShadowToast.getLatestToast().getView();
		assertEquals("按左右键选择联系人，按确定键发起视频通话", ((TextView) tip.findViewById(R.id.toast_text)).getText().toString());
	}

	@Test
	public void backThenRunInBackgroundClosesTheScreenAndKeepsTheService() {
		friendsScreen("10001");
		key(KeyEvent.KEYCODE_BACK);
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		assertEquals("要退出，还是转到后台运行？", text(menu, R.id.menu2_text));
		// menu2_first runs the app in the background: the screens close, G.IsRuninBackground is
		// set, and the event service and the engine's logged-in user stay.
		menu.findViewById(R.id.menu2_first).performClick();
		Host.waitFor("the screens to close", () -> Host.activities().isEmpty());
		assertTrue(G.IsRuninBackground);
		assertTrue(Host.isRunning(QQEventService.class));
		assertNotNull(ShadowQQ.me);
	}

	@Test
	public void backThenExitLogsOutAndEndsTheEngine() {
		friendsScreen("10001");
		key(KeyEvent.KEYCODE_BACK);
		// menu2_sencond exits: the engine ends, the screens close, the service stops and the
		// engine's user is cleared.
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_sencond).performClick();
		Host.waitFor("the engine to end", () -> ShadowQQ.exited);
		assertTrue(Host.activities().isEmpty());
		assertFalse(Host.isRunning(QQEventService.class));
		assertNull(ShadowQQ.me);
	}

	/** Status changes (event 2) and list changes (event 16) from the engine reach the covers. */
	@Test
	public void friendStatusAndListChangesReachTheCovers() {
		Friends2Activity friends = friendsScreen("10001");
		// Status 10 switches 阿强 from the grey head to the normal one.
		ShadowQQ.setStatus("10003", 10);
		Host.waitFor("阿强 online", () -> sameBitmap(coverOf(friends, "阿强"),
				HeadImgManager.getHeadImg2(friends, QQUserInfo.getInstance().getQQFriend("10003"))));

		// This change drops 李雷 (10004) from the contacts, so the count falls from 4 to 3 and the
		// cover disappears.
		ShadowQQ.befriend("10001", "10004", 0, false);
		Host.waitFor("李雷 gone", () -> "(3)".equals(text(friends, R.id.Contacts_num)));
		assertNull(coverOf(friends, "李雷"));
	}

	/** Status 80 shows a friend online once a call of theirs has come in here, else offline. */
	@Test
	public void statusEightyIsOnlineForAFriendWhoCalled() {
		Friends2Activity friends = friendsScreen("10001");
		// A call from 10003 is rejected at its dialog first, so this screen has had a call from
		// that friend before status 80 arrives.
		ShadowQQ.peerCalls("10003");
		Host.waitForTop(QQMenu2.class).findViewById(R.id.menu2_reject).performClick();
		Host.waitForTop(Friends2Activity.class);
		ShadowQQ.setStatus("10003", 80);
		Host.waitFor("阿强 online", () -> sameBitmap(coverOf(friends, "阿强"),
				HeadImgManager.getHeadImg2(friends, QQUserInfo.getInstance().getQQFriend("10003"))));
	}

	/**
	 * Returns the first cover showing that name, or null when no child shows it.
	 */
	public static View coverOf(Activity a, String name) {
		GalleryFlow flow = flow(a);
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (name(flow.getChildAt(i)).equals(name))
				return flow.getChildAt(i);
		}
		return null;
	}

	static boolean sameBitmap(View cover, android.graphics.Bitmap bitmap) {
		// Compares by reference, so it holds only when the cover shows the very Bitmap passed in.
		return bitmap(cover, R.id.friends_2_head) == bitmap;
	}

	static android.graphics.Bitmap bitmap(View cover, int id) {
		return ((BitmapDrawable) ((ImageView) cover.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Online contacts come first, then by nickname; the first sits in the centre with the next
	 * ones beside it, and an offline friend's cover shows the grey head and the offline mark.
	 */
	@Test
	public void coversAreOrderedAndShowTheirStatus() {
		Friends2Activity friends = friendsScreen("10001");
		// 李雷 sits left of the centre, and the offline 阿强 comes last, after 小红.
		assertEquals("韩梅梅", cover(friends, 0));
		assertEquals("李雷", cover(friends, -1));
		assertEquals("小红", cover(friends, 1));
		assertEquals("阿强", cover(friends, 2));

		View offline = coverOf(friends, "阿强");
		assertTrue(sameBitmap(offline, HeadImgManager.getGreyHeadImg2(friends, QQUserInfo.getInstance().getQQFriend("10003"))));
		assertNotNull(bitmap(offline, R.id.friends_2_source));
		// The source badge is the adapter's shared offline icon for an offline friend and the
		// camera icon for 小红.
		assertSame(GalleryFlowAdapter.mR.icon_offline, bitmap(offline, R.id.friends_2_source));
		View tv = coverOf(friends, "小红");
		assertTrue(sameBitmap(tv, HeadImgManager.getHeadImg2(friends, QQUserInfo.getInstance().getQQFriend("10002"))));
		assertSame(GalleryFlowAdapter.mR.icon_camera, bitmap(tv, R.id.friends_2_source));
	}
}
