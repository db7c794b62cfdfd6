/*
 * Keeps the call history for the signed-in user, one entry per peer id, in a map mirrored to the
 * QQCallHistory table under QQUserInfo.myQQ. Each QQCallMsg wraps a QQParameters record with
 * NUNMBER, Readed, Type and Time fields. Records are loaded in the constructor and written by
 * addCallMsg, which overwrites the peer's earlier entry. getCallMsgs sorts newest first and
 * deletes anything past MAX_COUNT from both the map and the table.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QQCallMsgInfo {
	static final int MAX_COUNT = 32;
	String TABLE_NAME = "QQCallHistory";
	private Map<String, QQCallMsg> mCallMsgList = new HashMap<String, QQCallMsg>();

	public QQCallMsgInfo(String qq) {
		loadCallMsgs(qq);
	}

	private void loadCallMsgs(String qq) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		Map<String, String> datas = dbhelper.load();
		if (datas.size() > 0) {
			Set<String> set = datas.keySet();
			for (String k : set) {
				QQParameters parameter = new QQParameters(datas.get(k));
				mCallMsgList.put(k, new QQCallMsg(parameter));
			}
		}
	}

	/**
	 * Stored by constant name in the Type field and parsed back with valueOf, so the names must
	 * stay stable for saved rows.
	 */
	public static enum QCallMsgType {
		TYPE_MISS, // 未接
		TYPE_INCOME, // 呼入
		TYPE_CALLOUT, // 呼出
		TYPE_INALID
		// 无效的呼叫类型
	}

	public void clear() {
		mCallMsgList.clear();
	}

	public synchronized List<QQCallMsg> getCallMsgs() {
		List<QQCallMsg> CallMsgList = new ArrayList<QQCallMsg>();
		for (String k : mCallMsgList.keySet()) {
			CallMsgList.add(mCallMsgList.get(k));
		}
		return sort(CallMsgList);
	}

	/**
	 * readed must not be null, since its toString value is stored. A peer already present has its
	 * row updated, otherwise a new row is added.
	 */
	public synchronized void addCallMsg(String mPeerID, Boolean readed, QCallMsgType type,String time) {
		QQParameters p = new QQParameters();
		p.set("NUNMBER", mPeerID);
		p.set("Readed", readed.toString());
		p.set("Type", type.toString());
		p.set("Time", time);

		if (mCallMsgList.get(mPeerID) != null) {
			updateCallMsg(mPeerID, p);
		} else {
			mCallMsgList.put(mPeerID, new QQCallMsg(p));
			QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
			dbhelper.add(mPeerID, p.flatten());
		}
	}

	/**
	 * After sorting, each entry past 32 is deleted by peer id from the table and the map, so 40
	 * calls leave 32.
	 */
	private List<QQCallMsg> sort(List<QQCallMsg> CallMsgList) {
		if (CallMsgList.size() > 0)
			Collections.sort(CallMsgList);
		while (CallMsgList.size() > MAX_COUNT) {
			String qq =CallMsgList.get(CallMsgList.size() - 1).getQQ();
			deleteCallMsg(qq);
			CallMsgList.remove(CallMsgList.size() - 1);
		}
		return CallMsgList;
	}

	public synchronized void deleteCallMsg(String QQ) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		dbhelper.delete(QQ);
		mCallMsgList.remove(QQ);
	}

	/**
	 * Writes the flattened record over the peer's row and wraps the same QQParameters object in a
	 * new QQCallMsg.
	 */
	private synchronized void updateCallMsg(String QQ, QQParameters contexts) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		dbhelper.update(QQ, contexts.flatten());
		mCallMsgList.put(QQ, new QQCallMsg(contexts));
	}

	public synchronized void deleteallCallMsg() {
		if (mCallMsgList == null || mCallMsgList.size() == 0)
			return;

		for (String k : mCallMsgList.keySet()) {
			QQforTVDbHelper dbhelper = new QQforTVDbHelper(QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
			dbhelper.delete(k);
		}
		mCallMsgList.clear();
	}

	public class QQCallMsg implements Comparable<QQCallMsg> {

		QQParameters mParameter = new QQParameters();

		public QQCallMsg(QQParameters p) {
			mParameter = p;
		}

		public Boolean getReaded() {
			return Boolean.valueOf(mParameter.get("Readed"));
		}

		/**
		 * Unlike the buddy setters, this passes its own record, so the new map entry shares its
		 * QQParameters with this object.
		 */
		public void setReaded() {
			mParameter.set("Readed", Boolean.TRUE.toString());
			updateCallMsg(this.getQQ(), mParameter);
		}

		public QCallMsgType getType() {
			return QCallMsgType.valueOf(mParameter.get("Type"));
		}

		public Map<String, String> get() {
			return mParameter.getMap();
		}

		public String getQQ() {
			return mParameter.get("NUNMBER");
		}

		public String getTime() {
			return mParameter.get("Time");
		}

		/**
		 * Newest Time sorts first and missing times sort last. Peer ids break the tie when times
		 * are equal or either one fails to parse.
		 */
		@Override
		public int compareTo(QQCallMsg telMsg) {
			String st = this.getTime();
			String dt = telMsg.getTime();
			if (st != null) {
				if (dt == null) {
					return -1;
				} else if (!st.equals(dt)) {
					Date date = QQParameters.format2Date(st);
					Date DstDate = QQParameters.format2Date(dt);
					if (date != null && DstDate != null) {
						return DstDate.compareTo(date); // 日期降序排列，越新的在前面
					}
				}
			} else if (dt != null) {
				return 1;
			}
			return this.getQQ().compareTo(telMsg.getQQ());
		}
	}
}
