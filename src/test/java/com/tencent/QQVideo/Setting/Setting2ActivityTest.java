/*
 * Robolectric tests of the settings screen, plus static helpers that other tests import. open logs
 * 10001 in, choose walks the list by key presses, check reads a row's image, and menu and answer
 * handle the confirmation dialogs. The row constants are list positions shared by choose and
 * check. Each test toggles rows or buttons and then checks the saved account, the fake engine's
 * state, toasts, dialogs and the activity stack.
 */
package com.tencent.QQVideo.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.Login.LoginActivity;
import com.tencent.QQVideo.Login.SplashScreen;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.FirstLoginNavigation;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import tv.ShadowTvResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTvResources.class)
public class Setting2ActivityTest {
	/**
	 * Row positions in the settings list from the top. choose presses DOWN this many times and
	 * check reads the child at this index, so a change to the list's order must be reflected here.
	 */
	public static final int ONLINE = 0, INVISIBLE = 1, FACE = 2, PASSWORD = 3, REMEMBER = 4, AUTO = 5, SNAP = 6;

	@Before
	public void setUp() {
		Host.reset();
	}

	/** Logs 10001 in with a typed password (LoginActivity keeps its MD5) and opens the settings. */
	public static Setting2Activity open() {
		Host.login("10001");
		// Sets the digest that LoginActivity would otherwise keep, because Host.login does not go
		// through it. Face binding needs this value.
		QQUserInfo.myMd5 = md5();
		return (Setting2Activity) Host.start(Setting2Activity.class, null);
	}

	public static String md5() {
		// The MD5 of 10001's password on the fake server, which is the value a bound face stores.
		return EncryptUtils.EncoderByMD5(ShadowQQ.user("10001").password);
	}

	/**
	 * Sends a down event and an up event with the same time and no repeat straight to the
	 * activity, bypassing any focused-window routing.
	 */
	private static void key(Activity a, int code) {
		long now = SystemClock.uptimeMillis();
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		a.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
	}

	/** From the Back button: right into the list, down to the row, and ENTER. */
	public static void choose(Setting2Activity s, int row) {
		// Putting the focus on Back first makes the same key path reach the same row, whatever had
		// the focus before. The final run lets the work the row posted finish before the caller
		// asserts.
		s.findViewById(R.id.back).requestFocus();
		key(s, KeyEvent.KEYCODE_DPAD_RIGHT);
		for (int i = 0; i < row; i++)
			key(s, KeyEvent.KEYCODE_DPAD_DOWN);
		key(s, KeyEvent.KEYCODE_ENTER);
		Host.run();
	}

	/** The account as the database holds it. */
	public static QQAccount saved() {
		// Fetched from QQUserInfo on every call, so the assertions see what was saved rather than
		// an object held earlier.
		return QQUserInfo.getInstance().getQQAccount("10001");
	}

	public static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The picture a row's check image shows. */
	public static int check(Setting2Activity s, int row) {
		// getChildAt counts laid-out children, so the row must be on screen.
		ImageView v = ((ListView) s.findViewById(R.id.setting_item_listView)).getChildAt(row)
				.findViewById(R.id.setting_check_btn);
		// Returns the resource id the drawable was created from, for comparison with R.drawable
		// constants.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** A picture taken of 10002 during a call, as the call screen keeps it. */
	private static File snapshot(Setting2Activity s) throws IOException {
		// Creates an empty file at dataDir/PeerSnapshot/10001/10002.jpg.
		File dir = new File(s.getApplicationInfo().dataDir + "/PeerSnapshot/10001");
		dir.mkdirs();
		File pic = new File(dir, "10002.jpg");
		new FileOutputStream(pic).close();
		return pic;
	}

	private static boolean friendsShown() {
		return Host.activities().stream().anyMatch(a -> a instanceof Friends2Activity);
	}

	public static QQMenu2 menu(int title) {
		// Fails unless the dialog on top shows the expected title, so a different dialog is
		// caught.
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		assertEquals(menu.getString(title), ((TextView) menu.findViewById(R.id.menu2_text)).getText().toString());
		return menu;
	}

	public static void answer(QQMenu2 menu, int button) {
		menu.findViewById(button).performClick();
		// Returns only once the dialog is no longer on top.
		Host.waitFor("the dialog to close", () -> !(Host.top() instanceof QQMenu2));
	}

	@Test
	public void invisibleGreysTheHeadAndOnlineColoursIt() {
		Setting2Activity s = open();
		ImageView head = s.findViewById(R.id.userhead);
		QQInfo me = QQUserInfo.getInstance().getMyQQInfo();

		choose(s, INVISIBLE);
		// The fake engine's status for 10001 is compared as a raw number.
		assertEquals(40, ShadowQQ.user("10001").status);
		// assertSame requires the exact bitmap that HeadImgManager returns, not an equal copy.
		assertSame(HeadImgManager.getGreyHeadImg2(s, me), ((BitmapDrawable) head.getDrawable()).getBitmap());
		assertTrue(saved().getHideloginFlag());
		assertEquals("设置成功", toast());

		choose(s, ONLINE);
		assertEquals(10, ShadowQQ.user("10001").status);
		assertSame(HeadImgManager.getHeadImg2(s, me), ((BitmapDrawable) head.getDrawable()).getBitmap());
		assertFalse(saved().getHideloginFlag());
	}

	@Test
	public void withABoundFaceFaceLoginSwitchesOnAndPasswordLoginBack() {
		// The face is bound by saving a digest directly, and that alone lets FACE switch on
		// without the create dialog.
		Host.login("10001");
		QQAccount account = QQUserInfo.getInstance().getQQAccount();
		account.setFaceVerifyPsdMP5(md5());
		QQUserInfo.getInstance().saveQQInfos(account);
		Setting2Activity s = (Setting2Activity) Host.start(Setting2Activity.class, null);

		choose(s, FACE);
		assertTrue(saved().hasFaceVerify());
		// While face login is on, the remember row shows the grey image, and choosing it or AUTO
		// changes nothing saved.
		assertEquals(R.drawable.per_setting_box_off_gray, check(s, REMEMBER));
		// remember password and auto-login wait while face login is on
		choose(s, REMEMBER);
		choose(s, AUTO);
		assertFalse(saved().getRememberPassword());
		assertFalse(saved().getAutoLogin());

		choose(s, PASSWORD);
		assertFalse(saved().hasFaceVerify());
		// Password login restores the plain off image for the remember row.
		assertEquals(R.drawable.per_setting_box_off, check(s, REMEMBER));
	}

	@Test
	public void withoutABoundFaceFaceLoginAsksToCreateOne() {
		Setting2Activity s = open();
		choose(s, FACE);
		answer(menu(R.string.menu_setting_createFace), R.id.menu2_cancel);
		assertSame(s, Host.top());
		assertFalse(saved().hasFaceVerify());
	}

	@Test
	public void autoLoginRemembersThePasswordAndTheNextStartLogsInWithIt() {
		Setting2Activity s = open();
		// Turning on auto-login also turns on remember password.
		choose(s, AUTO);
		assertTrue(saved().getRememberPassword());
		assertTrue(saved().getAutoLogin());
		s.findViewById(R.id.exit).performClick();
		answer(menu(R.string.menu_setting_exit), R.id.menu2_ok);
		Host.waitFor("the exit", () -> Host.activities().isEmpty() && ShadowQQ.exited);

		// a new process on the set-top box the licence is for
		Host.reset();
		ShadowBuild.setModel("Telechips M801");
		// After the reset, the splash screen reads the saved auto-login account and goes straight
		// to the friends screen logged in as 10001.
		Host.start(SplashScreen.class, null);
		Host.waitFor("the friends screen", Setting2ActivityTest::friendsShown);
		assertEquals("10001", ShadowQQ.me.number);
	}

	@Test
	public void rememberAndAutoLoginForceEachOther() {
		Setting2Activity s = open();
		choose(s, REMEMBER);
		assertTrue(saved().getRememberPassword());
		assertFalse(saved().getAutoLogin());
		// With both flags on, turning remember off also turns auto-login off, including the global
		// auto-login setting.
		choose(s, AUTO);
		choose(s, REMEMBER);
		assertFalse(saved().getRememberPassword());
		assertFalse(saved().getAutoLogin());
		assertFalse(QQSettingInfo.getInstance().getAutoLoginFlag());
	}

	@Test
	public void snapshotsOffWithDeleteRemovesThePicturesAndCachedHeads() throws IOException {
		Setting2Activity s = open();
		File pic = snapshot(s);
		// Loads a head bitmap first, so a cached entry exists that the delete must clear.
		Bitmap cached = HeadImgManager.getHeadImg2(s, "10002", "9");

		choose(s, SNAP);
		// In this dialog the cancel button is the one that deletes; the keep test below uses the
		// ok button.
		answer(menu(R.string.menu_setting_cleanPhoto), R.id.menu2_cancel);
		assertFalse(pic.exists());
		// A different bitmap on the next request shows that the cached head was dropped.
		assertNotSame(cached, HeadImgManager.getHeadImg2(s, "10002", "9"));
		assertFalse(saved().getSnapPeerFlag());

		// Turning snapshots back on shows no dialog; the settings screen stays on top.
		choose(s, SNAP);
		assertSame(s, Host.top());
		assertTrue(saved().getSnapPeerFlag());
	}

	@Test
	public void snapshotsOffWithKeepLeavesThePictures() throws IOException {
		Setting2Activity s = open();
		File pic = snapshot(s);

		choose(s, SNAP);
		answer(menu(R.string.menu_setting_cleanPhoto), R.id.menu2_ok);
		assertTrue(pic.exists());
		assertFalse(saved().getSnapPeerFlag());
	}

	@Test
	public void logoutAfterItsDialogOpensTheLoginScreenAndStopsTheService() {
		Setting2Activity s = open();
		s.findViewById(R.id.logout).performClick();
		answer(menu(R.string.menu_setting_logOut), R.id.menu2_ok);
		Host.waitForTop(LoginActivity.class);
		// After logout the login screen is the only activity, the engine has no user, and the
		// event service is stopped.
		assertEquals(1, Host.activities().size());
		assertNull(ShadowQQ.me);
		assertFalse(Host.isRunning(QQEventService.class));
	}

	@Test
	public void theNextLoginFromTheSavedAccountIsInvisible() {
		Setting2Activity s = open();
		choose(s, INVISIBLE);
		choose(s, REMEMBER);
		s.findViewById(R.id.logout).performClick();
		answer(menu(R.string.menu_setting_logOut), R.id.menu2_ok);
		LoginActivity login = Host.waitForTop(LoginActivity.class);
		GridView tiles = login.findViewById(R.id.loginGridView);
		// The first tile is the remembered account. Clicking it logs in without a typed password
		// and keeps the invisible status set earlier.
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		Host.waitFor("the friends screen", Setting2ActivityTest::friendsShown);
		assertEquals("10001", ShadowQQ.me.number);
		assertEquals(40, ShadowQQ.me.status);
	}

	@Test
	public void exitLogsOutStopsTheServiceAndEndsTheEngine() {
		Setting2Activity s = open();
		s.findViewById(R.id.exit).performClick();
		answer(menu(R.string.menu_setting_exit), R.id.menu2_ok);
		Host.waitFor("the service to stop, the screen to close and the engine to end",
				() -> !Host.isRunning(QQEventService.class) && Host.activities().isEmpty() && ShadowQQ.exited);
		assertNull(ShadowQQ.me);
	}

	@Test
	public void theWebPageOpensInTheBackgroundAndTheVersionShows() {
		Setting2Activity s = open();
		assertEquals("版本 1.0.1", ((TextView) s.findViewById(R.id.setting_version_txt)).getText().toString());
		s.findViewById(R.id.visitweb).performClick();
		Host.run();
		assertEquals(1, Host.external.size());
		Intent page = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://portal.example/tv/index.shtml", page.getData().toString());
		// Opening the web page marks the app as running in the background.
		assertTrue(G.IsRuninBackground);
	}

	@Test
	public void backReturnsToTheFriendsScreenOnItsSettingsButton() {
		Host.login("10001");
		Host.start(Friends2Activity.class, null);
		// The first login shows the navigation screen, and ENTER dismisses it.
		key(Host.waitForTop(FirstLoginNavigation.class), KeyEvent.KEYCODE_ENTER);
		Friends2Activity friends = Host.waitForTop(Friends2Activity.class);
		// UP moves the focus to the settings button. The clock is moved on before ENTER, as it is
		// again after the first Back.
		key(friends, KeyEvent.KEYCODE_DPAD_UP);
		Host.advance(Duration.ofMillis(300));
		key(friends, KeyEvent.KEYCODE_ENTER);
		Setting2Activity s = Host.waitForTop(Setting2Activity.class);

		key(s, KeyEvent.KEYCODE_BACK);
		friends = Host.waitForTop(Friends2Activity.class);
		// Back returns the focus to the friends screen's settings button.
		assertTrue(friends.findViewById(R.id.settings).isFocused());

		Host.advance(Duration.ofMillis(300));
		key(friends, KeyEvent.KEYCODE_ENTER);
		s = Host.waitForTop(Setting2Activity.class);
		// The flag is changed on the account in memory before Back is clicked; afterwards the
		// saved account reads false as well.
		QQUserInfo.getInstance().getQQAccount().setFullscreenFlag(false);
		s.findViewById(R.id.back).performClick();
		friends = Host.waitForTop(Friends2Activity.class);
		assertTrue(friends.findViewById(R.id.settings).isFocused());
		assertFalse(saved().getFullscreenFlag());
	}
}
