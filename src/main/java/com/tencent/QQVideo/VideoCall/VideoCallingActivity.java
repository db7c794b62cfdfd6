/*
 * Runs one video call screen, from placing or answering the call to hanging up. onCreate builds
 * the views and starts a worker thread that checks the peer's login source, then starts or answers
 * the call and finally stores mPeerQQAccount. The outcome arrives as a START_CALL_RESULT_MSG
 * broadcast, and in-call notices arrive as messages to QQEventHandler; these reveal the buttons,
 * start the one-second timer and lay out the video windows with switchToNormalMode or
 * switchToFullScreenMode, driven by the peer and camera sizes. Hang-up paths (buttons, back key,
 * peer disconnect, error broadcast) end in finish(), and onDestroy then calls stopcall, which is
 * gated by mPeerQQAccount and mfStopCalled, frees the bitmaps and sends the contact and add-buddy
 * follow-ups.
 */
package com.tencent.QQVideo.VideoCall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.android.qq.jni.AndroidCamera;
import com.tencent.android.qq.jni.GLVideoRender;
import com.tencent.android.qq.jni.GLVideoView;
import com.tencent.android.qq.jni.OverlayView;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.lang.ref.WeakReference;

public class VideoCallingActivity extends QQActivity {

	/**
	 * The three action buttons start INVISIBLE in onCreate and are shown on a successful call
	 * result; each has a matching image (mMicTex, mHangUpTex, mFullScreenTex) whose drawable
	 * tracks the layout mode and mute state.
	 */
	private ImageButton mMicBtn = null;
	private ImageButton mHangUpBtn = null;
	private ImageButton mFullScreenBtn = null;

	private ImageView mMicTex = null;
	private ImageView mHangUpTex = null;
	private ImageView mFullScreenTex = null;

	/**
	 * Parts of the connecting view (peer head image, text image, background) that show before
	 * video arrives; both layout methods resize them only while mConnectingView is shown.
	 */
	private ImageView mRemoteHead = null;
	private ImageView mConnectTextImageView = null;
	private ImageView mConnectingViewBg = null;

	private TextView mRemoteName = null;
	private TextView mVideoTime = null;

	private LinearLayout mVedioInfo = null;
	private LinearLayout mConnectingLayout = null;
	private RelativeLayout mConnectingView = null;

	/**
	 * Local camera size, 0x0 until the first QQ_MSG_CAMERA_OPEN_NOTIFY. While it is 0x0 the layout
	 * code treats the camera as 4:3, because 0*3 == 0*4.
	 */
	private int mCameraWidth = 0;
	private int mCameraHeight = 0;
	/**
	 * Updated only by checkvideosize; the layout methods pick the 4:3 window when width*3 ==
	 * height*4, so the 320x240 default gives 960 == 960 and a 4:3 window.
	 */
	private int mPeerVideoWidth = 320; // 默认值是320*240
	private int mPeerVideoHeight = 240;

	/**
	 * 0 places the call (waiting text, startVideoChat, callout sound); any other value answers it
	 * with answerVideoChat. Read from the intent's CallType extra.
	 */
	private int mCallType = 0; // 主叫还是被叫

	/**
	 * -1 until startTimer sets it to 0 on connection, then one more per timer tick.
	 * onActivityResult treats a negative value as a hang-up before connection, and getConnectTime
	 * clamps it to 0.
	 */
	private int mConnectTime = -1;

	/**
	 * Set only once stopVideoChat has really been sent; while true, onBroadcastReceive drops every
	 * broadcast and stopcall does nothing.
	 */
	private boolean mfStopCalled = false; // 是否已经调用过挂断

	/**
	 * Toggled by the fullscreen button; on connection it is seeded from the account's stored
	 * fullscreen flag, which each switch method writes back.
	 */
	private boolean isFullScreenMode = false;
	/**
	 * True after the mic button set the volume to 0; the next press sets it back to 255.
	 */
	private boolean isMicVolumeMute = false;

	/**
	 * Set by an ERR_MSG broadcast; it keeps onDestroy from sending KILL_MENUACTIVITY_MSG.
	 */
	private boolean isKilledbyErrMsg = false;
	/**
	 * Set on a zero START_CALL_RESULT_MSG result. It decides whether back hangs up at once or asks
	 * first, whether a timeout toast shows, and whether a peer disconnect counts as a rejection.
	 */
	private boolean isVideoChatConnected = false;
	/**
	 * True only when the launching intent's flags equal FLAG_ACTIVITY_NEW_TASK exactly; it puts
	 * the local preview surface on top of the window.
	 */
	private boolean mStartbyService = false;

	/**
	 * Compared with the peer in disconnect messages and used by stopcall; onActivityResult
	 * replaces it when a different incoming call is answered.
	 */
	private String mPeerQQAccount = null;

	/**
	 * Built by initTimer in onCreate; the runnable reposts itself every second on this handler
	 * until stopTimer removes it.
	 */
	private Handler mHandler = null;
	private Runnable mRunnable = null;

	/**
	 * Created in onCreate, acquired in onResume and released in onPause.
	 */
	PowerManager.WakeLock mWakeLock = null;

	GLVideoView mRemoteVideo_inital = null;
	SurfaceView mLocalVideo_inital = null;

	/**
	 * Removed from QQ.getQQ() in onDestroy by wrapping each in a fresh WeakReference.
	 */
	QQSnapPhotoListener mQQSnapPhotoListener = null;
	QQEventHandler mEventHandler = null;

	/**
	 * Set on the first OK/Enter ACTION_DOWN so auto-repeated downs are not consumed; cleared on
	 * ACTION_UP, where the button action runs.
	 */
	private boolean isOKKeyDown = false;

	/**
	 * Fills the debug stats panel (mVedioInfo, shown by a long press on the timer) from one status
	 * report plus the stored camera and peer sizes. A codec code that convert2CodecType does not
	 * know is printed as "null".
	 */
	private void onupdate_videostat_ui(
			QQEvent.vqqEngine_Status vqqEngine_Status) {
		TextView text_encfps = (TextView) findViewById(R.id.encfps);
		text_encfps.setText("encfps: " + vqqEngine_Status.encfps + ", encbr: "
				+ vqqEngine_Status.encbr);

		TextView text_decSize = (TextView) findViewById(R.id.encbr);
		text_decSize.setText("decSize: " + mCameraWidth + "x" + mCameraHeight);

		TextView text_decfps = (TextView) findViewById(R.id.decfps);
		text_decfps.setText("decfps: " + vqqEngine_Status.decfps + ", decbr: "
				+ vqqEngine_Status.decbr);

		TextView text_encSize = (TextView) findViewById(R.id.decbr);
		text_encSize.setText("encSize: " + mPeerVideoWidth + "x"
				+ mPeerVideoHeight);

		TextView text_nRecvloss = (TextView) findViewById(R.id.nRecvloss);
		text_nRecvloss.setText("Recvloss:" + vqqEngine_Status.nRecvloss + "%");

		TextView text_Enc = (TextView) findViewById(R.id.Enccodectype);
		text_Enc.setText("Enctype:"
				+ convert2CodecType(vqqEngine_Status.Enccodectype));
		TextView text_Dec = (TextView) findViewById(R.id.Deccodectype);
		text_Dec.setText("Dectype:"
				+ convert2CodecType(vqqEngine_Status.Deccodectype));
	}

	/**
	 * Maps codes 1 to 4 to codec names; any other code yields null.
	 */
	private String convert2CodecType(int codectype) {
		String result = null;
		switch (codectype) {
		case 1:
			result = "H264Baseline";
			break;
		case 2:
			result = "H264MainProfile";
			break;
		case 3:
			result = "H264HighProfile";
			break;
		case 4:
			result = "VP8";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Adds the call-result broadcast to the filter; onBroadcastReceive below also tests three
	 * other actions.
	 */
	@Override
	protected void addActionsEx(IntentFilter filter) {
		filter.addAction(BroadcastType.START_CALL_RESULT_MSG);
	}

	/**
	 * Returns true for actions it handles or ignores on purpose and false for any other action.
	 */
	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		if (mfStopCalled)
			return true; // 已经提出请求，不予处理

		String action = intent.getAction();
		if (action.equals(BroadcastType.START_CALL_RESULT_MSG)) {
			Log.d("BroadcastReceiver", BroadcastType.START_CALL_RESULT_MSG);
			// Reads "result" and "errid" from the "CONTENT" bundle; with no such bundle, getInt on
			// null throws.
			Bundle bundle = intent.getBundleExtra("CONTENT");
			int result = bundle.getInt("result");
			String text = null;
			int errid = bundle.getInt("errid");
			Log.d("BroadcastReceiver", "result:" + result + ", errid:" + errid);

			// A non-zero result ends the screen whatever errid is: a peer rejection and the
			// default case toast at once, and a timeout toasts only if no call had connected.
			if (result != 0) {
				switch (errid) {
				case QQEvent.QQ_CALL_ERR.QQ_CALL_PEER_REJECT:
					QQReport.set(QQReport.iVideoChatUIbeRejectCount, 1); // [对方拒绝视频通话请求]
					text = getApplicationContext().getString(
							R.string.toast_videoCall_peerReject);
					QQToast.ShowQQToast(VideoCallingActivity.this, text, false);
					break;
				case QQEvent.QQ_CALL_ERR.QQ_CALL_TIMEOUT:
					if (!isVideoChatConnected) {
						QQReport.set(QQReport.iVideoChatUITimeoutCount, 1); // [对方不在线]
						text = getApplicationContext().getString(
								R.string.toast_videoCall_peerOffline);
						QQToast.ShowQQToast(VideoCallingActivity.this, text,
								false);
					}
					break;
				default:
					text = getApplicationContext().getString(
							R.string.toast_videoCall_fail);
					QQToast.ShowQQToast(VideoCallingActivity.this, text, false);
					break;
				}
				finish();
				return true;
			} else {
				/* 视频通话连接成功 */
				isVideoChatConnected = true;
				// Success path. It marks the peer and the account's video count, restores the
				// stored layout mode, swaps the connecting panel for the call controls, starts the
				// timer and stops the callout sound.
				QQUserInfo.getInstance().setVideoCallFlag(mPeerQQAccount);
				QQUserInfo.getInstance().getQQAccount().setVideoCount();
				isFullScreenMode = QQUserInfo.getInstance().getQQAccount()
						.getFullscreenFlag();

				/* 显示按钮 */
				mHangUpTex.setImageResource(R.drawable.connecting_hanup);
				mMicBtn.setVisibility(View.VISIBLE);
				mMicTex.setVisibility(View.VISIBLE);
				mHangUpBtn.setVisibility(View.VISIBLE);
				mHangUpTex.setVisibility(View.VISIBLE);
				// Focus goes to hang-up so OK on a remote triggers it without navigating first.
				mHangUpBtn.requestFocus();
				mFullScreenBtn.setVisibility(View.VISIBLE);
				mFullScreenTex.setVisibility(View.VISIBLE);
				mVideoTime.setVisibility(View.VISIBLE);
				mVideoTime.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
				mConnectingLayout.setVisibility(View.INVISIBLE);

				// The layout is applied only after the buttons are made visible, because both
				// switch methods restyle them.
				if (isFullScreenMode)
					switchToFullScreenMode();
				else
					switchToNormalMode();
				/* 开始计时 */
				startTimer();
				/* 停止等待提示音 */
				QQSound.stop(QQSound.SOUND_E_CALLOUT);
				if (mCallType == 0) {
					QQReport.set(QQReport.iFriendsUIVideoReqOKClickCount, 1); // [主叫视频通话连接成功]
				} else {
					QQReport.set(QQReport.iActivityUIRecvVideoReqOKCount, 1); // [被叫视频通话连接成功]
				}
			}
		} else if (action.equals(BroadcastType.RECEIVE_PEERCALL_MSG)) {
			return true;
		} else if (action.equals(BroadcastType.ERR_MSG)) {
			isKilledbyErrMsg = true;
			finish();
			return true;
		} else if (action.equals(BroadcastType.UI_REQ_ADDBUDDY_byVideoCall_MSG)) {
			return true;
		}
		return false;
	}

	/**
	 * Probes the video device nodes /dev/video0 to /dev/video9 and returns true at the first that
	 * exists; false only if none of the ten do.
	 */
	private boolean hasCamera() {
		for (int n = 0; n < 10; n++) {
			String filepath = "/dev/video" + n;

			File file = new File(filepath);
			if (file.exists())
				return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String text;
		super.onCreate(savedInstanceState);
		System.gc();

		setContentView(R.layout.video_calling2);
		
		// On builds whose Build.USER contains either marker, a missing device node makes the
		// screen toast and finish.
		if ((Build.USER.contains("simpletv") || Build.USER.contains("TCL")) && !hasCamera()) {
			text = getApplicationContext().getString(
					R.string.menu_face_noCamera);
			QQToast.ShowQQToast(VideoCallingActivity.this, text, false);
			finish();
		}
		getWindow().getDecorView().setBackgroundDrawable(
				new BitmapDrawable(G.getBackground()));

		// The AndroidCamera singleton receives this surface's create, change and destroy
		// callbacks, so the local preview follows the surface lifecycle. PUSH_BUFFERS was required
		// for camera preview surfaces before API 11 and is ignored later.
		mLocalVideo_inital = (SurfaceView) findViewById(R.id.local_video_view);
		SurfaceHolder localHolder = mLocalVideo_inital.getHolder();
		localHolder.addCallback(AndroidCamera.getInstance());
		localHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		G.IsVideoCallingState = true;

		mQQSnapPhotoListener = new QQSnapPhotoListener();
		mEventHandler = new QQEventHandler();

		// RENDERMODE_WHEN_DIRTY redraws the remote GL view only when requestRender is called, not
		// continuously.
		GLVideoView videoview = (GLVideoView) findViewById(R.id.remote_video_view);
		videoview.setRenderer(new GLVideoRender(videoview));
		videoview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// inSampleSize 2 decodes each frame bitmap at half width and height, a quarter of the
		// pixels; onDestroy recycles these four bitmaps.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		mConBgImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_original_window_remote_43, opt);
		mWinBgImg_43 = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_window_frame_remote_43, opt);
		mWinBgImg_169 = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_window_frame_remote_169, opt);
		mShadowImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_shadow, opt);

		mConnectingView = (RelativeLayout) findViewById(R.id.video_call_connecting);
		mConnectingViewBg = (ImageView) findViewById(R.id.video_call_connecting_bg);
		mConnectingViewBg.setImageBitmap(mConBgImg);

		mMicBtn = (ImageButton) findViewById(R.id.video_call_mic_switch);
		mMicTex = (ImageView) findViewById(R.id.video_call_mic_switch_text);
		mHangUpBtn = (ImageButton) findViewById(R.id.video_call_hang_up);
		mHangUpTex = (ImageView) findViewById(R.id.video_call_hang_up_text);

		mFullScreenBtn = (ImageButton) findViewById(R.id.video_call_fullscreen_switch);
		mFullScreenTex = (ImageView) findViewById(R.id.video_call_fullscreen_switch_text);

		mRemoteHead = (ImageView) findViewById(R.id.remote_head);
		mRemoteName = (TextView) findViewById(R.id.remote_name);

		mVideoTime = (TextView) findViewById(R.id.video_time);
		mVideoTime.setVisibility(View.INVISIBLE);
		mVideoTime.setLongClickable(true);

		// A long press on the timer opens the stats panel and a click on the panel hides it.
		mVideoTime.setOnLongClickListener(mVideoTimeLongClickListener);

		mVedioInfo = (LinearLayout) findViewById(R.id.video_information);
		mVedioInfo.setClickable(true);
		mVedioInfo.setOnClickListener(mVideoInfoClickListener);

		Intent infoIntent = getIntent();
		// Exact equality: an intent with FLAG_ACTIVITY_NEW_TASK plus any other flag does not count
		// as service-started.
		if (Intent.FLAG_ACTIVITY_NEW_TASK == infoIntent.getFlags()) {
			Log.d("VideoCallActivity", "FLAG_ACTIVITY_NEW_TASK");
			mStartbyService = true;
		}
		Bundle infoBundle = infoIntent.getExtras();
		// infoBundle must be non-null; an intent without extras throws here.
		mCallType = infoBundle.getInt("CallType");

		mConnectTextImageView = (ImageView) findViewById(R.id.connect_text);
		if (mCallType == 0) {
			mConnectTextImageView.setImageResource(R.drawable.waiting_text);
		} else {
			mConnectTextImageView.setImageResource(R.drawable.connecting_text);
		}

		// Both Z-order calls must come before the surface is attached to the window to take
		// effect.
		if (mStartbyService) {
			mLocalVideo_inital = (SurfaceView) findViewById(R.id.local_video_view);
			mLocalVideo_inital.setZOrderMediaOverlay(true);
			mLocalVideo_inital.setZOrderOnTop(true);
		}

		// Each button gets both a key listener for remote OK/Enter and a touch listener; both run
		// the same mic, hang-up and fullscreen actions.
		mMicBtn.setOnKeyListener(mKeyListener);
		mMicBtn.setOnTouchListener(mTouchListener);
		mMicBtn.setVisibility(View.INVISIBLE);
		mMicTex.setVisibility(View.INVISIBLE);
		mHangUpBtn.setOnKeyListener(mKeyListener);
		mHangUpBtn.setOnTouchListener(mTouchListener);
		mHangUpBtn.setVisibility(View.INVISIBLE);
		mHangUpTex.setVisibility(View.INVISIBLE);
		mFullScreenBtn.setOnKeyListener(mKeyListener);
		mFullScreenBtn.setOnTouchListener(mTouchListener);
		mFullScreenBtn.setVisibility(View.INVISIBLE);
		mFullScreenTex.setVisibility(View.INVISIBLE);

		mRemoteVideo_inital = (GLVideoView) findViewById(R.id.remote_video_view);
		mLocalVideo_inital = (SurfaceView) findViewById(R.id.local_video_view);

		mConnectingLayout = (LinearLayout) findViewById(R.id.connecting);

		// initTimer must run before startTimer or stopTimer, since both use mHandler and
		// mRunnable.
		initTimer();

		// The call setup runs off the UI thread. Any refusal returns before mPeerQQAccount is set,
		// so stopcall sends nothing for a call that never started.
		new Thread() {

			@Override
			public void run() {
				Intent i = getIntent();
				Bundle bundle = i.getExtras();

				// The peer account comes from "NUMBER" and falls back to "peerQQ"; the same lookup
				// is repeated on the UI thread below.
				String peerQQ = bundle.getString("NUMBER");
				if (peerQQ == null) {
					peerQQ = bundle.getString("peerQQ");
				}

				Log.d("videoCallTread", "mPeerQQAccount = " + peerQQ);

				/* 权限检查 */
				QQFriendInfo friendinfo = QQUserInfo.getInstance().getQQFriend(
						peerQQ);
				int CallType = bundle.getInt("CallType");
				// values()[i].ordinal() is i again, so this only bounds-checks the login source;
				// an index outside the enum throws.
				int source = QQInfo.LoginSource.values()[friendinfo
						.getLoginSource()].ordinal();
				// Only outgoing calls are checked: Web and Pad peers are refused, and an online PC
				// peer whose protocol is between 1 and 3714 is sent a text message and refused.
				if (CallType == 0) {
					if (source == QQInfo.LoginSource.Web.ordinal()) {
						String text = getApplicationContext().getString(
								R.string.menu_qqActivity_err_webQQ);
						showStartCallErrorDialog(text);
						return;
					} else if (source == QQInfo.LoginSource.Pad.ordinal()) {
						String text = getApplicationContext().getString(
								R.string.menu_qqActivity_err_padQQ);
						showStartCallErrorDialog(text);
						return;
					} else if (source == QQInfo.LoginSource.PC.ordinal()) {
						int iversion = friendinfo.getRealLoginProtocol();

						if ((friendinfo.getOnlineStatus().intValue() == QQInfo.OnlineStatus.ONLINE
								.ordinal())
								&& (iversion > 0 && iversion < 3715)) {
							QQ qEngine = QQ.getQQ();
							String sendText = getApplicationContext()
									.getString(R.string.qqEngine_sendMsg_1);
							qEngine.sendTextMsg(QQUserInfo.myQQ, peerQQ,
									sendText);
							String text = getApplicationContext().getString(
									R.string.menu_qqActivity_err_lowLevel);
							showStartCallErrorDialog(text);
							QQReport.set(QQReport.iVideoChatUIPC166Count, 1); // [低版本]
							return;
						}
					}
				}

				/* 尝试建立视频通道 */
				mCallType = bundle.getInt("CallType");
				QQ qqEngine = QQ.getQQ();
				if (mCallType == 0) {
					/* 开始播放等待提示音 */
					QQSound.play(QQSound.SOUND_E_CALLOUT, 0.25f, 20);

					// The callout sound started above is stopped here on result 0, on a successful
					// START_CALL_RESULT_MSG, or in onDestroy.
					int result = qqEngine.startVideoChat(
							VideoCallingActivity.this, QQUserInfo.myQQ, peerQQ);

					// Result 0 shows the failure menu with the default title; result 3 waits one
					// second and finishes; any other result goes on to the snapshot and the peer
					// assignment.
					if (result == 0) {
						QQSound.stop(QQSound.SOUND_E_CALLOUT);
						showStartCallErrorDialog(null);
					} else if (result == 3) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish();
					}
				} else {
					qqEngine.answerVideoChat(getApplicationContext(),
							QQUserInfo.myQQ, peerQQ);
				}
				// Passes the account's snap-peer flag to snapshot; capture completion is reported
				// back as QQ_MSG_CAPTURE_IMAGE_DONE to QQSnapPhotoListener.
				qqEngine.snapshot(QQUserInfo.getInstance().getQQAccount()
						.getSnapPeerFlag());
				// mPeerQQAccount is only set here, at the very end of the worker thread. Until
				// then stopcall() does nothing and leaves mfStopCalled false, and
				// PeerDisconnectListener matches no peer; a screen closed in the meantime stops
				// the call here.
				mPeerQQAccount = peerQQ;
				if (isFinishing())
					stopcall();
			}
		}.start();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String PeerQQ = bundle.getString("NUMBER");
		if (PeerQQ == null) {
			PeerQQ = bundle.getString("peerQQ");
		}
		// The head bitmap and name come from the same friend lookup, so an account without a
		// QQFriendInfo throws here.
		mHeadImg = HeadImgManager.getHeadImg2(getApplicationContext(),
				QQUserInfo.getInstance().getQQFriend(PeerQQ));

		// The head image and its frame end up sharing one LayoutParams object, sized 166*W/1280
		// with W from G.getSceenWidth(); W = 1920 gives 249.
		ViewGroup.LayoutParams para = mRemoteHead.getLayoutParams();
		para.width = G.getSceenWidth() * 166 / 1280;
		para.height = G.getSceenWidth() * 166 / 1280;
		mRemoteHead.setImageBitmap(mHeadImg);
		ImageView vi = (ImageView) findViewById(R.id.remote_head_frame);
		vi.setLayoutParams(para);

		String name = QQUserInfo.getInstance().getQQFriend(PeerQQ).getName();
		mRemoteName.setText(name);

		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; it is
		// reference counted by default.
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"QQVideoChat");
		/* 按对方登录来源上报 */
		QQFriendInfo friendinfo = QQUserInfo.getInstance().getQQFriend(PeerQQ);
		int source = QQInfo.LoginSource.values()[friendinfo.getLoginSource()]
				.ordinal();
		if (source == QQInfo.LoginSource.TV.ordinal()) {
			QQReport.set(QQReport.iVideoChatUIPeerTVCount, 1);
		} else if (source == QQInfo.LoginSource.PC.ordinal()) {
			QQReport.set(QQReport.iVideoChatUIPeerPCCount, 1);
		} else if (source == QQInfo.LoginSource.Phone.ordinal()) {
			QQReport.set(QQReport.iVideoChatUIPeerPhoneCount, 1);
		} else if (source == QQInfo.LoginSource.Pad.ordinal()) {
			QQReport.set(QQReport.iVideoChatUIPeerPadCount, 1);
		}
	}

	@Override
	protected void onPause() {
		// onResume always runs before onPause, so each release here matches an earlier acquire of
		// the reference-counted lock.
		if (mWakeLock != null)
			mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mWakeLock != null)
			mWakeLock.acquire();
		super.onResume();
	}

	/**
	 * Sends stopVideoChat at most once, and only after the worker thread has set mPeerQQAccount;
	 * before that the call leaves mfStopCalled false, so a later call can still stop it.
	 */
	private void stopcall() {
		if (!mfStopCalled) {
			QQ qqEngine = QQ.getQQ();
			if (mPeerQQAccount != null) {
				qqEngine.stopVideoChat(QQUserInfo.myQQ, mPeerQQAccount);
				mfStopCalled = true;
			}
		}
	}

	/**
	 * Skips null and already recycled bitmaps, so onDestroy can pass every frame bitmap whether or
	 * not it was decoded.
	 */
	private void bitmapRecycle(Bitmap bm) {
		if (bm != null && !bm.isRecycled())
			bm.recycle();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: sound, event observer, timer, bitmaps, then stopcall. stopTimer must run
		// before mHandler is set to null further down.
		QQSound.stop(QQSound.SOUND_E_CALLOUT);
		QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(mEventHandler));
		mEventHandler = null;
		stopTimer();
		G.IsVideoCallingState = false;

		bitmapRecycle(mConBgImg);
		bitmapRecycle(mWinBgImg_169);
		bitmapRecycle(mWinBgImg_43);
		bitmapRecycle(mShadowImg);

		HeadImgManager.clear();
		/* 通知Contacts更新排序 */
		Intent intent = new Intent(BroadcastType.UI_UPDATE_CONTACTS_MSG);
		sendBroadcast(intent);
		/* 停止通话 */
		stopcall();
		/* 创建临时好友 */
		Thread thread = new Thread() {
			// Runs after onDestroy returns, reading mCallType and mPeerQQAccount, which onDestroy
			// does not clear. An answered call from a non-friend asks to add the peer; from a
			// friend it records a contact and re-sorts contacts. A placed call only asks to add
			// non-friends.
			public void run() {
				Log.d("hangupTread", "mPeerQQAccount = " + mPeerQQAccount);
				if (mCallType == 1) {
					if (!QQUserInfo.getInstance().isFriend(mPeerQQAccount)) {
						Intent intent = new Intent(
								BroadcastType.UI_REQ_ADDBUDDY_byVideoCall_MSG);
						intent.putExtra("NUMBER", mPeerQQAccount);
						Bundle bundleAddBuddy = new Bundle();
						bundleAddBuddy.putString("NUMBER", mPeerQQAccount);
						intent.putExtras(bundleAddBuddy);
						rebroadcast_thread thread = new rebroadcast_thread(
								intent);
						thread.start();
					} else {
						QQUserInfo.getInstance().addContact(mPeerQQAccount);
						if (QQUserInfo.getInstance().isContact(mPeerQQAccount)) {
							/* 更新最近联系时间 */
							QQUserInfo.getInstance().updateContactTouchTime(
									mPeerQQAccount);

							/* 通知Contacts更新排序 */
							Intent intent = new Intent(
									BroadcastType.UI_UPDATE_CONTACTS_MSG);
							Bundle bundle = new Bundle();
							bundle.putString("FROM", "videoCall");
							intent.putExtras(bundle);
							sendBroadcast(intent);
						}
					}
				} else {
					if (mCallType == 0) {
						if (!QQUserInfo.getInstance().isFriend(mPeerQQAccount)) {
							Intent intent = new Intent(
									BroadcastType.UI_REQ_ADDBUDDY_byVideoCall_MSG);
							intent.putExtra("NUMBER", mPeerQQAccount);
							Bundle bundleAddBuddy = new Bundle();
							bundleAddBuddy.putString("NUMBER", mPeerQQAccount);
							intent.putExtras(bundleAddBuddy);
							rebroadcast_thread thread = new rebroadcast_thread(
									intent);
							thread.start();
						}
					}
				}
			}
		};
		thread.start();
		/* 没有发送错误消息，需要回到“我的视频” */
		if (!isKilledbyErrMsg) {
			/* 回到“我的视频” */
			Intent killIntent = new Intent(BroadcastType.KILL_MENUACTIVITY_MSG);
			// Without an ERR_MSG the menu screen is closed as well; after an error it is left
			// open.
			sendBroadcast(killIntent);
		}
		// View references are dropped so the destroyed activity's views can be collected.
		mConnectingView.removeAllViews();
		mRemoteVideo_inital = null;
		mLocalVideo_inital = null;
		mConnectTextImageView = null;
		mConnectingViewBg = null;
		mConnectingLayout = null;
		mMicBtn = null;
		mHangUpBtn = null;
		mFullScreenBtn = null;
		mMicTex = null;
		mHangUpTex = null;
		mFullScreenTex = null;
		mRemoteHead = null;
		mRemoteName = null;
		mVideoTime = null;
		mVedioInfo = null;
		mHandler = null;
		mRunnable = null;
		mConnectingView = null;
		if (mQQSnapPhotoListener != null) {
			QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(mQQSnapPhotoListener));
			mQQSnapPhotoListener = null;
		}
		super.onDestroy();
		System.gc();
	}

	/**
	 * Frame and shadow bitmaps decoded at half size in onCreate, shared by both layout modes.
	 */
	private Bitmap mConBgImg;
	private Bitmap mHeadImg;
	private Bitmap mWinBgImg_43;
	private Bitmap mWinBgImg_169;
	private Bitmap mShadowImg;
	/**
	 * Normal-mode window margins given at a 1280-wide reference and scaled by
	 * G.getSceenWidth()/1280; BgOffSet is the frame bitmap's overhang on each side of a video
	 * window, in pixels.
	 */
	private int VideoWindowMargin_Left_Right_43 = 98;
	private int VideoWindowMargin_Bottom_43 = 266;
	private int BgOffSet = 8;

	/**
	 * Lays out the remote and local video windows side by side in frames with shadows, picks 4:3
	 * or 16:9 windows for each independently, restores the normal button styles and stores the
	 * mode as not fullscreen.
	 */
	private void switchToNormalMode() {
		QQReport.set(QQReport.iVideoChatUINorWindowClickCount, 1); // [小模式]
		System.gc();

		ImageView remoteVideoBg = (ImageView) findViewById(R.id.remote_video_bg);
		ImageView localVideoBg = (ImageView) findViewById(R.id.local_video_bg);

		ImageView vi = (ImageView) findViewById(R.id.shadow_left);
		vi.setImageBitmap(mShadowImg);
		vi.setVisibility(View.VISIBLE);
		vi = (ImageView) findViewById(R.id.shadow_right);
		vi.setImageBitmap(mShadowImg);
		vi.setVisibility(View.VISIBLE);

		getWindow().getDecorView().setBackgroundDrawable(
				new BitmapDrawable(G.getBackground()));

		// A size is 4:3 only when width*3 == height*4: 640x480 gives 1920 == 1920, while 640x360
		// gives 1920 vs 1440, so it is laid out as 16:9.
		boolean fPeer169 = true;
		boolean fLocal169 = true;
		if (mPeerVideoWidth * 3 == mPeerVideoHeight * 4)
			fPeer169 = false;
		if (mCameraWidth * 3 == mCameraHeight * 4)
			fLocal169 = false;

		// Side margin with W from G.getSceenWidth() and W = 1280: both 16:9 gives (1280-1128-50)/2
		// = 51, one of each gives (1280-1076-60)/2 = 72, and both 4:3 gives 98.
		int ihmargin = 0;
		if ((true == fLocal169 && true == fPeer169)
				|| (true == fLocal169 && false == fPeer169)
				|| (false == fLocal169 && true == fPeer169)) {
			ihmargin = (G.getSceenWidth() - G.getSceenWidth() * 1128 / 1280 - 50) / 2;
			if ((false == fLocal169 && true == fPeer169)
					|| (true == fLocal169 && false == fPeer169)) {
				ihmargin = (G.getSceenWidth() - G.getSceenWidth() * 1076 / 1280 - 60) / 2;
			}
		} else {
			ihmargin = VideoWindowMargin_Left_Right_43 * G.getSceenWidth()
					/ 1280;
		}

		GLVideoView remoteVideo = (GLVideoView) findViewById(R.id.remote_video_view);
		ViewGroup.MarginLayoutParams params_re = (ViewGroup.MarginLayoutParams) remoteVideo
				.getLayoutParams();

		// At W = 1280 a 16:9 window is 564x316 with bottom margin 299, and a 4:3 window is 512x383
		// with bottom margin 266.
		if (fPeer169) {
			params_re.width = G.getSceenWidth() * 564 / 1280;
			params_re.height = G.getSceenWidth() * 316 / 1280;
			params_re.leftMargin = ihmargin;
			params_re.bottomMargin = (VideoWindowMargin_Bottom_43 + 33)
					* G.getSceenWidth() / 1280;
		} else {
			params_re.width = G.getSceenWidth() * 512 / 1280;
			params_re.height = G.getSceenWidth() * 383 / 1280;
			params_re.leftMargin = ihmargin;
			params_re.bottomMargin = VideoWindowMargin_Bottom_43
					* G.getSceenWidth() / 1280;
		}

		remoteVideo.setLayoutParams(params_re);

		// The connecting panel is resized only while it is shown; once a render type hides it,
		// this block is skipped.
		if (mConnectingView.isShown()) {
			ViewGroup.MarginLayoutParams connectingViewParams = (ViewGroup.MarginLayoutParams) mConnectingView
					.getLayoutParams();
			connectingViewParams.leftMargin = G.getSceenWidth() * 90 / 1280;
			connectingViewParams.bottomMargin = G.getSceenWidth() * 258 / 1280;
			connectingViewParams.width = G.getSceenWidth() * 528 / 1280;
			connectingViewParams.height = G.getSceenWidth() * 400 / 1280;

			ImageView imageFrame = (ImageView) findViewById(R.id.remote_head_frame);
			ViewGroup.LayoutParams para = mRemoteHead.getLayoutParams();
			para.width = G.getSceenWidth() * 166 / 1280;
			para.height = G.getSceenWidth() * 166 / 1280;
			mRemoteHead.setLayoutParams(para);
			mRemoteHead.setPadding(10, 10, 10, 10);
			imageFrame.setLayoutParams(para);

			mRemoteName.setTextSize(18);

			mConnectingView.setLayoutParams(connectingViewParams);
		}

		// The overlay view is given the same LayoutParams object as the GL view, so both keep
		// identical geometry.
		OverlayView overlayview = (OverlayView) findViewById(R.id.remote_video_view1);
		overlayview.setLayoutParams(params_re);

		vi = (ImageView) findViewById(R.id.shadow_left);
		ViewGroup.MarginLayoutParams sparams = (ViewGroup.MarginLayoutParams) vi
				.getLayoutParams();
		sparams.leftMargin = ihmargin;
		// Each shadow sits 31*W/1280 below its window; at W = 1280 a 4:3 window's shadow has
		// bottom margin 266-31 = 235.
		sparams.bottomMargin = params_re.bottomMargin - G.getSceenWidth() * 31
				/ 1280;

		SurfaceView localVideo = (SurfaceView) findViewById(R.id.local_video_view);
		ViewGroup.MarginLayoutParams params_lo = (ViewGroup.MarginLayoutParams) localVideo
				.getLayoutParams();

		if (fLocal169) {
			params_lo.width = G.getSceenWidth() * 564 / 1280;
			params_lo.height = G.getSceenWidth() * 316 / 1280;
			params_lo.rightMargin = ihmargin;
			params_lo.bottomMargin = (VideoWindowMargin_Bottom_43 + 33)
					* G.getSceenWidth() / 1280;
		} else {
			params_lo.width = G.getSceenWidth() * 512 / 1280;
			params_lo.height = G.getSceenWidth() * 383 / 1280;
			params_lo.rightMargin = ihmargin;
			params_lo.bottomMargin = VideoWindowMargin_Bottom_43
					* G.getSceenWidth() / 1280;
		}
		localVideo.setLayoutParams(params_lo);

		vi = (ImageView) findViewById(R.id.shadow_right);
		sparams = (ViewGroup.MarginLayoutParams) vi.getLayoutParams();
		sparams.rightMargin = ihmargin;
		sparams.bottomMargin = params_lo.bottomMargin
				- G.getSceenWidth() * 31 / 1280;

		// Each frame bitmap matches its window's aspect and overhangs by BgOffSet: a 512x383
		// window gets a 528x399 frame at margins minus 8. The local frame is 2 pixels wider still.
		remoteVideoBg.setImageBitmap(fPeer169 ? mWinBgImg_169 : mWinBgImg_43);
		sparams = (ViewGroup.MarginLayoutParams) remoteVideoBg.getLayoutParams();
		sparams.width = params_re.width + BgOffSet * 2;
		sparams.height = params_re.height + BgOffSet * 2;
		sparams.leftMargin = params_re.leftMargin - BgOffSet;
		sparams.bottomMargin = params_re.bottomMargin - BgOffSet;
		remoteVideoBg.setLayoutParams(sparams);
		remoteVideoBg.setVisibility(View.VISIBLE);

		localVideoBg.setImageBitmap(fLocal169 ? mWinBgImg_169 : mWinBgImg_43);
		sparams = (ViewGroup.MarginLayoutParams) localVideoBg.getLayoutParams();
		sparams.width = params_lo.width + BgOffSet * 2 + 2;
		sparams.height = params_lo.height + BgOffSet * 2;
		sparams.rightMargin = params_lo.rightMargin - BgOffSet;
		sparams.bottomMargin = params_lo.bottomMargin - BgOffSet;
		localVideoBg.setLayoutParams(sparams);
		localVideoBg.setVisibility(View.VISIBLE);

		mVideoTime.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);

		ViewGroup.MarginLayoutParams timeParams = (ViewGroup.MarginLayoutParams) mVideoTime
				.getLayoutParams();
		timeParams.bottomMargin = G.getSceenWidth() * 207 / 1280;
		timeParams.rightMargin = G.getSceenWidth() * 98 / 1280;
		mVideoTime.setLayoutParams(timeParams);
		mVideoTime.setShadowLayer(0, 0, 0, 0);

		FrameLayout actionBar = (FrameLayout) findViewById(R.id.action_bar);
		ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) actionBar
				.getLayoutParams();
		buttonParams.bottomMargin = G.getSceenWidth() * 85 / 1280;
		actionBar.setLayoutParams(buttonParams);

		// The mic image shows open_mic while muted and close_mic otherwise, the same choice the
		// button handlers make.
		mHangUpBtn.setBackgroundDrawable(null);
		mHangUpTex.setImageResource(R.drawable.connecting_hanup);
		mMicBtn.setBackgroundDrawable(null);
		mMicTex.setImageResource(isMicVolumeMute ? R.drawable.open_mic
				: R.drawable.close_mic);
		mFullScreenBtn.setBackgroundDrawable(null);
		mFullScreenBtn
				.setImageResource(R.drawable.btn_con_full_selector);
		mFullScreenTex.setImageResource(R.drawable.connecting_fullscreen);

		mMicBtn.setVisibility(View.VISIBLE);
		mFullScreenBtn.setVisibility(View.VISIBLE);
		mHangUpBtn.setVisibility(View.VISIBLE);
		mMicTex.setVisibility(View.VISIBLE);
		mFullScreenTex.setVisibility(View.VISIBLE);
		mVideoTime.setVisibility(View.VISIBLE);

		QQUserInfo.getInstance().getQQAccount().setFullscreenFlag(false);
	}

	/**
	 * Centers the remote video over the whole screen on black, shrinks the local preview into its
	 * top-right corner, switches the buttons to their fullscreen style and stores the mode as
	 * fullscreen.
	 */
	private void switchToFullScreenMode() {
		QQReport.set(QQReport.iVideoChatUIFullWindowClickCount, 1); // [大模式]
		System.gc();

		ImageView remoteVideoBg = (ImageView) findViewById(R.id.remote_video_bg);
		remoteVideoBg.setVisibility(View.GONE);

		ImageView vl = (ImageView) findViewById(R.id.shadow_left);
		ImageView vr = (ImageView) findViewById(R.id.shadow_right);

		vl.setVisibility(View.GONE);
		vr.setVisibility(View.GONE);

		GLVideoView remoteVideo = (GLVideoView) findViewById(R.id.remote_video_view);
		ViewGroup.MarginLayoutParams params_re = (ViewGroup.MarginLayoutParams) remoteVideo
				.getLayoutParams();

		int scrW = G.getSceenWidth();
		int scrH = G.getSceenHeight();
		// A 4:3 peer fills the height and a 16:9 peer fills the width: at 1920x1080, 4:3 gives
		// 1440x1080 with side margins 240, and 16:9 gives 1920x1080 with zero margins.
		if ((mPeerVideoWidth * 3) == (mPeerVideoHeight * 4)) {
			params_re.width = scrH * 4 / 3;
			params_re.height = scrH;
		} else {
			params_re.width = scrW;
			params_re.height = scrW * 9 / 16;
		}
		// Equal margins on opposite sides center the window; the connecting panel copies all six
		// values to cover it.
		params_re.leftMargin = (scrW - params_re.width) / 2;
		params_re.rightMargin = params_re.leftMargin;
		params_re.bottomMargin = (scrH - params_re.height) / 2;
		params_re.topMargin = params_re.bottomMargin;

		remoteVideo.setLayoutParams(params_re);

		OverlayView overlayview = (OverlayView) findViewById(R.id.remote_video_view1);
		overlayview.setLayoutParams(params_re);

		if (mConnectingView.isShown()) {
			ViewGroup.MarginLayoutParams connectingViewParams = (ViewGroup.MarginLayoutParams) mConnectingView
					.getLayoutParams();
			connectingViewParams.leftMargin = params_re.leftMargin;
			connectingViewParams.rightMargin = params_re.rightMargin;
			connectingViewParams.bottomMargin = params_re.bottomMargin;
			connectingViewParams.topMargin = params_re.topMargin;
			connectingViewParams.width = params_re.width;
			connectingViewParams.height = params_re.height;

			ImageView imageFrame = (ImageView) findViewById(R.id.remote_head_frame);
			ViewGroup.LayoutParams para = mRemoteHead.getLayoutParams();
			para.width = G.getSceenWidth() * 288 / 1280;
			para.height = G.getSceenWidth() * 288 / 1280;
			mRemoteHead.setPadding(15, 15, 15, 15);
			mRemoteHead.setLayoutParams(para);
			imageFrame.setLayoutParams(para);

			mRemoteName.setTextSize(24);

			mConnectingView.setLayoutParams(connectingViewParams);
		}

		SurfaceView localVideo = (SurfaceView) findViewById(R.id.local_video_view);
		ViewGroup.MarginLayoutParams params_lo = (ViewGroup.MarginLayoutParams) localVideo
				.getLayoutParams();
		// Local preview sizes use a 1920 reference: at W = 1920 a 4:3 camera gets 402x298 and a
		// 16:9 camera gets 530x298.
		if ((mCameraWidth * 3) == (mCameraHeight * 4)) {
			params_lo.width = G.getSceenWidth() * 402 / 1920;
			params_lo.height = G.getSceenWidth() * 298 / 1920;
			params_lo.rightMargin = params_re.rightMargin
					+ G.getSceenWidth() * 18 / 1920;
			// The bottom margin puts the preview's top 15 units below the remote window's top:
			// with a 1080-high window, 1080 - 298 - 15 = 767.
			params_lo.bottomMargin = params_re.height - params_lo.height
					- G.getSceenWidth() * 15 / 1920;
		} else {
			params_lo.width = G.getSceenWidth() * 530 / 1920;
			params_lo.height = G.getSceenWidth() * 298 / 1920;
			params_lo.rightMargin = params_re.rightMargin
					+ G.getSceenWidth() * 15 / 1920;
			params_lo.bottomMargin = params_re.height - params_lo.height
					- G.getSceenWidth() * 15 / 1920;
		}
		localVideo.setLayoutParams(params_lo);

		ImageView localVideoBg = (ImageView) findViewById(R.id.local_video_bg);
		// Fullscreen always uses the 4:3 frame, 10 wider and 12 taller than the preview and
		// shifted by 5.
		localVideoBg.setImageBitmap(mWinBgImg_43);
		ViewGroup.MarginLayoutParams sparams = (ViewGroup.MarginLayoutParams) localVideoBg
				.getLayoutParams();
		sparams.width = params_lo.width + 10;
		sparams.height = params_lo.height + 12;
		sparams.rightMargin = params_lo.rightMargin - 5;
		sparams.bottomMargin = params_lo.bottomMargin - 5;
		localVideoBg.setLayoutParams(sparams);

		ViewGroup.MarginLayoutParams timeParams = (ViewGroup.MarginLayoutParams) mVideoTime
				.getLayoutParams();
		// The timer sits 470*W/1280 below the preview frame: at W = 1920 the frame bottom 762
		// minus 705 gives 57.
		timeParams.bottomMargin = sparams.bottomMargin - G.getSceenWidth()
				* 470 / 1280;
		timeParams.rightMargin = sparams.rightMargin;
		mVideoTime.setLayoutParams(timeParams);
		mVideoTime.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		mVideoTime.setShadowLayer(3, 2, 2, Color.BLACK);

		FrameLayout actionBar = (FrameLayout) findViewById(R.id.action_bar);
		ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) actionBar
				.getLayoutParams();
		buttonParams.bottomMargin = G.getSceenWidth() * 50 / 1920;
		actionBar.setLayoutParams(buttonParams);

		mHangUpBtn.setBackgroundResource(R.drawable.video_fullscreen_btn_bg);
		mHangUpTex.setImageResource(R.drawable.video_fullscreen_hanup);
		mMicBtn.setBackgroundResource(R.drawable.video_fullscreen_btn_bg);
		mMicTex.setImageResource(isMicVolumeMute ? R.drawable.video_fullscreen_open_mic
				: R.drawable.video_fullscreen_close_mic);
		mFullScreenBtn.setBackgroundResource(R.drawable.video_fullscreen_btn_bg);
		mFullScreenBtn
				.setImageResource(R.drawable.btn_con_q_full_selector);
		mFullScreenTex.setImageResource(R.drawable.video_fullscreen_quit);

		// Black replaces the window background; switchToNormalMode restores it from
		// G.getBackground().
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		QQUserInfo.getInstance().getQQAccount().setFullscreenFlag(true);
	}

	/**
	 * OK/Enter acts on key release: the first ACTION_DOWN is consumed and later repeated downs are
	 * not, so holding the key does nothing until it is let go.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (isOKKeyDown) {
						return false;
					} else {
						isOKKeyDown = true;
						return true;
					}
				default:
					return false;
				}

			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					isOKKeyDown = false;
					if (view == mMicBtn) {
						/* 麦克风开关 */
						if (isMicVolumeMute) {
							// 255 restores the microphone volume and 0 mutes it; the flag is
							// flipped after the images change, so it ends up naming the new state.
							QQ.getQQ().setMicphoneVolume(255);
							mMicBtn.setImageResource(R.drawable.btn_con_mic_selector);
							mMicTex.setImageResource(isFullScreenMode ? R.drawable.video_fullscreen_close_mic
									: R.drawable.close_mic);
						} else {
							QQReport.set(QQReport.iVideoMuteClickCount, 1); // [麦克风关开关]
							QQ qqEngine = QQ.getQQ();
							qqEngine.setMicphoneVolume(0);
							mMicBtn.setImageResource(R.drawable.btn_con_unmic_selector);
							mMicTex.setImageResource(isFullScreenMode ? R.drawable.video_fullscreen_open_mic
									: R.drawable.open_mic);
						}
						isMicVolumeMute = !isMicVolumeMute;
					} else if (view == mHangUpBtn) {
						/* 挂断 */
						showHangupDialog(false);
					} else if (view == mFullScreenBtn) {
						/* 全屏/小屏 */
						isFullScreenMode = !isFullScreenMode;
						// The mode flag flips first, so the switch methods and the mic image
						// choice see the new mode.
						if (isFullScreenMode) {
							QQReport.set(QQReport.iVideoChatUINor2FullscreenClickCount, 1); // [全屏模式按钮]
							switchToFullScreenMode();
						} else {
							QQReport.set(QQReport.iVideoChatUIFullscreen2NorClickCount, 1); // [小屏模式按钮]
							switchToNormalMode();
						}
					}
					return true;
				default:
					return false;
				}
			}

			return false;
		}
	};

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		private boolean mfOutofView = false;

		// Button actions fire on ACTION_UP unless a move landed outside the view's own rectangle
		// (touch points are in the view's coordinates). The listener always returns false so the
		// view's own touch handling still runs.
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			// Focus follows the touch, and each new press clears the out-of-view state left by an
			// earlier gesture.
			case MotionEvent.ACTION_DOWN:
				v.requestFocus();
				mfOutofView = false;
				break;
			case MotionEvent.ACTION_UP:
				// A release after the finger moved outside returns true at once, skipping the
				// button action.
				if (mfOutofView)
					return true;
				if (v == mMicBtn) {
					/* 麦克风开关 */
					if (isMicVolumeMute) {
						QQ.getQQ().setMicphoneVolume(255);
						mMicBtn.setImageResource(R.drawable.btn_con_mic_selector);
						mMicTex.setImageResource(isFullScreenMode ? R.drawable.video_fullscreen_close_mic
								: R.drawable.close_mic);
					} else {
						QQ qqEngine = QQ.getQQ();
						QQReport.set(QQReport.iVideoMuteClickCount, 1); // [麦克风关开关]
						qqEngine.setMicphoneVolume(0);
						mMicBtn.setImageResource(R.drawable.btn_con_unmic_selector);
						mMicTex.setImageResource(isFullScreenMode ? R.drawable.video_fullscreen_open_mic
								: R.drawable.open_mic);
					}
					isMicVolumeMute = !isMicVolumeMute;
				} else if (v == mHangUpBtn) {
					/* 挂断 */
					showHangupDialog(false);
				} else if (v == mFullScreenBtn) {
					/* 全屏/小屏 */
					isFullScreenMode = !isFullScreenMode;
					if (isFullScreenMode) {
						QQReport.set(QQReport.iVideoChatUINor2FullscreenClickCount, 1); // [全屏模式按钮]
						switchToFullScreenMode();
					} else {
						QQReport.set(QQReport.iVideoChatUIFullscreen2NorClickCount, 1); // [小屏模式按钮]
						switchToNormalMode();
					}
				}
				break;
			// Touch points are relative to the view, so the rectangle from 0,0 to its size is the
			// view's own area; moving back inside clears the flag again.
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				int y = (int) event.getY();

				Rect rc = new Rect(0, 0, v.getWidth(), v.getHeight());
				if (!rc.contains(x, y)) {
					mfOutofView = true;
					break;
				}
				mfOutofView = false;
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Returns true only when the long press actually opened the stats panel; a press while it is
	 * already shown is not consumed.
	 */
	private View.OnLongClickListener mVideoTimeLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {

			boolean isshowlongclick = false;
			switch (view.getId()) {
			case R.id.video_time:
				if (!mVedioInfo.isShown()) {
					mVedioInfo.setVisibility(View.VISIBLE);
					isshowlongclick = true;
				}
				break;
			default:
				break;
			}
			return isshowlongclick;
		}
	};

	/**
	 * Hides the stats panel when it is tapped; a tap while it is hidden does nothing.
	 */
	private View.OnClickListener mVideoInfoClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.video_information:
				if (mVedioInfo.isShown()) {
					mVedioInfo.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Formats seconds as MM:SS, or HH:MM:SS above 3600. For example 59 gives "00:59", 7260 gives
	 * hour 2 and remainder 60, hence "02:01:00", and hours from 10 on are printed without padding.
	 */
	public static String videoTime(int seconds) {
		String hourStr = "";
		int minute = 0;
		int second = 0;
		String minuteStr = null;
		String seconderStr = null;
		int hour = 0;
		int remainder = 0;
		remainder = seconds % 3600;
		// Above one hour the remainder after whole hours is split into minutes and seconds; a zero
		// remainder leaves both at 0.
		if (seconds > 3600) {
			hour = seconds / 3600;
			if (hour < 10 && hour != 0)
				hourStr = "0" + hour;
			else
				hourStr = Integer.toString(hour);

			if (remainder != 0)
				if (remainder >= 60) {
					minute = remainder / 60;
					if (remainder % 60 != 0)
						second = remainder % 60;
				} else
					second = remainder;
		} else {
			// Up to one hour no hour field is printed, and minutes are seconds/60 with no cap.
			hourStr = "00";
			minute = seconds / 60;
			if (seconds % 60 != 0)
				second = seconds % 60;
		}

		if (minute < 10)
			minuteStr = "0" + minute;
		else
			minuteStr = Integer.toString(minute);
		if (second < 10)
			seconderStr = "0" + second;
		else
			seconderStr = Integer.toString(second);

		// The == check depends on hourStr holding the same "00" literal assigned above. A "00"
		// built at runtime would fail it and show an hour field. For example, 75 gives "01:15" and
		// 3725 gives "01:02:05".
		return hourStr == "00" ? minuteStr + ":" + seconderStr : hourStr
				+ ":" + minuteStr + ":" + seconderStr;
	}

	/**
	 * The Handler binds to the thread running onCreate, so ticks and text updates run on the UI
	 * thread.
	 */
	private void initTimer() {
		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				++mConnectTime;
				// The next tick is posted before the text is updated, so a removeCallbacks in
				// stopTimer ends the chain whichever tick is pending.
				mHandler.postDelayed(this, 1000);
				String time = videoTime(mConnectTime);
				mVideoTime.setText(time);
			}
		};
	}

	/**
	 * The counter starts at 0 and the first tick one second later shows "00:01".
	 */
	private void startTimer() {
		mConnectTime = 0;
		mHandler.postDelayed(mRunnable, 1000);
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * Opens a one-option QQMenu2 with a 20 second OUTTIME and the given title, or the generic
	 * failure text for null; a RESULT_OK answer to SEND_VIDEO_REQUEST finishes this screen.
	 */
	private void showStartCallErrorDialog(String titleString) {
		Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
		Bundle bundle = new Bundle();

		int[] resultRespond = new int[1];
		resultRespond[0] = -1;
		bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);

		if (titleString != null) {
			bundle.putString("TITLE", titleString);
		} else {
			String text = getApplicationContext().getString(
					R.string.menu_videoCall_fail);
			bundle.putString("TITLE", text);
		}
		bundle.putIntArray("RESPOND", resultRespond);
		bundle.putInt("OUTTIME", 20);
		intent.putExtras(bundle);
		startActivityForResult(intent, SEND_VIDEO_REQUEST);
	}

	/**
	 * Every close path goes through here, so all of them use the fade transition.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Builds the spoken duration from mConnectTime, leaving out zero hours and minutes; 3725 gives
	 * 1 plus the hour word, 2 plus the minute word, 5 plus the second word, and -1 gives "0" plus
	 * the second word.
	 */
	private String getConnectTime() {
		StringBuffer connectTimeString = new StringBuffer();
		String hourStr = getApplicationContext().getString(
				R.string.videoCall_hour);
		String minStr = getApplicationContext()
				.getString(R.string.videoCall_min);
		String secStr = getApplicationContext().getString(
				R.string.videoCall_second);

		int second = mConnectTime;
		if (second < 0)
			second = 0;
		int minute = second / 60;
		int hour = minute / 60;
		second %= 60;
		minute %= 60;

		if (hour > 0)
			connectTimeString.append(hour + hourStr);
		if (minute > 0)
			connectTimeString.append(minute + minStr);
		connectTimeString.append(second + secStr);

		return connectTimeString.toString();
	}

	private void showHangupDialog(boolean fshowmenu) {
		// false hangs up immediately, reports, shows the duration toast and closes. true opens a
		// confirmation menu whose result comes back as request HANG_UP.
		if (fshowmenu == false) {
			// stopcall runs before finish so the stop is sent at once; mfStopCalled keeps the
			// later stopcall in onDestroy from sending it again.
			stopcall();
			String text;

			QQReport.set(QQReport.iVideoEndClickCount, 1);
			QQReport.set(QQReport.iVideoChatTime, mConnectTime); // [通话时间]
			text = getApplicationContext().getString(
					R.string.toast_videoCall_localHangUp);
			QQToast.ShowQQToast(VideoCallingActivity.this, text
					+ getConnectTime() + "。", true);
			/* 挂断 */
			finish();
		} else {
			Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle bundle = new Bundle();

			String text = "ok";
			int[] resultRespond = { -1, 0 };
			bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
			bundle.putString("TITLE",
					getResources().getString(
							R.string.menu_videoCall_hang_up_hint));
			bundle.putString("TEXT", text);
			bundle.putIntArray("RESPOND", resultRespond);
			intent.putExtras(bundle);
			startActivityForResult(intent, HANG_UP);
		}
	}

	/**
	 * Before connection back cancels at once and counts a caller cancel for placed calls; during a
	 * call it opens the confirmation menu.
	 */
	public void onBackPressed() {
		if (!isVideoChatConnected) {
			if (mCallType == 0) {
				QQReport.set(QQReport.iVideoCancelCount, 1); // [主叫取消按钮]
			}

			stopcall();
			finish();
		} else {
			showHangupDialog(true);
		}
	}

	/**
	 * Results come back from the QQMenu2 screens: HANG_UP from the hang-up menu,
	 * SEND_VIDEO_REQUEST from the start failure menu, RECV_VIDEO_REQUEST for another incoming
	 * call. Other codes, including the 10086 request, go to the superclass unless they match one
	 * of these.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == HANG_UP) {
			if (resultCode == RESULT_OK) {
				finish();

				// A negative mConnectTime means the timer never started, so the hang-up counts as
				// a cancel before connection.
				if (mConnectTime < 0) {
					QQReport.set(QQReport.iVideoCancelCount, 1); // [主动挂断,接通前]
				} else {
					QQReport.set(QQReport.iVideoChatUIEndRetOKClickCount, 1); // [视频中，本地主动挂断]
					QQReport.set(QQReport.iVideoChatTime, mConnectTime); // [数值上报：通话时长]
				}
			}
		} else if (requestCode == RECV_VIDEO_REQUEST) {
			// data must be non-null here; its "EXTRA" string is the peer of the new incoming call.
			String peerQQ = data.getStringExtra("EXTRA");
			QQ qqEngine = QQ.getQQ();
			if (resultCode == RESULT_OK) {
				// stopVideoChat is called directly rather than through stopcall, so mfStopCalled
				// stays false and stopcall in onDestroy later stops the newly answered peer.
				qqEngine.stopVideoChat(QQUserInfo.myQQ, mPeerQQAccount);
				mPeerQQAccount = null;

				qqEngine.answerVideoChat(getApplicationContext(),
						QQUserInfo.myQQ, peerQQ);
				mPeerQQAccount = peerQQ;
			} else {
				qqEngine.ignoreCall(QQUserInfo.myQQ, peerQQ);
			}
		} else if (requestCode == SEND_VIDEO_REQUEST) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * The three add-buddy callbacks do nothing on this screen and report true.
	 */
	@Override
	protected boolean onRecvAddBuddyNotify(int arg1, int arg2, Object extra) {
		return true;
	}

	@Override
	protected boolean onReqAddBuddyResult(int arg1, int arg2, Object extra) {
		return true;
	}

	@Override
	protected boolean onAcceptAddBuddyResult(int arg1, int arg2, Object extra) {
		return true;
	}

	/**
	 * Keeps the local camera size: the same size is ignored, the first size is stored silently,
	 * and a later change is stored and toasted only during a connected call.
	 */
	public class CameraopenListener {
		public void onMessage(int width, int height, Object result) {
			if ((width == mCameraWidth) && (height == mCameraHeight)) {
				return;
			}

			if ((mCameraWidth != 0) && (mCameraHeight != 0)) {
				/* 如果发现摄像头分辨率发生变化 */
				mCameraWidth = width;
				mCameraHeight = height;

				if (isVideoChatConnected) {
					String text = getApplicationContext().getString(
							R.string.toast_videoCall_localSet);
					QQToast.ShowQQToast(VideoCallingActivity.this, text
							+ mCameraWidth + "X" + mCameraHeight + "。", true);
				}
			} else {
				/* 第一次得到摄像头分辨率 */
				mCameraWidth = width;
				mCameraHeight = height;
			}
		}
	}

	/**
	 * result holds the disconnecting peer's account; a message for another peer, or one that
	 * arrives before mPeerQQAccount is set, is logged and ignored.
	 */
	public class PeerDisconnectListener {
		public void onMessage(int errId, int errId2, Object result) {
			String text;

			String peerQQ = result.toString();
			Log.d("VideoCallActivity", peerQQ);

			if (!peerQQ.equals(mPeerQQAccount)) {
				Log.d("VideoCallActivity", "不是发给我的");
				return;
			} else {
				text = getApplicationContext().getString(
						R.string.toast_videoCall_peerHangUp);
				QQToast.ShowQQToast(VideoCallingActivity.this, text
						+ getConnectTime() + "。", true);
			}

			// A disconnect before connection is counted as a rejection; in every matching case the
			// screen closes.
			if (!isVideoChatConnected) {
				QQReport.set(QQReport.iVideoChatUIbeRejectCount, 1); // [被叫拒绝]
			}
			finish();
		}
	}

	/**
	 * Opens a one-option QQMenu2 with the no-sound title, using 10086 as both the RESPOND value
	 * and the request code.
	 */
	public class AudioMsgMsgListener {
		public void onMessage(int arg1, int arg2, Object result) {
			Intent i = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle bundle = new Bundle();

			int[] resultRespond = new int[1];
			resultRespond[0] = 10086;

			bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);

			String text = VideoCallingActivity.this.getApplicationContext()
					.getString(R.string.menu_videoCall_noSound);

			bundle.putString("TITLE", text);
			bundle.putIntArray("RESPOND", resultRespond);
			i.putExtras(bundle);
			startActivityForResult(i, 10086);
		}
	}

	/**
	 * Toasts that the peer closed its camera on every such message, whatever the arguments.
	 */
	public class PeerCameraOpListener {
		public void onMessage(int arg1, int arg2, Object result) {
			String text = VideoCallingActivity.this.getApplicationContext()
					.getString(R.string.toast_videoCall_peerClose);
			QQToast.ShowQQToast(VideoCallingActivity.this, text, true);
		}
	}

	/**
	 * Handles only QQ_MSG_CAPTURE_IMAGE_DONE, toasting only when the account's getVideoCount()
	 * returns exactly 1; every other message returns false.
	 */
	public class QQSnapPhotoListener extends QQEvent {
		public boolean onMsg(int msg_id, int wParam, int lParam, Object result) {
			boolean ret = false;
			switch (msg_id) {
			case QQ_MSG_CAPTURE_IMAGE_DONE: // 截图
				ret = true;
				if (QQUserInfo.getInstance().getQQAccount().getVideoCount() == 1) {
					String text = VideoCallingActivity.this
							.getApplicationContext().getString(
									R.string.toast_videoCall_snapPhoto);
					QQToast.ShowQQToast(VideoCallingActivity.this, text, true);
				}
				break;
			default:
				break;
			}
			return ret;
		}
	}

	/**
	 * Dispatches call messages to short-lived listener objects; they keep no state, so one per
	 * message is enough. Handled ids return true and any other id returns false.
	 */
	class QQEventHandler extends QQEvent {
		public boolean onMsg(int msg_id, int arg1, int arg2, Object result) {
			switch (msg_id) {
			case QQ_MSG_CAMERA_OPEN_NOTIFY: // 摄像头打开
				CameraopenListener camera = new CameraopenListener();
				camera.onMessage(arg1, arg2, result);
				break;
			case QQ_MSG_PEER_CAMERA_OP: // 对方关闭摄像头
				PeerCameraOpListener peerCamera = new PeerCameraOpListener();
				peerCamera.onMessage(arg1, arg2, result);
				break;
			case QQ_MSG_PEER_DISCONNECT: // 对方挂断
				PeerDisconnectListener peerDisconnct = new PeerDisconnectListener();
				peerDisconnct.onMessage(arg1, arg2, result);
				break;
			case QQ_MSG_AUDIO_ENGINE_INIT: // 无声音
				AudioMsgMsgListener audioMsg = new AudioMsgMsgListener();
				audioMsg.onMessage(arg1, arg2, result);
				break;
			case QQ_MSG_GLRENDER_TYPE: // 渲染方式变化
				RenderTypeNotifyListener RenderTypeNotifyListener = new RenderTypeNotifyListener();
				RenderTypeNotifyListener.onMessage(arg1, arg2, result);
				break;
			case QQ_MSG_NOTIFY_VQQVIDEODATA_STAT: // 引擎状态
				// The status arrives as a parameter string in result; its fields are parsed by
				// name and shown in the stats panel.
				QQParameters qqParams = new QQParameters(result.toString());
				QQEvent.vqqEngine_Status vqqEngine_Status = new QQEvent.vqqEngine_Status();
				vqqEngine_Status.encfps = qqParams.getInt("encfps");
				vqqEngine_Status.encbr = qqParams.getInt("encbr");
				vqqEngine_Status.decfps = qqParams.getInt("decfps");
				vqqEngine_Status.decbr = qqParams.getInt("decbr");
				vqqEngine_Status.nRecvloss = qqParams.getInt("nRecvloss");
				vqqEngine_Status.nAudiolossrate = qqParams
						.getInt("nAudiolossrate");
				vqqEngine_Status.Enccodectype = qqParams
						.getInt("Enccodectype");
				vqqEngine_Status.Deccodectype = qqParams
						.getInt("Deccodectype");
				onupdate_videostat_ui(vqqEngine_Status);
				break;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Switches the remote display between the GL view and the overlay view, hides the connecting
	 * panel and applies any new peer video size.
	 */
	public class RenderTypeNotifyListener {
		public void onMessage(int type0, int type1, Object result) {

			// type0 == 1 selects GL rendering and wins when both flags are 1; with neither set
			// nothing changes.
			if (type0 == 1) {
				Log.d("Ming", "GLRender!!!!!!!");
				OverlayView remoteVideo = (OverlayView) findViewById(R.id.remote_video_view1);
				remoteVideo.setVisibility(View.INVISIBLE);
				mConnectingView.setVisibility(View.GONE);

				GLVideoView glremoteVideo = (GLVideoView) findViewById(R.id.remote_video_view);
				glremoteVideo.setVisibility(View.VISIBLE);

				checkvideosize(result);
			} else if (type1 == 1) {
				// The overlay path also empties the connecting panel and makes the local preview
				// visible.
				Log.d("Ming", "Overlay!!!!!");
				GLVideoView glremoteVideo = (GLVideoView) findViewById(R.id.remote_video_view);
				glremoteVideo.setVisibility(View.INVISIBLE);
				mConnectingView.setVisibility(View.GONE);
				mConnectingView.removeAllViews();

				OverlayView remoteVideo = (OverlayView) findViewById(R.id.remote_video_view1);
				remoteVideo.setVisibility(View.VISIBLE);

				SurfaceView localview = (SurfaceView) findViewById(R.id.local_video_view);
				localview.setVisibility(View.VISIBLE);
				checkvideosize(result);
			}
		}

		/**
		 * Reads "width" and "height" from result; a zero in either is ignored, and the layout is
		 * redone only when the size differs from the stored one.
		 */
		private void checkvideosize(Object result) {
			if (result != null) {
				String peerStream = result.toString();
				if (peerStream != null) {
					QQParameters qqParams = new QQParameters(peerStream);
					int w = qqParams.getInt("width");
					int h = qqParams.getInt("height");

					if ((w != 0) && (h != 0)) {
						// Heights 608 and 368 are stored as 600 and 360, so a 640x368 stream is
						// kept as 640x360, not 4:3 since 1920 != 1440, and gets the 16:9 layout.
						if (h == 608) {
							h = 600;
						}
						if (h == 368) {
							h = 360;
						}

						if ((w != mPeerVideoWidth) || (h != mPeerVideoHeight)) {
							mPeerVideoWidth = w;
							mPeerVideoHeight = h;
							Log.d("VideoCall", "PeerVideo, W= "
									+ mPeerVideoWidth + "H="
									+ mPeerVideoHeight);

							// The mode comes from the account's stored fullscreen flag, which each
							// switch method writes, rather than from isFullScreenMode.
							if (QQUserInfo.getInstance().getQQAccount()
									.getFullscreenFlag()) {
								switchToFullScreenMode();
							} else {
								switchToNormalMode();
							}
						}
					}
				}
			}
		}
	}
}
