/*
 * Holds one friend's profile in the inherited string map, and adds a per-account snapshot image as
 * the local head picture, a contact flag kept in the QQUserInfo singleton, and a sort order.
 * Construction runs the base constructor, which calls the overridden update, so the head index
 * scaling here is done before the base class stores the value; the snapshot file is checked on
 * disk afterwards. Sorting puts non-contacts before contacts, then online before offline, then
 * nicknames in Chinese-locale collation order.
 */
package com.tencent.QQVideo.datacenter;

import android.content.pm.ApplicationInfo;

import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *好友信息类
 */
public class QQFriendInfo extends QQInfo implements Comparable<QQFriendInfo>{
	protected static Comparator gcmp = Collator.getInstance(Locale.CHINA);
	
	public QQFriendInfo(QQParameters params) {
		super(params);
		ApplicationInfo appinfo = QQVideoApplication.getContext().getApplicationInfo();
		if (QQUserInfo.myQQ != null) {
			// The snapshot lives at <dataDir>/PeerSnapshot/<own QQ>/<friend QQ>.png and is
			// recorded only when the own QQ is known and the file exists at this moment.
			String strSnapShot = new String(appinfo.dataDir + "/PeerSnapshot/" + QQUserInfo.myQQ + "/" + getQQ() + ".png");
			File fsnapshot = new File(strSnapShot);
			if (fsnapshot.exists()) {
				contents.put(QQInfo.LOCALURL, strSnapShot);
			}
		}
	}
	
	public QQFriendInfo(String qqNumber) {
		super(qqNumber);
	}
	

	/**
	 * 更新好友信息,将头像索引除以3
	 */
	@Override
	public boolean update(QQParameters params) {
		if (params.get(QQInfo.HEAD) != null) {
			// Rewrites the caller's params in place, and then the base update adds 1: a raw HEAD
			// of 30 becomes 10 here and is stored as 11.
			params.set(QQInfo.HEAD, Integer.toString(Integer.parseInt(params.get(QQInfo.HEAD))/3));
		}
		
		return super.update(params);
	}

	/**
	 * 获取Metadata
	 */
	public Map<String, String> getMetadata() {
		if (isContact()) {
			// Writes CONTACT into the live map that is returned, so callers see this object's own
			// contents and any change they make lands there.
			contents.put(CONTACT, "true");
		} else {
			contents.put(CONTACT, "false");
		}
		
		return contents;
	}
	
	/**
	 * 获取Metadata的拷贝
	 */
	public Map<String, String> getMetadataCopy() {
		Map<String, String> newcontents = new HashMap<String, String>();
		for (String k : contents.keySet()) {
			newcontents.put(k, contents.get(k));
		}
		// CONTACT is set only in the copy; any value copied from an earlier getMetadata call is
		// overwritten with the current state.
		if (isContact()) {
			newcontents.put(CONTACT, "true");
		} else {
			newcontents.put(CONTACT, "false");
		}
		
		return newcontents;
	}
	
	/**
	 * 判断是否是联系人
	 */
	public boolean isContact() {
		return QQUserInfo.getInstance().isContact(getQQ());
	}
	
	/**
	 * 获取本地头像
	 */
	@Override
	public String getLocalHeadUrl() {
		ApplicationInfo appinfo = QQVideoApplication.getContext().getApplicationInfo();
		String strSnapShot;
		if (QQUserInfo.myQQ != null) {
			strSnapShot = new String(appinfo.dataDir + "/PeerSnapshot/" + QQUserInfo.myQQ + "/" + getQQ() + ".png");
			File fsnapshot = new File(strSnapShot);
			// The file is checked again on each call, so a snapshot saved after construction is
			// still found; without it, the stored LOCALURL or the base default "0" is returned.
			if (fsnapshot.exists()) {
				return strSnapShot;
			}
		}
		
		strSnapShot = super.getLocalHeadUrl();
		return strSnapShot;
	}
	
	/**
	 * 添加/删除联系人
	 */
	public void setContact(boolean b) {
		if (b) {
			QQUserInfo.getInstance().addContact(getQQ());
		} else {
			QQUserInfo.getInstance().deleteContact(getQQ());
		}
	}
	
	/**
	 * 内部排序使用的接口
	 */
	private int compareTo_interal(QQFriendInfo another) {
		// A higher status ordinal sorts first, so ONLINE (1) precedes OFFLINE (0).
		if (getOnlineStatus().intValue() > another.getOnlineStatus().intValue()) return -1;
		if (getOnlineStatus().intValue() < another.getOnlineStatus().intValue()) return 1;
		
		int ret = 0;
		String s = getNickName();
		String d = another.getNickName();
		if (!s.equals(d)) {
			String[] arr = new String[]{s, d};
			// The collator orders the pair, and the result is -1 when this nickname comes out
			// first.
			Arrays.sort(arr, gcmp);
			ret = arr[0].equals(s) ? -1 : 1;
		}
		return ret;
	}
	
	/**
	 * 用于排序的接口
	 * @param another 要进行排序的对象
	 * @return 需要排序的对象与自身的大小关系
	 */
	@Override
	public int compareTo(QQFriendInfo another) {
		if (another == this) return 0;
		
		if (another.isContact() && !isContact()) return -1;
		if (isContact() && !another.isContact()) return 1;
		
		if (another.isContact() && another.isContact()) {
			return compareTo_interal(another);
		} else {
			return compareTo_interal(another);
		}
	}
}
