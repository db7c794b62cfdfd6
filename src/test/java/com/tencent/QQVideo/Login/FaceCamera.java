/*
 * Drives the face-login screens' camera without a device: plugIn leaves exactly one camera, open
 * builds the preview surface and returns the camera the screen opened, and show feeds it synthetic
 * NV21 frames. Call them in that order, since show reads the preview size from the camera that
 * open returned. picture and snapshot make the same face as a JPEG, with the same face points, for
 * code that skips the camera: picture as a face-service request carries it, snapshot as a file
 * with its parameter text.
 */
package com.tencent.QQVideo.Login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.faceverify.ImageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The face-login camera as a test drives it: its preview surface and the frames it shows. */
public class FaceCamera {
	/**
	 * Plugs in one camera, as the device would have. The face screen's scan line animates without
	 * end; with frames paced by the looper's clock, as on a device, idling the looper still ends.
	 */
	static void plugIn() {
		// Must come before any face screen starts, because the choreographer is shared and frames
		// would otherwise not follow the looper's clock.
		ShadowChoreographer.setPaused(true);
		// Clearing first leaves exactly one camera, whatever an earlier test added; a test that
		// wants no camera clears the list again after this.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	/**
	 * Makes the screen's preview surface, which opens the camera, and waits the second before the
	 * screen starts detection; returns the open camera.
	 */
	static Camera open(Activity screen) {
		SurfaceView view = screen.findViewById(R.id.fd_video_view);
		// Calling surfaceCreated by hand on every registered callback stands in for the surface a
		// real window would create, and that call is what makes the screen open its camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Host.advance(Duration.ofMillis(1100));
		// Reads the private field of the camera singleton; it stays null when no camera could be
		// opened, which the no-camera test relies on.
		return ReflectionHelpers.getField(FDCamera.getInstance(), "mCamera");
	}

	/**
	 * Shows one NV21 preview frame: a dark room with, when shade > 0, a face of that brightness
	 * (luma) in the middle; then lets the detection interval pass.
	 */
	static void show(Camera camera, int shade) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, hence the 3/2.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 30);
		// Chroma 128 is neutral, so every pixel is grey, at luma 30 in the room and the given
		// shade in the face.
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		// The face is a block in the middle third of the rows and h/7 either side of the centre
		// column; for a 640x480 preview that is rows 160 to 319 and columns 252 to 387. A shade of
		// 0 skips the loop, leaving an empty room.
		for (int y = h / 3; y < h * 2 / 3 && shade > 0; y++) {
			for (int x = w / 2 - h / 7; x < w / 2 + h / 7; x++)
				frame[y * w + x] = (byte) shade;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Host.advance(Duration.ofMillis(600));
	}

	/** A face picture as a face-login request carries it: the face of that luma on a dark ground. */
	public static List<ImageInfo> picture(int shade) throws IOException {
		// Maps video-range luma to a full-range grey in fixed point, with 1192/1024 ≈ 1.164; the
		// multiplication binds before the shift. For FACE (220), 1192*204 = 243168, shifted right
		// by 10 gives 237; for 110 it gives 109. The result is capped at 255.
		int grey = Math.min(255, 1192 * (shade - 16) >> 10);
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(16, 16, 16));
		g.fillRect(0, 0, 160, 160);
		g.setColor(new Color(grey, grey, grey));
		// The face covers x 35 to 124 and y 30 to 134 of the 160x160 picture, so both face points
		// (57,80) and (102,80) lie inside it.
		g.fillRect(35, 30, 90, 105);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		byte[] data = out.toByteArray();
		// These are the same six numbers that snapshot writes as xleft, yleft, xright, yright,
		// width and height, followed by the JPEG length and bytes.
		return Collections.singletonList(new ImageInfo(57, 80, 102, 80, 160, 160, data.length, data));
	}

	/** A collected face as the face screen hands it on: its snapshot file and face points. */
	public static String snapshot(int shade) throws IOException {
		// The name depends only on the shade, so a second call with the same shade overwrites the
		// earlier file.
		File file = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "snapshot/face" + shade + ".jpg");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), picture(shade).get(0).getEncodedImageData());
		// Returns semicolon-separated key=value text, which the tests read back with QQParameters,
		// for example get("file").
		return "file=" + file + ";xleft=57;yleft=80;xright=102;yright=80;width=160;height=160;";
	}
}
