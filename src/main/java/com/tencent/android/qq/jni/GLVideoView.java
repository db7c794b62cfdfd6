/*
 * GLSurfaceView that hosts GLVideoRender and ties native renderer setup to its surface lifecycle.
 * Each constructor detects the GL ES version, then runs init, which picks a surface type and, for
 * version 2, installs a custom EGL context factory and config chooser. surfaceCreated calls the
 * native Init with that version and creates the RenderNotifyListener handed out by
 * getRequestRenderListener. surfaceDestroyed calls Uninit and removes that listener from QQ. When
 * the listener gets QQ_MSG_GLRENDER, it raises m_bStartPaint and requests a render, which is what
 * lets the renderer's onDrawFrame start drawing.
 */
package com.tencent.android.qq.jni;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class GLVideoView extends GLSurfaceView {
	public boolean m_bStartPaint = false;
	public boolean m_bIsdoubleSize = true;
	public boolean isFullScreen = false;
	private static String TAG = "GLVideoView";
	public int m_nglVersion = 1;
	private RenderNotifyListener mRenderListener = null;
	
	public GLVideoView(Context context) {
		super(context);
		m_nglVersion = GLVideoView.getGLVersion(context);
		Log.d(TAG, "opengl version =" + m_nglVersion);
		init( false, 0, 0);
	}

	public GLVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		m_nglVersion = GLVideoView.getGLVersion( context);
		init( false, 0, 0);
		
		Log.d(TAG, "opengl version ==" + m_nglVersion);
	}
	
	public static int getGLVersion( Context context)
	{
		int version=0;
		version = 2;
		// This model is forced to version 1 whatever it reports.
		if (Build.MODEL.contains("Telechips M801")) {
			version = 1;	//only opengles 1.0, do not support 2.0
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// GLES 2.0 (0x20000) or higher counts as version 2; anything lower gives 1.
			if (info.reqGlEsVersion < 0x20000) {
				version = 1;
			}
		}
		
		return version;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, " surfaceDestroyed ");
		
		GLVideoRender.Uninit();
		
		// The listener is removed and dropped here and rebuilt in surfaceCreated, so
		// getRequestRenderListener returns null between a destroy and the next create.
		QQ.getQQ().removeEventObserver(new WeakReference<>(mRenderListener));
		mRenderListener = null;
		
		super.surfaceDestroyed(holder);
	};

    public void onPause() {
       Log.d(TAG, " onPause ");
       // Native pause runs before GLSurfaceView pauses its render thread; onResume likewise
       // resumes native code first.
       GLVideoRender.onPause();
       super.onPause();
    }
    
    public void onResume() {
       Log.d(TAG, " onResume ");
       GLVideoRender.onResume();
       super.onResume();
    }


	public void onRequestRender() {
		// Setting the flag before the request means the frame it triggers already passes the
		// renderer's check in onDrawFrame.
		m_bStartPaint = true;
		requestRender();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		
		Log.d(TAG, " surfaceCreated ");
		
		// Runs after the superclass has handled creation, with the version chosen in the
		// constructor.
		GLVideoRender.Init( m_nglVersion);
		
		mRenderListener = new RenderNotifyListener();

	}

	private void init(boolean translucent, int depth, int stencil) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		
		int type;
        // Surface types are tried in order: GPU, then hardware, then normal. A failure at each
        // step falls through to the next, and a failure at the last is ignored.
        try {
        	type = SurfaceHolder.SURFACE_TYPE_GPU;
            getHolder().setType(type);
        } catch (Exception e) {
        	try {
		        type = SurfaceHolder.SURFACE_TYPE_HARDWARE;
		        getHolder().setType(type);
	        } catch (Exception e2) {
	            	try {
				        type = SurfaceHolder.SURFACE_TYPE_NORMAL;
				        getHolder().setType(type);
			        } catch (Exception e3) {
				}
		}
	}
        

		// Only version 2 gets the custom factories, with a ConfigChooser built from 5, 6, 5, 0, 0,
		// 0; version 1 keeps the GLSurfaceView defaults.
		if (m_nglVersion == 2) {

			setEGLContextFactory( new ContextFactory() );
			setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 0, 0));
		}

		Log.d(TAG, " init GLVideoView ");

	}

	///////////////////////////////////////////////////////////////////////////////////
	//for RenderNotifyListener
   

	public class RenderNotifyListener extends QQEvent {
		@Override
		public boolean onMsg(int MsgID, int arg1, int arg2, Object extra) {
			boolean b = false;
			// Only QQ_MSG_GLRENDER is handled and returns true; every other message returns false.
			switch (MsgID) {
			case QQ_MSG_GLRENDER: // render request
				onRequestRender();
				b = true;
				break;
			default:
				b = false;
				break;
			}
			return b;
		}
	}

	RenderNotifyListener getRequestRenderListener() {
		return mRenderListener;
	}

	// ---------------------------------------------------------------------------
	// Used to access setMeasuredDimension which is protected
	// ---------------------------------------------------------------------------
	void setMeasuredDimensionex(int _WidthSize, int _HeightSize) {
		setMeasuredDimension(_WidthSize, _HeightSize);
	}

}
