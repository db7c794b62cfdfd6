/*
 * Static remote-control hooks for setup, gesture mode, cursor mode and reset; every body is empty.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;

public class QQRemoteControl {

	static public void init(Context ctx){
	}
	
	static public void setGestureMode(){
	}
	static public void setCursorMode(){
	}
	static public void reset(){
	}
}
