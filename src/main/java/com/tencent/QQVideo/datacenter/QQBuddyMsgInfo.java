/*
 * Holds add-buddy notifications for the signed-in user, one per peer id, in a map mirrored to the
 * QQBuddyMsgs table under QQUserInfo.myQQ. Each QQBuddyMsg wraps a QQParameters record with
 * NUNMBER, Readed, Added, Rejected, Type and Time fields. The constructor loads every stored row,
 * and addBuddyMsg inserts or overwrites the row for a peer. getBuddyMsgs returns messages newest
 * first and permanently deletes any beyond MAX_COUNT. The flag setters on a message write the
 * change back to the table and put a fresh QQBuddyMsg into the map.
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

public class QQBuddyMsgInfo {
	private Map<String, QQBuddyMsg> mBuddyMsgList = new HashMap<String, QQBuddyMsg>();
	/**
	 * Largest number of messages kept. getBuddyMsgs deletes the rest from both the map and the
	 * table.
	 */
	private static final int MAX_COUNT = 32;
	String TABLE_NAME = "QQBuddyMsgs";

	public QQBuddyMsgInfo(String qq) {
		loadBuddyMsgs(qq);
	}

	public void clear() {
		mBuddyMsgList.clear();
	}

	/**
	 * Stored by name in the Type field and read back with valueOf, so renaming a constant breaks
	 * rows already saved. convert2Enum never returns None, Peer_Reject_all or
	 * Local_AddBuddy_Request.
	 */
	public static enum QQBuddyMsgType {
		None,
		Peer_Accept,
		Peer_Add,
		Peer_Reject,
		Peer_Request,
		Peer_Accept_Request,
		Peer_Accept_Add,
		Peer_Reject_all,
		Local_AddBuddy_Request
	}

	/**
	 * 1 and any id not listed, including 0 and negative values, yield Peer_Accept.
	 */
	public static QQBuddyMsgType convert2Enum(int id) {
		QQBuddyMsgType type;
		switch (id) {
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAccepted:
			type = QQBuddyMsgType.Peer_Accept;
			break;
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAdded:
			type = QQBuddyMsgType.Peer_Add;
			break;
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeRefused:
			type = QQBuddyMsgType.Peer_Reject;
			break;
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.OtherRequest:
			type = QQBuddyMsgType.Peer_Request;
			break;
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAcceptedAndBeRequested:
			type = QQBuddyMsgType.Peer_Accept_Request;
			break;
		case AuddyBuddyDataInfo.AddBuddy_NotifyMsgType.BeAcceptedAndBeAdded:
			type = QQBuddyMsgType.Peer_Accept_Add;
			break;

		default:
			type = QQBuddyMsgType.Peer_Accept;
		}
		return type;
	}

	/**
	 * Row keys become map keys, and each value is parsed into a QQParameters record. An empty
	 * table leaves the map empty.
	 */
	private void loadBuddyMsgs(String qq) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		Map<String, String> datas = dbhelper.load();
		if (datas.size() > 0) {
			Set<String> set = datas.keySet();
			for (String k : set) {
				QQParameters parameter = new QQParameters(datas.get(k));
				mBuddyMsgList.put(k, new QQBuddyMsg(parameter));
			}
		}
	}

	public synchronized List<QQBuddyMsg> getBuddyMsgs() { // 返回好友信息：
		List<QQBuddyMsg> BuddyMsgList = new ArrayList<QQBuddyMsg>();
		for (String k : mBuddyMsgList.keySet()) {
			BuddyMsgList.add(mBuddyMsgList.get(k));
		}
		return sort(BuddyMsgList);
	}

	private void updateBuddyMsg(String mPeerQQ, QQParameters p) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		dbhelper.update(mPeerQQ, p.flatten());
		mBuddyMsgList.put(mPeerQQ, new QQBuddyMsg(p));
	}

	/**
	 * readed, added and rejected must not be null, since their toString values are stored. A peer
	 * already in the map has its row updated, otherwise a row is added, so each peer keeps only
	 * its latest message.
	 */
	public synchronized void addBuddyMsg(String mPeerID, Boolean readed, Boolean added, Boolean rejected, QQBuddyMsgType type, String time) {
		QQParameters p = new QQParameters();
		p.set("NUNMBER", mPeerID);
		p.set("Readed", readed.toString());
		p.set("Added", added.toString());
		p.set("Rejected", rejected.toString());
		p.set("Type", type.toString());
		p.set("Time", time);
		if (mBuddyMsgList.get(mPeerID) != null) {
			updateBuddyMsg(mPeerID, p);
		} else {
			mBuddyMsgList.put(mPeerID, new QQBuddyMsg(p));
			QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ,	TABLE_NAME);
			dbhelper.add(mPeerID, p.flatten());
		}
	}

	/**
	 * Orders newest first through compareTo, then removes trailing entries past MAX_COUNT from the
	 * map and the table as well. With 35 messages, the 3 oldest are deleted.
	 */
	private List<QQBuddyMsg> sort(List<QQBuddyMsg> BuddyMsgList) {
		if (BuddyMsgList.size() > 0)
			Collections.sort(BuddyMsgList);
		while (BuddyMsgList.size() > MAX_COUNT) {
			String qq =BuddyMsgList.get(BuddyMsgList.size() - 1).getQQ();
			deleteBuddyMsgbyQQ(qq);
			BuddyMsgList.remove(BuddyMsgList.size() - 1);
		}
		return BuddyMsgList;
	}

	public synchronized void deleteBuddyMsgbyQQ(String mPeerID) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(	QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
		mBuddyMsgList.remove(mPeerID);
		dbhelper.delete(mPeerID);
	}

	/**
	 * Deletes only the rows whose keys are in the map, then empties the map.
	 */
	public synchronized void deleteallBuddyMsg() {
		if (mBuddyMsgList == null || mBuddyMsgList.size() == 0)
			return;
		for (String k : mBuddyMsgList.keySet()) {
			QQforTVDbHelper dbhelper = new QQforTVDbHelper(QQVideoApplication.getContext(), QQUserInfo.myQQ, TABLE_NAME);
			dbhelper.delete(k);
		}
		mBuddyMsgList.clear();
	}

	public class QQBuddyMsg implements Comparable<QQBuddyMsg> {

		QQParameters mParameter = new QQParameters();

		public QQBuddyMsg(QQParameters p) {
			mParameter = p;
		}

		public Boolean getReaded() {
			return Boolean.valueOf(mParameter.get("Readed"));
		}

		public Boolean getAdded() {
			return Boolean.valueOf(mParameter.get("Added"));
		}

		public Boolean getRejected() {
			return Boolean.valueOf(mParameter.get("Rejected"));
		}

		/**
		 * Sets the flag on this object, then persists a copy made through flatten and unflatten.
		 * Afterwards the map holds a new QQBuddyMsg rather than this one.
		 */
		public void setReaded() {
			mParameter.set("Readed", Boolean.TRUE.toString());
			QQParameters p = new QQParameters();
			p.unflatten(mParameter.flatten());
			updateBuddyMsg(getQQ(), p);
			mBuddyMsgList.put(getQQ(), new QQBuddyMsg(p));
		}

		public void setAdded() {
			mParameter.set("Added", Boolean.TRUE.toString());
			QQParameters p = new QQParameters();
			p.unflatten(mParameter.flatten());
			updateBuddyMsg(getQQ(), p);
			mBuddyMsgList.put(getQQ(), new QQBuddyMsg(p));
		}

		public void setRejected() {
			mParameter.set("Rejected", Boolean.TRUE.toString());
			QQParameters p = new QQParameters();
			p.unflatten(mParameter.flatten());
			updateBuddyMsg(getQQ(), p);
			mBuddyMsgList.put(getQQ(), new QQBuddyMsg(p));
		}

		/**
		 * valueOf throws if the stored Type is missing or is not a constant name.
		 */
		public QQBuddyMsgType getType() {
			return QQBuddyMsgType.valueOf(mParameter.get("Type"));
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
		 * Newer Time sorts first, and a message without a Time sorts after one that has it. Equal
		 * or unparsable times fall back to comparing peer ids as strings, so for ids 200 and 1000
		 * at the same time, 1000 comes first.
		 */
		@Override
		public int compareTo(QQBuddyMsg telMsg) {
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
