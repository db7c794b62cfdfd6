/*
 * Drives the password-login screens end to end on the emulated host, with ShadowQQ standing in for
 * the QQ login and WebServices for verify-code images. Helpers type into the form, press keys and
 * dialog buttons, and wait for a given screen to come to the front. savedAccounts and row let
 * tests build up, and then inspect, the saved accounts and database rows that earlier runs leave
 * behind. The last tests check the parameter text, the password digest and the saved-account
 * fields directly, without any screens.
 */
package com.tencent.QQVideo.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import web.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		// WebServices is not started here; the tests that need verify-code images start it
		// themselves.
		Host.reset();
		ShadowQQ.reset();
	}

	static void key(View v, int code) {
		// Sends both halves of a press, because a view acts on DPAD_CENTER only when the key-up
		// follows a key-down.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static String menuText() {
		// Waits for the dialog to come to the front, so callers can read the text straight after
		// the action that opens it.
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		return ((TextView) menu.findViewById(R.id.menu2_text)).getText().toString();
	}

	static void pressMenu(int button) {
		Host.waitForTop(QQMenu2.class).findViewById(button).performClick();
		// Runs what the click posted, so the next screen or dialog can come up before the caller
		// waits for it.
		Host.run();
	}

	/** Types the number and password on the form in front and presses the login button. */
	static void logIn(String number, String password) {
		fill(number, password);
		key(Host.top().findViewById(R.id.login_button), KeyEvent.KEYCODE_DPAD_CENTER);
	}

	static void fill(String number, String password) {
		// Waits for the form instead of reading the top screen, because after a dialog the form
		// may take a moment to come back.
		LoginActivity form = Host.waitForTop(LoginActivity.class);
		((EditText) form.findViewById(R.id.account)).setText(number);
		((EditText) form.findViewById(R.id.password)).setText(password);
	}

	@Test
	public void passwordChoiceOpensTheFormAndFaceChoiceOpensFaceVerify() {
		Activity select = Host.start(LoginTypeSelectActivity.class, null);
		key(select.findViewById(R.id.pin_login_button), KeyEvent.KEYCODE_DPAD_CENTER);
		LoginActivity form = Host.waitForTop(LoginActivity.class);
		assertTrue(form.findViewById(R.id.account).isShown());
		assertFalse(Host.activities().contains(select));

		// the face screen belongs to the face login; the intent that opens it is checked here
		select = Host.start(LoginTypeSelectActivity.class, null);
		key(select.findViewById(R.id.fd_login_button), KeyEvent.KEYCODE_DPAD_CENTER);
		// Only peeks at the intent, without starting the face screen, so none of its camera setup
		// runs here.
		Intent face = shadowOf(select).peekNextStartedActivity();
		assertEquals(FaceVerifyActivity.class.getName(), face.getComponent().getClassName());
		assertEquals(1, face.getIntExtra(QQLoginActivity.STR_LOGIN_TYPE, -1));
		// The choice screen finishes as it hands over, so Back from the face screen does not
		// return to it.
		assertTrue(select.isFinishing());
	}

	@Test
	public void loginErrorsComeBackToTheFormWithTheirDialog() {
		Activity form = Host.start(LoginActivity.class, null);
		logIn("", "");
		assertEquals(form.getString(R.string.menu_login_emptyAccount), menuText());
		pressMenu(R.id.menu2_kown);
		logIn("10001", "");
		assertEquals(form.getString(R.string.menu_login_emptyPsw), menuText());
		pressMenu(R.id.menu2_kown);

		logIn("10001", "wrong");
		assertEquals(form.getString(R.string.menu_login_err_pwd), menuText());
		pressMenu(R.id.menu2_kown);
		form = Host.waitForTop(LoginActivity.class);
		assertEquals("10001", ((EditText) form.findViewById(R.id.account)).getText().toString());
		// After a wrong password the number is kept and the password field is emptied.
		assertEquals("", ((EditText) form.findViewById(R.id.password)).getText().toString());

		logIn("99999", "any");
		assertEquals(form.getString(R.string.menu_login_err_uin_notExist), menuText());
		pressMenu(R.id.menu2_kown);
		Host.waitForTop(LoginActivity.class);
		assertNull(ShadowQQ.me);
		// A failed login must not leave the event service running.
		assertFalse(Host.isRunning(QQEventService.class));
	}

	@Test
	public void backWhileLoggingInCancelsTheLogin() {
		Host.start(LoginActivity.class, null);
		logIn("10001", "tv10001");
		LoginingActivity logining = Host.waitForTop(LoginingActivity.class);
		logining.onBackPressed();
		Host.run();
		LoginActivity form = Host.waitForTop(LoginActivity.class);
		assertEquals("10001", ((EditText) form.findViewById(R.id.account)).getText().toString());
		assertNull(ShadowQQ.me);
		assertFalse(Host.isRunning(QQEventService.class));
	}

	@Test
	public void registerOpensFromTheFormAndBackClosesIt() {
		Activity form = Host.start(LoginActivity.class, null);
		key(form.findViewById(R.id.register_button), KeyEvent.KEYCODE_DPAD_CENTER);
		Activity register = Host.waitForTop(RegisterActivity.class);
		register.onBackPressed();
		Host.waitForTop(LoginActivity.class);
		// Only the form remains, so closing the register screen did not also close the form.
		assertEquals(1, Host.activities().size());
	}

	/** Waits for the verify code view to show an image of a session other than the given one. */
	static String verifyImage(Activity screen, String old) {
		// The wait ends only when the image is drawn and the service's last session differs from
		// old, so after a wrong code it waits for a new image, not the earlier one. Passing null
		// accepts the first session.
		Host.waitFor("a verify code image", () -> {
			ImageView image = (ImageView) screen.findViewById(R.id.identy_image);
			String session = WebServices.verifyCodes.lastSession();
			return image != null && image.getDrawable() != null && session != null && !session.equals(old);
		});
		return WebServices.verifyCodes.lastSession();
	}

	/** Waits for the friends screen, which a first login covers with its guide. */
	static void waitForFriends() {
		// Any running activity counts, not just the one in front, because the first-login guide
		// covers the friends screen.
		Host.waitFor("the friends screen", () -> Host.activities().stream().anyMatch(a -> a instanceof Friends2Activity));
	}

	static void typeCode(Activity screen, String code) {
		((EditText) screen.findViewById(R.id.identy_code)).setText(code);
		screen.findViewById(R.id.identy_ok).performClick();
	}

	@Test
	public void rightVerifyCodeLogsInAndAWrongOneAsksAgain() {
		WebServices.start();
		Host.start(LoginActivity.class, null);
		logIn("20001", "tv20001");
		LoginingActivity logining = Host.waitForTop(LoginingActivity.class);
		// 20001 is a number that ShadowQQ asks a verify code for; the session returned ties the
		// image to the code the service expects.
		String session = verifyImage(logining, null);
		typeCode(logining, "wrong");
		assertEquals(logining.getString(R.string.menu_login_err_verifyCode), menuText());
		pressMenu(R.id.menu2_kown);
		session = verifyImage(logining, session);
		// The service gives the code that matches the current session, so this entry is right and
		// logs in.
		typeCode(logining, WebServices.verifyCodes.codeFor(session));
		waitForFriends();
		assertEquals("20001", ShadowQQ.me.number);
		assertNotNull(QQAccountMgr.getInstance().getQQAccount("20001"));
	}

	@Test
	public void cancelOnTheVerifyCodeGoesBackToTheForm() {
		WebServices.start();
		Host.start(LoginActivity.class, null);
		logIn("20001", "tv20001");
		LoginingActivity logining = Host.waitForTop(LoginingActivity.class);
		verifyImage(logining, null);
		logining.findViewById(R.id.identy_cancel).performClick();
		LoginActivity form = Host.waitForTop(LoginActivity.class);
		// Cancelling keeps the number on the form.
		assertEquals("20001", ((EditText) form.findViewById(R.id.account)).getText().toString());
		assertNull(ShadowQQ.me);
		assertFalse(Host.isRunning(QQEventService.class));
	}

	@Test
	public void identifyDialogReturnsTheTypedCodeWithItsSession() {
		WebServices.start();
		Intent intent = new Intent().putExtra("qqAccount", new QQAccount("10001"));
		Activity dialog = Host.start(IdentifyActivity.class, intent);
		String session = verifyImage(dialog, null);
		typeCode(dialog, "AB12");
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals("AB12", shadowOf(dialog).getResultIntent().getStringExtra("identyCode"));
		// The session returned with the code is the one whose image was shown, so the code can be
		// matched to its image.
		assertEquals(session, shadowOf(dialog).getResultIntent().getStringExtra("session"));
	}

	@Test
	public void identifyDialogForAFriendRequestWithoutImageAddressFails() {
		Intent intent = new Intent().putExtra("qqAccount", new QQAccount("10001")).putExtra("ADDBUDDY", true)
				.putExtra("QQParameters", "NUMBER=10009;RESULT=3;");
		Host.start(IdentifyActivity.class, intent);
		// The failure dialog opens over the identify screen, so that screen is the first activity,
		// not the one in front.
		Activity dialog = Host.activities().get(0);
		assertEquals(dialog.getString(R.string.menu_identify_Fail), menuText());
		pressMenu(R.id.menu2_kown);
		// The dialog closes with result code 111 once the failure is confirmed.
		assertEquals(111, shadowOf(dialog).getResultCode());
	}

	/** The row that the table of the database (settings.db when number is null) holds for id. */
	static String row(String number, String table, String id) {
		return new QQforTVDbHelper(RuntimeEnvironment.getApplication(), number, table).load().get(id);
	}

	@Test
	public void loginWithNumberAndPasswordOpensFriendsAndSavesTheAccount() {
		Activity form = Host.start(LoginActivity.class, null);
		fill("10001", "tv10001");
		// Pressing this button turns on auto-login, which the last assertion reads back after a
		// reset.
		key(form.findViewById(R.id.auto_item_radioButton), KeyEvent.KEYCODE_DPAD_CENTER);
		key(form.findViewById(R.id.login_button), KeyEvent.KEYCODE_DPAD_CENTER);
		waitForFriends();
		assertEquals("10001", ShadowQQ.me.number);

		QQAccount saved = new QQAccount();
		saved.unflaten(row("10001", "QQInfo", "10001"));
		assertEquals(EncryptUtils.EncoderByMD5("tv10001"), saved.getPasswordMD5());
		assertTrue(saved.getRememberPassword());
		assertEquals("小明", saved.getName());
		assertNotNull(row(null, "QQUserList", "10001"));
		// The user-list row in the settings database exists but does not hold the plain password.
		assertFalse(row(null, "QQUserList", "10001").contains("tv10001"));
		assertNull(QQUserInfo.myPin);
		// The reset reloads the settings, so the assertions below read what was saved, not what is
		// held in memory.
		Host.reset();
		assertEquals("10001", QQSettingInfo.getInstance().getLastQQ());
		assertTrue(QQAccountMgr.getInstance().getQQAccount("10001").getAutoLogin());
	}

	/** Logs the numbers in and out one after another as earlier runs would have, then starts anew. */
	static void savedAccounts(String... numbers) {
		// Logs out whoever is logged in first, so each number below is logged in from a clean
		// state.
		if (ShadowQQ.me != null)
			QQ.getQQ().LogoutQQ(ShadowQQ.me.number);
		for (String number : numbers) {
			// The numbers are logged in in argument order, so the first is the oldest login; the
			// tests on the more tile depend on that order.
			Host.login(number);
			QQ.getQQ().LogoutQQ(number);
		}
		// The reset makes later screens load the saved accounts the way a new run would.
		Host.reset();
	}

	/** The grid's tile of the number. */
	static int tile(GridView grid, String number) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (number.equals(((LoginActivity.Picture) grid.getItemAtPosition(i)).getQQ()))
				return i;
		}
		// Fails the test at once when the number has no tile, instead of returning a position that
		// would click the wrong tile.
		throw new AssertionError("no tile for " + number);
	}

	static void click(AdapterView<?> grid, int position) {
		// Uses the child view at the same index as the position, so the position must be among the
		// children shown from the grid's first item.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Host.run();
	}

	@Test
	public void historyTileWithRememberedPasswordLogsInAtOnceAndOtherAsksForIt() {
		Host.start(LoginActivity.class, null);
		logIn("10001", "tv10001");
		waitForFriends();
		savedAccounts("10002");

		LoginActivity history = (LoginActivity) Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		// Two saved accounts give two account tiles plus the new-account tile.
		assertEquals(3, grid.getCount());
		// the tiles lie side by side, each whole on the screen
		Rect shown = new Rect();
		// right holds the previous tile's right edge, starting at 0, so each tile must start at or
		// after the one before it and none overlap.
		for (int i = 0, right = 0; i < grid.getChildCount(); right = shown.right, i++) {
			assertTrue(grid.getChildAt(i).getGlobalVisibleRect(shown));
			// 300 scaled by 1280/1920 gives 200 pixels per tile.
			assertEquals(1280 * 300 / 1920, shown.width());
			assertTrue(shown.left >= right);
		}
		click(grid, tile(grid, "10002"));
		assertEquals("10002", ((EditText) history.findViewById(R.id.account)).getText().toString());
		// 10002 has no remembered password, so choosing it only fills in the number and leaves the
		// password to be typed.
		assertEquals("", ((EditText) history.findViewById(R.id.password)).getText().toString());

		// Back returns from the filled-in form to the grid, which is looked up again before the
		// next click.
		history.onBackPressed();
		grid = history.findViewById(R.id.loginGridView);
		click(grid, tile(grid, "10001"));
		waitForFriends();
		assertEquals("10001", ShadowQQ.me.number);
	}

	@Test
	public void moreTileOpensTheOtherAccountsWhoseChoiceLogsIn() throws InterruptedException {
		Host.start(LoginActivity.class, null);
		logIn("10001", "tv10001");
		waitForFriends();
		Thread.sleep(1100); // the others log in a second later, so 10001 is the oldest
		savedAccounts("10002", "10003", "10004", "10005");

		Activity history = Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		// Five accounts give three account tiles, then the more tile at position 3, then the
		// new-account tile.
		assertEquals(5, grid.getCount());
		click(grid, 3);
		MoreAccountActivity more = Host.waitForTop(MoreAccountActivity.class);
		GridView others = more.findViewById(R.id.loginGridView1);
		// The more screen holds the two accounts the grid has no room for, with the oldest login,
		// 10001, last.
		assertEquals(2, others.getCount());
		assertEquals("10001", ((MoreAccountActivity.Picture) others.getItemAtPosition(1)).getQQ());
		click(others, 1);
		waitForFriends();
		assertEquals("10001", ShadowQQ.me.number);
	}

	@Test
	public void newAccountTileLeadsToPasswordOrFaceLogin() {
		savedAccounts("10002");
		LoginActivity history = (LoginActivity) Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		// The last tile is always the new-account tile.
		click(grid, grid.getCount() - 1);
		Activity choice = Host.waitForTop(NewAccountLoginActivity.class);
		key(choice.findViewById(R.id.pin_login_button), KeyEvent.KEYCODE_DPAD_CENTER);
		Host.waitForTop(LoginActivity.class);
		// Password login from the new-account tile opens the form with no number filled in.
		assertEquals("", ((EditText) history.findViewById(R.id.account)).getText().toString());

		history.onBackPressed();
		grid = history.findViewById(R.id.loginGridView);
		click(grid, grid.getCount() - 1);
		choice = Host.waitForTop(NewAccountLoginActivity.class);
		key(choice.findViewById(R.id.fd_login_button), KeyEvent.KEYCODE_DPAD_CENTER);
		// the answer that makes the form open the face screen, which belongs to the face login
		assertTrue(choice.isFinishing());
		// The new-account screen finishes with result code 11; that result is what makes the form
		// open the face screen.
		assertEquals(11, shadowOf(choice).getResultCode());
	}

	static void longPress(AdapterView<?> grid, int position) {
		// Calls the grid's long-click listener directly with the tile's view, the same as a held
		// press, so the listener must already be set.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
	}

	static boolean hasDatabase(String number) {
		// Each number has its own database, number.db, in the app's databases directory.
		return RuntimeEnvironment.getApplication().getDatabasePath(number + ".db").exists();
	}

	@Test
	public void deletingAHistoryTileRemovesTheAccountAndItsDatabase() {
		savedAccounts("10002", "10003");
		LoginActivity history = (LoginActivity) Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		int position = tile(grid, "10002");
		longPress(grid, position);
		View clear = history.findViewById(R.id.clear_account_view);
		assertTrue(clear.isShown());
		clear.performClick();
		assertEquals(history.getString(R.string.menu_login_deleteAccount), menuText());
		pressMenu(R.id.menu2_ok);

		assertNull(QQAccountMgr.getInstance().getQQAccount("10002"));
		// Deleting removes the account from the manager, its row in the user list and its
		// database, while the other number's database stays.
		assertNull(row(null, "QQUserList", "10002"));
		assertFalse(hasDatabase("10002"));
		assertTrue(hasDatabase("10003"));
		// One account tile and the new-account tile are left.
		assertEquals(2, ((GridView) history.findViewById(R.id.loginGridView)).getCount());
	}

	@Test
	public void deletingTheMoreTileRemovesEveryAccountBehindIt() {
		savedAccounts("10001", "10002", "10003", "10004", "10005");
		LoginActivity history = (LoginActivity) Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		// Position 3 is the more tile when five accounts are saved.
		longPress(grid, 3);
		history.findViewById(R.id.clear_account_view).performClick();
		pressMenu(R.id.menu2_ok);
		// Deleting the more tile removes the two accounts behind it, leaving three accounts; they
		// show as three account tiles plus the new-account tile, with no more tile.
		assertEquals(3, QQAccountMgr.getInstance().getQQAccountListEx().size());
		assertEquals(4, ((GridView) history.findViewById(R.id.loginGridView)).getCount());
	}

	@Test
	public void deletingInMoreAccountsRemovesTheAccountAndItsDatabase() {
		savedAccounts("10001", "10002", "10003", "10004", "10005");
		Activity history = Host.start(LoginActivity.class, null);
		click((GridView) history.findViewById(R.id.loginGridView), 3);
		MoreAccountActivity more = Host.waitForTop(MoreAccountActivity.class);
		GridView others = more.findViewById(R.id.loginGridView1);
		// The number is read before deleting, because the grid's items change afterwards.
		String number = ((MoreAccountActivity.Picture) others.getItemAtPosition(0)).getQQ();
		longPress(others, 0);
		more.findViewById(R.id.clear_account_view).performClick();
		assertEquals(more.getString(R.string.menu_login_deleteAccount), menuText());
		pressMenu(R.id.menu2_ok);

		// The more screen's grid shrinks from two to one.
		assertEquals(1, others.getCount());
		assertNull(QQAccountMgr.getInstance().getQQAccount(number));
		assertNull(row(null, "QQUserList", number));
		assertFalse(hasDatabase(number));
	}

	@Test
	public void splashRoutesBehindTheLicenceCheck() {
		String user = Build.USER;
		// Changed only for this test and restored in finally, so no other test sees the changed
		// static field.
		ReflectionHelpers.setStaticField(Build.class, "USER", "hisense"); // a device the licence names
		try {
			Host.start(SplashScreen.class, null);
			// With no saved account, the splash opens the login-type choice.
			Host.waitForTop(LoginTypeSelectActivity.class);

			savedAccounts("10002");
			Host.start(SplashScreen.class, null);
			LoginActivity history = Host.waitForTop(LoginActivity.class);
			// With a saved account, it opens the form with the history grid.
			assertNotNull(history.findViewById(R.id.loginGridView));

			QQAccount account = QQAccountMgr.getInstance().getQQAccount("10002");
			account.setPasswordMD5(EncryptUtils.EncoderByMD5("tv10002"));
			account.setAutoLogin(true);
			QQUserInfo.getInstance().saveQQInfos(account);
			Host.reset();
			// An auto-login account with a saved digest skips the form and logs straight in.
			Host.start(SplashScreen.class, null);
			Host.waitForTop(LoginingActivity.class);
			waitForFriends();
			assertEquals("10002", ShadowQQ.me.number);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "USER", user);
		}
	}

	@Test
	public void parametersTextSplitsOnTheFirstEqualsSignAndReadsMissingNumbersAsZero() {
		// Holds a value that contains '=', an empty segment and a segment without '=', to check
		// that each is parsed the way the assertions below expect.
		QQParameters p = new QQParameters("NUMBER=10001;LOCALURL=/a=b;;bad;");
		assertEquals("/a=b", p.get("LOCALURL"));
		assertEquals(10001, p.getInt("NUMBER"));
		// A missing key reads as 0 from getInt, not as an error.
		assertEquals(0, p.getInt("AGE"));
		assertNull(p.get("bad"));
		p.unflatten("NUMBER=10002;");
		// unflatten overwrites NUMBER and keeps LOCALURL and its place, and flatten writes each
		// pair back with a trailing ';'.
		assertEquals("NUMBER=10002;LOCALURL=/a=b;", p.flatten());
		assertEquals(p.flatten(), new QQParameters(p.flatten()).flatten());
	}

	@Test
	public void pinIsTheHexMd5OfThePassword() {
		// The digest is lowercase hex of MD5; "abc" gives the well-known test vector.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.EncoderByMD5("abc"));
		// A separate String with the same text gives the same digest, so the digest depends only
		// on the characters.
		assertEquals(EncryptUtils.EncoderByMD5("tv10001"), EncryptUtils.EncoderByMD5(new String("tv10001")));
	}

	@Test
	public void savedAccountKeepsItsSettingsButNotThePlainPassword() {
		QQAccountMgr.getInstance().getQQAccountList();
		QQAccount account = new QQAccount("10002");
		// The plain password is set here so the test can check below that it is not what gets
		// saved.
		account.setPassword("tv10002");
		account.setPasswordMD5(EncryptUtils.EncoderByMD5("tv10002"));
		account.setRememberPassword(true);
		account.setHideloginFlag(true);
		account.updateLoginTime();
		QQUserInfo.getInstance().saveQQInfos(account);

		// The reset makes the assertions read the account back from storage.
		Host.reset();
		QQAccount saved = QQAccountMgr.getInstance().getQQAccount("10002");
		assertEquals(EncryptUtils.EncoderByMD5("tv10002"), saved.getPasswordMD5());
		assertTrue(saved.getRememberPassword());
		assertTrue(saved.getHideloginFlag());
		// After reloading, the plain password reads as "0", not the value that was set.
		assertEquals("0", saved.getPassword());
		assertEquals("小红", saved.getName());
		assertEquals("10", saved.getHeadUrl());
		assertEquals("10002", QQSettingInfo.getInstance().getLastQQ());
	}

	/** A saved account whose password was not remembered takes its own digest when it is remembered. */
	@Test
	public void rememberingTheSavedPasswordTakesThatAccountsOwnDigest() {
		QQAccountMgr.getInstance().getQQAccountList();
		QQAccount account = new QQAccount("10002");
		account.setPasswordMD5(EncryptUtils.EncoderByMD5("tv10002"));
		// Clearing the digest leaves 10002 saved without one, the way a login that does not
		// remember the password saves the account.
		account.setPasswordMD5(null); // as a login that does not remember it saves the account
		QQUserInfo.getInstance().saveQQInfos(account);
		Host.reset();

		// Sets a digest on another account last, so if remembering 10002's password took the most
		// recently set digest, the assertion below would see the wrong value.
		new QQAccount("10001").setPasswordMD5(EncryptUtils.EncoderByMD5("tv10001"));
		QQAccount saved = QQAccountMgr.getInstance().getQQAccount("10002");
		saved.setRememberPassword(true);
		assertEquals(EncryptUtils.EncoderByMD5("tv10002"), saved.getPasswordMD5());
	}

	@Test
	public void loginErrorCodesShowTheirTextAndOnlyAWrongPasswordClearsIt() {
		// Each pair is a login result code and the dialog text it must bring up; code 0 shows the
		// timeout text as well.
		int[][] cases = { { 7, R.string.menu_login_err_locked }, { 55, R.string.menu_login_err_timeOut },
				{ 0, R.string.menu_login_err_timeOut } };
		for (int[] c : cases) {
			QQAccount account = new QQAccount("20001");
			account.setPasswordMD5(EncryptUtils.EncoderByMD5("tv20001"));
			Activity logining = Host.start(LoginingActivity.class, new Intent().putExtra("qqAccount", account));
			// Posts the result only once the verify-code view exists, so the event reaches a
			// screen that is ready for it.
			Host.waitFor("the verify code view", () -> logining.findViewById(R.id.identy_code) != null);
			ShadowQQ.post(QQEvent.QQ_MSG_DIENTY_RESULT, 1, c[0], null);
			assertEquals(logining.getString(c[1]), menuText());
			pressMenu(R.id.menu2_kown);
			LoginActivity form = Host.waitForTop(LoginActivity.class);
			// These codes keep the masked password on the form; only a wrong password clears it.
			assertEquals("**********", ((EditText) form.findViewById(R.id.password)).getText().toString());
			// Resets between cases so each login starts from a fresh host.
			Host.reset();
		}
	}
}
