package com.tencent.QQVideo.faceverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.QQVideo.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import web.WebServices;

/** The face-login requests against the face-login service: the package, its encryption, the replies. */
@RunWith(RobolectricTestRunner.class)
public class FaceRequestTest {
	@Before
	public void setUp() {
		Host.reset();
		WebServices.start();
		WebServices.faceLogin.reset();
	}

	/** A face picture: a grey square of the given shade on a dark ground. */
	static List<ImageInfo> picture(int shade) throws IOException {
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(shade, shade, shade));
		g.fillRect(40, 30, 80, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		byte[] data = out.toByteArray();
		return Collections.singletonList(new ImageInfo(60, 60, 100, 60, 160, 160, data.length, data));
	}

	@Test
	public void addVerifyIdentifyDelete() throws IOException {
		AddRequest add = new AddRequest();
		add.setContent("guid", "10001", "st", picture(200));
		assertEquals(0, add.executeRequest());
		assertEquals(1, WebServices.faceLogin.faces("10001"));

		VerifyRequest same = new VerifyRequest();
		same.setContent("guid", "10001", picture(200));
		assertEquals(0, same.executeRequest());
		VerifyRequest other = new VerifyRequest();
		other.setContent("guid", "10001", picture(90));
		assertEquals(-3, other.executeRequest());

		IdentifyRequest identify = new IdentifyRequest();
		identify.setContent("guid", picture(200));
		assertEquals(0, identify.executeRequest());
		assertEquals("10001", identify.getResultQQ());

		DeleteRequest delete = new DeleteRequest();
		delete.setContent("guid", "10001", "st");
		assertEquals(0, delete.executeRequest());
		IdentifyRequest none = new IdentifyRequest();
		none.setContent("guid", picture(200));
		assertEquals(-3, none.executeRequest());
		assertNull(none.getResultQQ());
	}
}
