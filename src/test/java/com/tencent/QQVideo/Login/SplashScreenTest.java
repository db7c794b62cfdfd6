/*
 * Checks that starting SplashScreen with no extras shows the contact-us dialog, and that the
 * dialog's button closes every activity and sends exactly one ACTION_VIEW intent with an http
 * address to Host.external.
 */
package com.tencent.QQVideo.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.utils.QQMenu2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void startsToContactUsWhoseButtonOpensTheSupportPage() {
		Host.start(SplashScreen.class, null);
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		assertEquals(menu.getString(R.string.menu_contactUs),
				((TextView) menu.findViewById(R.id.menu2_text)).getText().toString());

		menu.findViewById(R.id.menu2_kown).performClick();
		// Host.external is read only after every activity has closed, so the intent is already
		// recorded.
		Host.waitFor("the splash to close", () -> Host.activities().isEmpty());
		assertEquals(1, Host.external.size());
		Intent page = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().toString().startsWith("http://"));
	}
}
