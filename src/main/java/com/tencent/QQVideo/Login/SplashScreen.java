/*
 * Shows a splash screen, then picks the next screen and closes itself. If
 * `G.checkDevicePermission` fails, it opens a `QQMenu2` dialog for a result under `CONTACTUS`, and
 * `onActivityResult` opens a support page when that dialog returns -1. Otherwise a worker thread
 * reads the saved accounts and waits one second. It then opens the friend list if
 * `G.IsServiceRuning` is set. If not, it tries auto-login through `LoginingActivity`, or falls
 * back to a login, login-type or face-verify screen.
 */
package com.tencent.QQVideo.Login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQSettingInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQLoginActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQSound;

import java.util.List;

public class SplashScreen extends QQActivity{
	int CONTACTUS = 1001;
	/**
	 * Every start from this activity gets a fade transition, including the starts made from the
	 * worker thread below.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_splash);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
		
		// 初始化音效
		QQSound.init(getApplicationContext());

		if(!G.checkDevicePermission(this))
		{
			Intent i=new Intent(this,QQMenu2.class);
			Bundle b=new Bundle();
			// Only the first slot of `RESPOND` is preset, to -1, before the array is handed to the
			// menu.
			int[] respond=new int[2];
			respond[0]=-1;
			b.putInt("TYPE", 1);
			b.putString("TEXT", "contactus");
			String str = this.getApplicationContext().getString(R.string.menu_contactUs);
            b.putString("TITLE",str);			
			b.putIntArray("RESPOND", respond);
			i.putExtras(b);
			// On this path no account data is loaded and the splash stays open until
			// `onActivityResult` handles `CONTACTUS`.
			startActivityForResult(i, CONTACTUS);
		}else
		{
		//后台线程加载帐号数据
			Thread dataLoadingTread = new Thread(){
				@Override
				public void run()
				{
					// The account list is read off the UI thread. An empty list is only logged
					// here, and the login-screen branch below handles it.
					List<QQAccount> QQList = QQAccountMgr.getInstance().getQQAccountList();
					if(QQList.size() == 0)
					{
						Log.d(getClass().getName(), "getQQUserList() == 0");
					}
					try {
						// Keeps the splash visible for at least one second. An interrupt is
						// printed and the flow goes on.
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(!G.IsServiceRuning)
					{
						QQAccount account = null;
						String qq = QQSettingInfo.getInstance().getLastQQ();
						
						//得到上次登录的qq号account 为null或者没有帐号
						for(int i = 0; i < QQList.size(); i++)
						{
							// There is no break, so if several accounts match the last-login
							// number, the last one in the list wins.
							if(QQList.get(i).getAccount().equals(qq))
								account = QQList.get(i);
						}
						
						//定义要到登陆页面的标记
						boolean fautologin = false;

						//开启了自动登录
						if(QQSettingInfo.getInstance().getAutoLoginFlag() == true)
						{
							fautologin = true;
						}
						// Only the first account is checked for face verify. If it has it,
						// auto-login is turned off whatever the setting says.
						if(QQList.size()> 0 && QQList.get(0).hasFaceVerify())
						{       //有刷脸云的情况
							fautologin = false;
						}
						
						//如果为真
						if(fautologin == true)
						{
							// Keeps the last-login match so that `account` can be restored at the
							// end of this block if auto-login does not happen.
							QQAccount lastAccount = account;
							qq = QQSettingInfo.getInstance().getAutoLoginQQ();
							account = null;
							
							for(int i = 0; i < QQList.size(); i++)
							{
								if(QQList.get(i).getAccount().equals(qq))
									account = QQList.get(i);
							}
							
							// Auto-login needs a remembered password. Otherwise flow continues
							// with the last-login match.
							if(account != null && account.getRememberPassword())
							{
								Bundle b = new Bundle();
								b.putParcelable(QQLoginActivity.STR_QQACCOUNT, account);
							
								Intent intent = new Intent();
								
								// Sets the shared static `QQUserInfo.myMd5` from the account's
								// stored password digest before the logging-in screen is started.
								QQUserInfo.myMd5 = new String(account.getPasswordMD5());
								

								intent.setClass(SplashScreen.this, LoginingActivity.class);
								intent.putExtras(b);
								
								SplashScreen.this.startActivity(intent);
								SplashScreen.this.finish();
								return ;
							}
							account = lastAccount;
						}

						//去到登录界面
						if(account == null && QQList.size() == 0)
						{
							// Reached only when no accounts are saved, because `account` can only
							// be non-null when the list has entries.
							Intent intent = new Intent();
							if(QQConfig.ENABLE_FACEVERIFY_VERSION ){
								intent.setClass(SplashScreen.this, LoginTypeSelectActivity.class);
								intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEBIND);
							}else{
								intent.setClass(SplashScreen.this, LoginActivity.class);
							}
							
			                 intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							SplashScreen.this.startActivity(intent);
							SplashScreen.this.finish();
							return ;
						}
						if(account == null)
						{
							// No last-login match, so the first saved account is used. The list is
							// non-empty here because the empty case returned above.
							account = QQList.get(0);
						}
						
						//如果为刷脸帐号进入刷脸登陆页面，其它情况进入普通登陆页面
						/*account 非空，设置普通帐号显示账号密码*/
						if( account.hasFaceVerify()){
							// Face-verify accounts go to `FaceVerifyActivity`, marked as coming
							// from the login flow. All other accounts go to `LoginActivity` with
							// the normal login type.
							Intent intent = new Intent();
							intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_FACEVERIFY);
							intent.setClass(SplashScreen.this, FaceVerifyActivity.class);
							intent.putExtra(QQLoginActivity.STR_LAST_ACTIVITY, QQLoginActivity.LAST_ACTIVITY_LOGIN);
							SplashScreen.this.startActivity(intent);
							SplashScreen.this.finish();
						}else
						{
							Intent intent = new Intent();
							
							intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							intent.putExtra(QQLoginActivity.STR_LOGIN_TYPE, QQLoginActivity.LOGIN_TYPE_NORMAL);
							intent.setClass(SplashScreen.this, LoginActivity.class);

							
							SplashScreen.this.startActivity(intent);
							SplashScreen.this.finish();
						}
						return ;
					}
					else
					{	//qq后台服务正在运行
						// The background service is already running, so login is skipped and the
						// friend list opens directly.
						Intent intent = new Intent();
						
                        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						intent.setClass(getApplicationContext(),
								Friends2Activity.class);
						
						SplashScreen.this.startActivity(intent);
						SplashScreen.this.finish();
					}
				}
			};
			

			dataLoadingTread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of -1 is `Activity.RESULT_OK`. Any other result leaves the splash open
		// with nothing loaded.
		if(CONTACTUS == requestCode && resultCode == -1){
			
			String url = "http://microblog.example/support";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.startActivity(i);
			this.finish();
		}
	}
	
}
