/*
 * FDCamera calls cameraOpened, onFrame and cameraClosed; the login screen calls checkAssets,
 * start, snapshot, stop and uninit. onFrame limits detection by time, converts the frame to a
 * bitmap, runs FaceDetector, reports the first face's box and hands over to takeSnapshot when a
 * snapshot is asked. Every event goes through post, which reads the weak listener only when the
 * runnable runs, so a listener gone by then hears nothing. The instance lock guards the state,
 * except the volatile listener reference.
 */
package com.tencent.android.qq.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Face detection on the frames of the face-login camera (FDCamera), with the platform's
 * FaceDetector. Events reach the listener on the main thread, with QQParameters text as data:
 * 0 snapshot saved (file, eye points xleft/yleft/xright/yright in the picture, width, height),
 * 1 face found (left, right, top, bottom in frame pixels, face = number of faces), 2 no camera,
 * 3 preview failed, 4 preview size (width, height), 5 no face, 6 camera opened (always after 4).
 * Detection runs on the thread delivering the frames, the main thread.
 */
public class QQFaceDetect {
	private static final String TAG = "QQFaceDetect";
	private static QQFaceDetect sInstance;

	public interface QQFDNotifyListener {
		void onNotify(int id, String data);
	}

	/** Zoom abilities of the camera open when it was made; none when it was closed. */
	public static class CameraParameters {
		/**
		 * Null stands for a closed camera, and both methods then report no zoom.
		 */
		private final Camera.Parameters mParams;

		CameraParameters(Camera.Parameters params) {
			mParams = params;
		}

		public List<Integer> getZoomRatios() {
			List<Integer> ratios = mParams == null ? null : mParams.getZoomRatios();
			// Never null: an empty list stands for no ratios.
			return ratios == null ? new ArrayList<Integer>() : ratios;
		}

		public boolean isZoomSupported() {
			return mParams != null && mParams.isZoomSupported();
		}
	}

	/**
	 * Volatile because post reads it on the main thread without the lock; weak, so this singleton
	 * does not keep the listener reachable.
	 */
	private volatile WeakReference<QQFDNotifyListener> mListener;
	private File mSnapshotDir;
	/** Offered by FaceDetectView for drawing; nothing is drawn on it. */
	private Surface mSurface;
	private Camera mCamera;
	private boolean mStarted;
	private int mMaxFaces;
	private int mInterval;
	/**
	 * uptimeMillis from which the next frame may be examined; 0 lets the first frame through.
	 */
	private long mNextDetect;
	/** The rectangle of the snapshot asked for, in frame pixels; null when none is asked. */
	private Rect mSnapshot;
	private FaceDetector mFaceDetector;
	private int mDetectorWidth, mDetectorHeight;

	public static synchronized QQFaceDetect getInstance() {
		if (sInstance == null)
			sInstance = new QQFaceDetect();
		return sInstance;
	}

	/** Makes sure the snapshot folder, <dataDir>/snapshot/, exists. The detector needs no files. */
	public synchronized void checkAssets(Context context) throws IOException {
		File dir = new File(context.getApplicationInfo().dataDir, "snapshot");
		// An existing folder is kept; a folder that cannot be made fails checkAssets and leaves
		// mSnapshotDir as it was.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("cannot make " + dir);
		mSnapshotDir = dir;
	}

	public synchronized void setSurface(Surface surface) {
		mSurface = surface;
	}

	public void setNotifyLister(WeakReference<QQFDNotifyListener> listener) {
		mListener = listener;
	}

	public synchronized CameraParameters getParameters() {
		return new CameraParameters(mCamera == null ? null : mCamera.getParameters());
	}

	/**
	 * Starts looking for up to maxFaces faces in one preview frame every interval ms. The camera
	 * is opened by FDCamera once its surface exists.
	 */
	public synchronized void start(int maxFaces, int interval) {
		// A FaceDetector is made for a fixed number of faces, so a new count drops it and onFrame
		// builds another.
		if (maxFaces != mMaxFaces)
			mFaceDetector = null;
		mMaxFaces = maxFaces;
		mInterval = interval;
		mNextDetect = 0;
		mStarted = true;
	}

	/** Stops detection; a snapshot asked for stays asked for until a later start. */
	public synchronized void stop() {
		mStarted = false;
	}

	public synchronized void uninit() {
		stop();
		mSnapshot = null;
		mFaceDetector = null;
	}

	/**
	 * Asks a snapshot of that part of the frame: the next detection that finds a face with both
	 * eyes inside it saves the part as a JPEG file in the snapshot folder and reports event 0.
	 */
	public synchronized void snapshot(int left, int top, int right, int bottom) {
		mSnapshot = new Rect(left, top, right, bottom);
	}

	/** Delivers an event to the listener of that moment, on the main thread. */
	void post(final int id, final String data) {
		// Every event goes through the one main-thread queue, so events arrive in the order they
		// were posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				WeakReference<QQFDNotifyListener> ref = mListener;
				QQFDNotifyListener listener = ref == null ? null : ref.get();
				if (listener != null)
					listener.onNotify(id, data);
			}
		});
	}

	synchronized void cameraOpened(Camera camera, int width, int height) {
		mCamera = camera;
		// Event 4 is posted before 6, so the listener knows the frame size when told the camera is
		// open.
		post(4, "width=" + width + ";height=" + height + ";");
		post(6, "");
	}

	synchronized void cameraClosed() {
		mCamera = null;
	}

	/** An NV21 preview frame of the face-login camera. */
	synchronized void onFrame(byte[] data, int width, int height) {
		long now = SystemClock.uptimeMillis();
		// e.g. interval 500 with frames every 33 ms examines about one frame in fifteen.
		if (!mStarted || now < mNextDetect)
			return;
		mNextDetect = now + mInterval;

		// The pixels go into an RGB_565 bitmap, the format FaceDetector takes.
		Bitmap frame = Bitmap.createBitmap(toArgb(data, width, height), width, height,
				Bitmap.Config.RGB_565);
		// Made again when start or uninit dropped it or the frame size changed, e.g. after a
		// resize.
		if (mFaceDetector == null || width != mDetectorWidth || height != mDetectorHeight) {
			mFaceDetector = new FaceDetector(width, height, mMaxFaces);
			mDetectorWidth = width;
			mDetectorHeight = height;
		}
		FaceDetector.Face[] faces = new FaceDetector.Face[mMaxFaces];
		int count = mFaceDetector.findFaces(frame, faces);
		if (count == 0) {
			post(5, "");
			return;
		}
		// The face box is taken as a square two eye distances wide around the eyes' midpoint.
		PointF mid = new PointF();
		faces[0].getMidPoint(mid);
		int d = (int) faces[0].eyesDistance();
		// e.g. eye midpoint (320,240) with eye distance 60 gives left 260, right 380, top 180,
		// bottom 300.
		post(1, "left=" + ((int) mid.x - d) + ";right=" + ((int) mid.x + d) + ";top="
				+ ((int) mid.y - d) + ";bottom=" + ((int) mid.y + d) + ";face=" + count + ";");
		// A snapshot that is not taken keeps the request, so later frames try again.
		if (mSnapshot != null)
			takeSnapshot(frame, faces, count);
	}

	private void takeSnapshot(Bitmap frame, FaceDetector.Face[] faces, int count) {
		Rect r = new Rect(mSnapshot);
		// The rectangle is clipped to the frame; one wholly outside it gets no snapshot and stays
		// asked.
		if (!r.intersect(0, 0, frame.getWidth(), frame.getHeight()))
			return;
		for (int i = 0; i < count; i++) {
			PointF mid = new PointF();
			faces[i].getMidPoint(mid);
			int half = (int) (faces[i].eyesDistance() / 2);
			// The eyes are placed half the eye distance left and right of the midpoint, at its
			// height, in the rectangle's own coordinates, e.g. midpoint (300,200), distance 60 and
			// rectangle corner (200,100) give xleft 70, xright 130 and y 100.
			int xleft = (int) mid.x - half - r.left;
			int xright = (int) mid.x + half - r.left;
			int y = (int) mid.y - r.top;
			// Faces whose eye points fall outside the rectangle are passed over; the first that
			// fits is used.
			if (xleft < 0 || xright >= r.width() || y < 0 || y >= r.height())
				continue;
			try {
				File file = File.createTempFile("face", ".jpg", mSnapshotDir);
				OutputStream out = new FileOutputStream(file);
				try {
					Bitmap.createBitmap(frame, r.left, r.top, r.width(), r.height())
							.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				// The request is cleared only once the file is written, so each request gives at
				// most one snapshot.
				mSnapshot = null;
				post(0, "file=" + file.getPath() + ";xleft=" + xleft + ";yleft=" + y + ";xright="
						+ xright + ";yright=" + y + ";width=" + r.width() + ";height=" + r.height()
						+ ";");
			} catch (IOException e) {
				Log.e(TAG, "snapshot not saved", e);
			}
			// Only one fitting face is tried per frame, even when writing failed.
			return;
		}
	}

	/** NV21 (full Y plane, then interleaved V and U for each 2x2 block) to ARGB, BT.601. */
	private static int[] toArgb(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		for (int j = 0; j < height; j++) {
			// Row j uses chroma row j/2, stored after the width*height Y bytes, and the column
			// pair i&~1 holds V then U, e.g. width 4, height 2, pixel (3,1): Y at 7, V at 10, U at
			// 11.
			int vu = width * height + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				// The factors carry 10 fraction bits, which clamp shifts off; Y below 16 counts as
				// black.
				int y = 1192 * Math.max((nv21[j * width + i] & 0xff) - 16, 0);
				int v = (nv21[vu + (i & ~1)] & 0xff) - 128;
				int u = (nv21[vu + (i & ~1) + 1] & 0xff) - 128;
				// e.g. Y 255 with V and U 128: y = 1192 * 239 = 284888, which shifted by 10 is 278
				// and is clamped to 255 on each channel, giving white.
				argb[j * width + i] = 0xff000000 | clamp(y + 1634 * v) << 16
						| clamp(y - 833 * v - 400 * u) << 8 | clamp(y + 2066 * u);
			}
		}
		return argb;
	}

	/** A colour channel scaled by 1024 back to 0..255. */
	private static int clamp(int c) {
		return Math.min(Math.max(c >> 10, 0), 255);
	}
}
