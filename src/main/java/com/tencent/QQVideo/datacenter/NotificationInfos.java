/*
 * Keeps one notification list per logged-in account, merged from buddy-request messages and missed
 * incoming-call messages. Each entry is wrapped as a NotificationInfo that copies the source
 * record's fields into a QQParameters map and keeps a reference to the record, so read, added and
 * rejected marks are written back to it. update() reloads both sources for QQUserInfo.myQQ,
 * rebuilds the list, then sorts and trims it. Every add and delete method changes a source and
 * then calls update(). getInstance() rebuilds the singleton whenever the account recorded in CurQQ
 * no longer matches QQUserInfo.myQQ.
 */
package com.tencent.QQVideo.datacenter;

import android.util.Log;

import com.tencent.android.qq.jni.QQParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationInfos {
	/**
	 * Account whose messages were last loaded; only update() sets it, and only when
	 * QQUserInfo.myQQ is non-null.
	 */
	static String CurQQ = null;
	private static NotificationInfos gQQ = null;
	/**
	 * After sorting newest-first, sort() drops list entries beyond this count; the source message
	 * stores are not changed by the trim.
	 */
	private static final int MAX_INFOS_COUNT = 21;
	private QQCallMsgInfo mQQCallMsgInfo;
	private QQBuddyMsgInfo mQQBuddyMsgInfo;
	private List<NotificationInfo> mNotifications = new ArrayList<NotificationInfo>();

	/**
	 * If QQUserInfo.myQQ is null, update() sets gQQ to null, but getInstance assigns the new
	 * object right afterwards, so the caller still gets an instance, with an empty list.
	 */
	private NotificationInfos() {
		update();
	}

	public static NotificationInfos getInstance() {
		if (gQQ == null) {
			Log.d("getInstance", "gQQ == null");
			gQQ = new NotificationInfos();
		}
		// Rebuilds when a different account is now current, or when myQQ has become null, since
		// equals(null) is false.
		if (CurQQ != null && !CurQQ.equals(QQUserInfo.myQQ)) {
			Log.d("getInstance", "CurQQ != null");
			gQQ = null;
			gQQ = new NotificationInfos();
		}
		return gQQ;
	}

	public int size() {
		return mNotifications.size();
	}

	public NotificationInfo get(int pos) {
		return mNotifications.get(pos);
	}

	/**
	 * One merged entry: exactly one of mBuddyMsgRef and mQQCallMsg is set, depending on which
	 * constructor built it, and getForm tells the two kinds apart.
	 */
	public class NotificationInfo implements Comparable<NotificationInfo> {
		private QQParameters mParameter = new QQParameters();
		private QQBuddyMsgInfo.QQBuddyMsg mBuddyMsgRef;
		private QQCallMsgInfo.QQCallMsg mQQCallMsg;

		private NotificationInfo(QQBuddyMsgInfo.QQBuddyMsg ref) {
			QQParameters p = new QQParameters();
			p.set("Form", "QQBuddyMsgInfo");
			// Type is stored as the enum ordinal; getType() returns the enum itself from the
			// referenced record instead.
			p.set("Type", ref.getType().ordinal());
			p.set("Time", ref.getTime());
			p.set("Readed", ref.getReaded().toString());
			p.set("Added", ref.getAdded().toString());
			p.set("Rejected", ref.getRejected().toString());
			p.set("Number", ref.getQQ());
			QQUserInfo.getInstance().getQQFriend(ref.getQQ());

			mParameter = p;
			mBuddyMsgRef = ref;
		}

		private NotificationInfo(QQCallMsgInfo.QQCallMsg ref) {
			QQParameters p = new QQParameters();
			p.set("Form", "QQCallMsg");
			p.set("Type", ref.getType().ordinal());
			p.set("Time", ref.getTime());
			p.set("Readed", ref.getReaded().toString());
			p.set("Number", ref.getQQ());
			mParameter = p;
			mQQCallMsg = ref;
		}

		public Boolean getReaded() {
			return Boolean.valueOf(mParameter.get("Readed"));
		}

		/**
		 * Changes the local map and, for buddy entries only, the backing message; on a call entry
		 * only the map changes.
		 */
		public void setAdded() {
			mParameter.set("Added", Boolean.TRUE.toString());
			if (mBuddyMsgRef != null) {
				mBuddyMsgRef.setAdded();
			}
		}

		public void setRejected() {
			mParameter.set("Rejected", Boolean.TRUE.toString());
			if (mBuddyMsgRef != null) {
				mBuddyMsgRef.setRejected();
			}
		}

		/**
		 * Both references are checked, so this works for either kind of entry.
		 */
		public void setReaded() {
			mParameter.set("Readed", Boolean.TRUE.toString());
			if (mBuddyMsgRef != null) {
				mBuddyMsgRef.setReaded();
			}
			if (mQQCallMsg != null) {
				mQQCallMsg.setReaded();
			}
		}

		/**
		 * Returns the source record's own enum constant, which lets the counters below compare it
		 * by identity with a specific constant.
		 */
		public Object getType() {
			if (mBuddyMsgRef != null) {
				return mBuddyMsgRef.getType();
			} else if (mQQCallMsg != null) {
				return mQQCallMsg.getType();
			}
			return null;
		}

		public String getForm() {
			return mParameter.get("Form");
		}

		public Map<String, String> get() {
			return mParameter.getMap();
		}

		public String getQQ() {
			return mParameter.get("Number");
		}

		public String getTime() {
			return mParameter.get("Time");
		}

		public boolean getAdded() {
			return Boolean.valueOf(mParameter.get("Added"));
		}

		public boolean getRejected() {
			return Boolean.valueOf(mParameter.get("Rejected"));
		}

		@Override
		public int compareTo(NotificationInfo another) {
			Date dates, dated;
			String st = getTime();
			String dt = another.getTime();
			if (st == null) {
				if (dt != null) {
					return 1;
				}
			} else {
				if (dt == null) {
					return -1;
				}
				if (st.equals(dt) == false) {
					dates = QQParameters.format2Date(st);
					dated = QQParameters.format2Date(dt);
					if (dates != null && dated != null) {
						// Arguments are swapped so that a later date gives a negative result and
						// sorts earlier.
						return dated.compareTo(dates);
					}
				}
			}

			// Reached when both times are null, are equal, or either one fails to parse.
			return getQQ().compareTo(another.getQQ());
		}
	}

	public int getUnReadedCount() {
		int ret = 0;
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getReaded() == false) {
				ret++;
			}
		}
		return ret;
	}

	// 获取未读可视电话的个数
	public int getUnRVideoCallCount() {
		int ret = 0;
		for (int i = 0; i < mNotifications.size(); i++) {
			// Buddy entries never match here, because their type belongs to a different enum than
			// TYPE_INCOME.
			if (mNotifications.get(i).getReaded() == false
					&& mNotifications.get(i).getType() == QQCallMsgInfo.QCallMsgType.TYPE_INCOME)
				ret++;
		}
		return ret;
	}

	public int getUnRAddBuddyCount() {
		int ret = 0;
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getReaded() == false
					&& mNotifications.get(i).getType() == QQBuddyMsgInfo.QQBuddyMsgType.Peer_Request) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Marks only unread entries, and each mark also goes to its backing record through
	 * NotificationInfo.setReaded.
	 */
	public void setReadedAll() {
		for (int i = 0; i < mNotifications.size(); i++) {
			if (mNotifications.get(i).getReaded() == false) {
				mNotifications.get(i).setReaded();
			}
		}
	}

	/**
	 * 对mNotifications中的信息进行排序，只保留前MAX_INFOS_COUNT个
	 */
	protected void sort() {
		if (mNotifications.size() > 0) {
			Collections.sort(mNotifications);
		}

		// Because the list is newest-first, removing from the tail drops the oldest entries; for
		// example, 25 entries are cut to 21.
		while (mNotifications.size() > MAX_INFOS_COUNT) {
			mNotifications.remove(mNotifications.size() - 1);
		}
	}

	/**
	 * The message is timestamped now, and the rebuild afterwards makes it appear in the sorted
	 * list.
	 */
	public synchronized void addMissIncomeCallMsg(String PeerQQ, Boolean readed) {
		mQQCallMsgInfo.addCallMsg(PeerQQ, readed,
				QQCallMsgInfo.QCallMsgType.TYPE_INCOME,
				QQParameters.getCurrentTime());
		update();
	}

	public synchronized void addAddBuddyMsg(String PeerQQ, Boolean readed,
			Boolean added, Boolean rejected, QQBuddyMsgInfo.QQBuddyMsgType type) {
		mQQBuddyMsgInfo.addBuddyMsg(PeerQQ, readed, added, rejected, type,
				QQParameters.getCurrentTime());
		update();
	}

	public synchronized void delMissIncomeCallMsg(String qq) {
		mQQCallMsgInfo.deleteCallMsg(qq);
		update();
	}

	public synchronized void delAddAddBuddyMsg(String qq) {
		mQQBuddyMsgInfo.deleteBuddyMsgbyQQ(qq);
		update();
	}

	public synchronized void update() {
		// Both sources are recreated for the current account on every call, so the list reflects
		// their current contents rather than an in-memory copy.
		mQQBuddyMsgInfo = new QQBuddyMsgInfo(QQUserInfo.myQQ);
		mQQCallMsgInfo = new QQCallMsgInfo(QQUserInfo.myQQ);
		mNotifications.clear();

		if (QQUserInfo.myQQ != null) {
			// Recorded so that getInstance can spot an account switch later.
			CurQQ = new String(QQUserInfo.myQQ);
			List<QQBuddyMsgInfo.QQBuddyMsg> l1 = mQQBuddyMsgInfo.getBuddyMsgs();
			List<QQCallMsgInfo.QQCallMsg> l2 = mQQCallMsgInfo.getCallMsgs();

			int m = l1.size();
			int n = l2.size();
			// Buddy entries are added before call entries, but sort() sets the final order.
			for (int i = 0; i < m; i++) {
				mNotifications.add(new NotificationInfo(l1.get(i)));
			}

			for (int i = 0; i < n; i++) {
				mNotifications.add(new NotificationInfo(l2.get(i)));
			}
			sort();
		} else {
			Log.d("update", "QQUserInfo.myQQ == null");
			// With no account, the singleton is dropped so that the next getInstance builds a new
			// one.
			gQQ = null;
		}
	}

	/**
	 * Deletes every stored buddy and call message through the sources but keeps this singleton.
	 */
	public synchronized void clean() {
		mNotifications.clear();
		if (mQQBuddyMsgInfo != null) {
			mQQBuddyMsgInfo.deleteallBuddyMsg();
		}
		if (mQQCallMsgInfo != null) {
			mQQCallMsgInfo.deleteallCallMsg();
		}
	}

	/**
	 * Unlike clean(), this calls clear() on the sources and also drops the singleton, so the next
	 * getInstance reloads.
	 */
	public void clear() {
		mNotifications.clear();
		if (mQQBuddyMsgInfo != null) {
			mQQBuddyMsgInfo.clear();
		}
		if (mQQCallMsgInfo != null) {
			mQQCallMsgInfo.clear();
		}
		gQQ = null;
	}
}
