/*
 * Serves as a common base activity that turns app-wide broadcasts and engine events into QQMenu2
 * dialog activities, then acts on each dialog's answer in onActivityResult. onCreate registers
 * mQQActivityReceiver for a fixed set of actions, plus any that subclasses add through
 * addActionsEx. The receiver offers each broadcast to onBroadcastReceive first, then routes it to
 * a handle_* method. Each dialog is started with one of this class's request codes, and
 * onActivityResult dispatches on that code to make engine calls, update NotificationInfos or send
 * further broadcasts. mPeerQQAccount, mCallType, mRECV_VIDEO_REQUEST_UI and the global
 * G.IsVideoCallingState carry state between these steps.
 */
package com.tencent.QQVideo.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.QQVideo.Login.IdentifyActivity;
import com.tencent.QQVideo.Login.LoginActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.VideoCall.VideoCallingActivity;
import com.tencent.QQVideo.datacenter.AuddyBuddyDataInfo;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.lang.ref.WeakReference;

/**
 * Subclasses change behaviour by overriding onBroadcastReceive, addActionsEx, the
 * onRecv/onReq/onAccept add-buddy handlers and the onActivityResult_* methods, and by calling
 * startVideoCall or uicheckLoginSuccess.
 */
public class QQActivity extends Activity
{
	/**
	 * Static, so one value is shared by every instance; onResume stores the resuming activity's
	 * mMyActivityUID here, so it holds the UID of whichever activity resumed last.
	 */
	protected static  int gTopActivityUID = 0;
	
    /**
     * Random per-instance id set in onCreate, in the range 10000 to 19999; for example
     * Math.random() returning 0.25 gives (int)(10000 * 1.25) = 12500. Nothing stops two activities
     * from drawing the same value.
     */
    protected int mMyActivityUID;
    /**
     * Peer of the current incoming call or add-buddy prompt. handle_RECEIVE_PEERCALL_MSG sets it,
     * onActivityResult_RECV_VIDEO_REQUEST overwrites it from the dialog result, and
     * handle_UI_REQ_ADDBUDDY_byVideoCall_MSG fills it from the broadcast only while it is still
     * null.
     */
    protected String mPeerQQAccount = null;
    /**
     * Taken from the incoming-call bundle under CallType and handed to VideoCallingActivity when
     * the call is accepted; stays 0 until a call is received.
     */
    private int mCallType = 0;
    /**
     * True while the incoming-call dialog is open; startVideoCall refuses to place an outgoing
     * call while it is set, and onActivityResult_RECV_VIDEO_REQUEST clears it.
     */
    protected boolean mRECV_VIDEO_REQUEST_UI = false;
   
    
    /**
     * onActivityResult tells dialogs apart only by these request codes, the literal 20 and QQ_ERR,
     * so a new dialog needs a value that none of its branches already tests.
     */
    public static final int SEND_VIDEO_REQUEST = 8000;
    public static final int RECV_VIDEO_REQUEST = 8001;
    /**
     * BACKGROUND_REQUEST and EXIT_REQUEST are compared against resultCode, not requestCode, in
     * onActivityResult_RUN_IN_BACKGROUND, after a dialog started with RUN_IN_BACKGROUND returns.
     */
    public static final int BACKGROUND_REQUEST = 8002;
    public static final int EXIT_REQUEST = 8003;
    public static final int HANG_UP = 8004;
    public static final int RUN_IN_BACKGROUND = 8005;
    /**
     * Used for acknowledgement-only dialogs; onActivityResult does nothing with their answer.
     */
    public static final int KNOWN = 8006;
    public static final int BeAcceptedAndBeRequested = 8007;
    public static final int Nekwork_isnotConnected = 8008; //网络不可达
    public final static int REQ_ADDBUDDY_byVideoCall_MSG = 8009; //视频时的加好友请求
    public static final int CANNOT_VIDEOCALL = 8010; //不能发起视频
    public static final int BeAdded_KNOWN = 8011; //被添加好友
    public static final int AddBuddy_IDENTIFY = 8012; //加好友时验证好友信息
    public static final int BeRejected_KNOWN = 8013;
    /**
     * Same value as BeRejected_KNOWN (8013), so onActivityResult cannot tell the two apart and
     * handles both in the BePassed_KNOWN branch.
     */
    public static final int BePassed_KNOWN = 8013;

    /**
     * Replaced for every incoming-call dialog shown, and removed from the engine's observers when
     * that dialog returns or the activity is destroyed.
     */
    QQPeerDisconnectListener mQQPeerDisconnectListener = null;
    /**
     * Created in onCreate and removed from the engine's observers in onDestroy.
     */
    QQAuddyBuddyListener mQQAddBuddyMsgListener = null;

    /**
     * Runs on the main thread for each action in the filter built in onCreate. The subclass hook
     * onBroadcastReceive gets the first chance; only when it returns false does the chain below
     * choose a handler, and the first action that matches wins.
     */
    protected BroadcastReceiver mQQActivityReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            android.util.Log.d("QQActivity", "onReceive =" + intent.getAction());
            String action = intent.getAction();
            if (action.equals(BroadcastType.ERR_MSG))
            {
            }
            if (onBroadcastReceive(context, intent))
            {
            }
            else if (action.equals(BroadcastType.KILL_ALLACTIVITY_MSG))
            {
                handle_KILL_ALLACTIVITY_MSG(context, intent);
            }
            else if (action.equals(BroadcastType.RECEIVE_PEERCALL_MSG))
            {
                handle_RECEIVE_PEERCALL_MSG(context, intent);
            }
            else if (action.equals(BroadcastType.ERR_MSG))
            {
                handle_ERR_MSG(context, intent);
            }
            else if (action.equals(BroadcastType.UI_START_VEDIOCALL_MSG))
            {
                // The peer account arrives under peerQQ in the extras and goes to startVideoCall,
                // which applies its own checks before any call starts.
                Bundle b = intent.getExtras();
                String peerQQ = b.getString("peerQQ");
                startVideoCall(peerQQ);
            }
            else if (action.equals(BroadcastType.KILL_ALLACTIVITY_MSG))
            {
                finish();
            }
            else if (action.equals(BroadcastType.UI_REQ_ADDBUDDY_byVideoCall_MSG))
            {
                handle_UI_REQ_ADDBUDDY_byVideoCall_MSG(intent);
            }
        }

    };
    /**
     * Subclass hook: returning true claims the broadcast and skips the default handling in
     * mQQActivityReceiver. The base version claims nothing.
     */
    protected boolean  onBroadcastReceive(Context context, Intent intent)
    {
    	android.util.Log.d("QQActivity", "onBroadcastReceive" );
    	return false;
    }
    /**
     * Stores an incoming add-buddy notification in NotificationInfos before onRecvAddBuddyNotify
     * decides what to show. Nothing is stored when extra is null, when result is non-zero or when
     * the parsed type is None.
     */
    void update_AuddyBuddy_db(int result, Object extra)
    {
    	if (null == extra)
    	{
    		return;
    	}
		else 
    	{
    		AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());
    		if (0 == result && AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.None != addinfo.getType())
    		{
    			NotificationInfos.getInstance().addAddBuddyMsg(addinfo.getQQ(), 
    					false , 
    					false,
    					false,
    					QQBuddyMsgInfo.convert2Enum(addinfo.getType()));
    			// Exact class-name comparison: only Friends2Activity itself skips the
    			// UPDATE_NOTIFICATION_UI broadcast, while a subclass of it would still send one.
    			if (this.getClass().getName().equals("com.tencent.QQVideo.friends.Friends2Activity"))
    			{
    				
    			}
    			else 
    			{
    				Intent intent = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
    				sendBroadcast(intent);	
    			}
    			
    		}
    	}
    }
    /**
     * Turns a parsed add-buddy notification into a QQMenu2 dialog. The shared Bundle b collects
     * TYPE, NUMBER, TITLE and RESPOND, and the request code chosen decides which onActivityResult
     * branch gets the answer. The switch covers the accepted and refused variants; BeAdded and
     * OtherRequest are handled by the if-chain after it. extra must be non-null, because
     * toString() is called on it directly. The method always returns true, so the listener reports
     * every notification as handled.
     */
    protected boolean onRecvAddBuddyNotify(int requestID, int result, Object extra)
    {
        android.util.Log.d("QQActivity", "onRecvAddBuddyNotify");
        boolean isHandled = true;
        AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());
        // Every dialog opened here is a QQMenu2 built from this one intent and bundle; only one
        // case or branch runs, so they are never filled twice.
        Intent i = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        b.putString("NUMBER", addinfo.getQQ());

        switch (addinfo.getType())
        {
        case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAccepted:
        {
            QQReport.set(QQReport.iAddBuddyAcceptClickCount, 1);
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.HEAD_1BTN);
            //更新好友列表
            QQUserInfo.getInstance().loadQQFriendsEx();
            QQUserInfo.getInstance().addContact(addinfo.getQQ());
            Intent intent = new Intent(BroadcastType.UI_UPDATE_CONTACTS_MSG);
            sendBroadcast(intent);

            //显示菜单
            QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(addinfo.getQQ());
            String str = getApplicationContext().getString(R.string.menu_qqActivity_accept);
            b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName())).append("(").append(friend.getQQ()).append(")").append(str).toString());
            // Single-slot RESPOND array with -1 in its first slot, the same shape every one-button
            // dialog in this class uses.
            int[] respond = {-1};
            b.putString("NUMBER", friend.getQQ());
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            // The answer reaches the BePassed_KNOWN branch of onActivityResult, which removes the
            // stored notice for NUMBER on RESULT_OK.
            startActivityForResult(i, QQActivity.BePassed_KNOWN);
            break;

        }
        case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeRefused:
        {
            QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(
                    addinfo.getQQ());
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.HEAD_1BTN);
            b.putString("NUMBER", addinfo.getQQ());
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_reject);
            b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName()))
                    .append("(").append(addinfo.getQQ()).append(")").append(str)
                    .toString());
            int[] respond = { -1 };
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            // BeRejected_KNOWN has the same value as BePassed_KNOWN, so this dialog's answer is
            // handled by the same branch as an acceptance notice.
            startActivityForResult(i, QQActivity.BeRejected_KNOWN);
            break;

        }

        case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAcceptedAndBeRequested:
        {
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.HEAD_1BTN);
            //更新好友列表
            QQUserInfo.getInstance().loadQQFriendsEx();
            
            // When QQMenu2 cannot open a BUDDY_REQUEST-level dialog now, the event is parked in
            // NotificationInfos and the method returns at once, so no contact is added and no
            // dialog opens. Otherwise any open menu is told to close through KILL_MENUACTIVITY_MSG
            // before this one starts.
            if (!QQMenu2.canStartQQMenu(QQMenu2.Level.BUDDY_REQUEST))
            {
               NotificationInfos.getInstance().addAddBuddyMsg(addinfo.getQQ(),
                       false , 
                       false,
                       false,
                       QQBuddyMsgInfo.convert2Enum(addinfo.getType()));
               Intent iii = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
               sendBroadcast(iii);
               return true;
            }
            else 
            {
            	Intent intentkillmenu = new Intent(BroadcastType.KILL_MENUACTIVITY_MSG);
                sendBroadcast(intentkillmenu);
			}
            QQUserInfo.getInstance().addContact(addinfo.getQQ());
            Intent intent = new Intent(BroadcastType.UI_UPDATE_CONTACTS_MSG);
            sendBroadcast(intent);

            //显示菜单
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.BUDDY_REQUEST);
            QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(
                    addinfo.getQQ());
            b.putString("NUMBER", friend.getQQ());
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_accept_request);
            b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName()))
                    .append("(").append(friend.getQQ()).append(")").append(str)
                    .toString());
            int[] respond = { -1,0,0};
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            // The answer goes to onActivityResult_RecvAuddyBuddy, which accepts or refuses the
            // peer's request depending on the button chosen.
            startActivityForResult(i, QQActivity.BeAcceptedAndBeRequested);
            break;
        }
        case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAcceptedAndBeAdded:
        {
            QQReport.set(QQReport.iAddBuddyAcceptClickCount, 1);
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.HEAD_1BTN);
            QQUserInfo.getInstance().loadQQFriendsEx();
            QQUserInfo.getInstance().addContact(addinfo.getQQ());
            Intent intent = new Intent(BroadcastType.UI_UPDATE_CONTACTS_MSG);
            sendBroadcast(intent);
            QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(addinfo.getQQ());
            b.putString("NUMBER", friend.getQQ());
            String str = getApplicationContext().getString(R.string.menu_qqActivity_accept_add);
            b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName())).append("(").append(friend.getQQ()).append(")").append(str).toString());
            int[] respond = { -1 };
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            startActivityForResult(i, QQActivity.BeAdded_KNOWN);
        }
        break;
        }

        // Runs after the switch. For BeAdded, an add request goes back to the peer only when the
        // peer is not already a friend; a one-button notice follows in either case.
        if (addinfo.getType() == AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAdded)
        {
            QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(addinfo.getQQ());

            if (!QQUserInfo.getInstance().isFriend(addinfo.getQQ()))
            {
                QQ.getQQ().addBuddyAsync(addinfo.getQQ());
            }
            
            b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.HEAD_1BTN);
            String str = getApplicationContext().getString(R.string.menu_qqActivity_add);
            b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName())).append("(").append(friend.getQQ()).append(")").append(str).toString());
            int[] respond = { -1 };
            b.putString("NUMBER", addinfo.getQQ());
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            startActivityForResult(i, QQActivity.BeAdded_KNOWN);
        }
        else if (addinfo.getType() == AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.OtherRequest) //收到对方的好友请求
        {
            // Counts every incoming request. If no BUDDY_REQUEST dialog can start, only the
            // notification UI is refreshed; update_AuddyBuddy_db has already stored the request
            // when result was 0.
            QQReport.set(QQReport.iRecvAddBuddyCount, 1);
            if (!QQMenu2.canStartQQMenu(QQMenu2.Level.BUDDY_REQUEST))
            {
               QQReport.set(QQReport.iNotifyUIAddBuddyReqClickCount, 1);
               Intent iii = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
               sendBroadcast(iii);
            }
            else
            {
                Intent intentkillmenu = new Intent(
                        BroadcastType.KILL_MENUACTIVITY_MSG);
                sendBroadcast(intentkillmenu);
                QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(addinfo.getQQ());
                b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.BUDDY_REQUEST);

                String str = getApplicationContext().getString(R.string.menu_qqActivity_request);
                b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName()))
                        .append("(").append(friend.getQQ()).append(")")
                        .append(str).toString());
                int[] respond = { -1,0,0};
                b.putIntArray("RESPOND", respond);
                b.putString("NUMBER", addinfo.getQQ());
                b.putString("TEXT", addinfo.getMsg());
                i.putExtras(b);
                // The literal request code 20 is routed to onActivityResult_RecvAuddyBuddy, the
                // same handler BeAcceptedAndBeRequested uses. TEXT carries the peer's message for
                // the dialog.
                startActivityForResult(i, 20);
            }
        }
        return isHandled;
    }

    /**
     * Reacts to the outcome of this user's own add-buddy request. IDENTIFY opens IdentifyActivity,
     * and its answer is sent to the engine in the AddBuddy_IDENTIFY branch of onActivityResult.
     * The three failure results open a NOHEAD notice under KNOWN, whose answer is ignored.
     * ReqAddBuddy_SendOk shows a toast, and also updates contacts when the type is VT_AcceptAll.
     * Any other result does nothing, and the method always returns true.
     */
    protected boolean onReqAddBuddyResult(int requestID, int result, Object extra)
    {
        android.util.Log.d("QQActivity", "onReqAddBuddyResult");
        boolean isHandled = true;
        AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());
        Intent i = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();

        b.putString("NUMBER", addinfo.getQQ());
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
        if (addinfo.getResult() == AuddyBuddyDataInfo.AddBuddy_Result.IDENTIFY)
        {
            //跳转到验证窗口
            QQParameters p = new QQParameters(extra.toString());
            Intent ii = new Intent();
            ii.setClass(getApplicationContext(), IdentifyActivity.class);
            Bundle bb = new Bundle();
            bb.putParcelable("qqAccount", QQUserInfo
                    .getInstance().getQQAccount());
            bb.putBoolean("ADDBUDDY", Boolean.TRUE);
            bb.putString("QQParameters", p.flatten());
            ii.putExtras(bb);
            startActivityForResult(ii, AddBuddy_IDENTIFY);
        }
        else if (addinfo.getResult() == AuddyBuddyDataInfo.AddBuddy_Result.AddBuddy_Fail)
        {
            b.putString("TITLE", addinfo.getMsg());
            int[] respond = { -1 };
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            startActivityForResult(i, QQActivity.KNOWN);
        }
        else if (addinfo.getResult() == AuddyBuddyDataInfo.AddBuddy_Result.AddBuddy_Fail1)
        {
            String str1 = getApplicationContext().getString(
                    R.string.menu_qqActivity_fail_1);
            String str2 = getApplicationContext().getString(
                    R.string.menu_qqActivity_fail_2);
            b.putString("TITLE", new StringBuilder(String.valueOf(str1)).append(
                    addinfo.getQQ()).append(str2).toString());
            int[] respond = { -1 };
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            startActivityForResult(i, QQActivity.KNOWN);
        }
        else if (AuddyBuddyDataInfo.AddBuddy_Result.Peer_RejectAll == addinfo
                .getResult())
        {
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_rejectAll);
            b.putString("TITLE", str);
            int[] respond = { -1 };
            b.putIntArray("RESPOND", respond);
            i.putExtras(b);
            startActivityForResult(i, QQActivity.KNOWN);
        }
        else if (addinfo.getResult() == AuddyBuddyDataInfo.AddBuddy_Result.ReqAddBuddy_SendOk)
        {
            // With the VT_AcceptAll type the peer is treated as already a friend: the list is
            // reloaded, the peer is added as a contact, and UI_UPDATE_NOTI_LIST_MSG with
            // qqAccountStr removes that account's pending notice.
            if (addinfo.getType() == AuddyBuddyDataInfo.AddBuddy_ReqMsgType.VT_AcceptAll)
            {
                //更新好友列表
                QQUserInfo.getInstance().loadQQFriendsEx();
                QQUserInfo.getInstance().addContact(addinfo.getQQ());
                QQReport.set(QQReport.iAddBuddyAcceptClickCount, 1);
                Intent intent = new Intent(BroadcastType.FRIEND_UPDATE_MSG);
                sendBroadcast(intent);
                String str = getApplicationContext().getString(
                        R.string.toast_qqActivity_add);
                QQToast.ShowQQToast(this, str, false);

                //从通知菜单该项目中删除
                Intent intent1 = new Intent(
                        BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
                Bundle bundle = new Bundle();
                bundle.putString("qqAccountStr", addinfo.getQQ());
                intent1.putExtras(bundle);
                sendBroadcast(intent1);
                
            }
            else
            {
                String str = getApplicationContext().getString(R.string.toast_qqActivity_send);
                QQToast.ShowQQToast(this, str, false);
            }

        }
        return isHandled;
    }

    /**
     * Runs when the engine confirms that this user accepted a request. It reloads friends, marks
     * the peer as a contact, broadcasts UI_UPDATE_CONTACTS_MSG and shows a success toast. result
     * is not examined, and the method always returns true.
     */
    protected boolean onAcceptAddBuddyResult(int requestID, int result, Object extra)
    {
        android.util.Log.d("QQActivity", "onAcceptAddBuddyResult");
        boolean isHandled = true;
        AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString()); 
        QQUserInfo.getInstance().loadQQFriendsEx();
        QQUserInfo.getInstance().addContact(addinfo.getQQ()); 
        Intent intent = new Intent(BroadcastType.UI_UPDATE_CONTACTS_MSG);
        sendBroadcast(intent);
        
        QQUserInfo.getInstance().getQQFriend(addinfo.getQQ());

        String str = getApplicationContext().getString(R.string.toast_qqActivity_add_success);
        QQToast.ShowQQToast(this, str, false);

        return isHandled;
    }

    /**
     * Engine observer that routes the three add-buddy message IDs to the overridable handlers. For
     * an incoming notification, update_AuddyBuddy_db runs first, so the entry is stored before
     * onRecvAddBuddyNotify decides whether to show a dialog. Unknown IDs return false and stay
     * unhandled.
     */
    public class QQAuddyBuddyListener extends QQEvent
    {
        @Override
        public boolean onMsg(int MsgID, int requestID, int result, Object extra)
        {
        	boolean isHandled = false;
            if (MsgID == QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY)
            {
                update_AuddyBuddy_db(result, extra);
            	isHandled = onRecvAddBuddyNotify(requestID, result, extra);
            	
            }
            else if (MsgID == QQ_MSG_REQUESTADDBUDDY_RESULT)
            {
            	isHandled = onReqAddBuddyResult(requestID, result, extra);
                 
            }
            else if (MsgID == QQ_MSG_ACCEPTADDBUDDY_RESULT)
            {
            	isHandled = onAcceptAddBuddyResult(requestID, result, extra);
            }
            return isHandled;
        }
    }

    /**
     * Engine observer for an incoming call that is withdrawn. It acts only while no video call is
     * in progress (G.IsVideoCallingState false). It then closes open menus, including the
     * incoming-call dialog; on a peer disconnect it also records the cancel and shows a toast.
     * onMsg always returns false, so the message is never reported as consumed.
     */
    public class QQPeerDisconnectListener extends QQEvent
    {
        /**
         * Set once the peer disconnects before a call starts and never reset; each incoming call
         * gets a new listener object instead.
         */
        private boolean mPeerCanceled = false;

        public boolean isPeerCanceled()
        {
            return mPeerCanceled;
        }

        /**
         * sockID receives the requestID value that onMsg was given.
         */
        public void onMessage(int sockID, int result, Object extra)
        {
            if (G.IsVideoCallingState == false)
            {
                mPeerCanceled = true;

                Intent intent = new Intent(
                        BroadcastType.KILL_MENUACTIVITY_MSG);
                QQReport.set(QQReport.iActivityUIRecvVideoReq2NotifyCount, 1);
                sendBroadcast(intent);
                String str = getApplicationContext().getString(R.string.toast_qqActivity_cancelCall);
                QQToast.ShowQQToast(QQActivity.this, str, false);
            }
        }

        @Override
        public boolean onMsg(int MsgID, int requestID, int result, Object extra)
        {
            if (MsgID == QQ_MSG_PEER_DISCONNECT)
            {
                onMessage(requestID, result, extra);
            }
            else if (MsgID == QQ_MSG_NOTIFY_UICANCELVIDEOCHAT)
            {
                if (G.IsVideoCallingState == false){
                	Intent intent = new Intent(BroadcastType.KILL_MENUACTIVITY_MSG);
                	sendBroadcast(intent);
                }
            }

            return false;
        }
    }

    /**
     * Opens a one-button NOHEAD notice under Nekwork_isnotConnected; onActivityResult has no
     * branch for that code, so the answer is dropped.
     */
    protected void ui_showNekwork_isnotConnected()
    {
        Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        int[] respond = { -1 };
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
        String str = getApplicationContext().getString(
                R.string.menu_qqActivity_disConnect);
        b.putString("TITLE", str);
        b.putIntArray("RESPOND", respond);
        intent.putExtras(b);
        startActivityForResult(intent, QQActivity.Nekwork_isnotConnected);
    }

    /**
     * Does nothing while a video call is in progress. Otherwise it records the caller and flags
     * the call on the user info. If QQMenu2 cannot show a VEDIOCALL-level dialog, the call is
     * logged as missed. If it can, other menus are closed, a fresh peer-disconnect listener
     * replaces any earlier one, and the incoming-call dialog opens under RECV_VIDEO_REQUEST.
     */
    private void handle_RECEIVE_PEERCALL_MSG(Context context, Intent intent)
    {
       if (!G.IsVideoCallingState)
        {
            // The payload is a nested bundle under CONTENT that holds peerQQ and, for the dialog
            // path, CallType.
            Bundle bundle = intent.getBundleExtra("CONTENT");
            mPeerQQAccount = bundle.getString("peerQQ");
            QQUserInfo.getInstance().setVideoCallFlag(mPeerQQAccount);
            if (!QQMenu2.canStartQQMenu(QQMenu2.Level.VEDIOCALL))
            {
               QQReport.set(QQReport.iActivityUIRecvVideoReq2NotifyCount, 1);
               NotificationInfos.getInstance().addMissIncomeCallMsg(mPeerQQAccount, false);
               Intent iii = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
               sendBroadcast(iii);
            }
            else 
            {
                Intent intentkillmenu = new Intent(BroadcastType.KILL_MENUACTIVITY_MSG);
                sendBroadcast(intentkillmenu);	

                if (mQQPeerDisconnectListener != null)
                {
                    QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(
                            mQQPeerDisconnectListener));
                    mQQPeerDisconnectListener = null;
                }
                mQQPeerDisconnectListener = new QQPeerDisconnectListener();

                mCallType = bundle.getInt("CallType");
                // Set before the dialog opens, so startVideoCall stays blocked until
                // onActivityResult_RECV_VIDEO_REQUEST clears it.
                mRECV_VIDEO_REQUEST_UI = true;

                Intent i = new Intent(getApplicationContext(), QQMenu2.class);
                Bundle b = new Bundle();
                // Three slots: the first is -1 and the other two keep Java's default of 0.
                int[] respond =  new int[3];
                respond[0]=-1;
                b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.VEDIOCALL);
                b.putIntArray("RESPOND", respond);
                b.putString("EXTRA", mPeerQQAccount);
                b.putString("NUMBER", mPeerQQAccount);
                // Passed to QQMenu2 as its timeout; a dialog that times out returns
                // RESULT_TIMEOUT, which onActivityResult_RECV_VIDEO_REQUEST records as a missed
                // call.
                b.putInt("OUTTIME", 200);
                i.putExtras(b);
                startActivityForResult(i, QQActivity.RECV_VIDEO_REQUEST);
                QQReport.set(QQReport.iActivityUIRecvVideoReqCount, 1);
            }
        }
    }

    /**
     * Asks whether to add the current call peer as a friend. mPeerQQAccount is reused when it is
     * set; otherwise it comes from the broadcast's NUMBER extra. The peer goes in as both EXTRA
     * and NUMBER, and onActivityResult_VideoAddBuddy reads EXTRA from the answer.
     */
    private void handle_UI_REQ_ADDBUDDY_byVideoCall_MSG(Intent intent)
    {
        Intent intent_1 = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        if (null == mPeerQQAccount)
        {
        	mPeerQQAccount = intent.getExtras().getString("NUMBER");
        }
        
        QQFriendInfo friend = QQUserInfo.getInstance().getQQFriend(mPeerQQAccount);
        int[] respond = {-1,0};
        final String text = "add";
        intent.putExtra("EXTRA",mPeerQQAccount);
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.BUDDY_REQUEST);
        String str = getApplicationContext().getString(R.string.menu_qqActivity_notYourFriend);
        b.putString("TITLE", new StringBuilder(String.valueOf(friend.getName())).append("(").append(friend.getQQ()).append(")").append(str).toString());
        b.putString("EXTRA", mPeerQQAccount);
        b.putString("NUMBER", mPeerQQAccount);
        b.putIntArray("RESPOND", respond);
        b.putString("BUTTON_TYPE", text);
        intent_1.putExtras(b);
        startActivityForResult(intent_1, QQActivity.REQ_ADDBUDDY_byVideoCall_MSG);
    }

    /**
     * Reacts to an engine error by logging out first and closing open menus, then choosing a
     * dialog. NETWORK_OFF opens ReLoginActivity with a timeout. BEKICK reports the counts of
     * unread call and add-buddy notices, then opens QQMenu2. Any other error id still opens
     * QQMenu2, with a single-space title. The answer goes to onActivityResult_QQERR under QQ_ERR.
     */
    private void handle_ERR_MSG(Context context, Intent intent)
    {
        QQ.getQQ().LogoutQQ(QQUserInfo.myQQ);
    	Intent intentkillmenu = new Intent(BroadcastType.KILL_MENUACTIVITY_MSG);
        sendBroadcast(intentkillmenu);
        Bundle bundle = intent.getBundleExtra("CONTENT");
        int Errid = bundle.getInt("errid");
        String StrErr = " ";
        Intent i = new Intent(getApplicationContext(), QQMenu2.class);

        if (Errid == QQEvent.QQ_MSG_ERR_ID.NETWORK_OFF)
        {
            StrErr = getApplicationContext().getString(
                    R.string.menu_qqActivity_err_disConnect);
            i = new Intent(getApplicationContext(), ReLoginActivity.class);
        }
        else if (Errid == QQEvent.QQ_MSG_ERR_ID.BEKICK)
        {
            // Each count is reported only when positive; for example 2 unread video calls and 0
            // add-buddy requests report 2 to the first counter and nothing to the second.
            int r = NotificationInfos.getInstance().getUnRVideoCallCount();
            if (r > 0)
            {
                QQReport.set(QQReport.iNotifyUInewVideoReqClickCount, r);
            }
            
            r = NotificationInfos.getInstance().getUnRAddBuddyCount();
            if (r > 0)
            {
                QQReport.set(QQReport.iNotifyUIAddBuddyReqClickCount, r);
            }
            StrErr = getApplicationContext().getString(R.string.menu_qqActivity_err_cickOut);
            
            i = new Intent(getApplicationContext(), QQMenu2.class);
        }

        Bundle b = new Bundle();
        int[] respond = { -1 };
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
        b.putString("TITLE", StrErr);
        b.putIntArray("RESPOND", respond);
        if (Errid == QQEvent.QQ_MSG_ERR_ID.NETWORK_OFF)
        {
            b.putInt("OUTTIME", 120);
        }
        i.putExtras(b);

        startActivityForResult(i, QQ_ERR);
    }

    private void handle_KILL_ALLACTIVITY_MSG(Context context, Intent intent)
    {
        finish();
    }

    /**
     * Sends the user back to LoginActivity when QQUserInfo.myQQ is null and does nothing
     * otherwise. A new thread finishes this activity and then starts LoginActivity with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    protected void uicheckLoginSuccess()
    {
        if (QQUserInfo.myQQ == null)
        {
            Thread loginactivityshow = new Thread()
            {
                public void run()
                {
                    finish();
                    Intent intent_1 = new Intent();
                    intent_1.setClass(getApplicationContext(),
                            LoginActivity.class);
                    intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_1);
                }
            };
            loginactivityshow.start();
        }
    }

    /**
     * Subclass hook for adding actions to the receiver's filter. onCreate calls it before
     * registerReceiver, so only actions added during that call are received.
     */
    protected void addActionsEx(IntentFilter f)
    { }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Tuning applied only when Build.MODEL contains one particular model string and the API
        // level, parsed from Build.VERSION.SDK, is exactly 10.
        if (Build.MODEL.contains("Telechips M801") && Integer.parseInt(Build.VERSION.SDK) == 10)
        {

            setPersistent(true);
            dalvik.system.VMRuntime.getRuntime().setTargetHeapUtilization(0.5f);
            long l = dalvik.system.VMRuntime.getRuntime().getMinimumHeapSize();
            // Converts bytes to megabytes for the log line; integer division drops the remainder,
            // so 25,165,824 bytes logs as 24M.
            l = l / 1024 / 1024;
            Log.d("HeapSize", "MinimumHeapSize == " + l + "M");
        }

        if (QQConfig.ENABLE_DIPRES)
	    {
            Resources re = QQVideoApplication.getContext().getResources();
            Configuration config = re.getConfiguration();
            DisplayMetrics metrics = QQVideoApplication.getContext()
                    .getResources().getDisplayMetrics();
            // Rescales density so that layouts are sized against a 1280-pixel width: a screen 1920
            // pixels wide gets 1920 / 1280 = 1.5, and one 1280 wide gets 1.0. The metrics belong
            // to the application context's resources, and the rescale runs again on every activity
            // creation.
            metrics.density = metrics.widthPixels/1280f;
            metrics.scaledDensity = metrics.widthPixels/1280f;
            re.updateConfiguration(config, metrics);
	    }

        // Global count of live activities; onDestroy decrements it but never below zero.
        G.gActivityCount++;

        mMyActivityUID = (int) (10000 * (1.0 + Math.random()));

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastType.RECEIVE_PEERCALL_MSG);
        filter.addAction(BroadcastType.ERR_MSG);
        filter.addAction(BroadcastType.UI_START_VEDIOCALL_MSG);
        filter.addAction(BroadcastType.KILL_ALLACTIVITY_MSG);
        filter.addAction(BroadcastType.UI_REQ_ADDBUDDY_byVideoCall_MSG);
        addActionsEx(filter);
        // Registered here and unregistered in onDestroy, so each created activity listens until it
        // is destroyed.
        this.registerReceiver(this.mQQActivityReceiver, filter);

        QQRemoteControl.init(this);
        // Created after the receiver is registered; onDestroy removes it from the engine's
        // observers.
        mQQAddBuddyMsgListener = new QQAuddyBuddyListener();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pausing switches the remote control to cursor mode and onResume switches it back to
        // gesture mode, so the resumed activity runs in gesture mode.
        QQRemoteControl.setCursorMode();
        System.gc();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        QQActivity.gTopActivityUID = mMyActivityUID;
        QQRemoteControl.setGestureMode();
    }

    @Override
    protected void onDestroy()
    {
        // Guarded so the shared counter never drops below zero, even if destroys outnumber
        // creates.
        if (G.gActivityCount > 0)
        {
            G.gActivityCount--;
        }
        // The receiver is unregistered and both engine observers are removed before
        // super.onDestroy runs.
        this.unregisterReceiver(this.mQQActivityReceiver);
        if (mQQAddBuddyMsgListener != null)
        {
            // A new WeakReference wraps the listener for removal; how the engine matches it to the
            // registered observer is decided inside removeEventObserver.
            QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(
                    mQQAddBuddyMsgListener));
            mQQAddBuddyMsgListener = null;
        }
        if (mQQPeerDisconnectListener != null)
        {
            QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(
                    mQQPeerDisconnectListener));
            mQQPeerDisconnectListener = null;
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // remote control keys mapped to left/right
        if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS)
        {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            // The replacement event is built only from action and key code, so super.onKeyUp sees
            // the mapped key but none of the original event's timing or repeat data.
            event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        }

        if (keyCode == KeyEvent.KEYCODE_BUTTON_C)
        {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            event = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Menu and Search presses are consumed here and never reach the framework.
        if ((KeyEvent.KEYCODE_MENU == keyCode)
                || (KeyEvent.KEYCODE_SEARCH == keyCode))
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Routes each dialog's answer by the request code it was started with. Results for KNOWN and
     * CANNOT_VIDEOCALL are ignored. BeAdded_KNOWN and BePassed_KNOWN remove the stored add-buddy
     * notice for NUMBER on RESULT_OK, while a timeout or kill changes nothing. Those branches read
     * data directly, so those dialogs must return an intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String peerQQ = null;
        if (KNOWN == requestCode)
        {
        }

        else if (requestCode == RECV_VIDEO_REQUEST)
        {

            onActivityResult_RECV_VIDEO_REQUEST(resultCode, data);
        }
        else if (QQ_ERR == requestCode)
        {
            onActivityResult_QQERR(resultCode, data);
        }
        else if (RUN_IN_BACKGROUND == requestCode)
        {
            onActivityResult_RUN_IN_BACKGROUND(resultCode, data);

        }
        else if (BeAcceptedAndBeRequested == requestCode)
        {

            onActivityResult_RecvAuddyBuddy(resultCode, data);
        }
        else if (20 == requestCode)
        {
            onActivityResult_RecvAuddyBuddy(resultCode, data);
        }
        else if (REQ_ADDBUDDY_byVideoCall_MSG == requestCode)
        {
            onActivityResult_VideoAddBuddy(resultCode, data);
        }
        else if (CANNOT_VIDEOCALL == requestCode)
        {

        }

        else if (BeAdded_KNOWN == requestCode)
        {
            peerQQ = data.getStringExtra("NUMBER");
            if (resultCode == RESULT_OK)
            {

                NotificationInfos.getInstance().delAddAddBuddyMsg(peerQQ);
                Intent intent = new Intent(
                        BroadcastType.UPDATE_NOTIFICATION_UI);
                sendBroadcast(intent);
            }
            else
            {
                if (QQMenu2.RESULT_TIMEOUT == resultCode)
                {

                }
                else if (resultCode == QQMenu2.RESULT_BEKILLED)
                {

                }
            }
        }
        else if (QQActivity.BePassed_KNOWN == requestCode)
        {
            peerQQ = data.getStringExtra("NUMBER");
            if (resultCode == RESULT_OK)
            {

                NotificationInfos.getInstance().delAddAddBuddyMsg(peerQQ);
                Intent intent = new Intent(
                        BroadcastType.UPDATE_NOTIFICATION_UI);
                sendBroadcast(intent);
            }
            else
            {
                if (QQMenu2.RESULT_TIMEOUT == resultCode)
                {

                }
                else if (resultCode == QQMenu2.RESULT_BEKILLED)
                {

                }
            }
        }
        else if (QQActivity.BePassed_KNOWN == requestCode)
        {
            peerQQ = data.getStringExtra("NUMBER");
            if (resultCode == RESULT_OK)
            {

                NotificationInfos.getInstance().delAddAddBuddyMsg(peerQQ);
                Intent intent = new Intent(
                        BroadcastType.UPDATE_NOTIFICATION_UI);
                sendBroadcast(intent);
            }
            else
            {
                if (QQMenu2.RESULT_TIMEOUT == resultCode)
                {

                }
                else if (resultCode == QQMenu2.RESULT_BEKILLED)
                {

                }
            }
        }
        else if (QQActivity.AddBuddy_IDENTIFY == requestCode)
        {
            if (resultCode == RESULT_OK)
            {

                // The verification code and session from IdentifyActivity go to the engine for the
                // peer stored under NUMBER in the parameter string that onReqAddBuddyResult handed
                // over.
                String identyCode = data.getStringExtra("identyCode");
                String session = data.getStringExtra("session");
                QQ qqEngine = QQ.getQQ();
                QQParameters p = new QQParameters(data
                        .getStringExtra("QQParameters"));
                qqEngine
                        .sendAddBuddyIdentyCode(p.get("NUMBER"), session, identyCode);

            }
            else
            {

            }
        }
    }

    /**
     * Handles the answer to the incoming-call dialog. It always broadcasts FRIEND_UPDATE_MSG,
     * clears the in-dialog flag and drops the peer-disconnect listener first. Without result data,
     * the call from the stored peer is ignored. RESULT_OK starts VideoCallingActivity with the
     * stored call type. A timeout or kill records a missed call before ignoring it, and any other
     * result just ignores the call.
     */
    protected void onActivityResult_RECV_VIDEO_REQUEST(int resultCode, Intent data)
    {
        //收到视频通话，的处理菜单结果
        Intent intent = new Intent(BroadcastType.FRIEND_UPDATE_MSG);
        sendBroadcast(intent);

        mRECV_VIDEO_REQUEST_UI = false;
        if (mQQPeerDisconnectListener != null)
        {
            QQ.getQQ().removeEventObserver(
                    new WeakReference<QQEvent>(
                            mQQPeerDisconnectListener));
            mQQPeerDisconnectListener = null;
        }
        if (data == null)
        {
            ignoreVideoRequest(mPeerQQAccount);
        }
        else
        {
            // The dialog's EXTRA value, which handle_RECEIVE_PEERCALL_MSG set to the caller,
            // replaces the stored field before it is used.
            mPeerQQAccount = data.getStringExtra("EXTRA");
            if (resultCode == RESULT_OK)
            {
                acceptVideoRequest(mPeerQQAccount, mCallType);
            }
            else
            {
                if ((QQMenu2.RESULT_TIMEOUT == resultCode)
                        || (resultCode == QQMenu2.RESULT_BEKILLED))
                {

                    NotificationInfos.getInstance().addMissIncomeCallMsg(
                            mPeerQQAccount, false);
                    Intent intent_notify = new Intent(
                            BroadcastType.UPDATE_NOTIFICATION_UI);
                    QQReport.set(QQReport.iActivityUIRecvVideoReq2NotifyCount, 1);
                    sendBroadcast(intent_notify);
                }
                ignoreVideoRequest(mPeerQQAccount);
            }
        }
    }

    /**
     * RESULT_RELOGIN means the connection came back, so only a toast is shown. Any other answer
     * logs out if still logged in. A new thread then clears QQUserInfo.myQQ, starts LoginActivity
     * with a fade transition and finishes this activity.
     */
    protected void onActivityResult_QQERR(int resultCode, Intent data)
    {
        if (resultCode == QQMenu2.RESULT_RELOGIN)
        {
            String str = getApplicationContext().getString(
                    R.string.toast_qqActivity_netOk);
            QQToast.ShowQQToast(this, str, false);
        }
        else
        {
            if (QQUserInfo.myQQ != null)
            {
                QQ.getQQ().LogoutQQ(QQUserInfo.myQQ);
            }

            Thread loginactivityshow = new Thread()
            {
                public void run()
                {
                	QQUserInfo.myQQ = null;
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    QQActivity.this.overridePendingTransition(android.R.anim.fade_in ,//进入动画
                    		android.R.anim.fade_out ); //退出动画
                    finish();
                }
            };
            loginactivityshow.start();
        }
    }

    /**
     * The dialog's resultCode carries the choice. EXIT_REQUEST logs out and exits the app on a
     * worker thread. BACKGROUND_REQUEST opens the home screen and leaves the app running. Other
     * results are ignored.
     */
    protected void onActivityResult_RUN_IN_BACKGROUND(int resultCode, Intent data)
    {
        if (EXIT_REQUEST == resultCode)
        {
            Thread exitthread = new Thread()
            {
                public void run()
                {
                    QQ qqEngine = QQ.getQQ();
                    QQReport.set(QQReport.iFriend2UIRetExitCount, 1);
                    qqEngine.LogoutQQ(QQUserInfo.myQQ);
                    qqEngine.exit_app();

                }
            };
            exitthread.start();

        }
        else if (BACKGROUND_REQUEST == resultCode)
        {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            QQReport.set(QQReport.iFriend2UIRetBkRunCount, 1);
        }
    }

    /**
     * Answer to an incoming friend request. RESULT_OK accepts it asynchronously and removes the
     * stored notice. A timeout or kill leaves the notice stored. Any other result removes the
     * notice, refuses the request and refreshes the notification UI.
     */
    protected void onActivityResult_RecvAuddyBuddy(int resultCode, Intent data)
    {
        String peerQQ = data.getStringExtra("NUMBER");
        if (resultCode == RESULT_OK)
        {
            QQReport.set(QQReport.iRecvAddBuddyAcceptClickCount, 1);
            QQ.getQQ().acceptAddBuddyAsync(peerQQ, true);
            NotificationInfos.getInstance().delAddAddBuddyMsg(peerQQ);
        }
        else if (QQMenu2.RESULT_TIMEOUT != resultCode
                && QQMenu2.RESULT_BEKILLED != resultCode)
        {
            NotificationInfos.getInstance()
                    .delAddAddBuddyMsg(peerQQ);
            QQ.getQQ().refuseAddBuddy(peerQQ);
            Intent intent = new Intent(
                    BroadcastType.UPDATE_NOTIFICATION_UI);
            sendBroadcast(intent);
        }
    }

    /**
     * Answer to the add-friend prompt shown during a call. RESULT_OK sends an add request. A
     * timeout or kill stores a Local_AddBuddy_Request notice for the peer and refreshes the
     * notification UI. Any other result does nothing.
     */
    protected void onActivityResult_VideoAddBuddy(int resultCode, Intent data)
    {
        String peerQQ = data.getStringExtra("EXTRA");
        if (RESULT_OK == resultCode)
        {
            QQReport.set(QQReport.iAddBuddyAcceptClickCount, 1);
            QQ.getQQ().addBuddyAsync(peerQQ);
        }

        if (QQMenu2.RESULT_TIMEOUT == resultCode)
        {
            NotificationInfos.getInstance().addAddBuddyMsg(peerQQ, false,
                    false,
                    false,
                    QQBuddyMsgInfo.QQBuddyMsgType.Local_AddBuddy_Request);
            Intent intent = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
            sendBroadcast(intent);
        }
        else if (resultCode == QQMenu2.RESULT_BEKILLED)
        {
            NotificationInfos.getInstance().addAddBuddyMsg(peerQQ, false,
                    false,
                    false,
                    QQBuddyMsgInfo.QQBuddyMsgType.Local_AddBuddy_Request);
            Intent intent = new Intent(BroadcastType.UPDATE_NOTIFICATION_UI);
            sendBroadcast(intent);
        }
    }

    /**
     * Opens the call screen for an accepted incoming call, passing the peer and the call type from
     * the incoming bundle.
     */
    private void acceptVideoRequest(String peerQQ, int callType)
    {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VideoCallingActivity.class);
        intent.putExtra("peerQQ", peerQQ);
        intent.putExtra("CallType", callType);
        startActivity(intent);
    }

    /**
     * Tells the engine to ignore the call from peerQQ on behalf of QQUserInfo.myQQ.
     */
    private void ignoreVideoRequest(String peerQQ)
    {
        QQ qqEngine = QQ.getQQ();
        qqEngine.ignoreCall(QQUserInfo.myQQ, peerQQ);
    }

    /**
     * Opens a NOHEAD notice under CANNOT_VIDEOCALL, whose answer onActivityResult ignores. A null
     * errMsg falls back to the generic call-failure string.
     */
    private void showStartCallErrorDialog(String errMsg)
    {
        Intent intent = new Intent(getApplicationContext(), QQMenu2.class);
        Bundle b = new Bundle();
        int[] respond = { -1 };
        b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
        if (errMsg != null)
        {
            b.putString("TITLE", errMsg);
        }
        else
        {
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_err_failCall);
            b.putString("TITLE", str);
        }

        b.putIntArray("RESPOND", respond);
        b.putInt("OUTTIME", 20);
        intent.putExtras(b);
        startActivityForResult(intent,QQActivity.CANNOT_VIDEOCALL);
    }

    /**
     * Decides from the peer's friend record whether an outgoing call may start; every refusal
     * opens its own error dialog. An offline peer is allowed. Web and Pad login sources are
     * refused. On PC, a positive protocol value below 3715 is refused after a text message is sent
     * to the peer, so 3000 is refused while 0 or 3715 pass. Any other source is allowed.
     * getQQFriend's result is used directly, so the peer needs a friend record.
     */
    private boolean canStartViceoCall(String peerQQ)
    {
        boolean result = true;

        QQFriendInfo friendinfo = QQUserInfo.getInstance().getQQFriend(peerQQ);
        // values()[n].ordinal() gives back n, so source equals getLoginSource(); the array lookup
        // throws if that index lies outside the enum.
        int source = QQInfo.LoginSource.values()[friendinfo.getLoginSource()].ordinal();

        if (friendinfo.getOnlineStatus() == QQInfo.OnlineStatus.OFFLINE.ordinal())
        {
            result = true;
        }
        else if (source == QQInfo.LoginSource.Web.ordinal())
        {
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_err_webQQ);
            showStartCallErrorDialog(str);
            result = false;
        }
        else if (source == QQInfo.LoginSource.Pad.ordinal())
        {
            String str = getApplicationContext().getString(
                    R.string.menu_qqActivity_err_padQQ);
            showStartCallErrorDialog(str);
            result = false;
        }
        else if (source == QQInfo.LoginSource.PC.ordinal())
        {
            int iversion = friendinfo.getRealLoginProtocol();
            if (iversion > 0 && iversion < 3715)
            {
                QQ qEngine = QQ.getQQ();
                String str = getApplicationContext().getString(
                        R.string.qqEngine_sendMsg_1);
                qEngine.sendTextMsg(QQUserInfo.myQQ, peerQQ, str);
                str = getApplicationContext().getString(
                        R.string.menu_qqActivity_err_lowLevel);
                showStartCallErrorDialog(str);
                QQReport.set(QQReport.iVideoChatUIPC166Count, 1);
                result = false;
            }
        }
        return result;
    }

    /**
     * Starts an outgoing call unless the incoming-call dialog is open or canStartViceoCall
     * refuses. A peer who is a friend but not yet a contact is added as a contact first.
     * G.IsVideoCallingState is set before VideoCallingActivity starts, which makes the
     * incoming-call and disconnect handlers stand aside. An offline peer still gets the call
     * screen, followed by a toast.
     */
    protected void startVideoCall(String peerQQ)
    {
        if (!mRECV_VIDEO_REQUEST_UI
                && canStartViceoCall(peerQQ))
        {
            QQFriendInfo info = QQUserInfo.getInstance().getQQFriend(peerQQ);
            if (info == null)
            {
                info = new QQFriendInfo(peerQQ);
            }
            else if (!info.isContact())
            {
                if (QQUserInfo.getInstance().isFriend(info.getQQ()))
                {
                    QQUserInfo.getInstance().addContact(peerQQ);
                }
            }

            if (info != null)
            {
                G.IsVideoCallingState = true;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        VideoCallingActivity.class);
                Bundle b = new Bundle();

                intent.putExtra("peerQQ", peerQQ);
                // Outgoing calls always use CallType 0; putExtras merges the bundle with the
                // peerQQ extra already on the intent.
                b.putInt("CallType", 0);
                intent.putExtras(b);
                startActivity(intent);
                if (info.getOnlineStatus() == QQInfo.OnlineStatus.OFFLINE.ordinal())
                {
                    String str = getApplicationContext().getString(
                            R.string.toast_qqActivity_offline);
                    QQToast.ShowQQToast(this, str, true);
                }
            }
        }
    }

    /**
     * Sends the given intent as a broadcast from the application context, on its own thread, after
     * a 500 ms delay. If the sleep is interrupted, the broadcast goes out at once.
     */
    public class rebroadcast_thread extends Thread
    {
        Intent mIntent;

        public rebroadcast_thread(Intent i)
        {
            mIntent = i;
        }

        public void run()
        {
            try
            {
                this.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            QQVideoApplication.getContext().sendBroadcast(mIntent);
        }

    }

    /**
     * Request code for the error dialog opened by handle_ERR_MSG; onActivityResult routes it to
     * onActivityResult_QQERR.
     */
    private static int QQ_ERR = 9999;
    
}
