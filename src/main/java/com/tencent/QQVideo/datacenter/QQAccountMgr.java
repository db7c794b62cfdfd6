/*
 * Keeps the saved login accounts, whose ids are the keys of the QQUserList table, cached in
 * mAccountList behind a lazily created singleton. Loading keeps only ids whose per-account
 * database file exists and deletes the rest. It then sorts by QQAccount's own ordering and trims
 * to MAX_ACCOUNT_COUNT by dropping entries from the end. Deleting an account removes its table row
 * and its .db and .db-journal files. getQQAccount and addQQAccount work on the cache, and
 * addQQAccount needs it filled first by getQQAccountList or getQQAccountListEx.
 */
package com.tencent.QQVideo.datacenter;

import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QQAccountMgr {
	private static QQAccountMgr gQQ = null;
	String TABLE_NAME = "QQUserList";
	/**
	 * Cap on saved accounts: if 103 remain after sorting, the last three are deleted from the
	 * table and from disk.
	 */
	private final int MAX_ACCOUNT_COUNT = 100;
	private List<QQAccount> mAccountList = null;

	public static QQAccountMgr getInstance() { // 获得QQAccountMgr单例
		if (gQQ == null) {
			gQQ = new QQAccountMgr();
		}
		return gQQ;
	}

	private QQAccountMgr() {
	}

	/**
	 * Linear search by account id. The first call fills the cache through getQQAccountList, and an
	 * unknown id returns null.
	 */
	public synchronized QQAccount getQQAccount(String qq) {

		if (mAccountList == null) {
			getQQAccountList();
		}
		for (int i = 0; i < mAccountList.size(); i++) {
			if (mAccountList.get(i).getAccount().equals(qq)) {
				return mAccountList.get(i);
			}
		}
		return null;
	}

	/**
	 * Unlike getQQAccountList, this reloads from the table on every call and replaces the cache.
	 * While the old cache is still set, the deletions here also remove matching entries from it.
	 */
	public synchronized List<QQAccount> getQQAccountListEx() {
		List<QQAccount> AccountList = new ArrayList<QQAccount>();
		List<String> UserList = new ArrayList<String>(loadQQAccountList());
		for (int i = 0; i < UserList.size(); i++) {
			File db_file = QQVideoApplication.getContext().getDatabasePath(	UserList.get(i) + ".db");
			if (db_file != null && db_file.exists()) {
				AccountList.add(QQUserInfo.getInstance().getQQAccount(UserList.get(i)));
			} else {
				deleteQQAccount(new QQAccount(UserList.get(i)));
			}

		}
		if (AccountList.size() > 0)
			Collections.sort(AccountList);
		// deleteQQAccount only touches the cached list, so this local list must drop its last
		// element itself for the loop to end.
		while (AccountList.size() > MAX_ACCOUNT_COUNT) {
			deleteQQAccount(AccountList.get(AccountList.size() - 1));
			AccountList.remove(AccountList.get(AccountList.size() - 1));
		}
		mAccountList = AccountList;
		return mAccountList;
	}

	public synchronized List<QQAccount> getQQAccountList() {
		// Builds the cache once. While the cache is still null, deleteQQAccount on a stale id
		// removes only its row and files.
		if (mAccountList == null) {

			List<QQAccount> AccountList = new ArrayList<QQAccount>();
			List<String> UserList = new ArrayList<String>(loadQQAccountList());
			for (int i = 0; i < UserList.size(); i++) {
				File db_file = QQVideoApplication.getContext().getDatabasePath(	UserList.get(i) + ".db");
				if (db_file != null && db_file.exists()) {
					AccountList.add(QQUserInfo.getInstance().getQQAccount(	UserList.get(i)));
				} else {
					deleteQQAccount(new QQAccount(UserList.get(i)));
				}

			}
			if (AccountList.size() > 0)
				Collections.sort(AccountList);
			while (AccountList.size() > MAX_ACCOUNT_COUNT) {
				deleteQQAccount(AccountList.get(AccountList.size() - 1));
				AccountList.remove(AccountList.get(AccountList.size() - 1));
			}
			mAccountList = AccountList;
		}
		return mAccountList;
	}

	public synchronized void deleteQQAccount(QQAccount qq) {
		if (mAccountList != null)
			mAccountList.remove(qq);
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
		dbhelper.delete(qq.getAccount());
		//删除用户数据库文件
		String file = QQVideoApplication.getContext().getApplicationInfo().dataDir + "/databases/" + qq.getAccount() + ".db";
		File DbFile = new File(file);
		DbFile.delete();
		file = QQVideoApplication.getContext().getApplicationInfo().dataDir + "/databases/" + qq.getAccount() + ".db-journal";
		DbFile = new File(file);
		DbFile.delete();
		if (mAccountList != null && mAccountList.size() > 0)
			Collections.sort(mAccountList);
	}

	public synchronized void addQQAccount(QQAccount qq) {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
		dbhelper.add(qq.getAccount(), qq.flaten());
		// Removes an earlier entry with the same id before appending, so re-adding an id keeps a
		// single entry.
		for (int i = 0; i < mAccountList.size(); i++) {
			if (mAccountList.get(i).getAccount().equals(qq.getAccount())) {
				mAccountList.remove(i);
				break;
			}
		}
		mAccountList.add(qq);
		if (mAccountList.size() > 0)
			Collections.sort(mAccountList);
		// deleteQQAccount removes the last entry from this same list, so each pass shrinks it by
		// one.
		while (mAccountList.size() > MAX_ACCOUNT_COUNT) {
			deleteQQAccount(mAccountList.get(mAccountList.size() - 1));
		}
	}


	/**
	 * The keys of the table map become the id list, and the stored values are not read here.
	 */
	private synchronized List<String> loadQQAccountList() {
		QQforTVDbHelper dbhelper = new QQforTVDbHelper(QQVideoApplication.getContext(), null, TABLE_NAME);
		Map<String, String> datas = dbhelper.load();
		List<String> UserList = new ArrayList<String>();
		if (datas.size() > 0) {
			Set<String> set = datas.keySet();
			for (String k : set) {
				UserList.add(k);
			}
		}
		return UserList;
	}
}
