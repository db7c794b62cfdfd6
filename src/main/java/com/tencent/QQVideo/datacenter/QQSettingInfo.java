/*
 * Keeps the app's persisted settings (a device UUID, the auto-login flag and its QQ, and the last
 * logged-in QQ) in one QQParameters object, stored flattened as a single string under one key of
 * the Settings table. The single instance loads that row on its first getInstance call. Each
 * setter changes the in-memory parameters and then rewrites the whole row through updateSettings.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQParameters;

import java.util.UUID;

/**
 *提取保存在DB中的配置信息的类
 */
public class QQSettingInfo {
	private static final String TABLE_NAME = "Settings";
	private static final String strKey = "QQforTV";
	QQParameters mParameters = new QQParameters();
	private static QQSettingInfo gQQSettingInfo = null;
	
	/**
	 * 构造方法,初始化存在DB中的设置信息
	 */
	private QQSettingInfo() {
		loadSettings();
	}
	
	/**
	 * 得到保存结果的QQParameters对象
	 * @return QQParameters对象
	 */
	public QQParameters getParameters() { return mParameters; }
	
	/**
	 * 通过单件模式得到实例,如果没有创建,则创建一个新的
	 * @return 本类型QQSettingInfo的实例
	 */
	public static QQSettingInfo getInstance() {
		if (gQQSettingInfo == null) {
			gQQSettingInfo = new QQSettingInfo();
		}
		
		return gQQSettingInfo;
	}
	
	/**
	 * 重数据库中提取存在内部的各种配置
	 */
	void loadSettings() {
		QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
		String flaten = db.load().get(strKey);
		if (flaten != null) {
			mParameters.unflatten(flaten);
		} else {
			// On the first run there is no stored row, so a random UUID is generated and saved at
			// once; later launches read the same UUID back from the row.
			mParameters.set(Items.UUID.toString(), UUID.randomUUID().toString());
			mParameters.set(Items.AUTOLOGIN.toString(), Boolean.toString(false));
			mParameters.set(Items.AUTOLOGIQQ.toString(), "0");
			mParameters.set(Items.LASTQQ.toString(), "0");
			QQforTVDbHelper db2 = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
			db2.add(strKey, mParameters.flatten());
		}
	}
	
	/**
	 * 更新数据库中的配置
	 */
	synchronized public void updateSettings() {
		QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
		// Replaces the stored string with the current flattened parameters, so every setting is
		// written together.
		db.update(strKey, mParameters.flatten());
	}
	
	/**
	 * 获取UUID
	 * @return UUID
	 */
	public String getUUID() { return mParameters.get(Items.UUID.toString());}
	
	/**
	 * 获取自动登录标志
	 * @return 自动登录标志
	 */
	public Boolean getAutoLoginFlag() { 
		String ret = mParameters.get(Items.AUTOLOGIN.toString()); 
		// A missing value reads as false, and by Boolean.valueOf any stored text other than "true"
		// (ignoring case) also reads as false.
		return (ret == null) ? false : Boolean.valueOf(ret );
	}
	
	/**
	 * 获取自动登录的QQ
	 * @return 自动登录的QQ
	 */
	public String getAutoLoginQQ() { 
		String ret = mParameters.get(Items.AUTOLOGIQQ.toString()); 
		return (ret == null) ? "0" : ret;
	}
	
	/**
	 * 更新存在内部的自动登录配置
	 * @param b 自动登录标志
	 * @param QQ 自动登录的QQ
	 */
	public void setAutoLoginFlag(Boolean b, String QQ) {
		mParameters.set(Items.AUTOLOGIN.toString(), b.toString());
		mParameters.set(Items.AUTOLOGIQQ.toString(), QQ);
		updateSettings();
	}
	
	/**
	 * 更新存在内部最近一次登录的QQ
	 * @param QQ 最近一次登录的QQ
	 */
	public void setLastQQ(String QQ) {
		mParameters.set(Items.LASTQQ.toString(), QQ);
		updateSettings();
	}
	
	/**
	 * 获取最近一次登录的QQ
	 * @return 最近一次登录的QQ
	 */
	public String getLastQQ() { 
		String ret = mParameters.get(Items.LASTQQ.toString()); 
		return (ret == null) ? "0" : ret;
	}
	
	/**
	 * 配置项的定义
	 */
	private static enum Items {
		/**
		 * The constant names are the storage keys through toString, so renaming one loses access
		 * to the value saved under the old name.
		 */
		UUID,
		AUTOLOGIN,
		AUTOLOGIQQ,
		LASTQQ
	};
}
