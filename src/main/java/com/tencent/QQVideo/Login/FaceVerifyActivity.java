/*
 * A face-login screen. It shows the camera preview with a target frame and turns detector
 * notifications into red or green frame states. It also snapshots the framed area, either to
 * verify a face against a stored account or to collect one for binding. The QQFaceDetect singleton
 * reports through onNotify into handleNotify, whose numeric ids drive the flow: camera-opened sets
 * up the layout and the snapshot area, face and no-face notices update the frame, and snapshot
 * notices go to handleSnapShot. In verify mode each snapshot is checked on a worker thread through
 * verifyFace, retrying up to MAX_TRYCOUNT times before an error menu; in bind mode a snapshot
 * taken while green is handed to a bind screen. Two Handler timers share state with these paths:
 * one shows hints or a failure menu after menuOutTime seconds, the other holds the screen for at
 * least mVerifyTime seconds before the next activity starts, and onPause's mfpaused flag makes
 * handleNotify drop notifications.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.faceverify.DeleteRequest;
import com.tencent.QQVideo.faceverify.FileUtils;
import com.tencent.QQVideo.faceverify.IdentifyRequest;
import com.tencent.QQVideo.faceverify.ImageInfo;
import com.tencent.QQVideo.faceverify.VerifyRequest;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQFaceDetect;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Detector notifications arrive through onNotify; the listener is registered in onCreate through a
 * WeakReference and cleared in onDestroy.
 */
public class FaceVerifyActivity extends QQLoginActivity implements
        QQFaceDetect.QQFDNotifyListener {
    /**
     * Request code for the single-button menus opened on camera failure; onActivityResult answers
     * it by returning to LoginActivity as a normal login.
     */
    static int EXIT = 110;
    /**
     * Result codes placed in the menus' RESPOND arrays; onActivityResult switches to face binding
     * for RESULT_FACEBIND and to password login for RESULT_FACEVERIFY.
     */
    static int RESULT_FACEBIND = 555;
    static int RESULT_FACEVERIFY = 556;
    /**
     * Request code for the timeout and verification-failure menus; the result it brings back
     * decides between retry, binding and password login.
     */
    static final int REQUEST_ERR_MENU = 101;
    ImageView mFrame;
    ImageView mFrame_switch;
    ImageView mFaceModel;
    LinearLayout mFdProcess;
    ImageView mTitle;
    LinearLayout mWatingText;
    /**
     * Background bitmap decoded when the camera opens; recycled and dropped in onDestroy.
     */
    Bitmap mfd_frame_bk;
    Animation mAnimationSwitch;
    AlphaAnimation alphaGone;
    AlphaAnimation alphaShow;

    ViewGroup.LayoutParams para;

    /**
     * Seconds before the hint timer fires; while it is not positive, startTimer posts nothing.
     */
    protected int menuOutTime = -1;
    protected Handler mHandler = null;
    protected Runnable mRunnable = null;

    /**
     * Chooses what the hint timer does when it fires: true leads to handleTimeOut, which can open
     * the failure menu, false to the suggestion picture only.
     */
    protected boolean mIsCollecting = false;
    public QQParameters mParams = null;
    /**
     * When true, face rectangles and the snapshot area are drawn on the FaceROIView overlay.
     */
    boolean DEBUG_SHOWFVRESULT = false;

    EventHandler mEventHandler = null;
    private boolean mcameraOpened = false;
    /**
     * Set while the verification-failure menu is open, so handleSnapShot ignores snapshots until
     * the menu's result arrives.
     */
    private boolean mShowVerifyErrMenu = false;
    /**
     * Camera preview size, replaced by notification 4; used to map screen coordinates into the
     * camera coordinates of mSnapShotRect.
     */
    private int mCameraWidth = 320;
    private int mCameraHeight = 240;
    PowerManager.WakeLock mWakeLock = null;
    /**
     * Counts snapshots discarded after the frame turns green in bind mode; reset to 0 whenever the
     * red frame is shown.
     */
    int mfPreSnap = 0;
    /**
     * Verification attempts since the last reset; verifyFace raises it and onActivityResult zeroes
     * it on retry.
     */
    int mFaceVerifyCount = 0;
    /**
     * Frame position and size in screen pixels once onCreate has scaled them; RECT_WIDTH also sets
     * the side of the square snapshot area.
     */
    int RECT_TOP = 88;
    int RECT_TEXT_TOP = 249;
    int RECT_WIDTH = 474;
    int RECT_LEFT = 67;
    /**
     * Size given to the preview SurfaceView, chosen from the display width in onCreate; also the
     * reference for mapping the RECT_ values into camera pixels.
     */
    private int Video_Width = 960;
    private int Video_Height = 720;
    static final int MAX_TRYCOUNT = 5;
    static final int MAX_VERIFYCOUNT = 5;
    /**
     * Session key returned by a successful identify request; passed to LoginingActivity as FDSKEY
     * and cleared after a failed attempt.
     */
    private String mFaceVerifySkey = null;
    /**
     * Sliding history of the five newest face centres, so a face that briefly drifts out of the
     * frame still counts as on target.
     */
    List<POINTER> mCenterPtList = new ArrayList<POINTER>();
    /**
     * Sliding history of at most five detection outcomes: true for a face notification, false for
     * a no-face notice or a multi-face frame.
     */
    List<Boolean> mFaceVerResult = new ArrayList<Boolean>();
    /**
     * Target area in camera pixels, computed when the camera opens; every snapshot request passes
     * its four edges.
     */
    RECT mSnapShotRect = new RECT();
    /**
     * Index into mZoomRatios moved by the up and down keys, kept between 0 and the last index.
     */
    int mZoomIndex = 0;
    List<Integer> mZoomRatios;
    ImageView mWaiting = null;
    boolean mfpaused = false;
    /**
     * Becomes true once the green frame has shown; afterwards, losing the face shows the alternate
     * suggestion picture.
     */
    private boolean mHasShowGeen = false;

    /**
     * Finish timer, created lazily, which fires after mVerifyTime seconds and either starts
     * mNextIntent or records mTimeOut.
     */
    private Handler mHandler_finish;
    private Runnable mRunnable_finish;
    /**
     * Loopers used when the finish timer runs on a worker thread; mMyLooper is quit in onDestroy
     * so a waiting loop ends.
     */
    private Looper mMainLooper;
    private Looper mMyLooper;
    /**
     * Set when the finish timer fires with nothing queued; from then on, a next screen that
     * becomes ready starts at once instead of waiting.
     */
    private boolean mTimeOut = false;
    private int mVerifyTime = 0;
    private boolean mFinish = false;
    /**
     * Activity to start when the finish timer fires with mFinish true.
     */
    private Intent mNextIntent = null;
    /**
     * True when the finish timer must post to a worker thread's looper instead of a handler on the
     * current thread.
     */
    private boolean mInthread = false;

    /**
     * Point in camera pixels.
     */
    public class POINTER {
        public int x = 0;
        public int y = 0;
    }

    /**
     * Rectangle in camera pixels; all edge comparisons are inclusive.
     */
    public class RECT {
        public int top;
        public int left;
        public int bottom;
        public int right;

        /**
         * True when pt lies on or inside the four edges.
         */
        public boolean inRECT(POINTER pt) {
            return (pt.x >= this.left && pt.x <= this.right
                    && pt.y >= this.top && pt.y <= this.bottom);
        }

        /**
         * True when this rectangle lies wholly within rcRef, shared edges allowed; partial overlap
         * gives false.
         */
        public boolean inRECT(RECT rcRef) {
            return (left >= rcRef.left && right <= rcRef.right
                    && top >= rcRef.top && bottom <= rcRef.bottom);
        }
    }

    /**
     * Reset to 0 by onPause, and by onResume before it calls showRedFrameUI, so the next frame
     * call passes its guard.
     */
    int mFrameState = 0;

    /**
     * Posts the hint runnable once, menuOutTime seconds later. The runnable is built once and
     * reused, and it reads mIsCollecting and the waiting text when it runs, not when it is posted.
     * Callers that want an earlier posting dropped call stopTimer first.
     */
    private void startTimer() {
        if (menuOutTime > 0) {
            if (mHandler == null)
                mHandler = new Handler();
            if (mRunnable == null) {
                mRunnable = new Runnable() {
                    public void run() {
                        // While collecting, the timeout goes to handleTimeOut; otherwise only the
                        // suggestion picture can appear, and not while the waiting text is still
                        // visible.
                        if (mIsCollecting == true) {
                            handleTimeOut();
                        } else {
                            if (!mWatingText.isShown())
                                handleTimeOut_sug();
                        }
                    }
                };
            }
            mHandler.postDelayed(mRunnable, menuOutTime * 1000);
        }
    }

    /**
     * Shows the suggestion picture only when neither the progress hint nor the suggestion is
     * already on screen.
     */
    protected void handleTimeOut_sug() {
        stopTimer();

        TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
        LinearLayout sugLayout = (LinearLayout) findViewById(R.id.fd_verify_sug);
        if (!txthint.isShown() && !sugLayout.isShown()) {
            sugLayout.setVisibility(View.VISIBLE);
            ImageView sug = (ImageView) findViewById(R.id.sug);
            ViewGroup.LayoutParams params = sug.getLayoutParams();
            // Width scales a 534-pixel design size by G.getSceenWidth(): 534 at 1280, 801 at 1920.
            params.width = G.getSceenWidth() * 534 / 1280;
            sug.setLayoutParams(params);
            sug.setImageResource(R.drawable.fd_sug);
        }
    }

    /**
     * With the progress hint visible, which showGreenFrameUI brings about, the timeout counts as a
     * capture failure and opens a two-button menu whose result returns under REQUEST_ERR_MENU.
     * Otherwise only the suggestion picture is shown.
     */
    protected void handleTimeOut() {
        stopTimer();
        TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
        LinearLayout sugLayout = (LinearLayout) findViewById(R.id.fd_verify_sug);
        if (txthint.isShown()) {
            QQReport.set(QQReport.iFaceCapFailCount, 1);

            Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
            Bundle b = new Bundle();
            int[] respond = { RESULT_OK, RESULT_FACEVERIFY };
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN_V);
            String str = getApplicationContext().getString(
                    R.string.menu_face_verifyFail_1);
            b.putString("TITLE", str);
            b.putIntArray("RESPOND", respond);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_ERR_MENU);
        } else {
            if (!sugLayout.isShown()) {
                sugLayout.setVisibility(View.VISIBLE);
                ImageView sug = (ImageView) findViewById(R.id.sug);
                ViewGroup.LayoutParams params = sug.getLayoutParams();
                params.width = G.getSceenWidth() * 534 / 1280;
                sug.setLayoutParams(params);
                sug.setImageResource(R.drawable.fd_sug);
            }
        }
    }

    /**
     * Drops any pending hint runnable; does nothing before the handler exists.
     */
    protected void stopTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Up and down presses are consumed and only move the zoom index, and only once the camera is
     * open. A right-key release leaves for password login, except when the screen was opened from
     * settings or login selection, or while the waiting text shows. From settings, every other key
     * goes to the default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event
                        .getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (!mcameraOpened) {
                ret = true;
            } else {
                QQFaceDetect.CameraParameters cp = QQFaceDetect.getInstance()
                        .getParameters();
                // Ratios are read on each press, so the index bound follows the camera's current
                // list.
                mZoomRatios = cp.getZoomRatios();
                if (cp.isZoomSupported()) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        if (mZoomIndex + 1 < mZoomRatios.size()) {
                            mZoomIndex++;
                        }
                    } else {
                        if (mZoomIndex > 0) {
                            mZoomIndex--;
                        }
                    }
                } else {
                    Log.d("QQFD", "!isZoomSupported()");
                }
            }
        } else {
            if (this.mLastActivity == LAST_ACTIVITY_SETTING) {
                ret = super.dispatchKeyEvent(event);
            } else if (event.getAction() == KeyEvent.ACTION_UP
                    && this.mLastActivity != LAST_ACTIVITY_SETTING
                    && this.mLastActivity != LAST_ACTIVITY_LOGINSEL
                    && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The waiting text is hidden when the camera opens, so switching to password login
                // is refused until then.
                if (!mWatingText.isShown()) {
                    if (LOGIN_TYPE_FACEVERIFY == this.mLoginType)
                        QQReport.set(QQReport.iFVerifySwitch2PinCount, 1);
                    else
                        QQReport.set(QQReport.iFaceCapSwitch2PinCount, 1);

                    Intent intent = new Intent(getApplicationContext(),
                            LoginActivity.class);
                    List<QQAccount> qqAccountList = QQAccountMgr
                            .getInstance().getQQAccountList();
                    // Marks every face-verify account as errored before leaving for password
                    // login; onCreate clears the mark at the next session.
                    for (int i = 0; i < qqAccountList.size(); i++) {
                        QQAccount qq = qqAccountList.get(i);
                        if (qq.hasFaceVerify()) {
                            qqAccountList.get(i).setFaceVerifyErr(true);
                        }
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    /**
     * Empties the image list and deletes every file in the snapshot directory, including files the
     * list never held.
     */
    private void clearSnapShotFiles() {
        mBindQQImages.clear();
        File file = new File("/data/data/com.tencent.QQVideo/snapshot/");
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Each list entry is a parameter string whose file key names a snapshot; each named file is
     * deleted, then the list is emptied.
     */
    private void clearCurSnapShotFiles() {
        for (int i = 0; i < mBindQQImages.size(); i++) {
            QQParameters p = new QQParameters(mBindQQImages.get(i));
            File file = new File(p.get("file"));
            file.delete();
        }
        mBindQQImages.clear();
    }
    /**
     * Checks /dev/video0 through /dev/video9 and returns true at the first node that exists.
     */
    private boolean hasCamera()
    {
        for (int n = 0; n < 10; n++)
        {
            String filepath = "/dev/video" + n;
            File file = new File(filepath);
            if (file.exists())
            {
               return true;
            }
        }
           return false;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Design values are for a 1280-wide screen. The code multiplies first and divides
        // afterwards so integer division loses as little as possible. Example at
        // 1920: RECT_TOP 88 -> 132, RECT_WIDTH 474 -> 711, RECT_LEFT 67 -> 100. These are instance
        // fields, so the scaling happens once per activity instance.
        RECT_TOP *= G.getSceenWidth();
        RECT_TEXT_TOP *= G.getSceenWidth();
        RECT_WIDTH *= G.getSceenWidth();
        RECT_LEFT *= G.getSceenWidth();
        RECT_TOP /= 1280;
        RECT_TEXT_TOP /= 1280;
        RECT_WIDTH /= 1280;
        RECT_LEFT /= 1280;
        try {
            // A failed asset check is only logged; setup continues.
            QQFaceDetect.getInstance().checkAssets(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        QQReport.set(QQReport.icreateFaceVerifyUICount, 1);
        // The 1920 variant of the switch animation is used only at exactly that width value; every
        // other width gets the default one.
        if (G.getSceenWidth() == 1920 ) {
            mAnimationSwitch = AnimationUtils.loadAnimation(
                    getApplicationContext(),
                    R.anim.anim_faceverify1920);
        } else {
            mAnimationSwitch = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.anim_faceverify);
        }
        // The listener restarts the animation whenever it ends, so it loops continuously.
        mAnimationSwitch.setAnimationListener(new TranslateAnimationListener());
        // Unless already in bind mode, the screen verifies and takes the account from the intent
        // extras, which must not be null. A missing account makes verifyFace identify the face
        // instead.
        if (LOGIN_TYPE_FACEBIND != this.mLoginType) {
            this.mLoginType = LOGIN_TYPE_FACEVERIFY;
            Bundle bundle = getIntent().getExtras();
            this.mQQAccount = bundle.getParcelable(STR_QQACCOUNT);
        }

        this.setContentView(R.layout.faceverify);
        // On builds whose Build.USER contains either marker, a device without a video node shows a
        // toast and closes. finish only schedules the close, so the rest of onCreate still runs.
        if (Build.USER.contains("simpletv") || Build.USER.contains("TCL")) {
        	if (!hasCamera())
        	{
	        	String str = getApplicationContext().getString(
	        			R.string.menu_face_noCamera);
	            QQToast.ShowQQToast(this , str, false);
	            finish();
        	}
            
        }
        // Snapshots left from earlier sessions are removed before a new one starts.
        clearSnapShotFiles();
        mFrame = (ImageView) findViewById(R.id.fd_frame);
        mFrame_switch = (ImageView) findViewById(R.id.fd_switch);
        mFaceModel = (ImageView) findViewById(R.id.fd_facemodel);
        mFdProcess = (LinearLayout) findViewById(R.id.video_fd_process_hint);
        mTitle = (ImageView) findViewById(R.id.fd_title);
        mWatingText = (LinearLayout) findViewById(R.id.wating_text);

        SurfaceView videoView = (SurfaceView) findViewById(R.id.fd_video_view);
        SurfaceHolder holder = videoView.getHolder();
        // Surface callbacks go to the FDCamera singleton.
        holder.addCallback(FDCamera.getInstance());
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Preview sizes are 4:3: 960x720 at 1280, 1440x1080 at 1920, and otherwise the display
        // height with height*4/3 as width, e.g. 768 gives 1024x768.
        if (dm.widthPixels == 1280) {
            Video_Width = 960;
            Video_Height = 720;
        } else if (dm.widthPixels == 1920) {
            Video_Width = 1440;
            Video_Height = 1080;
        } else {
            Video_Width = dm.heightPixels * 4 / 3;
            Video_Height = dm.heightPixels;
        }
        params.width = Video_Width;
        params.height = Video_Height;
        videoView.setLayoutParams(params);
        // The ROI overlay gets the same size, so its drawing lines up with the preview.
        FaceROIView rcv = (FaceROIView) findViewById(R.id.fd_roi_view);
        rcv.setLayoutParams(params);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-bright wake lock, acquired in onResume and released in onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "QQFaceVerify");

        // Notification handler bound to the creating thread's looper, falling back to the main
        // looper.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            mEventHandler = null;
        }
        List<QQAccount> qqAccountList = QQAccountMgr.getInstance().getQQAccountList();
        // Clears the face-verify error mark on every face-verify account at the start of each
        // session.
        for (int i = 0; i < qqAccountList.size(); i++) {
            if (qqAccountList.get(i).hasFaceVerify()) {
                qqAccountList.get(i).setFaceVerifyErr(false);
            }
        }
        // Half-second fade in and fade out.
        alphaShow = new AlphaAnimation(0.0f, 1.0f);
        alphaShow.setDuration(500);
        alphaGone = new AlphaAnimation(1.0f, 0.0f);
        alphaGone.setDuration(500);
        // Held only through a WeakReference, so the detector's listener slot does not keep this
        // activity reachable.
        QQFaceDetect.getInstance().setNotifyLister(new WeakReference<>(this));
    }

    /**
     * Sets the progress hint to the verifying string; it starts no timers.
     */
    void setVerifyFaceText() {
        TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
        if (txthint != null) {
            String str = getApplicationContext().getString(
                    R.string.face_verfying);
            txthint.setText(str);
        }
    }

    /**
     * Sets the registering text, restarts the 20-second hint timer and starts a 3-second finish
     * timer. With mFinish false, that timer only sets mTimeOut when it fires.
     */
    void setFaceRegText() {
        TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
        if (txthint != null) {
            String str = getApplicationContext().getString(
                    R.string.face_registing);
            txthint.setText(str);
        }
        menuOutTime = 20;
        stopTimer();
        startTimer();

        mVerifyTime = 3;
        mFinish = false;
        startFinishTimer();
    }

    /**
     * Bind-mode setup. mIsCollecting true lets the 20-second timeout open the failure menu, and
     * the 3-second finish timer sets the minimum display time before the bind screen may start.
     */
    void setFaceBindText() {
        TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
        if (txthint != null) {
            String str = getApplicationContext().getString(
                    R.string.face_collecting);
            txthint.setText(str);
        }
        mIsCollecting = true;
        menuOutTime = 20;
        stopTimer();
        startTimer();
        mVerifyTime = 3;
        mFinish = false;
        startFinishTimer();
    }

    /**
     * mfpaused makes handleNotify drop notifications and cancels the delayed detector start from
     * onResume. Frame views are hidden and mFrameState reset so onResume can rebuild the red
     * frame.
     */
    protected void onPause() {
        mfpaused = true;
        QQFaceDetect.getInstance().stop();
        if (mWakeLock != null) {
            mWakeLock.release();
        }

        LinearLayout layout_prog = (LinearLayout) findViewById(R.id.video_fd_process_hint);
        layout_prog.clearAnimation();
        layout_prog.setVisibility(View.INVISIBLE);
        mFrame.setVisibility(View.INVISIBLE);

        mFaceModel.setVisibility(View.INVISIBLE);
        mAnimationSwitch.cancel();
        mFrame_switch.setVisibility(View.INVISIBLE);

        ImageView bk = (ImageView) findViewById(R.id.fd_frame_bk);
        bk.setVisibility(View.INVISIBLE);
        mFrameState = 0;
        if (DEBUG_SHOWFVRESULT) {
            FaceROIView view = (FaceROIView) findViewById(R.id.fd_roi_view);
            view.stopDrawROIAsync();
        }
        super.onPause();

    }

    /**
     * Shows the green frame and progress hint and hides the suggestion and switch animation; also
     * sets mHasShowGeen, which changes the picture shown later if the face is lost.
     */
    void showGreenFrameUI() {
        // mFrameState holds the frame state: 0 unset, 1 red, 2 green. The guard keeps per-frame
        // notifications from restarting the animation and resetting views.
        if (mFrameState != 2) {
            mFrameState = 2;

            LinearLayout layout_prog = (LinearLayout) findViewById(R.id.video_fd_process_hint);
            layout_prog.setVisibility(View.VISIBLE);

            LinearLayout sugLayout = (LinearLayout) findViewById(R.id.fd_verify_sug);
            sugLayout.setVisibility(View.INVISIBLE);
            mHasShowGeen = true;

            mFrame.setImageResource(R.drawable.frame_green);

            mFrame_switch.clearAnimation();
            mFrame_switch.setVisibility(View.INVISIBLE);

            mFaceModel.setVisibility(View.INVISIBLE);

            TextView txthint = (TextView) findViewById(R.id.fd_process_hint_txt);
            if (txthint != null) {
                txthint.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Red frame. It restarts the switch animation and hides the progress hint. mfPreSnap is reset,
     * so bind mode discards two more snapshots after the next green. mIsCollecting follows the
     * login type and is true only in bind mode.
     */
    void showRedFrameUI() {
        if (mFrameState != 1) {
            mFrameState = 1;

            mfPreSnap = 0;
            mIsCollecting = false;
            mFrame.setImageResource(R.drawable.frame_red);
            mFrame_switch.setAnimation(mAnimationSwitch);
            mAnimationSwitch.start();
            mFrame_switch.setVisibility(View.VISIBLE);
            if (mLoginType == LOGIN_TYPE_FACEVERIFY) {
                mTitle.setImageResource(R.drawable.face_verify);
                mIsCollecting = false;
            } else {
                mTitle.setImageResource(R.drawable.face_collect);
                mIsCollecting = true;
            }
            mFrame_switch.setAnimation(mAnimationSwitch);
            mAnimationSwitch.start();
            mAnimationSwitch.setRepeatCount(1);

            LinearLayout layout_prog = (LinearLayout) findViewById(R.id.video_fd_process_hint);
            if (layout_prog != null) {
                layout_prog.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Same visible result as the red frame; checkFaceDetectRect calls it after the last three
     * results are false while more or fewer than one face is seen.
     */
    void showMultiFaceFrameUI() {
        if (mFrameState != 1) {
            mFrameState = 1;

            mfPreSnap = 0;
            mIsCollecting = false;
            mFrame.setImageResource(R.drawable.frame_red);
            mFrame_switch.setAnimation(mAnimationSwitch);
            mAnimationSwitch.start();
            mFrame_switch.setVisibility(View.VISIBLE);
            if (mLoginType == LOGIN_TYPE_FACEVERIFY) {
                mTitle.setImageResource(R.drawable.face_verify);
                mIsCollecting = false;
            } else {
                mTitle.setImageResource(R.drawable.face_collect);
                mIsCollecting = true;
            }
            mFrame_switch.setAnimation(mAnimationSwitch);
            mAnimationSwitch.start();
            mAnimationSwitch.setRepeatCount(1);

            LinearLayout layout_prog = (LinearLayout) findViewById(R.id.video_fd_process_hint);
            if (layout_prog != null) {
                layout_prog.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * The detector starts one second later on the event handler, and only if no pause came in
     * between, because mfpaused is checked when the runnable runs.
     */
    protected void onResume() {
        super.onResume();
        mEventHandler.postDelayed(new Runnable() {
            public void run() {
                if (!mfpaused) {
                    QQFaceDetect.getInstance().start(20, 500);
                }
            }
        }, 1000);
        mfpaused = false;

        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        // Each resume starts with empty histories and no kept snapshots.
        mCenterPtList.clear();
        mFaceVerResult.clear();
        clearCurSnapShotFiles();
        // When returning with the camera already open, the red frame, title and texts are rebuilt;
        // mFrameState is forced to 0 so showRedFrameUI passes its guard.
        if (mcameraOpened) {
            ImageView bk = (ImageView) findViewById(R.id.fd_frame_bk);
            bk.setVisibility(View.VISIBLE);
            mIsCollecting = false;
            mFrame = (ImageView) findViewById(R.id.fd_frame);
            mFrame.setImageResource(R.drawable.frame_red);
            mFrame_switch.setAnimation(mAnimationSwitch);
            mAnimationSwitch.start();
            mFrame_switch.setVisibility(View.VISIBLE);
            mFrame.setVisibility(View.VISIBLE);

            if (LOGIN_TYPE_FACEVERIFY == mLoginType) {
                mTitle.setImageResource(R.drawable.face_verify);
                mIsCollecting = false;
                setVerifyFaceText();
            } else {
                mTitle.setImageResource(R.drawable.face_collect);
                mIsCollecting = true;
                setFaceBindText();
            }

            mFrameState = 0;
            showRedFrameUI();

        }
        if (DEBUG_SHOWFVRESULT) {
            FaceROIView view = (FaceROIView) findViewById(R.id.fd_roi_view);
            view.startDrawROIAsync(mSnapShotRect.left, mSnapShotRect.top,
                    mSnapShotRect.right, mSnapShotRect.bottom);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops and releases the detector, then unregisters this listener.
        QQFaceDetect.getInstance().stop();
        QQFaceDetect.getInstance().uninit();
        QQFaceDetect.getInstance().setNotifyLister(null);
        // A pending timeout or finish timer must not open a menu or the next screen once this
        // screen is gone; a worker thread's loop that waited for the finish timer ends too.
        stopTimer();
        stopFinishTimer();
        if (mMyLooper != null) {
            mMyLooper.quit();
        }
        // A null mEventHandler tells verification threads still running not to request another
        // snapshot or open the menu.
        mEventHandler = null;
        mAnimationSwitch.setAnimationListener(null);
        mAnimationSwitch = null;
        super.onDestroy();
        if (null != mfd_frame_bk) {
            mfd_frame_bk.recycle();
            mfd_frame_bk = null;
        }

        System.gc();
    }

    /**
     * Goes back to LoginActivity when any account is saved, otherwise to LoginTypeSelectActivity;
     * both get the current login type.
     */
    private void returnlastLoginActivity() {
        if (QQAccountMgr.getInstance().getQQAccountList().size() > 0) {
            Intent intent = new Intent(getApplicationContext(),
                    LoginActivity.class);
            intent.putExtra(STR_LOGIN_TYPE, mLoginType);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(),
                    LoginTypeSelectActivity.class);
            intent.putExtra(STR_LOGIN_TYPE, mLoginType);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restarts mAnimationSwitch on mFrame_switch each time it ends, until it is cancelled or
     * onDestroy removes the listener.
     */
    class TranslateAnimationListener implements Animation.AnimationListener {

        public void onAnimationEnd(Animation animation) {
            mFrame_switch.startAnimation(mAnimationSwitch);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * The return route depends on mLastActivity; any other origin simply closes the screen.
     */
    public void onBackPressed() {
        if (mLastActivity == LAST_ACTIVITY_LOGIN) {
            returnlastLoginActivity();
        } else if (mLastActivity == LAST_ACTIVITY_LOGINSEL) {
            Intent intent = new Intent(getApplicationContext(),
                    LoginTypeSelectActivity.class);
            intent.putExtra(STR_LOGIN_TYPE, mLoginType);
            startActivity(intent);
            finish();
        } else if (mLastActivity == LAST_ACTIVITY_FACEBIND) {
            returnlastLoginActivity();
        } else if (mLastActivity == LAST_ACTIVITY_LOGINSEL) {
            returnlastLoginActivity();
        } else {
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera-failure menus lead back to LoginActivity as a normal login, clearing the screens
        // above it.
        if (requestCode == EXIT) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
            intent.putExtra(STR_LAST_ACTIVITY, LAST_ACTIVITY_NULL);
            startActivity(intent);
            finish();
        } else if (REQUEST_ERR_MENU == requestCode) {
            mShowVerifyErrMenu = false;
            // OK or cancel means retry. The attempt counter is reset and a fresh snapshot is
            // requested.
            if (RESULT_OK == resultCode || RESULT_CANCELED == resultCode) {
                QQReport.set(QQReport.iFaceVerifyUIFail2ReVerifyCount, 1);
                mFaceVerifyCount = 0;
                QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                        mSnapShotRect.top, mSnapShotRect.right,
                        mSnapShotRect.bottom);
            } else if (RESULT_FACEVERIFY == resultCode) {
                QQReport.set(QQReport.iFaceVerifyUIFail2PinCount, 1);
                if (mLastActivity == LAST_ACTIVITY_SETTING) {
                    Log.d("RESULT_FACEVERIFY", "LAST_ACTIVITY_SETTING");
                    finish();
                } else {
                    List<QQAccount> qqAccountList = QQAccountMgr.getInstance().getQQAccountList();
                    for (int i = 0; i < qqAccountList.size(); i++) {
                        QQAccount qq = qqAccountList.get(i);
                        if (qq.hasFaceVerify()) {
                            qqAccountList.get(i).setFaceVerifyErr(true);
                        }
                    }
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(STR_LOGIN_TYPE, LOGIN_TYPE_NORMAL);
                    intent.putExtra(STR_LAST_ACTIVITY, LAST_ACTIVITY_NULL);
                    startActivity(intent);
                    finish();
                }

            } else if (RESULT_FACEBIND == resultCode) {
                QQReport.set(QQReport.iFaceVerifyUIFail2FaceBindCount, 1);
                this.mLoginType = LOGIN_TYPE_FACEBIND;
                clearCurSnapShotFiles();
                setFaceBindText();
                QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                        mSnapShotRect.top, mSnapShotRect.right,
                        mSnapShotRect.bottom);
            }
        } else
        if (requestCode == Nekwork_isnotConnected) {
            onBackPressed();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Three-button failure menu; while it is open, snapshots are ignored.
     */
    void showVerifyErrMenu() {
        mShowVerifyErrMenu = true;
        QQReport.set(QQReport.iFaceVerifyUIFailCount, 1);
        Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        int[] respond = { RESULT_OK, RESULT_FACEBIND, RESULT_FACEVERIFY };
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_V);
        String str = getApplicationContext().getString(
                R.string.menu_face_verifyFail_2);
        b.putString("TITLE", str);
        b.putIntArray("RESPOND", respond);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_ERR_MENU);
    }

    /**
     * Runs on a verification thread; synchronized keeps attempts from overlapping. The counter
     * rises before any check, so with MAX_TRYCOUNT 5 a sixth call returns false without a request.
     * With a known account one verify request decides; without one, the face is identified among
     * server records.
     */
    synchronized boolean verifyFace(ImageInfo info) {

        int ret;
        Log.d("verifyFace", "verifyFace start");
        mFaceVerifyCount++;
        if (mFaceVerifyCount > MAX_TRYCOUNT) {
            return false;
        }
        if (QQAccountMgr.getInstance().getQQAccountList().size() == 0) {
            return false;
        }
        if (mQQAccount == null) {
            IdentifyRequest identifyReq = new IdentifyRequest();

            List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            imageList.add(info);

            identifyReq.setContent(mGUID, imageList);
            // Repeat until identification fails; unknown matches are deleted on the server
            while (true) {
                // A non-zero result ends the loop as a failure.
                ret = identifyReq.executeRequest();
                if (ret != 0) {
                    break;
                }
                String strQQ = identifyReq.getResultQQ();
                mFaceVerifySkey = identifyReq.getSkey();
                List<QQAccount> qqAccountList = QQAccountMgr.getInstance().getQQAccountList();
                // A match counts only for a saved account with face verify enabled; it becomes
                // mQQAccount and the kept snapshots are deleted.
                for (int j = 0; j < qqAccountList.size(); j++) {
                    QQAccount qq = qqAccountList.get(j);
                    if ((qq.hasFaceVerify()) && (strQQ.equals(qq.getAccount()))) {
                        mQQAccount = qq;
                        clearCurSnapShotFiles();

                        Log.d("verifyFace", "verifyFace return success!");

                        QQReport.set(QQReport.icreateFaceVerifyUISuccessCount, 1);
                        return true;
                    }
                }

                // When the identified number has no saved face-verify account, a delete request is
                // sent for it and identification runs again.
                DeleteRequest delReq = new DeleteRequest();
                delReq.setContent(QQSettingInfo.getInstance().getUUID(), strQQ,
                        "@omWgTE5vy");

                delReq.executeRequest();

            }
            clearCurSnapShotFiles();
            Log.e("verifyFace", "verifyFace return failed!");

            return false;
        }
        else {
            VerifyRequest verifyRequest = new VerifyRequest();

            List<ImageInfo> imageList = new ArrayList<ImageInfo>();
            imageList.add(info);

            verifyRequest.setContent(mGUID, mQQAccount.getAccount(), imageList);
            // Zero means the face matches the account.
            ret = verifyRequest.executeRequest();
            if (ret == 0) {

                Log.d("verifyFace", "verifyFace return success!");

                QQReport.set(QQReport.icreateFaceVerifyUISuccessCount, 1);
                return true;
            }
            clearCurSnapShotFiles();
            return false;
        }

    }

    /**
     * Hands the first kept snapshot to FaceBindActivity. If its file is gone, the detector
     * restarts unless paused and a new snapshot is requested instead.
     */
    void startFaceBindActivity()
    {

        QQFaceDetect.getInstance().stop();

        String[] imageInfos = new String[1];
        // Only one image is sent, so mBindQQImages must hold at least one entry.
        for (int i = 0; i < 1; i++) {
            imageInfos[i] = mBindQQImages.get(i);
            QQParameters params = new QQParameters(mBindQQImages.get(i));
            File file = new File(params.get("file"));
            if (!file.exists()) {
                Log.e("startFaceBindActivity", "no file");

                if (!mfpaused) {
                    QQFaceDetect.getInstance().start(20, 500);
                }
                QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                        mSnapShotRect.top, mSnapShotRect.right,
                        mSnapShotRect.bottom);
                return;
            }
        }

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FaceBindActivity.class);
        intent.putExtra(STR_IMAGEINFOS, imageInfos);
        if (mQQAccount != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(STR_QQACCOUNT, mQQAccount);
            intent.putExtras(bundle);
        }
        mLastActivity = LAST_ACTIVITY_NULL;
        // After the minimum display time, the bind screen starts at once. Before it, the finish
        // timer is rearmed for one second with mFinish true and mInthread false, so the screen
        // starts when it fires.
        if (mTimeOut) {
            startActivity(intent);
            finish();
        }
        else {
            stopFinishTimer();
            mVerifyTime = 1;
            mFinish = true;
            mInthread = false;
            mNextIntent = intent;
            startFinishTimer();
        }
    }

    /**
     * Starts LoginingActivity with the matched account, the face-verify login type and, when
     * present, the identify session key; it is called from the verification thread.
     */
    private void startLoginingActivity() {
        Intent intent = new Intent(getApplicationContext(),
                LoginingActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable(STR_QQACCOUNT, mQQAccount);
        bundle.putInt(STR_LOGIN_TYPE, LOGIN_TYPE_FACEVERIFY);
        // Copies the account's getFaceVerifyPsdMP5 value into QQUserInfo.myMd5 as a String.
        QQUserInfo.myMd5 = new String(mQQAccount.getFaceVerifyPsdMP5());

        intent.putExtras(bundle);
        if(mFaceVerifySkey != null)
        intent.putExtra("FDSKEY", mFaceVerifySkey);

        mLastActivity = LAST_ACTIVITY_NULL;
        // Waiting case: the worker thread gets its own looper and blocks in Looper.loop until the
        // finish runnable, posted to that looper, starts the next screen and quits it, or until
        // onDestroy quits it.
        if (mTimeOut) {
            startActivity(intent);
            finish();
        }
        else {
            stopFinishTimer();
            mVerifyTime = 1;
            mFinish = true;
            mInthread = true;
            mNextIntent = intent;
            Looper.prepare();
            mMyLooper = Looper.myLooper();
            mMainLooper = Looper.getMainLooper();
            startFinishTimer();
            Looper.loop();
        }
    }

    /**
     * Picks the handler. For a worker thread it builds a new one on mMyLooper, or on the main
     * looper if mMyLooper is null. Otherwise it lazily creates one on the calling thread, which
     * needs a looper. The runnable is built once and reads mFinish and mNextIntent when it runs.
     */
    private void startFinishTimer() {
        if (mInthread) {
            if (null == mMyLooper)
                mHandler_finish = new Handler(mMainLooper);
            else
                mHandler_finish = new Handler(mMyLooper);
        } else {
            if (mHandler_finish == null) {
                mHandler_finish = new Handler();
            }
        }
        if (mRunnable_finish == null) {
            mRunnable_finish = new Runnable() {
                public void run() {
                    // With a next screen ready it is started; otherwise the minimum time has
                    // passed and mTimeOut lets the next ready screen start at once.
                    if (mFinish) {
                        startActivity(mNextIntent);
                        finish();
                    } else {
                        mTimeOut = true;
                    }
                    stopFinishTimer();
                    // On a worker thread's looper, the loop that waited for this run ends here.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Looper.myLooper().quit();
                    }
                }
            };
        }
        // The delay is mVerifyTime seconds: 3 after the bind or registering text, 1 once a result
        // is ready.
        mHandler_finish.postDelayed(mRunnable_finish, mVerifyTime * 1000);
    }

    protected void stopFinishTimer() {
        if (mHandler_finish != null) {
            mHandler_finish.removeCallbacks(mRunnable_finish);
        }
    }

    /**
     * Forwards posted messages to handleNotify with what as the id; obj must be non-null.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            handleNotify(msg.what, msg.obj.toString());
        }
    }

    /**
     * Bind mode: while the frame is not green, each snapshot is deleted and another is requested.
     * Once green, the first two are discarded and the third is kept and handed on. Verify mode:
     * the snapshot is checked on a worker thread.
     */
    private void handleSnapShot(String paramStr) {
        if (mShowVerifyErrMenu)
            return;
        if (LOGIN_TYPE_FACEBIND == this.mLoginType) {
            if (mFrameState != 2) {
                QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                        mSnapShotRect.top, mSnapShotRect.right,
                        mSnapShotRect.bottom);
                QQParameters p = new QQParameters(paramStr);
                File file = new File(p.get("file"));
                file.delete();
            } else {
                // Example: after the frame turns green, snapshots arriving with mfPreSnap 0 and 1
                // are deleted, raising it to 2, and the next one is kept.
                if (mfPreSnap <= 1) {
                    mfPreSnap++;
                    QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                            mSnapShotRect.top, mSnapShotRect.right,
                            mSnapShotRect.bottom);
                    QQParameters p = new QQParameters(paramStr);
                    File file = new File(p.get("file"));
                    file.delete();
                } else {
                    mBindQQImages.add(paramStr);

                    if (mBindQQImages.size() >= 1) {
                        // From settings, the FaceBindFromSettingActivity intent is built on a
                        // worker thread that waits on its own looper for the finish timer, as in
                        // startLoginingActivity.
                        if (this.mLastActivity == LAST_ACTIVITY_SETTING) {
                            Thread regTread = new Thread() {
                                public void run() {
                                    QQFaceDetect.getInstance().stop();
                                    String[] imageInfos = new String[1];
                                    for (int i = 0; i < 1; i++) {
                                        imageInfos[i] = mBindQQImages.get(i);
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(),
                                            FaceBindFromSettingActivity.class);
                                    intent.putExtra(STR_IMAGEINFOS, imageInfos);
                                    if (mQQAccount != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(STR_QQACCOUNT,
                                                mQQAccount);
                                        intent.putExtras(bundle);
                                    }
                                    mLastActivity = LAST_ACTIVITY_NULL;
                                    if (mTimeOut) {
                                        startActivity(intent);
                                        finish();
                                    }
                                    else {
                                        stopFinishTimer();
                                        mVerifyTime = 1;
                                        mNextIntent = intent;
                                        mFinish = true;
                                        mInthread = true;
                                        Looper.prepare();
                                        mMyLooper = Looper.myLooper();
                                        mMainLooper = Looper.getMainLooper();
                                        startFinishTimer();
                                        Looper.loop();
                                    }
                                }
                            };
                            regTread.start();
                        } else {
                            // Otherwise FaceBindActivity is started from this thread.
                            QQFaceDetect.getInstance().stop();
                            startFaceBindActivity();
                        }
                        return;
                    }
                    QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                            mSnapShotRect.top, mSnapShotRect.right,
                            mSnapShotRect.bottom);
                }
            }
        } else {
            // Without a network, kept snapshots are dropped and the network-error screen is shown;
            // no attempt is counted.
            if (!G.getInstance().isNetworkConnected()) {
                clearCurSnapShotFiles();
                ui_showNekwork_isnotConnected();
                return;
            }

            // Snapshot parameters: the file path, the face corners xleft, yleft, xright and
            // yright, and width and height.
            mParams = new QQParameters(paramStr);
            Thread verifyTread = new Thread() {
                public void run() {
                    byte[] imageData = null;
                    try {
                        imageData = FileUtils.readFileToByteArray(new File(
                                mParams.get("file")));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the picture there is nothing to verify: another snapshot is
                        // asked for, and no attempt is counted.
                        if (mEventHandler != null) {
                            QQFaceDetect.getInstance().snapshot(mSnapShotRect.left,
                                    mSnapShotRect.top, mSnapShotRect.right,
                                    mSnapShotRect.bottom);
                        }
                        return;
                    }

                    // Each of these values must parse as an integer, or the thread ends with a
                    // NumberFormatException.
                    ImageInfo infos = new ImageInfo(Integer.parseInt(mParams
                            .get("xleft")), Integer.parseInt(mParams
                            .get("yleft")), Integer.parseInt(mParams
                            .get("xright")), Integer.parseInt(mParams
                            .get("yright")), Integer
                            .parseInt(mParams.get("width")), Integer
                            .parseInt(mParams.get("height")),
                            imageData.length, imageData);

                    // On failure the session key is cleared. Because verifyFace has already
                    // counted the attempt, failures 1 to 4 request another snapshot and the fifth
                    // opens the error menu. Once mEventHandler is null after onDestroy, both are
                    // skipped.
                    if (verifyFace(infos) == false) {
                        mFaceVerifySkey = null;
                        if (mEventHandler != null) {
                            if (mFaceVerifyCount < MAX_TRYCOUNT) {
                                QQFaceDetect.getInstance().snapshot(
                                        mSnapShotRect.left, mSnapShotRect.top,
                                        mSnapShotRect.right,
                                        mSnapShotRect.bottom);
                            } else {
                                showVerifyErrMenu();
                            }

                        }
                    } else {
                        startLoginingActivity();
                    }
                }
            };
            verifyTread.start();
        }

    }

    /**
     * Detector callback, handled directly on the calling thread rather than through mEventHandler.
     */
    public void onNotify(int id, String string) {
        handleNotify(id, string);
    }

    /**
     * Decides the frame colour from one face rectangle. The face is on target when its rectangle
     * lies inside mSnapShotRect or any recent centre falls in the inner area; off target gives
     * red. On target, exactly one face gives green; other counts push a false result.
     */
    void checkFaceDetectRect(String data) {
        // data must hold integer values under the keys left, right, top, bottom and face.
        QQParameters para = new QQParameters(data.toString());
        RECT rcFace = new RECT();
        rcFace.left = Integer.parseInt(para.get("left"));
        rcFace.right = Integer.parseInt(para.get("right"));

        rcFace.top = Integer.parseInt(para.get("top"));
        rcFace.bottom = Integer.parseInt(para.get("bottom"));
        int facecount = Integer.parseInt(para.get("face"));
        if (DEBUG_SHOWFVRESULT) {
            FaceROIView view = (FaceROIView) findViewById(R.id.fd_roi_view);
            view.setROI(rcFace.left, rcFace.top, rcFace.right, rcFace.bottom,
                    mCameraWidth, mCameraHeight, true);
        }
        POINTER ptCenter = new POINTER();
        ptCenter.x = (rcFace.right + rcFace.left) / 2;
        ptCenter.y = (rcFace.top + rcFace.bottom) / 2;

        mCenterPtList.add(ptCenter);
        // Keeps only the five newest centres.
        while (mCenterPtList.size() > 5) {
            mCenterPtList.remove(0);
        }

        // The inner area trims an eighth of the size from each side: left 40 and right 200 give
        // width 160, an inset of 20, and an inner span of 60 to 180.
        RECT innerSnapshotRect = new RECT();
        innerSnapshotRect.left = mSnapShotRect.left + (mSnapShotRect.right
                - mSnapShotRect.left) / 8;
        innerSnapshotRect.right = mSnapShotRect.right - (mSnapShotRect.right
                - mSnapShotRect.left) / 8;
        innerSnapshotRect.top = mSnapShotRect.top + (mSnapShotRect.bottom
                - mSnapShotRect.top) / 8;
        innerSnapshotRect.bottom = mSnapShotRect.bottom - (mSnapShotRect.bottom
                - mSnapShotRect.top) / 8;

        boolean fcenter = false;
        for (int i = 0; i < mCenterPtList.size(); i++) {
            if (innerSnapshotRect.inRECT(mCenterPtList.get(i))) {
                fcenter = true;
                break;
            }
        }

        if (!rcFace.inRECT(mSnapShotRect) && (!fcenter)) {
            showRedFrameUI();
        } else {
            if (facecount != 1) {
                mFaceVerResult.add(false);
                while (mFaceVerResult.size() > 5) {
                    mFaceVerResult.remove(0);
                }
                int falsecount = 0;
                // Looks at the last three entries. With fewer than three, negative indices are
                // skipped and falsecount cannot reach 3. Example: T,F,F,F checks indices 1 to 3
                // and counts 3.
                for (int i = (mFaceVerResult.size() - 3); i < mFaceVerResult
                        .size(); i++) {
                    if (i < 0) {
                        continue;
                    }
                    if (mFaceVerResult.get(i) == false) {
                        falsecount++;
                    }
                }
                if (falsecount >= 3) {
                    mCenterPtList.clear();
                    clearCurSnapShotFiles();
                    showMultiFaceFrameUI();
                }
                return;
            }

            showGreenFrameUI();
        }

    }

    /**
     * Drops every notification while paused; data is a parameter string whose keys depend on the
     * id.
     */
    public void handleNotify(int id, String data) {
        if (mfpaused)
            return;

        switch (id) {
            case 2: // no camera available

                Intent intent = new Intent(getApplicationContext(),
                        QQMenu2.class);
                Bundle b = new Bundle();
                int[] respond = { RESULT_OK };
                b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
                b.putIntArray("RESPOND", respond);
                String str = getApplicationContext().getString(
                        R.string.menu_face_noCamera);
                b.putString("TITLE", str);
                intent.putExtras(b);
                // The result comes back as EXIT and leads to LoginActivity.
                startActivityForResult(intent, EXIT);

                break;
            case 3: // camera preview failed
                Intent intent1 = new Intent(getApplicationContext(),
                        QQMenu2.class);
                Bundle b1 = new Bundle();
                int[] respond1 = { RESULT_OK };
                b1.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
                b1.putIntArray("RESPOND", respond1);
                String str1 = getApplicationContext().getString(
                        R.string.menu_face_verifyFail_3);
                b1.putString("TITLE", str1);
                intent1.putExtras(b1);
                startActivityForResult(intent1, EXIT);
                break;

            case 4: // camera preview size
                QQParameters params = new QQParameters(data.toString());
                // Only a size received before the camera-opened notification enters mSnapShotRect;
                // otherwise the 320x240 defaults are used.
                mCameraWidth = Integer.parseInt(params.get("width"));
                mCameraHeight = Integer.parseInt(params.get("height"));
                Log.d("Alex", "CameraWidth = " + mCameraWidth + "CameraHeight =" + mCameraHeight);
                break;

            case 5: // no face in the current frame

                if (DEBUG_SHOWFVRESULT) {
                    FaceROIView view = (FaceROIView) findViewById(R.id.fd_roi_view);
                    view.setROI(0, 0, 0, 0, mCameraWidth, mCameraHeight, false);
                }

                // Three false results among the last three reset the centre history, show the
                // alternate suggestion if green was ever reached, return to the red frame and
                // delete kept snapshots.
                mFaceVerResult.add(false);

                while (mFaceVerResult.size() > 5) {
                    mFaceVerResult.remove(0);
                }
                int falsecount = 0;
                for (int i = (mFaceVerResult.size() - 3); i < mFaceVerResult
                        .size(); i++) {
                    if (i < 0) {
                        continue;
                    }
                    if (mFaceVerResult.get(i) == false) {
                        falsecount++;
                    }
                }
                if (falsecount >= 3) {
                    mCenterPtList.clear();

                    if (mHasShowGeen) {

                        LinearLayout sugLayout = (LinearLayout) findViewById(R.id.fd_verify_sug);
                        sugLayout.setVisibility(View.VISIBLE);
                        ImageView sug = (ImageView) findViewById(R.id.sug);
                        ViewGroup.LayoutParams params2 = sug.getLayoutParams();
                        // A 452-pixel design width scaled by G.getSceenWidth(): 452 at 1280, 678
                        // at 1920.
                        params2.width = G.getSceenWidth() * 452 / 1280;
                        sug.setLayoutParams(params2);
                        sug.setImageResource(R.drawable.fd_sug_1);
                    }
                    showRedFrameUI();
                    clearCurSnapShotFiles();
                }
                break;

            case 0: // snapshot taken

                handleSnapShot(data);
                break;

            case 1: // face rectangle detected
                // The true result is recorded even when data is null.
                mFaceVerResult.add(true);
                while (mFaceVerResult.size() > 5) {
                    mFaceVerResult.remove(0);
                }

                if (data == null) {
                    Log.d("Alex", "QQFaceDetect,,,string == null");
                    break;
                }
                checkFaceDetectRect(data);
                break;

            case 6: // camera opened
                int width = Video_Width;
                ImageView imaV = (ImageView) findViewById(R.id.fd_frame_bk);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // At 1920 the background is decoded at full size; otherwise inSampleSize 4 decodes
                // a quarter of the width and height, a sixteenth of the pixels.
                if (G.getSceenWidth() == 1920 ) {
                    mfd_frame_bk = BitmapFactory.decodeResource(
                            QQVideoApplication.getContext().getResources(),
                            R.drawable.faceverify_bg1);
                } else {
                    opts.inSampleSize = 4;
                    mfd_frame_bk = BitmapFactory.decodeResource(
                            QQVideoApplication.getContext().getResources(),
                            R.drawable.faceverify_bg1, opts);
                }

                imaV.setImageBitmap(mfd_frame_bk);

                System.gc();

                SurfaceView videoView = (SurfaceView) findViewById(R.id.fd_video_view);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFrame
                        .getLayoutParams();
                // Example at 1280 with a 960-wide preview: leftMargin is 480 - 67 = 413.
                p.leftMargin = width / 2 - RECT_LEFT;

                p.topMargin = videoView.getTop() + RECT_TOP;

                mFrame.setImageResource(R.drawable.frame_red);
                mIsCollecting = false;
                RelativeLayout.LayoutParams f = (RelativeLayout.LayoutParams) mFaceModel
                        .getLayoutParams();

                f.leftMargin = width / 2;
                f.topMargin = videoView.getHeight() / 2 + RECT_TEXT_TOP;

                mFrame_switch.setAnimation(mAnimationSwitch);
                mAnimationSwitch.start();

                mFrame_switch.setVisibility(View.VISIBLE);
                mcameraOpened = true;

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFdProcess
                        .getLayoutParams();


                FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) mTitle
                        .getLayoutParams();
                titleParams.topMargin = videoView.getTop()
                        + G.getSceenWidth()
                                * 30 / 1280;
                mFrame = (ImageView) findViewById(R.id.fd_frame);
                mFrame.setVisibility(View.VISIBLE);
                imaV = (ImageView) findViewById(R.id.fd_frame_bk);
                imaV.setVisibility(View.VISIBLE);
                showRedFrameUI();
                if (LOGIN_TYPE_FACEVERIFY == mLoginType) {
                    mTitle.setImageResource(R.drawable.face_verify);
                    mIsCollecting = false;
                    setVerifyFaceText();
                } else {
                    mTitle.setImageResource(R.drawable.face_collect);
                    mIsCollecting = true;
                    setFaceBindText();
                }

                // Maps the frame into camera pixels, using the height ratio for both size and top.
                // Example with a 320x240 camera at 1280: side 474*240/720 = 158, top 88*240/720 =
                // 29, left (320-158)/2 = 81, right 239, bottom 187. The area is square and
                // horizontally centred.
                int w1 = mCameraWidth;
                int h1 = RECT_WIDTH * mCameraHeight / Video_Height;
                mSnapShotRect.top = RECT_TOP * mCameraHeight / Video_Height;
                mSnapShotRect.left = (w1 - h1) / 2;
                mSnapShotRect.right = mSnapShotRect.left + h1;
                mSnapShotRect.bottom = mSnapShotRect.top + h1;

                // First snapshot request; later requests come from the snapshot handling paths.
                QQFaceDetect.getInstance()
                        .snapshot(mSnapShotRect.left, mSnapShotRect.top,
                                mSnapShotRect.right, mSnapShotRect.bottom);


                mWatingText.setVisibility(View.GONE);
                // A 5-second hint timer with mIsCollecting false, so when it fires it can only
                // bring up the suggestion picture.
                menuOutTime = 5;
                mIsCollecting = false;
                startTimer();
                RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.fd_switchtohistorylogin);
                // The switch-to-password tip is hidden for the same origins for which
                // dispatchKeyEvent ignores the right key.
                if ((mLastActivity == LAST_ACTIVITY_LOGINSEL) || (mLastActivity == LAST_ACTIVITY_SETTING)) {
                    tipLayout.setVisibility(View.INVISIBLE);
                } else {
                    tipLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
