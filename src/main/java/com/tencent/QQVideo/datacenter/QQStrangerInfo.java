/*
 * Holds a stranger's profile through the friend class, but with its own update that replaces the
 * inherited logic instead of calling it. Because the base constructor calls update, this version
 * fills the map during construction, and the friend constructor then adds the peer snapshot path.
 * Unlike the friend path, the head index is not divided by 3, REALSTATUS is not stored, and a
 * weak-login state falls to the default branch and is stored as OFFLINE.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.util.Map;

/**
 * 本类继承于QQFriendInfo
 * 填入本类的是陌生人的信息
 * 覆盖父类的update方法
 */
public class QQStrangerInfo extends QQFriendInfo {
	/**
	 * 把参数信息填入本类中
	 * @param params 包含好友信息的QQParameters
	 */
	public QQStrangerInfo(QQParameters params) {
		super(params);
	}
	
	/**
	 * 从QQParameters中更新本类的QQInfo
	 */
	@Override
	public  boolean update(QQParameters params) {
		Map<String, String> newRecord = params.getMap();
		// This is the only false result; otherwise each present key is copied and the method
		// returns true.
		if (newRecord == null) return false;
		
		Map<String, String> oldRecord = contents;
		boolean	offLine = false;
		if (newRecord.get(QQInfo.COUNTRY) != null) {
			oldRecord.put(QQInfo.COUNTRY, newRecord.get(QQInfo.COUNTRY));
		}
		
		if (newRecord.get(QQInfo.PROVINCE) != null) {
			oldRecord.put(QQInfo.PROVINCE, newRecord.get(QQInfo.PROVINCE));
		}
		
		if (newRecord.get(QQInfo.CITY) != null) {
			oldRecord.put(QQInfo.CITY, newRecord.get(QQInfo.CITY));
		}
		
		if (newRecord.get(QQInfo.AGE) != null) {
			oldRecord.put(QQInfo.AGE, newRecord.get(QQInfo.AGE));
		}
		
		if (newRecord.get(QQInfo.NUMBER) != null) {
			oldRecord.put(QQInfo.NUMBER, newRecord.get(QQInfo.NUMBER));
		}
		if (newRecord.get(QQInfo.NAME) != null) {
			oldRecord.put(QQInfo.NAME, newRecord.get(QQInfo.NAME));
		}
		
		if (newRecord.get(QQInfo.REMARK) != null) {
			oldRecord.put(QQInfo.REMARK, newRecord.get(QQInfo.REMARK));
		}

		if (newRecord.get(QQInfo.LONGNICK) != null) {
			oldRecord.put(QQInfo.LONGNICK, newRecord.get(QQInfo.LONGNICK));
		}

		if (newRecord.get(QQInfo.GENDER) != null) {
			oldRecord.put(QQInfo.GENDER, newRecord.get(QQInfo.GENDER));
		}
		
		if (newRecord.get(QQInfo.CAMERA) != null) {
			oldRecord.put(QQInfo.CAMERA, newRecord.get(QQInfo.CAMERA));
		}
		
		if (newRecord.get(QQInfo.STATUS) != null) {
			// parseInt throws NumberFormatException for a non-numeric STATUS, and the keys copied
			// above stay updated.
			int status = Integer.parseInt(newRecord.get(QQInfo.STATUS));
			switch(status) {
			case QQEvent.QQ_STATE.QQ_STATE_ONLINE:
			case QQEvent.QQ_STATE.QQ_STATE_AWAY:
			case QQEvent.QQ_STATE.QQ_STATE_BUSY:
			case QQEvent.QQ_STATE.QQ_STATE_QME:
			case QQEvent.QQ_STATE.QQ_STATE_SILENCE:
				// For the present states, CFLAG bit 0x40 means offline: 65 (0x41) gives OFFLINE, 1
				// gives ONLINE, and a missing CFLAG gives ONLINE.
				String v = newRecord.get(QQInfo.CFLAG);
				if (v != null) {
					int i = Integer.parseInt(v);
					if ((i & 0x40) > 0){
						oldRecord.put(QQInfo.STATUS, OnlineStatus.OFFLINE.toString());
						offLine = true;
					}else {
						oldRecord.put(QQInfo.STATUS, OnlineStatus.ONLINE.toString());
					}
				}else {
					oldRecord.put(QQInfo.STATUS, OnlineStatus.ONLINE.toString());
				}
				
				break;
			case QQEvent.QQ_STATE.QQ_STATE_INVISIBLE:
				// Invisible users count as online only when CFLAG bit 1 is set, so 65 gives ONLINE
				// and 64 gives OFFLINE.
				v = newRecord.get(QQInfo.CFLAG);
				if (v != null) {
					Integer i = Integer.parseInt(v);
					if ((i & 1) > 0){
						oldRecord.put(QQInfo.STATUS, OnlineStatus.ONLINE.toString());
					}else {
						oldRecord.put(QQInfo.STATUS, OnlineStatus.OFFLINE.toString());
						offLine = true;
					}
				}else {
					oldRecord.put(QQInfo.STATUS, OnlineStatus.OFFLINE.toString());
					offLine = true;
				}
				break;
			// Every other state, weak login included, is stored as OFFLINE and forces the source
			// to PC below.
			default:
				oldRecord.put(QQInfo.STATUS, OnlineStatus.OFFLINE.toString());
				offLine = true;
				break;
			}
		}
		
		if (newRecord.get(QQInfo.SIGNATRUE) != null) {
			oldRecord.put(QQInfo.SIGNATRUE, newRecord.get(QQInfo.SIGNATRUE));
		}
		
		if (newRecord.get(QQInfo.CAMERA) != null) {
			oldRecord.put(QQInfo.CAMERA, newRecord.get(QQInfo.CAMERA));
		}
		
		if (newRecord.get(QQInfo.HEAD) != null) {
			// The raw head index plus 1, with no division by 3 here: raw 30 is stored as 31, and a
			// result equal to QQConfig.NEW_ACCOUNT_INDEX becomes 202.
			int i = Integer.parseInt(newRecord.get(QQInfo.HEAD)) + 1;
			if (i == QQConfig.NEW_ACCOUNT_INDEX) i = 202;
			oldRecord.put(QQInfo.HEAD, Integer.toString(i) );
		}
		
		if (newRecord.get(QQInfo.SOURCE) != null) {
			int source = Integer.parseInt(newRecord.get(QQInfo.SOURCE));
			// When this record marked the user offline, SOURCE is stored as PC whatever the number
			// is, while LOGINPROTOCOL still keeps the raw number.
			if (offLine) {
				oldRecord.put(QQInfo.SOURCE, LoginSource.PC.toString());
			} else {
				switch (source) {
				case QQEvent.QQ_SOURCE_TYPE.QQ_PADQQ:
					oldRecord.put(QQInfo.SOURCE, LoginSource.Pad.toString());
					break;
				case QQEvent.QQ_SOURCE_TYPE.QQ_TVQQ:
					oldRecord.put(QQInfo.SOURCE, LoginSource.TV.toString());
					break;
				case QQEvent.QQ_SOURCE_TYPE.QQ_WEBQQ:
					oldRecord.put(QQInfo.SOURCE, LoginSource.Web.toString());
					break;
				case QQEvent.QQ_SOURCE_TYPE.QQ_PHONEQQ:
					oldRecord.put(QQInfo.SOURCE, LoginSource.Phone.toString());
					break;
				default:
					oldRecord.put(QQInfo.SOURCE, LoginSource.PC.toString());
					break;
				}
			}
			oldRecord.put(QQInfo.LOGINPROTOCOL, ""+source);
		}
		
		if (newRecord.get(QQInfo.LOCALURL) != null) {
			oldRecord.put(QQInfo.LOCALURL, newRecord.get(QQInfo.LOCALURL));
		}
		
		return true;
	}
}
