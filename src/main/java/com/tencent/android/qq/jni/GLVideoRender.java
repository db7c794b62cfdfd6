/*
 * OpenGL renderer that leaves the actual drawing to native code in the qq_jni library. The
 * constructor loads that library unless the shared G.gJni_Loaded flag is already set, and keeps
 * only a weak reference to its GLVideoView. onSurfaceCreated passes fixed scale and gamma factors
 * to native code, and onSurfaceChanged sets the viewport. onDrawFrame renders only after the view
 * has raised its m_bStartPaint flag. Init, Uninit, onPause and onResume are static native calls
 * driven by GLVideoView's own lifecycle methods.
 */
package com.tencent.android.qq.jni;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tencent.QQVideo.datacenter.G;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLVideoRender implements GLSurfaceView.Renderer {

	private static String TAG = "GLVideoRender";
	boolean mbPainted = false;
	int m_drawcount = 0;
	long m_starttime = 0L;
	long m_endtime = 0L;
	private int mNativeContext;

	public GLVideoRender(GLVideoView view) {

		// Checking the shared flag lets later renderers skip System.loadLibrary once it has been
		// set.
		if (!G.gJni_Loaded) {
			System.loadLibrary("qq_jni");
			G.gJni_Loaded = true;
		}
		// Held weakly so the renderer does not keep the view alive; every use below calls get()
		// again and checks for null.
		m_view = new WeakReference<GLVideoView>(view);

	}

	WeakReference<GLVideoView> m_view;

	/**
	 * native method for render video image
	 */
	public static native void render();
	
	/**
	 * native method for set scale paramters
	*/
	public static native void setParam(float xFactor,float yFactor,float gammaFactor );

	/**
	 * native method flush pre-buffer frame
	 */
	public static native void flush();

	/**
	 * native method for inital nv and harwdware resource
	 */
	public static native void Init(int bit);

	/**
	 * native method for uninitial resource
	 */
	public static native void Uninit();
	
	public static native void onPause();

	public static native void onResume();

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message becomes a render request on the view, as long as the view still exists.
			if (m_view.get() != null) {
				m_view.get().requestRender();
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos
	 * .opengles.GL10)
	 */
	public void onDrawFrame(GL10 gl) {
		// Frames requested before the view sets m_bStartPaint draw nothing. mbPainted records that
		// at least one native render has run.
		if (m_view.get() != null && m_view.get().m_bStartPaint) {
			
			render();
			mbPainted = true;
		}

	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "onSurfaceChanged");
		gl.glViewport(0, 0, width, height);

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated ");
		
		float xFactor = 1.2f,yFactor = 1.25f,gammaFactor = 1.00f;
		setParam(xFactor,yFactor,gammaFactor );
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int peerW, peerH;
		peerW = View.MeasureSpec.getSize(widthMeasureSpec);
		peerH = View.MeasureSpec.getSize(heightMeasureSpec);

		if (m_view.get() != null) {
			// Outside full screen, the width is derived from the height at 4:3. For example, a
			// height of 480 gives 480 * 4 / 3 = 640.
			if (!m_view.get().isFullScreen)
				peerW = peerH * 4 / 3;
			m_view.get().setMeasuredDimensionex(peerW, peerH);

			Log.d("peerview", View.MeasureSpec.toString(widthMeasureSpec) + " "
					+ View.MeasureSpec.toString(heightMeasureSpec));
		}
	}

	private static void onNativeNotify(Object render_ref) {
		WeakReference<GLVideoRender> wp = (WeakReference<GLVideoRender>) render_ref;

		GLVideoRender v = wp.get();
	}

}
