/*
 * Exercises the face-login request classes against the local faceLogin web service, which setUp
 * starts and empties before each test. A face is first added for a number. The tests then check
 * what verify, identify and delete requests return for that face and for a different picture,
 * using the service's record of the requests it got and of the faces it stores. executeRequest
 * returns 0 on success and -3 when no stored face matches.
 */
package com.tencent.QQVideo.faceverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.Login.FaceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import web.WebServices;

/** The face-login requests: their package as the service reads it, and the service's answers. */
@RunWith(RobolectricTestRunner.class)
public class FaceRequestTest {
	@Before
	public void setUp() {
		Host.reset();
		WebServices.start();
		WebServices.faceLogin.reset();
	}

	@Test
	public void addedFacesAreVerifiedAndIdentifiedAndOthersAreNot() throws IOException {
		AddRequest add = new AddRequest();
		// picture(200) and picture(90) stand for two different faces, as the results below show;
		// the add carries the first.
		add.setContent("guid", "10001", "st", FaceCamera.picture(200));
		assertEquals(0, add.executeRequest());
		// The service's first recorded request is this add, sent as command 1 with the number and
		// the tvqq source.
		Map<String, String> sent = WebServices.faceLogin.requests().get(0);
		assertEquals("1", sent.get("cmd"));
		assertEquals("10001", sent.get("qq"));
		assertEquals("tvqq", sent.get("source"));
		assertEquals(1, WebServices.faceLogin.faces("10001"));

		VerifyRequest same = new VerifyRequest();
		same.setContent("guid", "10001", FaceCamera.picture(200));
		assertEquals(0, same.executeRequest());
		VerifyRequest other = new VerifyRequest();
		other.setContent("guid", "10001", FaceCamera.picture(90));
		assertEquals(-3, other.executeRequest());

		IdentifyRequest identify = new IdentifyRequest();
		identify.setContent("guid", FaceCamera.picture(200));
		assertEquals(0, identify.executeRequest());
		assertEquals("10001", identify.getResultQQ());
		// A match names the stored number, with a score above 900.
		assertTrue(identify.getResultScore() > 900);
		IdentifyRequest nobody = new IdentifyRequest();
		nobody.setContent("guid", FaceCamera.picture(90));
		assertEquals(-3, nobody.executeRequest());
		assertNull(nobody.getResultQQ());
	}

	@Test
	public void deletingCountsANumberWithoutFacesAsDone() throws IOException {
		// Deleting for 10002, which never had a face, still returns 0.
		DeleteRequest unknown = new DeleteRequest();
		unknown.setContent("guid", "10002", "st");
		assertEquals(0, unknown.executeRequest());

		AddRequest add = new AddRequest();
		add.setContent("guid", "10001", "st", FaceCamera.picture(200));
		add.executeRequest();
		DeleteRequest delete = new DeleteRequest();
		delete.setContent("guid", "10001", "st");
		assertEquals(0, delete.executeRequest());
		assertEquals(0, WebServices.faceLogin.faces("10001"));
		VerifyRequest verify = new VerifyRequest();
		verify.setContent("guid", "10001", FaceCamera.picture(200));
		// After deletion, the picture that verified before no longer matches.
		assertEquals(-3, verify.executeRequest());
	}
}
