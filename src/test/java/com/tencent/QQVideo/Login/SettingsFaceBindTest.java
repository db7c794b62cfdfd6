/*
 * Robolectric tests that switch face login on from the settings of account 10001, which has no
 * face yet, then check what the bind step leaves behind. The tests look at the saved account, the
 * settings rows, the toasts and the fake face web service. setUp clears the shared Host state and
 * the face service before every test, because all tests share static singletons. collect is the
 * common path: choose the face row, confirm the create dialog, show a face to the fake camera
 * until the face screen leaves, and return the bind screen. The failure tests overwrite or delete
 * the collected picture file before they submit.
 */
package com.tencent.QQVideo.Login;

import static com.tencent.QQVideo.Setting.Setting2ActivityTest.FACE;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.PASSWORD;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.answer;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.check;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.choose;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.md5;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.menu;
import static com.tencent.QQVideo.Setting.Setting2ActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.Setting.Setting2Activity;
import com.tencent.QQVideo.Setting.Setting2ActivityTest;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.android.qq.jni.QQParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import tv.ShadowTvResources;
import web.WebServices;

/** Face login switched on in the settings of an account without a face: collected and bound from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowTvResources.class)
public class SettingsFaceBindTest {
	/**
	 * Runs before every test, so counts such as faces("10001") start from a reset face service,
	 * and a camera is plugged in for FaceVerifyActivity to open.
	 */
	@Before
	public void setUp() {
		Host.reset();
		WebServices.start();
		WebServices.faceLogin.reset();
		FaceCamera.plugIn();
		// a TV's windows are never in touch mode; Robolectric's native graphics start them in it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
	}

	/** From the settings' create dialog through the face screen to the bind screen. */
	static FaceBindFromSettingActivity collect(Setting2Activity s) {
		// Expects settings opened by Setting2ActivityTest.open, because the assertions below
		// require account 10001 in the face screen's intent.
		choose(s, FACE);
		answer(menu(R.string.menu_setting_createFace), R.id.menu2_ok);
		FaceVerifyActivity face = Host.waitForTop(FaceVerifyActivity.class);
		// The face screen must be started with exactly these integer extras; the test only
		// compares the numbers and does not interpret them.
		assertEquals(1, face.getIntent().getIntExtra(QQLoginActivity.STR_LOGIN_TYPE, -1));
		assertEquals(4, face.getIntent().getIntExtra(QQLoginActivity.STR_LAST_ACTIVITY, -1));
		assertEquals("10001", ((QQAccount) face.getIntent().getParcelableExtra(QQLoginActivity.STR_QQACCOUNT)).getAccount());
		// The face is shown until the face screen leaves, and only then is the bind screen
		// expected on top.
		FaceLoginTest.showUntilLeft(FaceCamera.open(face), FaceLoginTest.FACE);
		return Host.waitForTop(FaceBindFromSettingActivity.class);
	}

	/**
	 * Searches every toast shown so far, not just the latest, by comparing the text of
	 * R.id.toast_text with the resource string. Returns false when no toast was shown or none
	 * matches.
	 */
	static boolean toastShown(int text) {
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString()
					.equals(RuntimeEnvironment.getApplication().getString(text)))
				return true;
		}
		return false;
	}

	@Test
	public void aFaceBoundFromTheSettingsTurnsFaceLoginOn() {
		Setting2Activity s = Setting2ActivityTest.open();
		collect(s).findViewById(R.id.submit).performClick();
		// The assertions that follow depend on this wait: the settings screen must be back on top
		// and the saved account must report a face.
		Host.waitFor("the settings with face login", () -> Host.top() == s && saved().hasFaceVerify());
		assertTrue(toastShown(R.string.toast_setting_faceLogin));
		assertEquals(R.drawable.per_setting_btn_s_on, check(s, FACE));
		// The password digest stored with the face must equal md5() of 10001's password on the
		// fake server.
		assertEquals(md5(), saved().getFaceVerifyPsdMP5());
		assertEquals(1, WebServices.faceLogin.faces("10001"));
	}

	@Test
	public void aFailedBindKeepsPasswordLogin() throws IOException {
		Setting2Activity s = Setting2ActivityTest.open();
		FaceBindFromSettingActivity bind = collect(s);
		// The first image-info string is parsed by QQParameters, and its "file" key names the
		// collected picture on disk.
		String file = new QQParameters(bind.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS)[0]).get("file");
		Files.write(Paths.get(file), new byte[] { 1, 2, 3 }); // no picture in it
		bind.findViewById(R.id.submit).performClick();
		Host.waitFor("the settings with the failure", () -> Host.top() == s && toastShown(R.string.toast_setting_faceLogin_fail));
		assertFalse(saved().hasFaceVerify());
		// After the failure the password row still shows the on image, and the service holds no
		// face for 10001.
		assertEquals(R.drawable.per_setting_btn_s_on, check(s, PASSWORD));
		assertEquals(0, WebServices.faceLogin.faces("10001"));
	}

	@Test
	public void theSubmitKeyBindsOnce() {
		Setting2Activity s = Setting2ActivityTest.open();
		// Uses DPAD_CENTER on the submit view instead of a click, so the key path must lead to
		// exactly one bind.
		LoginTest.key(collect(s).findViewById(R.id.submit), KeyEvent.KEYCODE_DPAD_CENTER);
		Host.waitFor("the settings with face login", () -> Host.top() == s && saved().hasFaceVerify());
		// Draining the remaining work lets a second, late request be counted before the assertion
		// that there was only one.
		Host.run();
		assertEquals(1, FaceLoginTest.requests("1"));
	}

	@Test
	public void aMissingPictureFailsTheBind() {
		Setting2Activity s = Setting2ActivityTest.open();
		FaceBindFromSettingActivity bind = collect(s);
		// Deletes the collected picture, so the submit finds no file; the result of delete is not
		// checked.
		new File(new QQParameters(bind.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS)[0]).get("file")).delete();
		bind.findViewById(R.id.submit).performClick();
		Host.waitFor("the settings with the failure", () -> Host.top() == s && toastShown(R.string.toast_setting_faceLogin_fail));
		assertFalse(saved().hasFaceVerify());
		assertEquals(R.drawable.per_setting_btn_s_on, check(s, PASSWORD));
	}
}
