/*
 * Wraps a friend record so a recent-contacts list can be sorted: online entries first, then
 * entries whose last touch time is later, then nicknames in Chinese-locale collation order. Touch
 * times are strings kept in the QQUserInfo singleton under the friend's QQ number, and they are
 * parsed to dates only when two differing values must be compared.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.android.qq.jni.QQParameters;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/** 
 *最近联系人排序类
 */
public class QQContactInfo implements Comparable<QQContactInfo> {
	protected static Comparator gcmp = Collator.getInstance(Locale.CHINA);
	
	public QQContactInfo(QQFriendInfo info) { mInfo = info; }
	
	public String getNickName() { return mInfo.getNickName();}
	public String getQQ() { return mInfo.getQQ(); }
	
	public void updateContactTouchTime() {
		QQUserInfo.getInstance().updateContactTouchTime(mInfo.getQQ());
	}
	
	public String getContactTouchTime() {
		return QQUserInfo.getInstance().getConactTouchTime(mInfo.getQQ());
	}
	
	/**
	 * 用于排序的接口
	 */
	@Override
	public int compareTo(QQContactInfo another) {	
		int ret = 0;
		if (another == this) return 0;
		
		// Status values are ordinals (OFFLINE 0, ONLINE 1) and the operands are reversed, so an
		// online this against an offline other gives 0.compareTo(1) = -1 and this sorts first.
		ret = another.mInfo.getOnlineStatus().compareTo(mInfo.getOnlineStatus());
		if (ret == 0) {
			String st = getContactTouchTime();
			String dt = another.getContactTouchTime();
			// An entry with a touch time sorts before one without, whichever side has it.
			if (st != null) {
				if (dt == null) return -1;//上次呼叫时间比较晚的往前排
				if (st.equals(dt)) {
					ret = 0;//后面按昵称排序
				} else {
					Date dates = QQParameters.format2Date(st);
					Date dated = QQParameters.format2Date(dt);
					// If either string fails to parse, the comparison falls through to nickname
					// order instead of returning here.
					if (dates != null && dated != null) {
						ret = dated.compareTo(dates);
						return ret;
					}
				}
			} else {
				if (dt != null) {
					return 1;
				}
			}
			
			String s = mInfo.getNickName();
			String d = another.mInfo.getNickName();
			if (!s.equals(d)) {
				String[] arr = new String[]{s, d};
				Arrays.sort(arr, gcmp);
				ret = arr[0].equals(s) ? -1 : 1;
			} else ret = 0;
		}
		
		return ret;
	}
	
	private QQFriendInfo mInfo;
}
