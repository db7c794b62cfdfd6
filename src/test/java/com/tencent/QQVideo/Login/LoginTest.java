package com.tencent.QQVideo.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import web.WebServices;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		Host.reset();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	static void key(View v, int code) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static String menuText() {
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		return ((TextView) menu.findViewById(R.id.menu2_text)).getText().toString();
	}

	static void pressMenu(int button) {
		Host.waitForTop(QQMenu2.class).findViewById(button).performClick();
		Host.run();
	}

	/** Types the number and password on the form in front and presses the login button. */
	static void logIn(String number, String password) {
		LoginActivity form = Host.waitForTop(LoginActivity.class);
		((EditText) form.findViewById(R.id.account)).setText(number);
		((EditText) form.findViewById(R.id.password)).setText(password);
		key(form.findViewById(R.id.login_button), KeyEvent.KEYCODE_DPAD_CENTER);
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
		Intent face = shadowOf(select).peekNextStartedActivity();
		assertEquals(FaceVerifyActivity.class.getName(), face.getComponent().getClassName());
		assertEquals(1, face.getIntExtra(QQLoginActivity.STR_LOGIN_TYPE, -1));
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
		assertEquals("", ((EditText) form.findViewById(R.id.password)).getText().toString());

		logIn("99999", "any");
		assertEquals(form.getString(R.string.menu_login_err_uin_notExist), menuText());
		pressMenu(R.id.menu2_kown);
		Host.waitForTop(LoginActivity.class);
		assertNull(ShadowQQ.me);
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
		assertEquals(1, Host.activities().size());
	}

	/** Waits for the verify code view to show an image of a session other than the given one. */
	static String verifyImage(Activity screen, String old) {
		Host.waitFor("a verify code image", () -> {
			ImageView image = (ImageView) screen.findViewById(R.id.identy_image);
			String session = WebServices.verifyCodes.lastSession();
			return image != null && image.getDrawable() != null && session != null && !session.equals(old);
		});
		return WebServices.verifyCodes.lastSession();
	}

	/** Waits for the friends screen, which a first login covers with its guide. */
	static void waitForFriends() {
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
		String session = verifyImage(logining, null);
		typeCode(logining, "wrong");
		assertEquals(logining.getString(R.string.menu_login_err_verifyCode), menuText());
		pressMenu(R.id.menu2_kown);
		session = verifyImage(logining, session);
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
		assertEquals(session, shadowOf(dialog).getResultIntent().getStringExtra("session"));
	}

	@Test
	public void identifyDialogForAFriendRequestWithoutImageAddressFails() {
		Intent intent = new Intent().putExtra("qqAccount", new QQAccount("10001")).putExtra("ADDBUDDY", true)
				.putExtra("QQParameters", "NUMBER=10009;RESULT=3;");
		Host.start(IdentifyActivity.class, intent);
		Activity dialog = Host.activities().get(0);
		assertEquals(dialog.getString(R.string.menu_identify_Fail), menuText());
		pressMenu(R.id.menu2_kown);
		assertEquals(111, shadowOf(dialog).getResultCode());
	}
}
