/*
 * Drives the face-login screens end to end on the emulated host, against the face service in
 * WebServices and the QQ login in ShadowQQ. The tests use FaceCamera to feed frames to the verify
 * screen, or start the bind screen directly with a snapshot file. They then check three places:
 * who ShadowQQ.me is, how many faces the service holds per number, and whether the saved account
 * carries the face flag. Helpers such as boundFace recreate the state an earlier run would leave
 * behind, then reset the host so the screens see it fresh, as after a restart.
 */
package com.tencent.QQVideo.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.hardware.Camera;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.faceverify.AddRequest;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.EncryptUtils;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQFaceDetect;
import com.tencent.android.qq.jni.QQParameters;
import com.tencent.android.qq.jni.ShadowQQ;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import web.WebServices;

/**
 * Native graphics make Canvas drawing reach real bitmap pixels, which the frame-view test reads
 * back with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceLoginTest {
	/**
	 * Two face lumas that the tests treat as different people: a face bound with one is not
	 * identified when the camera shows the other.
	 */
	static final int FACE = 220, OTHER_FACE = 110;

	@Before
	public void setUp() {
		// Every test starts with reset host and QQ state, a running face service with no stored
		// faces, and one camera.
		Host.reset();
		ShadowQQ.reset();
		WebServices.start();
		WebServices.faceLogin.reset();
		FaceCamera.plugIn();
	}

	/**
	 * In the tests below, type 1 collects a face for binding and type 2 identifies one; with type
	 * 1, a last value of 4 sends the collected face to the settings bind screen instead of the
	 * login bind screen.
	 */
	static Intent face(int type, int last) {
		return new Intent().putExtra(QQLoginActivity.STR_LOGIN_TYPE, type).putExtra(QQLoginActivity.STR_LAST_ACTIVITY, last);
	}

	/** An earlier run bound this face to the number: a saved face account, the face on the service. */
	static void boundFace(String number, int shade) throws IOException {
		// The login is only there so the account gets saved; logging out and resetting the host
		// then makes the face screens load it as a saved account.
		Host.login(number);
		QQAccount account = QQAccountMgr.getInstance().getQQAccount(number);
		account.setFaceVerifyFlag(true);
		// The face digest is taken from the password ShadowQQ holds for the number, so a later
		// face login can log in with it.
		account.setFaceVerifyPsdMP5(EncryptUtils.EncoderByMD5(ShadowQQ.user(number).password));
		QQUserInfo.getInstance().saveQQInfos(account);
		QQ.getQQ().LogoutQQ(number);
		Host.reset();
		AddRequest add = new AddRequest();
		add.setContent("guid", number, "st", FaceCamera.picture(shade));
		// The service's answer 0 means the add was accepted; anything else fails the setup here,
		// not later in the test.
		assertEquals(0, add.executeRequest());
	}

	static boolean hasFaceAccount(String number) {
		QQAccount account = QQAccountMgr.getInstance().getQQAccountListEx().stream()
				.filter(a -> a.getAccount().equals(number)).findFirst().orElse(null);
		// A number with no saved account counts as having no face account, rather than failing.
		return account != null && account.hasFaceVerify();
	}

	/** Shows the face, a frame a moment, until the screen in front is no longer the face screen. */
	static void showUntilLeft(Camera camera, int shade) {
		// At most 20 frames, 600 ms of clock each, so a screen that never leaves stops the loop
		// after about 12 s of clock; the top check ends it as soon as another screen is in front.
		for (int i = 0; i < 20 && Host.top() instanceof FaceVerifyActivity; i++) {
			FaceCamera.show(camera, shade);
			Host.run();
		}
	}

	/**
	 * Counts only requests whose cmd field matches; the tests count 5 when the screen identifies a
	 * face with no account given, and 4 when it is given one.
	 */
	static long requests(String cmd) {
		return WebServices.faceLogin.requests().stream().filter(r -> cmd.equals(r.get("cmd"))).count();
	}

	@Test
	public void collectsAFaceAndOpensTheBindScreenWithIt() {
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, face(1, 2)));
		showUntilLeft(camera, FACE);
		FaceBindActivity bind = Host.waitForTop(FaceBindActivity.class);
		String[] images = bind.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS);
		assertEquals(1, images.length);
		// The snapshot text handed to the bind screen must name a real file, which the bind step
		// later uploads.
		assertTrue(new File(new QQParameters(images[0]).get("file")).isFile());
		assertNotNull(((ImageView) bind.findViewById(R.id.facebind_faceimage)).getDrawable());
	}

	static FaceBindActivity bindScreen(int shade) throws IOException {
		// Starts the bind screen straight from a written snapshot, skipping the camera, so bind
		// outcomes can be tested alone.
		Intent intent = new Intent().putExtra(QQLoginActivity.STR_IMAGEINFOS, new String[] { FaceCamera.snapshot(shade) });
		return (FaceBindActivity) Host.start(FaceBindActivity.class, intent);
	}

	static void bind(FaceBindActivity screen, String number, String password) {
		((EditText) screen.findViewById(R.id.facebind_account)).setText(number);
		((EditText) screen.findViewById(R.id.facebind_password)).setText(password);
		screen.findViewById(R.id.bindface_login_item_button).performClick();
		// Lets the work that the click posted run before the caller checks the dialogs.
		Host.run();
	}

	@Test
	public void bindingLogsInReplacesTheFaceAndMarksTheAccount() throws IOException {
		// A different face is already stored for the number, so the count of 1 below shows that
		// binding replaces it instead of adding a second face.
		AddRequest old = new AddRequest();
		old.setContent("guid", "10001", "st", FaceCamera.picture(OTHER_FACE));
		assertEquals(0, old.executeRequest());

		bind(bindScreen(FACE), "10001", "tv10001");
		LoginTest.waitForFriends();
		assertEquals("10001", ShadowQQ.me.number);
		assertEquals(1, WebServices.faceLogin.faces("10001"));
		assertTrue(hasFaceAccount("10001"));
	}

	@Test
	public void aSavedAccountWithItsRememberedPasswordCanBeBound() throws IOException {
		Host.login("10002");
		QQAccount saved = QQAccountMgr.getInstance().getQQAccount("10002");
		// Remembering the digest is what lets the login below succeed without a password being
		// typed.
		saved.setPasswordMD5(EncryptUtils.EncoderByMD5("tv10002"));
		saved.setRememberPassword(true);
		QQUserInfo.getInstance().saveQQInfos(saved);
		QQ.getQQ().LogoutQQ("10002");
		Host.reset();

		FaceBindActivity screen = bindScreen(FACE);
		screen.findViewById(R.id.select_account).performClick();
		Host.run();
		GridView grid = Host.waitForTop(SelectAccountActivity.class).findViewById(R.id.loginGridView1);
		// The saved account is the only one, so it is the first tile.
		LoginTest.click(grid, 0);
		Host.waitForTop(FaceBindActivity.class);
		assertEquals("10002", ((EditText) screen.findViewById(R.id.facebind_account)).getText().toString());
		screen.findViewById(R.id.bindface_login_item_button).performClick();
		LoginTest.waitForFriends();
		assertEquals("10002", ShadowQQ.me.number);
		assertEquals(1, WebServices.faceLogin.faces("10002"));
		assertTrue(hasFaceAccount("10002"));
	}

	@Test
	public void aFailedAddLogsOutAndOffersToCollectAgain() throws IOException {
		FaceBindActivity screen = bindScreen(FACE);
		String file = new QQParameters(screen.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS)[0]).get("file");
		// Overwriting the snapshot with three bytes leaves a file that exists but holds no
		// picture, so the add is refused after the login has already succeeded.
		java.nio.file.Files.write(new File(file).toPath(), new byte[] { 1, 2, 3 }); // no picture in it
		bind(screen, "10001", "tv10001");
		assertEquals(screen.getString(R.string.menu_face_verifyFail_4), LoginTest.menuText());
		// The refused add must undo the login, so nobody is logged in afterwards.
		assertNull(ShadowQQ.me);
		assertEquals(0, WebServices.faceLogin.faces("10001"));
		LoginTest.pressMenu(R.id.menu2_kown);
		FaceVerifyActivity again = Host.waitForTop(FaceVerifyActivity.class);
		// Confirming the dialog returns to collecting (type 1), not identifying.
		assertEquals(1, again.getIntent().getIntExtra(QQLoginActivity.STR_LOGIN_TYPE, -1));
		assertFalse(hasFaceAccount("10001"));
	}

	@Test
	public void aMissingFacePictureFailsTheBindAsARefusedAddDoes() throws IOException {
		FaceBindActivity screen = bindScreen(FACE);
		// A snapshot that is gone entirely must take the same path as a refused add.
		new File(new QQParameters(screen.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS)[0]).get("file")).delete();
		bind(screen, "10001", "tv10001");
		assertEquals(screen.getString(R.string.menu_face_verifyFail_4), LoginTest.menuText());
		assertNull(ShadowQQ.me);
		assertFalse(hasFaceAccount("10001"));
	}

	@Test
	public void emptyFieldsOpenTheirDialogsAndBackOffersCollectingAgainOrThePassword() throws IOException {
		FaceBindActivity screen = bindScreen(FACE);
		bind(screen, "", "");
		assertEquals(screen.getString(R.string.menu_login_emptyAccount), LoginTest.menuText());
		LoginTest.pressMenu(R.id.menu2_kown);
		bind(screen, "10001", "");
		assertEquals(screen.getString(R.string.menu_login_emptyPsw), LoginTest.menuText());
		LoginTest.pressMenu(R.id.menu2_kown);
		assertNull(ShadowQQ.me);

		// Only the key-down is sent; the screen's dialog opens on it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.menu_face_recollect), LoginTest.menuText());
		LoginTest.pressMenu(R.id.menu2_first);
		FaceVerifyActivity collect = Host.waitForTop(FaceVerifyActivity.class);
		assertEquals(1, collect.getIntent().getIntExtra(QQLoginActivity.STR_LOGIN_TYPE, -1));

		// A fresh bind screen is needed, because choosing to collect again left the earlier one.
		screen = bindScreen(FACE);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		LoginTest.pressMenu(R.id.menu2_sencond);
		Host.waitForTop(LoginActivity.class);
	}

	@Test
	public void aKnownFaceIsIdentifiedAndLogsIn() throws IOException {
		boundFace("10001", FACE);
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, face(2, 1)));
		showUntilLeft(camera, FACE);
		LoginTest.waitForFriends();
		assertEquals("10001", ShadowQQ.me.number);
		// Exactly one identify request shows that the first frame with a face was enough.
		assertEquals(1, requests("5"));
	}

	@Test
	public void anUnreadableSnapshotIsTakenAgainAndTheFaceStillLogsIn() throws IOException {
		boundFace("10001", FACE);
		FaceVerifyActivity screen = (FaceVerifyActivity) Host.start(FaceVerifyActivity.class, face(2, 1));
		Camera camera = FaceCamera.open(screen);
		boolean[] lost = { false };
		// Wraps the screen as the detector's listener. The first time a notification with id 0
		// arrives, it deletes that snapshot's file, then passes every notification on. lost is set
		// only if the delete succeeded, so the assert below proves a file really went missing; an
		// array is used because the lambda cannot assign a local.
		QQFaceDetect.QQFDNotifyListener listener = (id, data) -> {
			if (id == 0 && !lost[0])
				lost[0] = new File(new QQParameters(data).get("file")).delete();
			screen.onNotify(id, data);
		};
		QQFaceDetect.getInstance().setNotifyLister(new WeakReference<>(listener));
		showUntilLeft(camera, FACE);
		LoginTest.waitForFriends();
		assertTrue(lost[0]);
		assertEquals("10001", ShadowQQ.me.number);
	}

	@Test
	public void leavingTheFaceScreenBeforeItsFinishTimerStartsNothingLater() throws IOException {
		boundFace("10001", FACE);
		FaceVerifyActivity screen = (FaceVerifyActivity) Host.start(FaceVerifyActivity.class, face(2, 1));
		Camera camera = FaceCamera.open(screen);
		// Shows frames only until the screen has stored the identified face's parameters, then
		// stops, so no later frame moves it on.
		for (int i = 0; i < 20 && screen.mParams == null; i++)
			FaceCamera.show(camera, FACE);
		// Waits until the finish runnable is actually queued on the screen's handler, so the back
		// press below lands before the timer is due.
		Host.waitFor("the identified face's finish timer", () -> {
			Handler timer = ReflectionHelpers.getField(screen, "mHandler_finish");
			return timer != null && timer.hasCallbacks(ReflectionHelpers.getField(screen, "mRunnable_finish"));
		});
		screen.onBackPressed();
		// A zero advance runs what is already due, the destruction included, before the timer's
		// time comes; the two-second advance then passes that time.
		Host.advance(Duration.ZERO); // the face screen is destroyed before its timer is due
		Host.advance(Duration.ofSeconds(2));
		Host.run();
		// No screen is left and nobody is logged in, so the timer did nothing after the screen was
		// gone.
		assertTrue(Host.activities().isEmpty());
		assertNull(ShadowQQ.me);
	}

	@Test
	public void theFaceFrameViewDrawsTheRectangleGivenToItsTimer() {
		FaceROIView view = new FaceROIView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 200, 200);
		// The rectangle runs from 50 to 150 on both axes, inside the 200x200 layout given above.
		view.startDrawROIAsync(50, 50, 150, 150);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		view.stopDrawROIAsync();
		// (50,60) lies on the left edge and (145,150) on the bottom edge of the rectangle, so both
		// edges are drawn green.
		assertEquals(Color.GREEN, picture.getPixel(50, 60));
		assertEquals(Color.GREEN, picture.getPixel(145, 150));
	}

	@Test
	public void anUnmatchedFaceIsTriedFiveTimesThenPasswordLoginIsOffered() throws IOException {
		boundFace("10001", FACE);
		// Passing the account makes the screen check the face against that number; the test counts
		// those checks under cmd 4.
		Intent verify = face(2, 1).putExtra(QQLoginActivity.STR_QQACCOUNT, QQAccountMgr.getInstance().getQQAccount("10001"));
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, verify));
		showUntilLeft(camera, OTHER_FACE);
		QQMenu2 menu = Host.waitForTop(QQMenu2.class);
		assertEquals(menu.getString(R.string.menu_face_verifyFail_2), LoginTest.menuText());
		// Five cmd-4 requests: one per failed try before the screen gives up.
		assertEquals(5, requests("4"));
		assertNull(ShadowQQ.me);
		// The third button of the failure dialog leads to password login.
		LoginTest.pressMenu(R.id.menu2_third);
		Host.waitForTop(LoginActivity.class);
	}

	@Test
	public void aFaceIdentifiedAsANumberWithoutFaceAccountHereIsDeletedOnTheService() throws IOException {
		// 10001 is bound with the other face, so the face shown below matches only 10005, which is
		// on the service but has no face account on this device.
		boundFace("10001", OTHER_FACE);
		AddRequest foreign = new AddRequest();
		foreign.setContent("guid", "10005", "st", FaceCamera.picture(FACE));
		assertEquals(0, foreign.executeRequest());
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, face(2, 1)));
		showUntilLeft(camera, FACE);
		assertEquals(Host.top().getString(R.string.menu_face_verifyFail_2), LoginTest.menuText());
		// The face identified as 10005 is removed from the service, while 10001's face stays.
		assertEquals(0, WebServices.faceLogin.faces("10005"));
		assertEquals(1, WebServices.faceLogin.faces("10001"));
		assertNull(ShadowQQ.me);
	}

	@Test
	public void withoutACameraItsDialogLeadsToTheLoginScreen() {
		// Clears the camera that setUp plugged in, so no camera can be opened.
		ShadowCamera.clearCameraInfo();
		Activity screen = Host.start(FaceVerifyActivity.class, face(2, 1));
		// open returns null because the screen found no camera to open.
		assertNull(FaceCamera.open(screen));
		assertEquals(screen.getString(R.string.menu_face_noCamera), LoginTest.menuText());
		LoginTest.pressMenu(R.id.menu2_kown);
		Host.waitForTop(LoginActivity.class);
	}

	@Test
	public void withoutTheNetworkItsDialogLeadsBackToTheLoginScreen() throws IOException {
		boundFace("10001", FACE);
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, face(2, 1)));
		ShadowConnectivityManager network = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
		// The network is cut only after the screen has opened, so detection still runs but no
		// identify request goes out.
		network.setActiveNetworkInfo(null);
		showUntilLeft(camera, FACE);
		LoginTest.pressMenu(R.id.menu2_kown);
		Host.waitForTop(LoginActivity.class);
		assertEquals(0, requests("5"));
	}

	@Test
	public void bindingFromTheSettingsAddsTheFaceOfTheAccountLoggedIn() {
		Host.login("10001");
		List<String> answers = new ArrayList<String>();
		// Collects the action of every bind broadcast, so the test can wait for the first answer
		// and check which one it was.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter(BroadcastType.SETTING_FDBIND_OK);
		filter.addAction(BroadcastType.SETTING_FDBIND_FAIL);
		RuntimeEnvironment.getApplication().registerReceiver(receiver, filter);

		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, face(1, 4)));
		showUntilLeft(camera, FACE);
		// Collecting with last value 4 ends on the settings bind screen, which binds the face to
		// the account already logged in.
		Host.waitForTop(FaceBindFromSettingActivity.class).findViewById(R.id.submit).performClick();
		// The answer comes as a broadcast, so the test waits for it rather than for a screen.
		Host.waitFor("the bind's answer", () -> !answers.isEmpty());
		assertEquals(BroadcastType.SETTING_FDBIND_OK, answers.get(0));
		assertEquals(1, WebServices.faceLogin.faces("10001"));
		assertTrue(hasFaceAccount("10001"));
	}

	@Test
	public void deletingAFaceAccountDeletesItsFaceOnTheService() throws IOException {
		boundFace("10002", FACE);
		// A second saved account keeps the history grid showing tiles, and 10002's tile is found
		// by number, not by position.
		LoginTest.savedAccounts("10003");
		LoginActivity history = (LoginActivity) Host.start(LoginActivity.class, null);
		GridView grid = history.findViewById(R.id.loginGridView);
		LoginTest.longPress(grid, LoginTest.tile(grid, "10002"));
		history.findViewById(R.id.clear_account_view).performClick();
		LoginTest.pressMenu(R.id.menu2_ok);
		// The service delete finishes asynchronously after the dialog, so the test waits for the
		// face count to reach 0.
		Host.waitFor("the face's deletion", () -> WebServices.faceLogin.faces("10002") == 0);
		assertNull(QQAccountMgr.getInstance().getQQAccount("10002"));
	}
}
