/*
 * Android service that turns native engine events into app-wide broadcasts and, when no screen can
 * take an incoming video call, shows its own floating accept/ignore bar over other apps.
 * QQEventHandler switches on each engine message id and hands it to a small listener class, which
 * packs the arguments into a Bundle under the CONTENT key and broadcasts it with an action from
 * BroadcastType. The request bar, its timeout Runnable, the click listener and the peer-disconnect
 * listener share mPeerQQ, mPopupView and handler; every path that closes the bar stops the timer
 * before removing the view. fLoginSuccess holds back friend-list events until the friend list has
 * loaded after a successful login.
 */
package com.tencent.QQVideo.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.VideoCall.VideoCallingActivity;
import com.tencent.QQVideo.datacenter.AuddyBuddyDataInfo;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo;
import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class QQEventService extends Service
{
	private static String TAG = "QQEventService";
	/**
	 * Key of the Bundle extra on every broadcast here that carries arguments.
	 */
	private static String CONTENT = "CONTENT";

	/**
	 * Fetched on the first request bar and kept; null until a bar has been shown.
	 */
	private WindowManager mWindowManager = null;
	/**
	 * Created anew for each request bar and dropped when the call is accepted or ignored or a
	 * newer bar replaces it.
	 */
	QQPeerDisconnectListener mQQPeerDisconnectListener = null;
	/**
	 * Current request bar view; it stays set after removal, so isAttachedToWindow is what tells
	 * whether it is still on screen.
	 */
	private View mPopupView = null;
	/**
	 * Peer of the current request; read when the click, timeout and disconnect paths accept or
	 * ignore the call.
	 */
	private String mPeerQQ = null;
	/**
	 * Passed to the calling activity as CallType; only 1 (video) is ever set here.
	 */
	private int mCallType = 1;
	/**
	 * Seconds before an unanswered bar is ignored automatically; 300 gives a postDelayed of 300000
	 * ms, and 0 or less disables the timeout.
	 */
	private int menuOutTime = 300; /* 5 minute. unit in second */
	/**
	 * Created by the first startTimer, which runs only after mPopupView is set, so the checks that
	 * test handler before calling mPopupView.isAttachedToWindow use it to know a bar has existed.
	 */
	private Handler handler = null;
	/**
	 * Built once and reused, so stopTimer can cancel the pending timeout of whichever bar is
	 * showing.
	 */
	private Runnable runnable = null;
	/**
	 * Set at the end of the login thread after friends load; cleared on login failure and on
	 * QQ_MSG_ERR.
	 */
	boolean fLoginSuccess = false;
	/**
	 * Accounts already sent the auto-reply text; cleared on each login notify, so each peer gets
	 * at most one reply per login.
	 */
	private Map<String, String> mRepliedPeers = new HashMap<String, String>();
	/**
	 * Engine event handler created in onCreate and dropped in onDestroy.
	 */
	QQEventHandler mHandler = null;

	/************************** Listener **************************/

	class ErrMsgListener {
		/**
		 * With no activity counted as open there is no screen to show the error, so the engine app
		 * is exited; otherwise arg1 is broadcast as errid in ERR_MSG, and arg2 and extra are
		 * unused.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			// A request bar still on the screen is dismissed and its call ignored.
			if (handler != null && mPopupView.isAttachedToWindow())
			{
				stopTimer();
				ignoreVideoRequest(mPeerQQ);
				if (mWindowManager != null)
				{
					mWindowManager.removeView(mPopupView);
				}
			}

			if (G.gActivityCount == 0)
			{
				QQ.getQQ().exit_app();
			}
			else
			{
				Intent intent = new Intent(BroadcastType.ERR_MSG);
				Bundle bl = new Bundle();
				bl.putInt("errid", arg1);
				intent.putExtra(CONTENT, bl);
				QQEventService.this.sendBroadcast(intent);
				Log.d(TAG, "send ERR_MSG broadcast");
			}
		}
	}

	class StartCallDoneListener {
		/**
		 * Forwards the call-connect outcome: arg1 becomes result and arg2 becomes errid in the
		 * START_CALL_RESULT_MSG bundle.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			Intent intent = new Intent(BroadcastType.START_CALL_RESULT_MSG);
			Bundle bl = new Bundle();
			bl.putInt("result", arg1);
			bl.putInt("errid", arg2);
			intent.putExtra(CONTENT, bl);
			QQEventService.this.sendBroadcast(intent);
			Log.d(TAG, "send START_CALL_RESULT_MSG broadcast");
		}
	}

	class LoginNotifyListener {
		/**
		 * On success, own info and friends load on a low-priority thread and LOGIN_MSG is
		 * broadcast only afterwards, so the UI hears of the login once the friend list is ready; a
		 * success while fLoginSuccess is already true sends nothing. On failure LOGIN_MSG goes out
		 * at once.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			// Runs on every login notify, success or failure, so auto-replies start afresh.
			mRepliedPeers.clear();

			if (arg1 == BroadcastType.SUCCESS)
			{
				// fLoginSuccess turns true only at the end of the thread, so a second success
				// notice arriving while loading is still running starts another thread.
				if (! fLoginSuccess) {
					class LoginThread extends Thread {
						int marg1, marg2; Object mextra;
						LoginThread(int arg1, int arg2, Object extra) {
							marg1 = arg1; marg2 = arg2; mextra = extra;
						}

						@Override
						public void run() {
							/** update friends list **/
							Log.d(TAG, "loadQQFriends start");
							QQUserInfo.getInstance().updateMyQQInfo();
							try {
								// The thread is handed to loadQQFriends; if it is interrupted the
								// trace is printed and login is still marked done and broadcast.
								QQUserInfo.getInstance().loadQQFriends(this);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Log.d(TAG, "loadQQFriends finish");
							fLoginSuccess = true;

							Intent intent = new Intent(BroadcastType.LOGIN_MSG);
							Bundle bl = new Bundle();
							bl.putInt("result", marg1);
							bl.putInt("errid", marg2);
							intent.putExtra(CONTENT, bl);
							QQEventService.this.sendBroadcast(intent);
							Log.d(TAG, "send LOGIN_MSG broadcast");
						}
					};

					Thread t = new LoginThread(arg1, arg2, extra);
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}
			}
			else
			{
				fLoginSuccess = false;

				/* login failed, send broadcast to ui to echo login result */
				Intent intent = new Intent(BroadcastType.LOGIN_MSG);
				Bundle bl = new Bundle();
				bl.putInt("result", arg1);
				bl.putInt("errid", arg2);
				intent.putExtra(CONTENT, bl);
				QQEventService.this.sendBroadcast(intent);
				Log.d(TAG, "send LOGIN_MSG broadcast");
			}
		}
	}

	class FriendsUpdateEventListener {
		/**
		 * Broadcasts FRIEND_UPDATE_MSG with no extras; all arguments are ignored.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			Intent intent = new Intent(BroadcastType.FRIEND_UPDATE_MSG);
			QQEventService.this.sendBroadcast(intent);
		}
	}

	class QQTxtMsgListener {
		/**
		 * Auto-replies once per sender per login to an incoming text message, picking the reply
		 * text from the friend's login protocol value.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			// arg1 is the sender's account number, turned into the string key used by the friend
			// list and mRepliedPeers.
			String peerQQAccount = "" + arg1;

			// The peer is marked before any send, so a later message from the same account returns
			// here even if the first one got no reply.
			if (mRepliedPeers.get(peerQQAccount) == null)
			{
				mRepliedPeers.put(peerQQAccount, "send");
			}
			else
			{
				return;
			}


			QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(peerQQAccount);

			// Peers not in the friend list get no reply, but their key stays in mRepliedPeers.
			if (friend != null)
			{
				QQ qEngine = QQ.getQQ();
				int iversion = friend.getRealLoginProtocol();
				// 4325 gets no reply; 1411, 1223 and 1409 get text 2; other values from 1 to 4230
				// get text 1; all others, including 0 and negatives, get text 2. For example 4000
				// takes the middle branch and gets text 1.
				if (iversion != 4325)
				{
					if (iversion == 1411 || iversion == 1223
							|| iversion == 1409)
					{
						String str = getApplicationContext().getString(R.string.qqEngine_sendMsg_2);
						qEngine.sendTextMsg(QQUserInfo.myQQ, peerQQAccount, str);
					}
					else if (iversion > 0 && iversion < 4231)
					{
						String str = getApplicationContext().getString(R.string.qqEngine_sendMsg_1);
						qEngine.sendTextMsg(QQUserInfo.myQQ, peerQQAccount, str);
					}
					else
					{
						String str = getApplicationContext().getString(R.string.qqEngine_sendMsg_2);
						qEngine.sendTextMsg(QQUserInfo.myQQ, peerQQAccount, str);
					}
				}
			}
		}
	}

	/**
	 * Dispatch point for engine messages; returns true for cases that break or bail out early, and
	 * false for the add-buddy cases and unknown ids.
	 */
	class QQEventHandler extends QQEvent
    {
        @Override
        public boolean onMsg(int MsgID,int arg1,int arg2,Object extra)
        {
            switch (MsgID)
            {
            case QQ_MSG_FRIEND_UPDATE:{
                // Dropped until the post-login friend load has finished.
                if (!fLoginSuccess) return true;

                /** make sure at least one friend in contacts */
                int ContactsCount = 0;
                // extra is parsed into a parameter map whose keys are the accounts to refresh;
                // each one is updated and counted if it is a contact.
                QQParameters data = new QQParameters(extra.toString());
                java.util.Set<String> keys = data.getMap().keySet();
                for (String k : keys) {
                    QQUserInfo.getInstance().updateQQFriendEx(k);
                    if (QQUserInfo.getInstance().isContact(k))
                        ContactsCount++;
                }
                // No broadcast unless at least one updated account is a contact; three keys with
                // one contact give a count of 1 and the broadcast goes out.
                if (ContactsCount == 0) return true;

                class FriendsThread extends Thread {
                    int marg1, marg2;
                    Object mextra;
                    FriendsThread(int arg1, int arg2, Object extra) {
                        marg1 = arg1;
                        marg2 = arg2;
                        mextra = extra;
                    }

                    @Override
                    public void run() {
                        FriendsUpdateEventListener h = new FriendsUpdateEventListener();
                        h.onMessage(marg1, marg2, mextra);
                    }
                };

                // The broadcast is sent from a new thread; the listener ignores the passed
                // arguments anyway.
                new FriendsThread(arg1, arg2, extra).start();
                break;
            }

            case QQ_MSG_RECEIVE_PEERCALL:{
                PeerCallReqListener h = new PeerCallReqListener();
                h.onMessage(arg1, arg2, extra);
                break;
            }

            case QQ_MSG_LOGIN_NOTIFY:
            case QQ_MSG_DIENTY_RESULT:{
                LoginNotifyListener h = new LoginNotifyListener();
                h.onMessage(arg1, arg2, extra);
                break;
            }

            case QQ_MSG_ERR:{
                // Only this general error clears login state; the network-off and kick-off cases
                // below keep fLoginSuccess as it is.
                fLoginSuccess = false;
                ErrMsgListener h = new ErrMsgListener();
                h.onMessage(arg1, arg2, extra);
                break;
            }

            case QQ_MSG_NETWORK_ERR:{
                ErrMsgListener h = new ErrMsgListener();
                // Network-off and kick-off reuse the error path with a fixed error id in place of
                // arg1.
                h.onMessage(QQ_MSG_ERR_ID.NETWORK_OFF, 0, extra);
                break;
            }

            case QQ_MSG_BEKICK_OFF:{
                ErrMsgListener h = new ErrMsgListener();
                h.onMessage(QQ_MSG_ERR_ID.BEKICK, 0, extra);
                break;
            }

            case QQ_MSG_CALL_CONNECT_DONE_NOTIFY:{
                StartCallDoneListener h = new StartCallDoneListener();
                h.onMessage(arg1, arg2, extra);
                break;
            }

            case QQ_MSG_NOTIFY_VQQMISSCALL:{
                /* background message notification */
                String PeerQQ = extra.toString();

                NotificationInfos.getInstance().addMissIncomeCallMsg(PeerQQ, false);
                Intent intent= new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
                sendBroadcast(intent);
                break;
            }

            case QQ_MSG_RECEIVED_NOTIFY:{
                QQTxtMsgListener h = new QQTxtMsgListener();
                h.onMessage(arg1, arg2, extra);
                break;
            }

            case QQ_MSG_BUDDYLISTCHANGE:
            case QQ_MSG_BUDDYGROUPLISTCHANGE:{
                if (!fLoginSuccess)
                {
                    return true;
                }

                // Reloads the whole friend list off the calling thread at low priority, then
                // broadcasts FRIENDLIST_CHANGE_MSG.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        /** update this friends list **/
                        QQUserInfo.getInstance().loadQQFriends();
                        Intent intent = new Intent(BroadcastType.FRIENDLIST_CHANGE_MSG);
                        sendBroadcast(intent);
                    };
                };
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
                break;
            }

            case QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY:
            case QQ_MSG_REQUESTADDBUDDY_RESULT:{
                // A null extra returns true at once; otherwise both cases return false after
                // handling.
                if (extra == null) return true;
                QQReport.set(QQReport.iRecvAddBuddyCount, 1);
                AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());

                // Only arg2 of 0 with a non-zero type adds a notification entry and refreshes the
                // notification UI.
                if (arg2 == 0 && addinfo.getType() != 0)
                {
                    // add msg to list
                    NotificationInfos.getInstance().
                        addAddBuddyMsg(addinfo.getQQ(), false, false, false, QQBuddyMsgInfo.convert2Enum(addinfo.getType()));
                    Intent intent= new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
                    sendBroadcast(intent);
                }
                return false;
            }

            default:
                return false;
            }
        	// Reached only by cases that break out of the switch.
        	return true;
		}
    }

    class PeerCallReqListener {
		/**
		 * Routes an incoming call request three ways: during a call it is ignored at once and
		 * logged as missed; with a counted activity in the foreground it is broadcast as
		 * RECEIVE_PEERCALL_MSG for the UI; otherwise the service shows its own request bar.
		 */
		public void onMessage(int arg1, int arg2, Object extra)
		{
			String title;
			QQFriendInfo userInfo;

			if (G.IsVideoCallingState)
			{
			  String PeerQQ = extra.toString();
		      QQ qqEngine = QQ.getQQ();
		      qqEngine.ignoreCall(QQUserInfo.myQQ, PeerQQ);
			  NotificationInfos.getInstance().addMissIncomeCallMsg(PeerQQ, false);
			  Intent intent = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
			  QQEventService.this.sendBroadcast(intent);
			}
			else if (G.gActivityCount != 0 && !G.IsRuninBackground)
			{
				Intent intent = new Intent(BroadcastType.RECEIVE_PEERCALL_MSG);
				Bundle bundle = new Bundle();
				mPeerQQ = extra.toString();
				bundle.putString("peerQQ", mPeerQQ);
				bundle.putInt("CallType", 1); /* 1 means video request */
				intent.putExtra(CONTENT, bundle);
				QQEventService.this.sendBroadcast(intent);
				Log.d(TAG, "send RECEIVE_PEERCALL_MSG broadcast");
			}
			else
			{
				// A bar still on the screen gives way to the newer request; its call is ignored.
				if (handler != null && mPopupView.isAttachedToWindow())
				{
					stopTimer();
					ignoreVideoRequest(mPeerQQ);
					mWindowManager.removeView(mPopupView);
				}
				mPeerQQ = extra.toString();
				mCallType = 1; /* 1 means video request */

				// The title falls back to the account when the peer is not a friend or has no
				// name.
				userInfo = QQUserInfo.getInstance().getQQFriend(mPeerQQ);
				if (userInfo != null)
				{
					title = userInfo.getName();
					if (title == null)
						title = mPeerQQ;
				}
				else
				{
					title = mPeerQQ;
				}
				showVideoRequestBar(userInfo, title);

				/** set hit for Video request from other QQ **/
				QQReport.set(QQReport.iServiceRecvVideoReqCount, 1);
			}
		}
	}

    /**
     * Closes the request bar as ignored when the peer disconnects or the UI cancels the chat,
     * recording that in mPeerCanceled; onMsg returns false for every id.
     */
    public class QQPeerDisconnectListener extends QQEvent
    {
    	private boolean mPeerCanceled = false;

    	public boolean isPeerCanceled() {
    		return mPeerCanceled;
    	}

        @Override
        public boolean onMsg(int MsgID,int arg1,int arg2,Object extra)
        {
            if(MsgID == QQ_MSG_PEER_DISCONNECT)
            	onMessage(arg1, arg2, extra);
            else if(MsgID == QQ_MSG_NOTIFY_UICANCELVIDEOCHAT)
            	onMessage(arg1, arg2, extra);
            return false;
        }
        
        public void onMessage(int arg1, int arg2, Object extra)
        {
            // Never reset; each bar gets a fresh listener instance.
            mPeerCanceled = true;
            stopTimer();
            ignoreVideoRequest(mPeerQQ);
            mWindowManager.removeView(mPopupView);
        }
    }

	private View.OnClickListener videoRequestClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.video_call_accept:
				stopTimer();
				/** set hit for video request from other QQ been accepted **/
				QQReport.set(QQReport.iServiceRecvVideoReqOKCount, 1);
				acceptVideoRequest(mPeerQQ, mCallType);
				mWindowManager.removeView(mPopupView);
				break;

			case R.id.video_call_ignore:
				stopTimer();
				ignoreVideoRequest(mPeerQQ);
				mWindowManager.removeView(mPopupView);
				break;

			default:
				break;
			}
		}
	};

	private View.OnFocusChangeListener videoRequestFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch (v.getId())
			{
			case R.id.video_call_accept:
				ImageButton acceptButton = (ImageButton) mPopupView
						.findViewById(R.id.video_call_accept);
				break;

			case R.id.video_call_ignore:
				ImageButton ignoreButton = (ImageButton) mPopupView
						.findViewById(R.id.video_call_ignore);
				break;

			default:
				break;
			}
		}
	};

	private void showVideoRequestBar(QQFriendInfo info, String title)
	{
		if (mQQPeerDisconnectListener != null)
		{
	    	// Any earlier listener is passed to removeEventObserver and dropped before the new one
	    	// is made.
	    	QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(mQQPeerDisconnectListener));
	    	mQQPeerDisconnectListener = null;
		}
		mQQPeerDisconnectListener = new QQPeerDisconnectListener();

		if (mWindowManager == null)
		{
			mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		}

		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

		// A system alert window shows over other apps; FLAG_NOT_TOUCH_MODAL lets touches outside
		// the bar reach the windows behind it.
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.CENTER;
		wmParams.x = 0;
		wmParams.y = 0;
		// Both sides scale with screen width: 1280 pixels gives 548 by 144, and 1920 gives 822 by
		// 216.
		wmParams.width = G.getSceenWidth() * 548 / 1280;
		wmParams.height = G.getSceenWidth() * 144 / 1280;

		mPopupView = LayoutInflater.from(this).inflate(R.layout.video_call_request,
				null);

		ImageView headImg = (ImageView) mPopupView
				.findViewById(R.id.video_request_peer_head);
		ImageView headImg_frame = (ImageView) mPopupView
				.findViewById(R.id.video_request_peer_head_frame);
		TextView account = (TextView) mPopupView
				.findViewById(R.id.video_request_peer_account);
		ImageButton acceptButton = (ImageButton) mPopupView
				.findViewById(R.id.video_call_accept);
		// Accept gets the initial focus, so a key press on the bar answers the call.
		acceptButton.requestFocus();

		ImageButton ignoreButton = (ImageButton) mPopupView
				.findViewById(R.id.video_call_ignore);

		// Without a local head file ("0"), the head index number as a string is used instead.
		String url = info.getLocalHeadUrl();
		if (url.equals("0"))
		{
			Integer headIndex = info.getHeadIndex();
			url = headIndex.toString();
		}
		Bitmap headBitmap = HeadImgManager.getHeadImg2(this, info.getQQ(), url);

		headImg.setImageBitmap(headBitmap);
		ViewGroup.LayoutParams params = headImg.getLayoutParams();
		// The head view's own layout params are set on the frame too, so both share one size.
		headImg.setLayoutParams(params);
		headImg_frame.setLayoutParams(params);
		account.setText(title);

		acceptButton.setOnClickListener(videoRequestClickListener);
		ignoreButton.setOnClickListener(videoRequestClickListener);

		acceptButton.setOnFocusChangeListener(videoRequestFocusChangeListener);
		ignoreButton.setOnFocusChangeListener(videoRequestFocusChangeListener);

		mWindowManager.addView(mPopupView, wmParams);

		// The timer starts only after the view is added, so the timeout always finds the bar
		// attached.
		startTimer();
		QQSound.play(QQSound.SOUND_F_RECVCALL, 0.25f, 20);
	}

	private void acceptVideoRequest(String peerQQ, int callType)
	{
		if (mQQPeerDisconnectListener != null)
		{
	    	QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(mQQPeerDisconnectListener));
	    	mQQPeerDisconnectListener = null;
		}

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), VideoCallingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); /* for start this activity in service must set this flag */
		intent.putExtra("peerQQ", peerQQ);
		intent.putExtra("CallType", callType);

		startActivity(intent);
		QQSound.stop(QQSound.SOUND_F_RECVCALL);
	}

	private void ignoreVideoRequest(String peerQQ)
	{
		if (mQQPeerDisconnectListener != null)
		{
	    	QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(mQQPeerDisconnectListener));
	    	mQQPeerDisconnectListener = null;
		}
		QQ qqEngine = QQ.getQQ();
		qqEngine.ignoreCall(QQUserInfo.myQQ, peerQQ);
		QQSound.stop(QQSound.SOUND_F_RECVCALL);

		NotificationInfos.getInstance().addMissIncomeCallMsg(peerQQ, false);
	}

	private void startTimer()
	{
		if (menuOutTime > 0)
		{
			if (handler == null)
			{
				handler = new Handler();
			}

			if (runnable == null)
			{
				runnable = new Runnable()
				{
					@Override
					public void run()
					{
						stopTimer();
						ignoreVideoRequest(mPeerQQ);
						mWindowManager.removeView(mPopupView);
					}
				};
			}
			handler.postDelayed(runnable, menuOutTime * 1000);
		}
	}

	private void stopTimer()
	{
		if (handler != null)
		{
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mHandler = new QQEventHandler();

		Log.d(TAG, "onCreate");
		// Global flag other code can check to see whether this service is alive.
		G.IsServiceRuning = true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler = null;
		// A request bar still on the screen goes with the service, and so does its timeout.
		if (handler != null && mPopupView.isAttachedToWindow())
		{
			stopTimer();
			// Unlike the other close paths, the pending call is not declined here.
			mWindowManager.removeView(mPopupView);
		}

		Log.d(TAG, "onDestroy");
		G.IsServiceRuning = false;
	}
}
