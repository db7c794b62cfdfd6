/*
 * Broadcast receiver whose onReceive body is empty, so each delivered intent is ignored.
 */
package com.tencent.QQVideo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
