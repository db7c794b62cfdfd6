/*
 * A process-wide singleton that holds the selected QQ account's friends, groups, contacts,
 * strangers and video-call counts, along with static fields for the current number. Friend data
 * comes from the QQ JNI object: loadQQFriendsGroup resets the per-group lists, then the friend
 * loop fills them by GPINDEX. Contacts live in mContactsLists and are mirrored row by row into the
 * account's "Contacts" table through QQforTVDbHelper, while account fields go to the "QQInfo"
 * table. myQQ must be set before any load or contact write, and friends must be loaded before
 * updateQQContacts, which drops every contact that is not in mFriends.
 */
package com.tencent.QQVideo.datacenter;

import android.util.Log;

import com.tencent.QQVideo.dbhelper.QQforTVDbHelper;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @brief QQ好友列表，联系人列表和QQ用户信息的管理类
 * 
 */
public class QQUserInfo {
    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private QQUserInfo() {

    }

    /**
     * In-memory contact entry: contects carries the contact's parameters, of which only "Time" is
     * set here, and QQ repeats the map key under which every put in this class stores the entry.
     */
    private class ContactDb {
        public QQParameters contects;
        public String QQ;
    }

    /**
     * Pairs a recent friend's number with its time, used only to pick which friends seed the
     * contacts on a first login.
     */
    private class RecentContacts implements Comparable<RecentContacts> {
        public String mQQ;
        public Integer mTime;

        @Override
        public int compareTo(RecentContacts another) {
            // The comparison is reversed, so sorting gives descending time: times 300, 100 and 200
            // sort to 300, 200, 100, and trimming the tail keeps the newest entries.
            return another.mTime.compareTo(mTime);
        }
    }

    /**
     * Friend numbers in JNI friend-index order, excluding the account's own number; each
     * loadQQFriends* run replaces it with a new list rather than editing it.
     */
    private List<String> mFriends;
    private Map<String, ContactDb> mContactsLists;//联系人列表
    private Map<String, QQStrangerInfo> mStrangerList;//陌生人信息的暂存列表
    /**
     * Number mapped to how many times setVideoCallFlag was called for it; the presence of a key
     * alone means "called".
     */
    private Map<String, Integer> mVideoCallList;

    private QQAccount mQQAccount;//当前选中的QQ账号
    /**
     * Group maps, each holding at least "GPINDEX"; a group's position in this list is the display
     * index used by getQQFriendGroup and getQQFriendbyGroup, which is not the same as its GPINDEX
     * key in mFriendsDataList.
     */
    private List<Map<String, String>> mQQFriendsGroup;
    private QQInfo mQQInfo = null;//当前选中QQ账号的信息
    private Map<Integer, List<QQFriendInfo>> mFriendsDataList;//QQ好友列表，根据好友所在组的index的存储方式

    /**
     * Lazily created by getInstance.
     */
    private static QQUserInfo gQQAccountInfo = null;

    public static String myQQ = null;//当前选中的QQ号码
    public static String myMd5 = null;//当前选中QQ账号的登录密码的MD5
    public static String myPin = null;//当前选中QQ账号的校验码

    /**
     * Upper bound enforced by addContact and the addContacts variants; loadContacts reading stored
     * rows does not check it.
     */
    static final int MAX_CONTACTS = 100;

    /**
     * Both table names are passed to QQforTVDbHelper together with an account number, so each
     * account gets its own QQInfo and Contacts tables.
     */
    private final static String QQInfo_TABLE_NAME="QQInfo";
    private final static String CONTACTS_TABLE_NAME="Contacts";
    private final static String TAG="QQInfo";

    {
        // The initializer runs before the constructor, so these collections are never null; later
        // loads swap mFriends and mQQFriendsGroup for new lists, so callers holding an earlier
        // reference keep the old contents.
        mFriends = new ArrayList<String>();
        mQQFriendsGroup = new ArrayList<Map<String, String>>();
        mContactsLists = new HashMap<String, ContactDb>();
        mVideoCallList = new HashMap<String, Integer>();
        mFriendsDataList = new HashMap<Integer, List<QQFriendInfo>>();
        mStrangerList = new HashMap<String, QQStrangerInfo>();
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public static synchronized QQUserInfo getInstance() {
        if (gQQAccountInfo == null) {
            gQQAccountInfo = new QQUserInfo();
        }
        return gQQAccountInfo;
    }

    /**
     * clearInfos(清除当前QQ账号的属性信息)
     */
    public synchronized void clearInfos() {
        // Clears head images and notifications as well; mFriendsDataList and the static myMd5 and
        // myPin are left as they are, and the friend map is reset only by the next
        // loadQQFriendsGroup.
        HeadImgManager.clear();
        mQQAccount = null;
        mQQFriendsGroup.clear();
        mContactsLists.clear();
        mFriends.clear();
        mStrangerList.clear();
        myQQ = null;
        mQQInfo = null;
        mVideoCallList.clear();
        NotificationInfos.getInstance().clear();

    }

    /**
     * True once setVideoCallFlag has run for this number at least once; the count itself is not
     * examined.
     */
    public boolean isVideoCalled(String qq) {
        Integer i = mVideoCallList.get(qq);
        if (i != null) {
            return true;
        }
        return false;
    }

    /**
     * The first call stores 1 and each later call adds one, so three calls leave 3.
     */
    public void setVideoCallFlag(String qq) {
        Integer i = mVideoCallList.get(qq);
        if (i != null) {
            mVideoCallList.put(new String(qq), Integer.valueOf(++i));
        } else {
            mVideoCallList.put(new String(qq), 1);
        }
    }

    /**
     * setMyQQ(设置当前QQ账号号码)
     * 
     */
    public void setMyQQ(String qq) {
        // Sets only the static number; mQQInfo stays cached for whatever number it was fetched
        // with until updateMyQQInfo runs.
        myQQ = qq;
    }


    /**
     * updateMyQQInfo(当前QQ信息更新、和当前选中的QQ账号)
     * 
     */
    public void updateMyQQInfo() {
        // Queries the JNI layer for the fields of myQQ and wraps them in a new QQInfo, replacing
        // the cached one that getMyQQInfo and saveQQInfos read.
        mQQInfo = new QQInfo(QQ.getQQ().getQQInfos(myQQ));
    }

    /**
     * 
     * getMyQQInfo(获取当前QQ的信息，如果此时没有该QQ号的信息，则调用updateMyQQInfo函数从QQ协议端获取信息)
     */
    public synchronized QQInfo getMyQQInfo() {
        // Fetches from the JNI layer only on the first call after clearInfos or start-up.
        if (mQQInfo == null) {
            updateMyQQInfo();
        }
        return mQQInfo;
    }

    /**
     * isFriend(判断参数号码是否在QQ好友列表)
     */
    public synchronized boolean isFriend(String QQFriend) {
        // Linear scan of mFriends, so the cost grows with the friend count.
        for (int i = 0; i < mFriends.size(); i++) {
            if (mFriends.get(i).equals(QQFriend)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isFriendorContact(判断参数号码是否在QQ好友列表或联系人列表)
     */
    public synchronized boolean isFriendorContact(String QQFriend) {
        // Checks friends first and then falls back to the contact map.
        for (int i = 0; i < mFriends.size(); i++) {
            if (mFriends.get(i).equals(QQFriend)) {
                return true;
            }
        }
        return isContact(QQFriend);
    }

    /**
     * isContact(判断参数号码是否在联系人列表)
     */
    public synchronized boolean isContact(String QQFriend) {
        ContactDb tmp = mContactsLists.get(QQFriend);
        if (tmp != null) {
            return true;
        }
        return false;
    }

    /**
     * 
     * getContacts4CoverFow(获取联系人列表)
     */
    public synchronized List<String> getContacts4CoverFow() {
        // Returns a fresh empty list, so callers may modify the result.
        if (mContactsLists.size() == 0) {
            return new ArrayList<String>();
        }
        return sortContactsforCoverFow();
    }
    
    public synchronized List<String> getContacts() {
        if (mContactsLists.size() == 0) {
            return new ArrayList<String>();
        }
        return sortContacts();
    }

    /**
     * 
     * sortContactsforCoverFow 联系人排序（针对转盘显示的特殊处理）
     */
    private List<String> sortContactsforCoverFow() {
        // Builds a QQContactInfo for each contact, sorts by its natural order, then rearranges the
        // numbers for the carousel as shown below.
        if (mContactsLists.size() == 0) {
            return new ArrayList<String>();
        }
        List<QQContactInfo> friends = new ArrayList<QQContactInfo>();
        Set<String> keySet = mContactsLists.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            // getQQFriend searches the groups, then the strangers, and otherwise returns a
            // placeholder while starting an asynchronous lookup; the null check is a second
            // fallback.
            QQFriendInfo info = getQQFriend(mContactsLists.get(k).QQ);
            if (info == null) {
                info = new QQFriendInfo(mContactsLists.get(k).QQ);
            }
            QQContactInfo c = new QQContactInfo(info);
            friends.add(c);
        }

        if (friends.size() > 0) {
            Collections.sort(friends);
        }
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < friends.size(); i++) {
            ret.add(friends.get(i).getQQ());
        }
        // Five or more: the element at index 3 is moved to the end, then the one at index 1. A B C
        // D E becomes A B C E D, then A C E D B.
        if (ret.size() >= 5) {
            String p = ret.remove(3);
            ret.add(p);
            String p1 = ret.remove(1);
            ret.add(p1);
        } else if (ret.size() == 3) {
            String p = ret.remove(0);
            ret.add(1, p);
        } else if (ret.size() == 4) {
            String last = ret.remove(3);
            String first = ret.remove(0);
            ret.add(1, first);
            ret.add(0, last);
        } else {
            // Only one or two items reach here, since the early return rules out zero; A B becomes
            // B A.
            Collections.reverse(ret);
        }
        return ret;
    }
    
    /**
     * Same build and sort as sortContactsforCoverFow, without the carousel rearrangement.
     */
    private List<String> sortContacts() {
        if (mContactsLists.size() == 0) {
            return new ArrayList<String>();
        }
        List<QQContactInfo> friends = new ArrayList<QQContactInfo>();
        Set<String> keySet = mContactsLists.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            QQFriendInfo info = getQQFriend(mContactsLists.get(k).QQ);
            if (info == null) {
                info = new QQFriendInfo(mContactsLists.get(k).QQ);
            }
            QQContactInfo c = new QQContactInfo(info);
            friends.add(c);
        }

        if (friends.size() > 0) {
            Collections.sort(friends);
        }
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < friends.size(); i++) {
            ret.add(friends.get(i).getQQ());
        }
        return ret;
    }
    /**
     * Returns the stored "Time" string exactly as it was written, or null when the number is not a
     * contact.
     */
    public synchronized String getConactTouchTime(String qq) {
        if (!isContact(qq)) {
            return null;
        }
        ContactDb info = mContactsLists.get(qq);
        if (info != null) {
            return info.contects.get("Time");
        }
        return null;
    }

    /**
     * updateContactTouchTime(指定QQ号不在联系人列表时，以当前时间加入联系人列表)
     */
    public synchronized void updateContactTouchTime(String QQ) {
        // An existing contact keeps its old time, so despite the name this only adds new numbers,
        // stamped with the current time.
        if (isContact(QQ)) {
            return;
        }
        // The table is named after myQQ, so without a selected account nothing is stored in memory
        // or on disk.
        if (myQQ == null) {
            return;
        }
        ContactDb info = new ContactDb();
        info.contects = new QQParameters();
        info.contects.set("Time", QQParameters.getCurrentTime());
        info.QQ = QQ;
        mContactsLists.put(QQ, info);
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        // Uses update rather than add to write the row.
        db.update(QQ, info.contects.flatten());
    }

    /**
     * updateQQContacts(更新联系人列表)
     */
    public synchronized void updateQQContacts() {

        // Candidates are collected first because removing keys while iterating keySet would throw
        // ConcurrentModificationException. If mFriends is empty, every contact is removed.
        List<String> needremove = new ArrayList<String>();
        Set<String> keySet = mContactsLists.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            if (!isFriend(k)) {
                needremove.add(k);
            }
        }
        if (needremove.size() > 0) {
            deleteContacts(needremove);
        }
    }

    /**
     * Stored rows take priority. With no rows, an account with a login count of at least one stays
     * with an empty map. Otherwise the contacts are seeded: every friend when there are at most
     * 10, or else up to the 10 most recent friends. Stored rows are merged in without clearing the
     * map first.
     */
    public synchronized void loadContacts() {
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        Map<String, String> data = db.load();
        if (data.size() > 0) {
            Set<String> keySet = data.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                ContactDb info = new ContactDb();
                // Each stored value is parsed back into QQParameters, and the key is the contact
                // number.
                info.contects = new QQParameters(data.get(k));
                info.QQ = k;
                mContactsLists.put(k, info);
            }
            return;
        }
        QQAccount account = QQAccountMgr.getInstance().getQQAccount(myQQ);
        if (account != null && account.getLoginCount() >= 1) {
            mContactsLists.clear();
            return;
        }

        // The count comes from JNI, while the loop walks mFriends, which excludes the own number;
        // addContact skips duplicates and stops at MAX_CONTACTS.
        if (QQ.getQQ().getFriendsCount(myQQ) <= 10) {
            for (int i = 0; i < mFriends.size(); i++) {
                addContact(mFriends.get(i));
            }
            return;
        }
        // Maps each number to a time string; a value that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException.
        Map<String, String> sContactsLists = QQ.getQQ().getRencentFriends(myQQ);
        Log.d("USERINFO", "RecentFriends size == " + sContactsLists.size());
        List<RecentContacts> ContactsLists = new ArrayList<RecentContacts>();
        if (sContactsLists.size() > 0) {
            Set<String> keySet = sContactsLists.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                // Recent numbers that are not in mFriends are ignored, so this depends on the
                // friends being loaded first.
                if (isFriend(k)) {
                    RecentContacts c = new RecentContacts();
                    c.mQQ = new String(k);
                    c.mTime = Integer.parseInt(sContactsLists.get(k));
                    ContactsLists.add(c);
                }
            }
            // Sorted newest first and trimmed from the tail: with 14 qualifying friends, the 4
            // oldest are dropped.
            Collections.sort(ContactsLists);
            while (ContactsLists.size() > 10) {
                ContactsLists.remove(ContactsLists.size() - 1);
            }
            for (int i = 0; i < ContactsLists.size(); i++) {
                addContact(ContactsLists.get(i).mQQ);
            }
        }
    }

    /**
     * Follows the same steps as loadContacts, but reads rows through db.load(t), which can throw
     * InterruptedException.
     */
    public synchronized void loadContacts(Thread t) {
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        Map<String, String> data = new HashMap<String, String>();
        // On interruption nothing is loaded or seeded, and the thread keeps its interrupt.
        try {
            data = db.load(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        if (data.size() > 0) {
            Set<String> keySet = data.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                ContactDb info = new ContactDb();
                info.contects = new QQParameters(data.get(k));
                info.QQ = k;
                mContactsLists.put(k, info);
            }
            return;
        }
        QQAccount account = QQAccountMgr.getInstance().getQQAccount(myQQ);
        if (account != null && account.getLoginCount() >= 1) {
            mContactsLists.clear();
            return;
        }

        if (QQ.getQQ().getFriendsCount(myQQ) <= 10) {
            for (int i = 0; i < mFriends.size(); i++) {
                addContact(mFriends.get(i));
            }
            return;
        }
        Map<String, String> sContactsLists = QQ.getQQ().getRencentFriends(myQQ);
        Log.d("USERINFO", "RecentFriends size == " + sContactsLists.size());
        List<RecentContacts> ContactsLists = new ArrayList<RecentContacts>();
        if (sContactsLists.size() > 0) {
            Set<String> keySet = sContactsLists.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String k = iterator.next();
                if (isFriend(k)) {
                    RecentContacts c = new RecentContacts();
                    c.mQQ = new String(k);
                    c.mTime = Integer.parseInt(sContactsLists.get(k));
                    ContactsLists.add(c);
                }
            }
            Collections.sort(ContactsLists);
            while (ContactsLists.size() > 10) {
                ContactsLists.remove(ContactsLists.size() - 1);
            }
            for (int i = 0; i < ContactsLists.size(); i++) {
                addContact(ContactsLists.get(i).mQQ);
            }
        }
    }

    public synchronized void deleteallContacts() {
        // Keys are copied into a list so that patchdelete receives a plain list, and the map is
        // cleared only after the database call.
        List<String> contacts = new ArrayList<String>();
        Set<String> keySet = mContactsLists.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String k = iterator.next();
            contacts.add(k);
        }
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        db.patchdelete(contacts);
        mContactsLists.clear();
    }

    /**
     * Each map value is a time string stored under "Time". The number added is the smaller of the
     * offer size and the remaining room: with 95 contacts and 10 offered, the first 5 in iteration
     * order are taken. At or above the cap, the room is zero or negative, nothing runs and 0 is
     * returned. Returns -2 without an account.
     */
    public synchronized int addContacts(Map<String, String> contacts) {
        if (myQQ == null) {
            return -2;
        }
        Map<String, String> p = new HashMap<String, String>();
        int newsize = MAX_CONTACTS - mContactsLists.size();
        if (contacts.size() <= newsize) {
            newsize = contacts.size();
        }
        Set<String> keySet = contacts.keySet();
        Iterator<String> iterator = keySet.iterator();
        int i = 0;
        while (i < newsize && iterator.hasNext()) {
            String k = iterator.next();
            ContactDb info = new ContactDb();
            info.contects = new QQParameters();
            info.contects.set("Time", contacts.get(k));
            info.QQ = k;
            // A number that is already a contact is overwritten and still counts toward newsize.
            mContactsLists.put(k, info);
            p.put(k, info.contects.flatten());
            if (++i >= newsize) {
                break;
            }
        }
        if (p.size() > 0) {
            QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                    CONTACTS_TABLE_NAME);
            db.patchadd(p);
        }
        return p.size();
    }

    /**
     * Takes the first newsize numbers from the list, all stamped with the current time. Duplicate
     * numbers collapse in p, so ["1","1","2"] returns 2. Returns -2 without an account.
     */
    public synchronized int addContacts(List<String> contacts) {
        if (myQQ == null) {
            return -2;
        }
        Map<String, String> p = new HashMap<String, String>();
        int newsize = MAX_CONTACTS - mContactsLists.size();
        if (contacts.size() <= newsize) {
            newsize = contacts.size();
        }
        for (int i = 0; i < newsize; i++) {
            ContactDb info = new ContactDb();
            info.contects = new QQParameters();
            info.contects.set("Time", QQParameters.getCurrentTime());
            info.QQ = contacts.get(i);
            mContactsLists.put(contacts.get(i), info);
            p.put(contacts.get(i), info.contects.flatten());
        }
        if (p.size() > 0) {
            QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                    CONTACTS_TABLE_NAME);
            db.patchadd(p);
        }
        return p.size();
    }

    /**
     * Adds a contact with a given time string, without the duplicate check that the public
     * addContact makes. Returns -2 without an account, -3 when the map is full and 0 after
     * writing.
     */
    private synchronized int addContact(String QQ, String time) {
        if (myQQ == null) {
            return -2;
        }
        if (mContactsLists.size() >= MAX_CONTACTS) {
            return -3;
        }
        ContactDb info = new ContactDb();
        info.contects = new QQParameters();
        info.contects.set("Time", time);
        info.QQ = QQ;
        mContactsLists.put(QQ, info);
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        db.add(QQ, info.contects.flatten());
        return 0;
    }

    /**
     * Returns -1 if the number is already a contact, -2 without an account, -3 at MAX_CONTACTS, or
     * 0 after storing it with the current time both in memory and through db.add.
     */
    public synchronized int addContact(String QQ) {
        if (isContact(QQ)) {
            return -1;
        }
        if (myQQ == null) {
            return -2;
        }
        if (mContactsLists.size() >= MAX_CONTACTS) {
            return -3;
        }
        ContactDb info = new ContactDb();
        info.contects = new QQParameters();
        info.contects.set("Time", QQParameters.getCurrentTime());
        info.QQ = QQ;
        mContactsLists.put(QQ, info);
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        db.add(QQ, info.contects.flatten());
        return 0;
    }

    /**
     * Does nothing unless the number is a contact and an account is selected; it removes the entry
     * from memory and the database, then closes the helper.
     */
    public synchronized void deleteContact(String QQ) {
        if (!isContact(QQ)) {
            return;
        }
        if (myQQ == null) {
            return;
        }
        mContactsLists.remove(QQ);
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                CONTACTS_TABLE_NAME);
        db.delete(QQ);
        db.close();
    }

    /**
     * The database batch runs first, then each number is removed from memory; numbers that are not
     * contacts are ignored by Map.remove.
     */
    public synchronized void deleteContacts(List<String> contacts) {
        if (myQQ == null) {
            return;
        }
        if (contacts.size() > 0) {
            QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), myQQ,
                    CONTACTS_TABLE_NAME);
            db.patchdelete(contacts);
        }
        for (int i = 0; i < contacts.size(); i++) {
            mContactsLists.remove(contacts.get(i));
        }
    }

    /**
     * Makes the account current and stores its flattened fields in that account's QQInfo table
     * with the FVERR and PASSWD keys removed, so those two are not written there.
     */
    private void updateQQAccount(QQAccount qAccount) {
        mQQAccount = qAccount;
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(),
                qAccount.getAccount(), QQInfo_TABLE_NAME);
        QQParameters p = new QQParameters(qAccount.flaten());
        p.remove(QQAccount.KEY.FVERR.toString());
        p.remove(QQAccount.KEY.PASSWD.toString());
        db.update(qAccount.getAccount(), p.flatten());
    }

    /**
     * Reads a stored account without changing mQQAccount. If the database file named after the
     * number does not exist, a bare QQAccount is returned.
     */
    public synchronized QQAccount getQQAccount(String qq) {
        QQAccount account = new QQAccount(qq);
        File file = QQVideoApplication.getContext().getDatabasePath(qq + ".db");
        if (file == null || !file.exists()) {
            return account;
        }
        QQforTVDbHelper db = new QQforTVDbHelper(QQVideoApplication.getContext(), qq,
                QQInfo_TABLE_NAME);
        Map<String, String> data = db.load();
        // The file exists but has no row for this number, so only the number is set.
        if (data.get(qq) == null) {
            account.setAccount(qq);
            return account;
        }
        account.unflaten(data.get(qq));
        return account;

    }

    /**
     * notes:获取当前选中QQ账号的好友数量
     * 
     */
    public synchronized int getQQFriendsCount() {
        // Counts mFriends, which excludes the account's own number.
        return mFriends.size();
    }

    /**
     * For the own number, it refreshes mQQInfo and re-persists the current account. Otherwise it
     * updates the first matching QQFriendInfo in any group and leaves the group order unchanged. A
     * number found in no group is queried from JNI but nothing is updated.
     */
    public synchronized void updateQQFriendEx(String qq) {
        if (qq == null) {
            return;
        }
        if (qq.equals(myQQ)) {
            updateMyQQInfo();
            saveQQInfos(mQQAccount);
            return;
        }
        QQParameters params = QQ.getQQ().getQQInfos(qq);
        Set<Integer> keySet = mFriendsDataList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer k = iterator.next();
            List<QQFriendInfo> list = mFriendsDataList.get(k);
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getQQ().equals(qq)) {
                        list.get(i).update(params);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Same as updateQQFriendEx, but it re-sorts the group containing the friend so the list keeps
     * QQFriendInfo's natural order after the change.
     */
    public synchronized void updateQQFriend(String qq) {
        if (qq == null) {
            return;
        }
        if (qq.equals(myQQ)) {
            updateMyQQInfo();
            saveQQInfos(mQQAccount);
            return;
        }
        QQParameters params = QQ.getQQ().getQQInfos(qq);
        Set<Integer> keySet = mFriendsDataList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer k = iterator.next();
            List<QQFriendInfo> list = mFriendsDataList.get(k);
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getQQ().equals(qq)) {
                        list.get(i).update(params);
                        Collections.sort(list);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 
     * loadQQFriendsEx(加载QQ好友列表)
     */
    public synchronized void loadQQFriendsEx() {
        // Rebuilds the groups and the per-group friend lists from JNI, replaces mFriends, sorts
        // each group, drops empty groups and loads contacts only if none are held.
        if (myQQ == null) {
            Log.e(TAG, "myQQ == null");
            return;
        }
        // load groups

        loadQQFriendsGroup();
        int qqcount = QQ.getQQ().getFriendsCount(myQQ);
        List<String> Friends = new ArrayList<String>();
        for (int i = 0; i < qqcount; i++) {
            // Gets the friend's number by index, then that number's full info from getQQInfos.
            QQParameters params1 = QQ.getQQ().getFriendInfos(myQQ, i);
            if (params1 != null) {
                QQParameters params = QQ.getQQ().getQQInfos(params1.get("NUMBER"));
                Map<String, String> mp = params.getMap();
                if (mp == null || mp.get("NUMBER") == null) {// QQ协议接口未返回有效的QQ号
                    // Returning here skips replacing mFriends, the sorting, the group pruning and
                    // the contact loading.
                    return;
                }
                if (!mp.get("NUMBER").equals(myQQ)) {
                    Friends.add(mp.get("NUMBER"));
                    // A GPINDEX with no entry in the group list gets a new list here; getQQFriend
                    // still finds those friends, but getQQFriendbyGroup cannot reach them because
                    // no display index maps to them.
                    if (mFriendsDataList.get(Integer.parseInt(mp.get("GPINDEX"))) == null) {
                        mFriendsDataList.put(Integer.parseInt(mp.get("GPINDEX")),
                                new ArrayList<QQFriendInfo>());
                    }
                    mFriendsDataList.get(Integer.parseInt(mp.get("GPINDEX")))
                            .add(new QQFriendInfo(params));
                }
            }
        }
        mFriends = Friends;
        Set<Integer> keySet = mFriendsDataList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer k = iterator.next();
            if (mFriendsDataList.get(k).size() > 0) {
                Collections.sort(mFriendsDataList.get(k));
            }
        }
        // remove empty groups, restarting the scan after each removal
        int imax = mQQFriendsGroup.size();
        // Restarting at j = -1, which becomes 0 after the increment, keeps the element shifted
        // into slot j from being skipped. With GPINDEX 0, 1 and 2 where 1 is empty, the removal at
        // j=1 restarts the scan over the remaining 0 and 2. The seeded group 0 is dropped too if
        // it has no friends.
        for (int j = 0; j < imax; j++) {
            int i = Integer.parseInt(mQQFriendsGroup.get(j).get("GPINDEX"));
            List<QQFriendInfo> data = mFriendsDataList.get(i);
            if (data == null || data.size() <= 0) {
                mFriendsDataList.remove(i);
                mQQFriendsGroup.remove(j);
                j = -1;
                imax = mQQFriendsGroup.size();
            }
        }

        // Contacts are loaded only when none are in memory; unlike loadQQFriends(Thread), no
        // pruning follows here.
        if (mContactsLists.size() == 0) {
            loadContacts();
        }

    }

    // sync load
    public synchronized boolean loadQQFriends(Thread t) throws InterruptedException {
        if (myQQ == null) {
            Log.e(TAG, "myQQ == null");
            return true;
        }
        // load groups

        loadQQFriendsGroup();
        int qqcount = QQ.getQQ().getFriendsCount(myQQ);
        List<String> Friends = new ArrayList<String>();
        for (int i = 0; i < qqcount; i++) {
            QQParameters params1 = QQ.getQQ().getFriendInfos(myQQ, i);
            if (params1 != null) {
                QQParameters params = QQ.getQQ().getQQInfos(params1.get("NUMBER"));
                Map<String, String> mp = params.getMap();
                // Sleeps for 10 ms at i = 0, 10, 20 and so on: 25 friends add about 30 ms in
                // total.
                if (i % 10 == 0) {
                    Thread.sleep(10);
                }
                if (mp == null || mp.get("NUMBER") == null) {// QQ协议接口未返回有效的QQ号
                    return true;
                }

                if (!mp.get("NUMBER").equals(myQQ)) {
                    Friends.add(mp.get("NUMBER"));
                    if (mFriendsDataList.get(Integer.parseInt(mp.get("GPINDEX"))) == null) {
                        mFriendsDataList.put(Integer.parseInt(mp.get("GPINDEX")),
                                new ArrayList<QQFriendInfo>());
                    }
                    mFriendsDataList.get(Integer.parseInt(mp.get("GPINDEX")))
                            .add(new QQFriendInfo(params));
                }
            }
        }
        mFriends = Friends;
        Set<Integer> keySet = mFriendsDataList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer k = iterator.next();
            if (mFriendsDataList.get(k).size() > 0) {
                Collections.sort(mFriendsDataList.get(k));
            }
        }
        // remove empty groups, restarting the scan after each removal
        int imax = mQQFriendsGroup.size();
        for (int j = 0; j < imax; j++) {
            int i = Integer.parseInt(mQQFriendsGroup.get(j).get("GPINDEX"));
            List<QQFriendInfo> data = mFriendsDataList.get(i);
            if (data == null || data.size() <= 0) {
                mFriendsDataList.remove(i);
                mQQFriendsGroup.remove(j);
                j = -1;
                imax = mQQFriendsGroup.size();
            }
        }

        if (mContactsLists.size() == 0) {
            loadContacts();
        }
        // Runs after mFriends has been replaced, so contacts that are no longer friends are
        // dropped from memory and the database.
        updateQQContacts();
        return true;

    }

    /**
     * Loads and prunes contacts against the mFriends already held, without reloading friends.
     */
    public synchronized void loadQQContactsEx() {
        if (myQQ == null) {
            Log.e(TAG, "myQQ == null");
            return;
        }

        loadContacts();

        updateQQContacts();
    }

    /**
     * loadQQFriendsEx may already have loaded contacts; the second loadContacts merges the stored
     * rows again, overwriting entries with the same keys, before pruning.
     */
    public synchronized void loadQQFriends() {
        loadQQFriendsEx();
        if (myQQ == null) {
            Log.e(TAG, "myQQ == null");
            return;
        }

        loadContacts();

        updateQQContacts();
    }

    /**
     * Never returns null: with no account selected, a throwaway account numbered "0" is returned.
     */
    public synchronized QQAccount getQQAccount() {
        if (mQQAccount == null) {
            return new QQAccount("0");
        }
        return mQQAccount;
    }

    /**
     * Builds a new group list from JNI and resets mFriendsDataList with an empty list per GPINDEX.
     * If JNI reports no group with GPINDEX "0", one named "我的好友" is inserted at the front, so
     * groups 1 and 2 become 0, 1, 2.
     */
    public synchronized void loadQQFriendsGroup() {
        if (myQQ == null) {
            Log.e(TAG, "myQQ == null");
            return;
        }
        ArrayList<Map<String, String>> mtmp = new ArrayList<Map<String, String>>();
        mFriendsDataList.clear();
        int groupCount = QQ.getQQ().getGroupCount(myQQ);
        boolean hasgroup0 = false;
        for (int i = 0; i < groupCount; i++) {
            QQParameters params = QQ.getQQ().getGroupInfos(myQQ, i);
            Map<String, String> map = params.getMap();
            if (map != null) {
                mtmp.add(map);
                mFriendsDataList.put(Integer.parseInt(map.get("GPINDEX")),
                        new ArrayList<QQFriendInfo>());
                if (!hasgroup0) {
                    // Once a group 0 has been seen, the flag stays true.
                    hasgroup0 = map.get("GPINDEX").equals("0");
                }
            }
        }
        if (!hasgroup0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("GPINDEX", "0");
            map.put("NAME", "我的好友");
            mtmp.add(0, map);
            mFriendsDataList.put(0, new ArrayList<QQFriendInfo>());
        }
        // The list is swapped in only at the end.
        mQQFriendsGroup = mtmp;
    }

    public synchronized int getQQFriendGroupCount() {
        return mQQFriendsGroup.size();
    }

    public synchronized Map<String, String> getQQFriendGroup(int groupindex) {
        // groupindex is a display position, so List.get throws for an index out of range.
        return mQQFriendsGroup.get(groupindex);
    }

    public synchronized List<String> getQQFriendsNumbers() {
        // Returns the live list, not a copy.
        return mFriends;
    }

    /**
     * Never returns null. The search covers the group lists first, then cached strangers. On a
     * miss, findQQAsync starts and a placeholder with only the number is returned; each miss
     * starts another lookup until AddQQStrangerInfo stores a result.
     */
    public synchronized QQFriendInfo getQQFriend(String friendqq) {
        Set<Integer> keySet = mFriendsDataList.keySet();
        Iterator<Integer> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            Integer k = iterator.next();
            List<QQFriendInfo> list = mFriendsDataList.get(k);
            if (list != null) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    if (list.get(i).getQQ().equals(friendqq)) {
                        return list.get(i);
                    }
                }
            }
        }
        QQStrangerInfo info = mStrangerList.get(friendqq);
        if (info == null) {
            QQ.getQQ().findQQAsync(friendqq);
            return new QQFriendInfo(friendqq);
        }
        return info;

    }

    public synchronized void AddQQStrangerInfo(QQStrangerInfo info) {
        // Keyed by the stranger's own number; a later entry for the same number replaces the
        // earlier one.
        mStrangerList.put(info.getQQ(), info);
    }

    public synchronized boolean hasQQStrangerInfo(String qq) {
        QQFriendInfo info = mStrangerList.get(qq);
        if (info != null) {
            return true;
        }
        return false;
    }

    public synchronized List<QQFriendInfo> getQQFriendbyGroup(Integer groupindex) {
        // groupindex is a display position in mQQFriendsGroup and is translated to its GPINDEX;
        // past the end it gives an empty list.
        if (groupindex >= mQQFriendsGroup.size()) {
            return new ArrayList<QQFriendInfo>();
        }
        int i = Integer.parseInt(mQQFriendsGroup.get(groupindex).get("GPINDEX"));
        List<QQFriendInfo> data = mFriendsDataList.get(i);
        if (data != null && data.size() > 0) {
            // Sorts in place and returns the live list; an empty or missing group yields a new
            // empty list.
            Collections.sort(data);
            return data;
        }
        return new ArrayList<QQFriendInfo>();
    }

    /**
     * Neither copies nor sorts, and returns null when mFriendsDataList has no list for that
     * GPINDEX.
     */
    public synchronized List<QQFriendInfo> getQQFriendbyGroupQuick(Integer groupindex) {
        if (groupindex >= mQQFriendsGroup.size()) {
            return new ArrayList<QQFriendInfo>();
        }
        int i = Integer.parseInt(mQQFriendsGroup.get(groupindex).get("GPINDEX"));
        return mFriendsDataList.get(i);
    }

    /**
     * saveQQInfos(设置用户信息，头像，昵称等信息)
     * 
     */
    public synchronized void saveQQInfos(QQAccount account) {
        // Makes the account's number current, derives its head URL and display name from the
        // account's own QQInfo, then persists and registers the account.
        if (account == null) {
            return;
        }
        String qqS = account.getAccount();
        if (qqS != null) {
            myQQ = new String(qqS);
        }
        // If the cached QQInfo belongs to a different number, the check below refetches it for
        // myQQ.
        QQInfo info = QQUserInfo.getInstance().getMyQQInfo();
        if (myQQ == null) {
            qqS = info.getQQ();
            if (qqS != null) {
                myQQ = new String(qqS);
            }
        }
        if (myQQ == null) {
            return;
        }
        if (info != null) {
            if (info.getQQ() == null) {
                return;
            }
            if (!info.getQQ().equals(myQQ)) {
                QQUserInfo.getInstance().updateMyQQInfo();
                info = QQUserInfo.getInstance().getMyQQInfo();
            }
            // When the local head URL is "0", the head index is stored as text instead.
            if (info.getLocalHeadUrl().equals("0")) {
                account.setHeadUrl(Integer.toString(info.getHeadIndex()));
            } else {
                account.setHeadUrl(info.getLocalHeadUrl());
            }
            // Name choice: the nickname, unless it equals the number; then the name, unless that
            // also equals the number; otherwise the number. With nickname equal to the number and
            // name "abc", "abc" is stored.
            if (info.getNickName().equals(myQQ)) {
                if (info.getName().equals(myQQ)) {
                    account.setName(myQQ);
                } else {
                    account.setName(info.getName());
                }
            } else {
                account.setName(info.getNickName());
            }
        } else {
            account.setName(myQQ);
        }

        // Stores the account in its QQInfo table without FVERR and PASSWD, adds it to QQAccountMgr
        // and records it as the last used number.
        QQUserInfo.getInstance().updateQQAccount(account);
        QQAccountMgr.getInstance().addQQAccount(account);
        QQSettingInfo.getInstance().setLastQQ(myQQ);
    }
}
