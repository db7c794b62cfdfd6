/*
 * Defines the numeric statistic keys reported to the native QQ engine, plus helpers that send a
 * key with a value. Callers pass one of the constants as type to set or setValue. Each of these
 * fetches the engine singleton, calls reportData with the third argument false, and returns 0
 * without reading any engine result. The constants sit in blocks whose name prefixes name the
 * screen or flow they count, such as login, face binding, settings, friend management,
 * notifications and video chat.
 */
package com.tencent.QQVideo.utils;

import com.tencent.android.qq.jni.QQ;

public class QQReport {
	
	/**
	 * Keys are plain ints passed unchanged as the report type. They are neither contiguous nor
	 * sorted, so a new key must be checked against every existing value to avoid a duplicate.
	 */
	final static public int iPinLoginSuccessCount = 0x800262E;   //PIN登录成功计数
	final static public int iFaceVerifyLoginSuccessCount = 0x800262D;   //二帐号登录成功计数
	final static public int iuseFaceVerifyCount = 0x800262B;   //使用二帐号的次数统计
	final static public int iusePinCount = 0x800262C;   //使用PIN码的次数统计
	
	final static public int iFaceCapSwitch2PinCount = 0x800262F;  //捕捉二帐号的相片，切换到PIN登录
	final static public int iPinSwitch2FVerifyCount = 0x8002631;  //PIN登录，切换到二帐号登录
	final static public int iFVerifySwitch2PinCount = 0x8002630;  //二帐号验证，切换到pin

	final static public int iGo2FaceBindUICount = 0x8002632;  //进QQ帐号绑定页面
	final static public int iFaceBindUISwitch2FaceCapCount = 0x8002633;  //从FaceBindUI切换到FaceCapUI

	final static public int iFaceBindSuccessCount = 0x8002634;  //二帐号绑定成功计数
	final static public int iFaceBindFailCount = 0x8002635;  //FaceBind失败

	final static public int icreateFaceVerifyUICount = 0x8002636;
	final static public int icreateFaceVerifyUISuccessCount = 0x8002637;
	final static public int iFaceVerifyUIFailCount = 0x8002638;
	final static public int iFaceVerifyUIFail2ReVerifyCount = 0x8002639;
	final static public int iFaceVerifyUIFail2FaceBindCount = 0x800263A;
	final static public int iFaceVerifyUIFail2PinCount = 0x800263B;
	
	final static public int iSettingUIPin2FaceVerifyCount = 0x800263C;
	final static public int iSettingUIFaceVerify2PinCount = 0x800263D;
	final static public int iSettingUIFaceVerifyCreateCount = 0x800263E;
	final static public int iSettingUIFaceBindSuccessCount = 0x800263F;
	final static public int iSettingUIFaceBindreCapCount = 0x8002640;
	
	final static public int iLoginUIRegCount = 0x8002641;
	final static public int iMoreAccountUIRetCount = 0x8002643;

	final static public int iHistoryLoginUIMoreAccountCount = 0x8002642;
	final static public int iHistoryLoginUIAddAccountCount = 0x8002644;

	final static public int iFriend2UISettingClickCount = 0x8002645;
	final static public int iFriend2UIFMClickCount = 0x8002646;
	final static public int iFriend2UINotifyClickCount = 0x8002647;
	final static public int iFriend2UIRetClickCount = 0x8002648;
	final static public int iFriend2UIRetBkRunCount = 0x8002649;
	final static public int iFriend2UIRetExitCount = 0x800264A;
	
	final static public int iFriendManagmentUIRetCount = 0x800264B;
	final static public int iFriendManagmentUIAddCount = 0x800264C;
	final static public int iFriendManagmentUIAddGroupCount = 0x800264D;
	final static public int iFriendManagmentUIAddSuccessCount = 0x800264E;
	final static public int iAddFriendManagmentUIRetCount = 0x800264F;
	final static public int iFriendManagmentUIDelCount = 0x8002650;
	final static public int iDelFriendUIRetCount = 0x8002651;
	final static public int iDelFriendUISuccessCount = 0x8002652;
	final static public int iDelFriendUIDelAllCount = 0x8002653;
	final static public int iDelFriendUIDelAllOKCount = 0x8002654;
	final static public int iFriendManageUIFindClickCount = 0x8002655;
	final static public int iFriendManageUIFindAddClickCount = 0x8002656;
	
	final static public int iSettingUIRetClickCount = 0x8002657;
	/**
	 * These two keys are smaller than their neighbours. A key's position in the file does not
	 * follow its value, so scanning only the nearby block is not enough to find free values.
	 */
	final static public int iSettingUILogoutOKClickCount = 0x8001F8B;
	final static public int iSettingUIExitClickCount = 0x8001F8A;
	final static public int iSettingUILogoutClickCount = 0x8002658;
	final static public int iSettingUIModifyPinClickCount = 0x8002659;
	final static public int iSettingUIHideClickCount = 0x800265A;
	final static public int iSettingUIOnLineClickCount = 0x800265B;
	final static public int iSettingUIRemberPinClickCount = 0x800265C;
	final static public int iSettingUIAutoLoginClickCount = 0x800265D;
	final static public int iSettingUIsetSnapClickCount = 0x8002660;
	final static public int iSettingUICancelSnapClickCount = 0x800265E;
	final static public int iSettingUICancelSnapRetainClickCount = 0x800265F;

	final static public int iNotifyUIRetClickCount = 0x8002661;
	final static public int iNotifyUIDelClickCount = 0x8002662;
	final static public int iNotifyUInewVideoReqClickCount = 0x8002663;
	final static public int iNotifyUIAddBuddyReqClickCount = 0x8002664;
	final static public int iFriendsUIVideoReqClickCount = 0x8002665;
	final static public int iFriendsUIVideoReqOKClickCount = 0x8002666;
	final static public int iNotifyUIVideoReqClickCount = 0x8002667;
	final static public int iNotifyUIVideoReqSuccessClickCount = 0x8002668;

	final static public int iActivityUIRecvVideoReqCount = 0x8002669;
	final static public int iActivityUIRecvVideoReqOKCount = 0x800266A;
	final static public int iActivityUIRecvVideoReq2NotifyCount = 0x800266B;
	
	final static public int iServiceRecvVideoReqCount = 0x8001F72;
	final static public int iServiceRecvVideoReqOKCount = 0x800266C;

	final static public int iVideoChatUIEndRetOKClickCount = 0x800266D;
	final static public int iVideoChatUINorWindowClickCount = 0x800266E;
	final static public int iVideoChatUIFullWindowClickCount = 0x800266F;
	final static public int iVideoChatUIPeerPhoneCount = 0x8002670;
	final static public int iVideoChatUIPeerPadCount = 0x8002671;
	
	final static public int iAddBuddyAcceptClickCount = 0x8002674;
	final static public int iFaceCapFailCount = 0x8002675;
	final static public int iRecvAddBuddyCount = 0x8002672;
	final static public int iRecvAddBuddyAcceptClickCount = 0x8002673;

	final static public int iAccountCount = 0x800268A;// 有多少账户启动软件

	final static public int iVideoFriendCounts = 0x800268B;// 视频通话的对像计数
	final static public int iVideoChatTime = 0x800268C;
	
	final static public int iSettingUIWebUrlClickCount = 0x8002316;
	
	final static public int iLoginUIDelAccountCount = 0x8001F64;
	
	final static public int iVideoChatUITimeoutCount = 0x8001F92;
	final static public int iVideoEndClickCount = 0x8001F7A;
	final static public int iVideoMuteClickCount = 0x8001F76;
	final static public int iVideoCancelCount = 0x8001F75;
	final static public int iVideoChatUIbeRejectCount = 0x8001F74;
	final static public int iVideoChatUINor2FullscreenClickCount = 0x8001F77;
	final static public int iVideoChatUIFullscreen2NorClickCount = 0x8001F78;
	
	final static public int iVideoChatUIPC166Count = 0x8001F6F;
	final static public int iVideoChatUIPeerPCCount = 0x8001F70;
	final static public int iVideoChatUIPeerTVCount = 0x8001F7D;

	/**
	 * Fetches the engine singleton on every call and forwards type and value to reportData with
	 * the flag false. The 0 return is constant and carries no status from the engine.
	 */
	static public int set(int type, int value) {
		QQ qqEngine = QQ.getQQ();
		qqEngine.reportData(type,value,false);
		return 0;
	}
	static public int get(int type) {
		int ret = 0;
		return ret;
	}
	/**
	 * Performs the same steps as set, so callers can use either one.
	 */
	static public int setValue(int type, int value) {
		QQ qqEngine = QQ.getQQ();
		qqEngine.reportData(type,value,false);
		return 0;
	}
}
