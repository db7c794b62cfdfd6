/*
 * Holds the edit state of one friend group while video contacts are picked. Loading fills mFrineds
 * with each friend's QQ number and contact flag and records those already contacts in
 * mOldContacts. Edits change the flags and queue work in mAddContacts (with a time from
 * QQParameters) and mDeleteContacts, and save passes both queues to QQUserInfo and empties them.
 * mCurPage and MAX_ITEM set which page the grid adapters show.
 */
package com.tencent.QQVideo.EditContact;

import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.android.qq.jni.QQParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class uiGroupFriendsData
{


	public Map<String, String> mGroupInfo = new HashMap<String, String>();

	/**
	 * Current flag per friend, pending edits included; keys are the group's QQ numbers.
	 */
	public Map<String,Boolean> mFrineds = new HashMap<String,Boolean>();
	public Map<String ,String> mAddContacts = new HashMap<String ,String>();
	public Map<String,Boolean> mDeleteContacts = new HashMap<String,Boolean>();
	public Map<String,Boolean> mOldContacts = new HashMap<String,Boolean>();
	public int mSize = 0;
	public uiGroupFriendsData(int groupindex)
	{
		mGroupInfo = QQUserInfo.getInstance().getQQFriendGroup(
				groupindex);
		loadfriends(groupindex);
	}
	/**
	 * qq must be a loaded friend, because unboxing a missing entry throws NullPointerException.
	 */
	public boolean isContacts(String qq)
	{
		return mFrineds.get(qq);
	}
	private boolean isOldContacts(String qq)
	{
		Boolean ret = mOldContacts.get(qq);
		if (ret == null)
			return false;
		else 
			return true;
	}
	
	/**
	 * True when every flag is TRUE, which also holds for a group with no friends.
	 */
	public  boolean isAllContacts()
	{
		int count = 0;
		for (String qq:mFrineds.keySet())
		{
			if(mFrineds.get(qq)==Boolean.TRUE)
				count++;
		}
		if( count==mFrineds.size())
			return true;
		return false;
	}
	
	/**
	 * Compares sizes only; old contacts are a subset of the group's friends, so equal sizes mean
	 * every friend was a contact when loaded.
	 */
	public  boolean isAllOldContacts()
	{
		int count = mFrineds.size();
		if (mOldContacts.size() == count)
			return true;
		return false;
		
	}
	
	/**
	 * Queues the addition even for an old contact, unlike addAllContacts.
	 */
	public  void addContact(String qq)
	{
		
		mFrineds.put(qq,true);	
		mDeleteContacts.remove(qq);
		mAddContacts.put(qq, QQParameters.getCurrentTime());	
	}
	public  void clearAllContacts()
	{
		mAddContacts.clear();
		// Only values of existing keys change, so updating the map while iterating its key set
		// does not throw ConcurrentModificationException.
		for (String qq : mFrineds.keySet())
		{

			// Old contacts keep their flag and are not queued for deletion, so clearing only
			// undoes friends that were not contacts at load.
			if (isOldContacts(qq) == false)// 不是老的
			{
				mFrineds.put(qq,false);
				mDeleteContacts.put(qq, true);
			}
		}
	}
	/**
	 * Old contacts are flagged again but not queued, since they are already stored.
	 */
	public  void addAllContacts()
	{
		mDeleteContacts.clear();
		for (String qq : mFrineds.keySet())
		{
			 mFrineds.put(qq,true);
			 if(isOldContacts(qq)==false)//不是老的
			 {
					mAddContacts.put(qq, QQParameters.getCurrentTime());
			 }
		}
	}
	/**
	 * Friends of this group flagged as contacts, stored or pending.
	 */
	public int getContactsCount()
	{
		int count = 0;
		for (String qq : mFrineds.keySet())
		{
			if(mFrineds.get(qq)==Boolean.TRUE)
				count++;
		}
		return count;
		
	}
	public void save()
	{
		// Additions are sent before deletions; both queues are emptied, while mOldContacts stays
		// as loaded.
		QQUserInfo.getInstance().addContacts(mAddContacts);
		mAddContacts.clear();
		List<String > dellist = new ArrayList<String> ();
		for (String qq : mDeleteContacts.keySet())
		{	
			dellist.add(qq);			
		}
		QQUserInfo.getInstance().deleteContacts(dellist);
		mDeleteContacts.clear();
	}
	/**
	 * Queues the deletion for any friend, old or not, and drops a pending addition.
	 */
	public  void deleteContact(String qq)
	{
		
		mFrineds.put(qq,false);
		mDeleteContacts.put(qq, true);
		mAddContacts.remove(qq);
	}
	
	/**
	 * Static, so every group and both grid adapters share this page size.
	 */
	static int MAX_ITEM = 12;
	int mCurPage = 0;// 第一页下标是0
	int TotalPage = 1;// 总页数

	

	public void loadfriends(int groupindex)
	{
		List<QQFriendInfo> friends = QQUserInfo.getInstance()
				.getQQFriendbyGroup(groupindex);
		mSize = QQUserInfo.getInstance()
				.getQQFriendbyGroup(groupindex).size();
		for (int j = 0; j < friends.size(); j++)
		{
			if (friends.get(j).isContact())
			{
				mFrineds.put(friends.get(j).getQQ(),true);
				mOldContacts.put(new String(friends.get(j).getQQ()), true);
				
			}else
				mFrineds.put(friends.get(j).getQQ(),false);
			
			
		}

		mCurPage = 0;
		// Pages needed for the friends plus the leading cell, ceil((n + 1) / MAX_ITEM): 11 friends
		// give 23 / 12 = 1 page, 12 friends give 2, and no friends give 1.
		TotalPage = (friends.size() + MAX_ITEM) / MAX_ITEM;
		
	}

	public void resetPage()
	{
		
	
				mCurPage = 0;
		
	}

}
