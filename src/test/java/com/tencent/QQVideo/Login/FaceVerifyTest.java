package com.tencent.QQVideo.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.ImageView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.android.qq.jni.QQParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import web.WebServices;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceVerifyTest {
	@Before
	public void setUp() {
		Host.reset();
		WebServices.start();
		WebServices.faceLogin.reset();
		FaceCamera.plugIn();
	}

	static Intent collect() {
		return new Intent().putExtra(QQLoginActivity.STR_LOGIN_TYPE, 1).putExtra(QQLoginActivity.STR_LAST_ACTIVITY, 2);
	}

	@Test
	public void collectsAFaceAndOpensTheBindScreenWithIt() {
		Camera camera = FaceCamera.open(Host.start(FaceVerifyActivity.class, collect()));
		for (int i = 0; i < 4 && !(Host.top() instanceof FaceBindActivity); i++)
			FaceCamera.show(camera, 220);
		FaceBindActivity bind = Host.waitForTop(FaceBindActivity.class);
		String[] images = bind.getIntent().getStringArrayExtra(QQLoginActivity.STR_IMAGEINFOS);
		assertEquals(1, images.length);
		assertTrue(new File(new QQParameters(images[0]).get("file")).isFile());
		assertNotNull(((ImageView) bind.findViewById(R.id.facebind_faceimage)).getDrawable());
	}
}
