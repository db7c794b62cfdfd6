/*
 * Holds the intent action strings used to tag broadcasts sent between the event service and the
 * screens, plus two result codes. Each action names one kind of event that receivers register for.
 */
package com.tencent.QQVideo.utils;

public class BroadcastType {

    /**
     * Compared with the login result argument in QQEventService; any other value takes the login
     * failure path there.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    /* login msg type */
    public static String LOGIN_MSG = "com.tencent.QQVideo.broadcast.LOGIN_MSG";

    /**
     * Its intent carries a Bundle under the CONTENT key with an errid int.
     */
    public static String ERR_MSG = "com.tencent.QQVideo.broadcast.ERR_MSG";

    public static String FRIEND_UPDATE_MSG = "com.tencent.QQVideo.broadcast.FRIEND_UPDATE_MSG";

    /**
     * Its intent carries peerQQ (string) and CallType (int, 1 for video) in the CONTENT bundle.
     */
    public static String RECEIVE_PEERCALL_MSG = "com.tencent.QQVideo.broadcast.RECEIVE_PEERCALL_MSG";

    public static String PEER_DISCONNECT_MSG = "com.tencent.QQVideo.broadcast.PEER_DISCONNECT_MSG";
    
    /**
     * Its intent carries result and errid ints in the CONTENT bundle.
     */
    public static String START_CALL_RESULT_MSG = "com.tencent.QQVideo.broadcast.START_CALL_RESULT_MSG";
    
    public static String APP_KILL_VIDEOACTIVITY_MSG = "com.tencent.QQVideo.broadcast.KillVideoActivity!";

    public static String FRIENDLIST_CHANGE_MSG = "com.tencent.QQVideo.broadcast.FRIENDLIST_CHANGE_MSG";
    
    public static String KILL_MENUACTIVITY_MSG = "com.tencent.QQVideo.broadcast.KillMenu_MSG";
    
    public static String KILL_ALLACTIVITY_MSG = "com.tencent.QQVideo.broadcast.KILL_ALLACTIVITY_MSG";
    
    public static String SETTING_FDBIND_OK = "com.tencent.QQVideo.broadcast.SETTING_FDBIND_OK";
    
    public static String SETTING_FDBIND_FAIL = "com.tencent.QQVideo.broadcast.SETTING_FDBIND_FAIL";
    
    /**
     * Sent without extras; receivers reread the notification list themselves.
     */
    public static String UPDATE_NOTIFICATION_UI = "com.tencent.QQVideo.broadcast.UPDATE_NOTIFICATION_UI";
    
    public static String UI_START_VEDIOCALL_MSG = "com.tencent.QQVideo.broadcast.UI_START_VEDIOCALL_MSG";

    public static String UI_REQ_ADDBUDDY_byVideoCall_MSG = "com.tencent.QQVideo.broadcast.UI_REQ_ADDBUDDY_byVideoCall_MSG";

    public static String UI_UPDATE_CONTACTS_MSG = "com.tencent.QQVideo.broadcast.UI_UPDATE_CONTACTS_MSG";

    public static String UI_UPDATE_NOTI_LIST_MSG = "com.tencent.QQVideo.broadcast.UI_UPDATE_NOTI_LIST_MSG";

}
