package com.tencent.QQVideo.Login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.QQVideo.Host;
import com.tencent.QQVideo.R;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The face-login camera as a test drives it: its preview surface and the frames it shows. */
class FaceCamera {
	/**
	 * Plugs in one camera, as the device would have. The face screen's scan line animates without
	 * end; with frames paced by the looper's clock, as on a device, idling the looper still ends.
	 */
	static void plugIn() {
		ShadowChoreographer.setPaused(true);
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
	}

	/**
	 * Makes the screen's preview surface, which opens the camera, and waits the second before the
	 * screen starts detection; returns the open camera.
	 */
	static Camera open(Activity screen) {
		SurfaceView view = screen.findViewById(R.id.fd_video_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		Host.advance(Duration.ofMillis(1100));
		return ReflectionHelpers.getField(FDCamera.getInstance(), "mCamera");
	}

	/**
	 * Shows one NV21 preview frame: a dark room with, when shade > 0, a face of that brightness in
	 * the middle; then lets the detection interval pass.
	 */
	static void show(Camera camera, int shade) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 30);
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = h / 3; y < h * 2 / 3 && shade > 0; y++) {
			for (int x = w / 2 - h / 7; x < w / 2 + h / 7; x++)
				frame[y * w + x] = (byte) (shade - (x + y) % 16);
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Host.advance(Duration.ofMillis(600));
	}
}
