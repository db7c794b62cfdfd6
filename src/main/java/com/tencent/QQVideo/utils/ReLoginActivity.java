/*
 * Retries the login of the current account behind a QQMenu2 screen. Whenever handleTimeOut runs,
 * it starts an asynchronous login with the stored credentials if an account and network are
 * present; otherwise it defers to the base class. Results arrive as LOGIN_MSG broadcasts. Success
 * closes the screen with RESULT_RELOGIN. A verification-code request opens IdentifyActivity, whose
 * answer is sent to the engine. Other failures fall to base timeout handling. iLoginState lets
 * onDestroy cancel a pending login.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.tencent.QQVideo.Login.IdentifyActivity;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;

public class ReLoginActivity extends QQMenu2 {
	
	/**
	 * 0 before any attempt, 1 while an asynchronous login is pending, and 2 after success. Only
	 * state 1 makes onDestroy cancel.
	 */
	private int iLoginState = 0;
	
	/**
	 * Request code for IdentifyActivity, used to route its result to handleIdentifyRet.
	 */
	private final int IDENTIFY_RETURN = 201212;
	
	@Override
	protected void onDestroy() {
		// A login still pending when the screen is destroyed is cancelled and the account logged
		// out, so no login completes after the screen is gone.
		if(iLoginState == 1 && QQUserInfo.myQQ!=null){
			QQ.getQQ().cancelLoginA(QQUserInfo.myQQ);
			QQ.getQQ().LogoutQQ(QQUserInfo.myQQ);
		}
		super.onDestroy();

		System.gc();
	}
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) { 
		switch(requestCode) 
		{ 
		case IDENTIFY_RETURN: 
			handleIdentifyRet(resultCode,data);
			break; 
		default: 
			super.onActivityResult(requestCode, resultCode, data); 
			break; 
		} 

	}
	/**
	 * On RESULT_OK, the entered code and the session from IdentifyActivity are sent so the pending
	 * login can continue; data must be non-null then. Any other result cancels the login and calls
	 * the base timeout handling directly, skipping this class's retry.
	 */
	void handleIdentifyRet(int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			String identyCode = data.getStringExtra("identyCode");
			String session = data.getStringExtra("session");
			QQ qqEngine = QQ.getQQ();
			Log.d("identyCode","Code:"+identyCode);
			qqEngine.sendIdentyCodeAsync(QQUserInfo.myQQ, identyCode, session);	
		}else{
			QQ qqEngine = QQ.getQQ();
			qqEngine.cancelLoginA(QQUserInfo.myQQ);
			super.handleTimeOut();
		}
	}
	
	@Override
	protected boolean onBroadcastReceive(Context context, Intent intent) {
		Log.d("ReloginActivity","onReceive");
		String action = intent.getAction();
		
		if (action.equals(BroadcastType.LOGIN_MSG)) {
			Log.d("ReloginActivity",BroadcastType.LOGIN_MSG);
			Bundle bundle = intent.getBundleExtra("CONTENT");
			int result = bundle.getInt("result");
			int errid = bundle.getInt("errid");
			Log.d("ReloginActivity","Login result:"+result+", errid:"+errid);
			
			if (result == BroadcastType.SUCCESS) {
				iLoginState = 2;
				// Invisible status is applied only after a successful login, and only when the
				// account's hide-login flag is set.
				if(QQUserInfo.getInstance().getQQAccount().getHideloginFlag()){
					QQ.getQQ().setOnlineStatus(QQEvent.QQ_STATE.QQ_STATE_INVISIBLE);
				}
				// mIntent is inherited and is returned with RESULT_RELOGIN to the activity that
				// started this screen.
				setResult(RESULT_RELOGIN, mIntent);
				finish();
				return true;
			}else if(errid==QQEvent.QQLOGIN_ERR.QQLOGIN_ERR_INPUT_IDENTIFYCODE){
				// verification code required
				Intent i = new Intent(); 
		        i.setClass(getApplicationContext(), IdentifyActivity.class);  
		        
		        Bundle b = new Bundle();
				
				b.putParcelable(QQLoginActivity.STR_QQACCOUNT,QQUserInfo.getInstance().getQQAccount());
				b.putBoolean("ADDBUDDY", Boolean.FALSE);
		        i.putExtras(b);
		        startActivityForResult(i,IDENTIFY_RETURN);
				return true;
			}else{
				// Other errors go straight to base timeout handling rather than retrying here, and
				// the method then returns false.
				super.handleTimeOut();
			}

		}
		return false;
	}
	@Override
	protected void addActionsEx(IntentFilter f){
		 // Adds LOGIN_MSG to the filter so onBroadcastReceive receives login results.
		 f.addAction(BroadcastType.LOGIN_MSG);
	}
	@Override
	protected void handleTimeOut() {
		// Retries only when an account number is set and the network is connected. The
		// asynchronous result later arrives as LOGIN_MSG.
		if(QQUserInfo.myQQ!=null && G.getInstance().isNetworkConnected()){
			iLoginState = 1;
			QQ qqEngine = QQ.getQQ();
			qqEngine.LoginAsync(QQUserInfo.myQQ,QQUserInfo.myMd5,false,false,false);
		}else{
			super.handleTimeOut();
		}
	}

}
