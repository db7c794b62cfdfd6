/*
 * Checks what follows a network loss, a login elsewhere or another engine error while the friends
 * screen from Events is in front. A network loss opens ReLoginActivity, which after 120 s of
 * advanced time logs in again if a network is active, or goes to the login screen if not. The
 * other errors open QQMenu2, and confirmToTheLoginScreen checks that its button leaves only
 * LoginActivity, with QQEventService stopped.
 */
package com.tencent.QQVideo.utils;

import static com.tencent.QQVideo.utils.Events.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.Login.LoginActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLossTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void afterANetworkLossTheReloginDialogLogsInAgainAndKeepsTheScreen() {
		Friends2Activity friends = Events.friendsScreen();
		ShadowQQ.networkLost();
		ReLoginActivity relogin = Host.waitForTop(ReLoginActivity.class);
		assertEquals("网络已断开，稍后自动重新登录。按确定返回登录界面。", text(relogin, R.id.menu2_text));
		// The loss logs the account out in ShadowQQ at once, so the later values of me show that
		// the relogin really ran.
		assertNull(ShadowQQ.me);

		Host.advance(Duration.ofSeconds(120));
		// The wait ends on the same friends instance, not a new one, which shows that the screen
		// was kept across the relogin.
		Host.waitFor("the relogin", () -> Host.top() == friends);
		assertEquals("网络已恢复，重新登录成功", Events.toast());
		assertEquals("10001", ShadowQQ.me.number);
		assertEquals(10, ShadowQQ.me.status);
		assertTrue(Host.isRunning(QQEventService.class));
	}

	/** Confirms the error dialog in front, which ends at the login screen with the session over. */
	private static void confirmToTheLoginScreen() {
		Host.top().findViewById(R.id.menu2_kown).performClick();
		Host.waitForTop(LoginActivity.class);
		assertEquals(1, Host.activities().size());
		assertFalse(Host.isRunning(QQEventService.class));
	}

	@Test
	public void withoutANetworkOrOnItsButtonTheReloginDialogGoesToTheLoginScreen() {
		Events.friendsScreen();
		ShadowQQ.networkLost();
		Host.waitForTop(ReLoginActivity.class);
		confirmToTheLoginScreen();

		Events.friendsScreen();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same 120 s wait gives up and opens the login screen, leaving
		// no one logged in.
		shadowOf(network).setActiveNetworkInfo(null);
		ShadowQQ.networkLost();
		Host.waitForTop(ReLoginActivity.class);
		Host.advance(Duration.ofSeconds(120));
		Host.waitForTop(LoginActivity.class);
		assertNull(ShadowQQ.me);
	}

	@Test
	public void beingLoggedInElsewhereShowsItsDialogThenTheLoginScreen() {
		Events.friendsScreen();
		ShadowQQ.loggedInElsewhere();
		assertEquals("你的帐号在别处登录，你已下线。", text(Host.waitForTop(QQMenu2.class), R.id.menu2_text));
		confirmToTheLoginScreen();
	}

	@Test
	public void anotherEngineErrorAlsoEndsWithADialogAndTheLoginScreen() {
		Events.friendsScreen();
		ShadowQQ.engineError(QQEvent.QQ_MSG_ERR_ID.AUDIO_INIT_ERR);
		Host.waitForTop(QQMenu2.class);
		confirmToTheLoginScreen();
	}
}
