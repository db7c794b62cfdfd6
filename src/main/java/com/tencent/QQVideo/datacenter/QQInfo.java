/*
 * Keeps a QQ user's profile as a map of string keys to string values and fills it from the raw
 * fields of a QQParameters record. update copies only the keys present in the record and rewrites
 * some on the way: the numeric status and client flags become ONLINE or OFFLINE, the head index
 * moves up by one, and the source number becomes a LoginSource name unless the same record marked
 * the user offline. The getters read the map back, parsing numbers and falling through chains of
 * other fields or fixed defaults when a key is missing.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.util.HashMap;
import java.util.Map;

public class QQInfo {
	
	/**
	 * The incoming record is searched for these exact strings, and the same strings are used as
	 * keys in contents.
	 */
	public static final String 
	COUNTRY = "COUNTRY",
	PROVINCE = "PROVINCE",
	CITY = "CITY",
	 NAME = "NAME",
	 NUMBER = "NUMBER",
	 AGE = "AGE",
	 REMARK = "REMARK",
	 CFLAG = "CFLAG",
	 LONGNICK = "LONGNICK",
	 GENDER = "GENDER",
	 CAMERA = "CAMERA",
	 STATUS = "STATUS",
	 REALSTATUS = "REALSTATUS",
	 HEAD = "HEAD",
	 SIGNATRUE = "SIGNATRUE",
	 GPINDEX = "GPINDEX", 
	 SOURCE = "SOURCE",
	 LOGINPROTOCOL = "LOGINPROTOCOL",
	 CONTACT = "CONTACT",
	 LOCALURL = "LOCALURL",
	 DWFLAG = "DWFLAG";

	/**
	 * Both enums are stored by name and reported by ordinal, so reordering their constants changes
	 * the numbers that getOnlineStatus and getLoginSource return.
	 */
	public static enum OnlineStatus {OFFLINE, ONLINE};
	public static enum LoginSource {PCOFFLINE, Web, PC, Phone, Pad, PCCAM, TV};
	
	/**
	 * Initialized at its declaration, so the map exists before the constructor calls update,
	 * including an update overridden in a subclass.
	 */
	protected Map<String, String> contents = new HashMap<String, String>();
	
	/**
	 * 把字符串QQParameters作为参数传入构造函数
	 * @param params 包含qq信息的QQParameters
	 */
	public QQInfo(QQParameters params) {
		update(params);
	}
	
	/**
	 * 把QQ号码作为参数传入构造函数
	 * @param qqNumber QQ号码
	 */
	public QQInfo(String qqNumber) {
		contents.put(NUMBER, qqNumber);
	}
	
	/*
	 * @return Map<String, String> contents
	 */
	public Map<String, String> getContents() { return contents; }
	
	/**
	 * 用另一个QQInfo的map替换本对象的map
	 * @param other QQInfo对象
	 */
	public void update(QQInfo other) {
		// Shares the other object's map instead of copying it, so later puts through either object
		// are seen by both.
		contents = other.contents;
	}

	
	/**
	 * 根据QQParameters更新map，如果QQParameters中一些值存在
	 * 则更新map中的对应的内容
	 * @param params 包含qq信息的QQParameters对象
	 */
	public boolean update(QQParameters params) {
		Map<String, String> newRecord = params.getMap();
		// This is the only false result; a record with none of the known keys still returns true
		// and changes nothing.
		if (newRecord == null) return false;
		
		Map<String, String> oldRecord = contents;
		boolean offLine = false;
		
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
		
		if (newRecord.get(QQInfo.STATUS) != null) { /** 直接判断STATUS的值.*/
			// REALSTATUS keeps the raw status number, while STATUS below holds only ONLINE or
			// OFFLINE.
			oldRecord.put(QQInfo.REALSTATUS, new String(newRecord.get(QQInfo.STATUS)));
			int status = Integer.parseInt(newRecord.get(QQInfo.STATUS));
			switch(status) {
			case QQEvent.QQ_STATE.QQ_STATE_ONLINE:
			case QQEvent.QQ_STATE.QQ_STATE_AWAY:
			case QQEvent.QQ_STATE.QQ_STATE_BUSY:
			case QQEvent.QQ_STATE.QQ_STATE_QME:
			case QQEvent.QQ_STATE.QQ_STATE_SILENCE:
				// For these present states, CFLAG bit 0x40 marks the user offline: 65 (0x41) gives
				// OFFLINE, 1 gives ONLINE, and a missing CFLAG gives ONLINE.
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
				// For invisible users, CFLAG bit 1 means online instead: 65 gives ONLINE, 64 gives
				// OFFLINE, and a missing CFLAG gives OFFLINE.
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
			case QQEvent.QQ_STATE.QQ_STATE_WEAK_LOGIN:
				// QQUserInfo is asked about the NUMBER in the incoming record, not the number
				// already stored.
				if (QQUserInfo.getInstance().isVideoCalled(newRecord.get(QQInfo.NUMBER))) {
					oldRecord.put(QQInfo.STATUS, OnlineStatus.ONLINE.toString());
				} else {
					oldRecord.put(QQInfo.STATUS, OnlineStatus.OFFLINE.toString());
					offLine = true;
				}
				break;
			// Any other state number is stored as OFFLINE and forces the source to PC below.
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
			// The stored index is the raw one plus 1, so raw 5 is stored as 6; a result equal to
			// QQConfig.NEW_ACCOUNT_INDEX is replaced by 202.
			int i = Integer.parseInt(newRecord.get(QQInfo.HEAD)) + 1;
			if (i == QQConfig.NEW_ACCOUNT_INDEX) i = 202;
			oldRecord.put(QQInfo.HEAD, Integer.toString(i) );
		}
		
		if (newRecord.get(QQInfo.SOURCE) != null) {
			int source = Integer.parseInt(newRecord.get(QQInfo.SOURCE));
			// offLine reflects only the status in this same record, so a record with SOURCE but no
			// STATUS has its source mapped even when the stored status is OFFLINE.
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
			// The raw source number is kept on its own, so getRealLoginProtocol still returns it
			// after SOURCE has been forced to PC.
			oldRecord.put(QQInfo.LOGINPROTOCOL, ""+source);
		}
		
		if (newRecord.get(QQInfo.LOCALURL) != null) {
			oldRecord.put(QQInfo.LOCALURL, newRecord.get(QQInfo.LOCALURL));
		}
		return true;
	}
	
	/*
	 * @return QQ号码
	 */
	public String getQQ() {
		return contents.get(NUMBER);
	}
	
	/*
	 * @return 名字
	 */
	public String getName() {
		String name = contents.get(NAME);
		// Fallback chain: NAME, then REMARK, then the QQ number.
		return (name == null) ? getNickName() : name;
	}
	
	/*
	 * @return 昵称
	 */
	public String getNickName() {
		String name = contents.get(REMARK);
		return (name == null) ? getQQ() : name;
	}
	
	/*
	 * @return 头像的本地url，没有时返回头像索引
	 */
	public String getHeadURL() {
		String url = getLocalHeadUrl();
		// getLocalHeadUrl gives "0" when there is no local picture, and the head index is then
		// returned as a string instead, for example "6".
		if (url.equals("0")) {
			Integer i = getHeadIndex();
			url = i.toString();
		}
		return url;
	}
	
	/*
	 * @return 头像的本地url
	 */
	public String getLocalHeadUrl() {
		String name = contents.get(LOCALURL);
		return (name == null) ? "0" : name;
	}
	
	/*
	 * @return 性别
	 */
	public Integer getGender() {
		String v = contents.get(GENDER);
		if (v == null) return 0;
		
		int i = Integer.parseInt(v);
		// Values above 2 read as 0, as does a missing GENDER; non-numeric text makes parseInt
		// throw NumberFormatException.
		if (i > 2) i = 0;
		return i;
	}
	
	/*
	 * @return 年龄
	 */
	public Integer getAge() {
		String v = contents.get(AGE);
		if (v == null) return 0;
		
		return Integer.parseInt(v);
	}
	
	/*
	 * @return 城市
	 */
	public String getCity() {
		String v = contents.get(CITY);
		// Fallback chain: CITY, then PROVINCE, then COUNTRY, then the fixed "未知".
		return (v == null) ? getProvince() : v;
	}
	
	/*
	 * @return 国家
	 */
	public String getCountry() {
		String v = contents.get(COUNTRY);
		return (v == null) ? "未知" : v;  /** 可翻译文件!!!!*/
	}
	
	/*
	 * @return 省
	 */
	public String getProvince() {
		String v = contents.get(PROVINCE);
		return (v == null) ? getCountry() : v;
	}
	
	/*
	 * @return 个性签名
	 */
	public String getLongNick() {
		String name = contents.get(LONGNICK);
		return (name == null) ? "  " : name;
	}
	
	/*
	 * @return 是否有摄像头
	 */
	public boolean hasCamera() {
		String name = contents.get(CAMERA);
		if (name == null) return false;
		
		Integer i = Integer.parseInt(name);
		return (i.intValue() > 0) ? true : false;
	}
	
	/*
	 * @return 头像索引
	 */
	public int getHeadIndex() {
		String name = contents.get(HEAD);
		return (name != null) ? Integer.parseInt(name) : 0;
	}

	/*
	 * @return 个性签名
	 */
	public String getSignature() {
		String name = contents.get(SIGNATRUE);
		return (name == null) ? getQQ() : name; /** 没有填写的,用QQ号表示.*/
	}

	/*
	 * @return 分组索引
	 */
	public int getGroupIndex() {
		String name = contents.get(GPINDEX);
		return (name != null) ? Integer.parseInt(name) : 0;
	}

	/*
	 * @return 登录来源
	 */
	public Integer getLoginSource() {
		String name = contents.get(SOURCE);
		// Maps the stored name to its ordinal, and a missing SOURCE counts as PC; valueOf throws
		// IllegalArgumentException if the stored name is not a LoginSource constant.
		return (name != null) ? Integer.valueOf(LoginSource.valueOf(name).ordinal()) :
			Integer.valueOf(LoginSource.PC.ordinal());
	}
	
	/*
	 * @return 登录扩展来源，在普通登录源基础上区分是否有摄像头和是否离线
	 */
	public Integer getLoginSourceEx() {
		String name = contents.get(SOURCE);
		// The order of checks matters: a PC source with a camera gives PCCAM even when offline,
		// and since update stores PC for offline users, an offline user with a camera yields PCCAM
		// rather than PCOFFLINE; otherwise offline gives PCOFFLINE, and anything else gives the
		// stored source.
		return (name != null) ? (hasCamera() && getLoginSource().intValue() == LoginSource.PC.ordinal())? Integer.valueOf(LoginSource.PCCAM.ordinal())  
			: (getOnlineStatus().intValue() == OnlineStatus.OFFLINE.ordinal())? Integer.valueOf(LoginSource.PCOFFLINE.ordinal()) :
				Integer.valueOf(LoginSource.valueOf(name).ordinal()) :
					Integer.valueOf(LoginSource.PC.ordinal());
	}
	
	/*
	 * @return 原始的登录协议号
	 */
	public int getRealLoginProtocol() {
		String name = contents.get(LOGINPROTOCOL);
		return (name != null) ? Integer.parseInt(name) : 0;
	}
	
	/*
	 * @return 获取在线状态
	 */
	public Integer getOnlineStatus() {
		String name = contents.get(STATUS);
		// A missing STATUS reads as OFFLINE's ordinal, 0.
		int iret = OnlineStatus.OFFLINE.ordinal();
		if(name!=null)
		{
			iret = OnlineStatus.valueOf(name).ordinal();
		}
		return iret;
	}
}
