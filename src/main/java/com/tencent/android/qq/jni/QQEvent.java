/*
 * Base class for observers of the QQ engine, with the event codes, error codes and status values
 * that come with events. Building any subclass calls QQ.getQQ(), which creates the engine on first
 * use, and registers the new object through a weak reference. Finalization asks the engine to
 * unregister it. Events reach onMsg on the engine handler's looper, and returning true stops
 * delivery to older observers.
 */
package com.tencent.android.qq.jni;

import java.lang.ref.WeakReference;

public abstract class QQEvent {
	/**
	 * Msg, Error, SubError and OutData carry the message's what, arg1, arg2 and obj; for a find
	 * result, Error is 0 on success.
	 */
	public abstract boolean onMsg(int Msg, int Error, int SubError,
			Object OutData);
	

	/**
	 * Registration is weak, so the owner must keep a subclass instance reachable or it stops
	 * receiving events once it is collected.
	 */
	protected QQEvent()
	{
		QQ.getQQ().addEventObserver(new WeakReference<QQEvent>(this));
	}
	
	@Override
	protected void finalize()
	{
		// By now the engine's weak reference to this object is already cleared, so its entry goes
		// through the engine's pruning of cleared references.
		QQ.getQQ().removeEventObserver(new WeakReference<QQEvent>(this));
	}
	

	//网络问题被踢
	public final static int QQ_MSG_BEKICK_OFF = 14;	
	//未知异常
	public final static int QQ_MSG_ERR = 1;	
	public final static int QQ_MSG_GLRENDER = 9;	
	//对端有呼叫
	public final static int QQ_MSG_RECEIVE_PEERCALL = 3;	
	public final static int QQ_MSG_CALL_CONNECT_DONE_NOTIFY = 7;
	public final static int QQ_MSG_CALL_DISCONNECT_DONE_NOTIFY = 8;	
	// 对端挂断
	public final static int QQ_MSG_PEER_DISCONNECT = 4;
	public final static int QQ_MSG_LOGIN_NOTIFY = 6;
	public final static int QQ_MSG_CAPTURE_IMAGE_DONE = 5;	
	//msg QQ好友列表有改变, 包括分组变化，新增好友,需要删除的好友，重新登录自动调用
	public final static int QQ_MSG_FRIEND_UPDATE = 2;
	
	/**
	 * Login error codes; QQLOGIN_ERR_OK is 0, and the values jump from 18 to 100.
	 */
	public class QQLOGIN_ERR {
		public final static int QQLOGIN_ERR_OK = 0;
		public final static int QQLOGIN_ERR_FAIL = 1;
		public final static int QQLOGIN_ERR_CONNECT = 2;
		public final static int QQLOGIN_ERR_TIMEOUT = 3;
		public final static int QQLOGIN_ERR_UIN_NOTEXIST = 4;
		public final static int QQLOGIN_ERR_UIN_LIMITED = 5;
		public final static int QQLOGIN_ERR_UIN_ACTIVE = 6;
		public final static int QQLOGIN_ERR_UIN_LOCKED = 7;
		public final static int QQLOGIN_ERR_PWD = 8;
		public final static int QQLOGIN_ERR_BLOG_UNREGISTER = 9;
		public final static int QQLOGIN_ERR_RELOGIN = 10;
		public final static int QQLOGIN_ERR_VER_STOP = 11;
		public final static int QQLOGIN_ERR_SERVER_BUSY = 12;
		public final static int QQLOGIN_ERR_SYS_MAINTIANING = 13;
		public final static int QQLOGIN_ERR_SAFE_REASON = 14;
		public final static int QQLOGIN_ERR_INPUT_IDENTIFYCODE = 15;
		public final static int QQLOGIN_ERR_VALIDATECODE = 16;
		public final static int QQLOGIN_ERR_PING = 17;
		public final static int QQLOGIN_ERR_UNKNOWN = 18;
		public final static int QQLOGIN_ERR_PROTOCOL_VER = 100;
		public final static int QQLOGIN_ERR_OFFLINE = 101;
		public final static int QQLOGIN_ERR_UIN_FREEZING = 102;
		public final static int QQLOGIN_ERR_NET = 104;
		public final static int QQLOGIN_ERR_TGT_ST_KEY = 105;
		public final static int QQLOGIN_ERR_PWD_SAFEPROTECT = 106;
		public final static int QQLOGIN_ERR_SYSTEM_MAINTENANCE = 107;
		public final static int QQLOGIN_ERR_VERIFICODE = 108;
		public final static int QQLOGIN_ERR_DECRYPT = 109;
		public final static int QQLOGIN_ERR_ENGINE = 131;
	}

	//对端呼叫时有数据传过来, 包括所有会改变好友状态的数据变更，如在线状态修改，视频邀请
	public final static int QQ_MSG_RECEIVED_NOTIFY = 0x0b;
	public final static int QQ_MSG_DIENTY_RESULT = 0x0a;
	public final static int QQ_MSG_BUDDYLISTCHANGE = 0x10;
	public final static int QQ_MSG_BUDDYGROUPLISTCHANGE = 0x11;
	//SysFaceNotify
	public final static int QQ_MSG_SYSFACE_NOTIFY = 0x0f;
	public final static int QQ_MSG_AUDIO_ENGINE_INIT = 0x12;
	//没有摄像头，对端没有打开摄像头
	public final static int QQ_MSG_CAMERA_OPEN_NOTIFY = 0xc;
	public final static int QQ_MSG_NETWORK_ERR = 0x0d;
	public final static int QQ_MSG_ACCEPTADDBUDDY_RESULT = 0x17;
	public final static int QQ_MSG_REQUESTADDBUDDY_RESULT = 0x16;
	public final static int QQ_MSG_FINDQQ_RESULT = 0x15;
	public final static int QQ_MSG_RECEIVE_ADDBUDDY_NOTIFY = 0x14;
	public final static int QQ_MSG_GLRENDER_TYPE = 0x13;
	//对端引擎设置摄像头
	public final static int QQ_MSG_PEER_CAMERA_OP = 0x19;
	//提示UI：取消视频
	public final static int QQ_MSG_NOTIFY_UICANCELVIDEOCHAT = 0x1e;
	//提示UI：未接视频电话
	public final static int QQ_MSG_NOTIFY_VQQMISSCALL = 0x20;	
	//提示UI：VQQ统计信息
	public final static int QQ_MSG_NOTIFY_VQQVIDEODATA_STAT = 0x1f;

	public class QQ_MSG_ERR_ID {
		public final static int NETWORK_OFF = 1;
		public final static int BEKICK = 2;
		public final static int AUDIO_INIT_ERR = 10;
	};

	/**
	 * State values step by 10 from 10 to 90.
	 */
	public class QQ_STATE {
		public static final int QQ_STATE_ONLINE = 0x0A; //10
		public static final int QQ_STATE_OFFLINE = 0x14; //20
		public static final int QQ_STATE_AWAY = 0x1E;//30 
		public static final int QQ_STATE_INVISIBLE = 0x28;//40
		public static final int QQ_STATE_BUSY = 0x32;//50
		public static final int QQ_STATE_QME = 0x3c;//60
		public static final int QQ_STATE_SILENCE = 70;//70
		public static final int QQ_STATE_WEAK_LOGIN =  80;
		public static final int QQ_STATE_RELOGIN_OFFLINE = 90;
	}

	/**
	 * Source type ids written in hex.
	 */
	public class QQ_SOURCE_TYPE {
		public static final int QQ_PADQQ = 0x583;
		public static final int QQ_PHONEQQ = 0x4C7;
		public static final int QQ_WEBQQ = 0x581;		
		public static final int QQ_TVQQ = 0x10E5;		
	}
	
	// 未接视频拒绝电话ERROR码定义
	public  class QQ_CALL_ERR
	{
		/**
		 * Call error codes: 0x6E is 110 and 0x6F is 111.
		 */
		public final static int QQ_CALL_PEER_REJECT = 0x6E;
		public final static int QQ_CALL_TIMEOUT     = 0x6F;		// 0x6F -- 超时
	}

	/**
	 * The int codec fields of vqqEngine_Status refer to this enum; by ordinal, Unknown is 0 and
	 * VP8 is 4.
	 */
	public enum CodecType{
	    Unknown,
	    H264Baseline, 
	    H264MainProfile, 
	    H264HighProfile, 
	    VP8,
	}

	/**
	 * Inner class that is not static, so creating one needs a QQEvent instance; it only holds
	 * per-call statistics as ints.
	 */
	public  class vqqEngine_Status{
		public int encfps;//参考帧率 					
		public int encbr;						//参考码率
		public int decfps;						//参考帧率
		public int decbr;						//参考码率
		public int nAudiolossrate;				//自己声音丢包率
		public int nRecvloss;					//对方声音丢包率
		public int Enccodectype;           	//见CodecType
		public int Deccodectype;            //见CodecType
	}
	
}
