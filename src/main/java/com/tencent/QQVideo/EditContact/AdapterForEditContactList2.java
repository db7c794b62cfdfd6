/*
 * Lists a window of friend groups, from absolute index first to last inclusive, and keeps one
 * uiGroupFriendsData per group as its contact-import edit state. Methods that take groupindex use
 * absolute group indices and subtract firstPos, while getView and its helpers use list positions
 * counted from the window's start. Item-level calls turn a page cell into a friend offset using
 * that group's mCurPage, look the friend up in QQUserInfo and record the change in the group's
 * pending maps, which saveModifyContacts writes back.
 */
package com.tencent.QQVideo.EditContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQUserInfo;

import java.util.ArrayList;
import java.util.List;

public class AdapterForEditContactList2 extends BaseAdapter
{
	private List<uiGroupFriendsData> mQQFriendsGroup = new ArrayList<uiGroupFriendsData>();
	private Context mContext ;
	private int firstPos=-1;
	private int lastPos =-1;
	public AdapterForEditContactList2(Context c,int first,int last)
	{
		mContext = c;
		firstPos = first;
		//传进来的都是下标，要换成个数
		lastPos = last+1;
		// Clamps the window to the groups that exist: first 2 and last 5 with 4 groups gives
		// lastPos 6, cut to 4, so groups 2 and 3 are loaded.
		int count = QQUserInfo.getInstance().getQQFriendGroupCount();
		if (lastPos>count)
		{
			lastPos = count;
		}
		// Each uiGroupFriendsData loads its group's friends when constructed, so list position i
		// holds group firstPos + i.
		for (int i = firstPos; i < lastPos; i++)
		{
			mQQFriendsGroup.add(new uiGroupFriendsData(i));
		}
	}

	
	/**
	 * groupindex is absolute; an index outside the window throws IndexOutOfBoundsException from
	 * List.get.
	 */
	public uiGroupFriendsData getGroupFriendsData(int groupindex)
	{
		return mQQFriendsGroup.get(groupindex-firstPos);
	}
	/**
	 * groupPosition is a list position, not an absolute group index; outside the list the
	 * convertView is returned as given.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (groupPosition>=0&&groupPosition < mQQFriendsGroup.size())
		{

			if (groupPosition >= mQQFriendsGroup.size())
			{
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.friendsgroup2, null);
			} else
			{
				if (view == null)
				{
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.friendsgroup2, null);
				}

				TextView tv_name = (TextView) view
						.findViewById(R.id.friendsgroup2_name);

				tv_name.setText(mQQFriendsGroup.get(groupPosition).mGroupInfo
						.get("NAME"));
				
				tv_name.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
				TextView tv_count = (TextView) view
						.findViewById(R.id.friendsgroup2_count);
				// Shows the friend count recorded when the group was loaded, e.g. "(7)".
				String str =  "("+getFriendsGroupSize(groupPosition)+")";
				tv_count.setText(str);
				tv_count.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
			}
			
		}
		
		return view;
	}
	/**
	 * Returns -1 for a position outside the list.
	 */
	public int getFriendsGroupSize(int groupPosition)
	{
		int size = -1;
		if (groupPosition>=0&&groupPosition < mQQFriendsGroup.size())
		{
			size = mQQFriendsGroup.get(groupPosition).mSize;
		}
		return size;
	}
	
	/**
	 * Counts friends flagged as contacts across all loaded groups, pending edits included.
	 */
	public int getContacts()
	{
		int count = 0;
		for(int i = 0;i<mQQFriendsGroup.size();i++)
		{
			for (String qq : mQQFriendsGroup.get(i).mFrineds.keySet())
			{
				if(mQQFriendsGroup.get(i).mFrineds.get(qq)==true)
					count++;
			}
		}
		return count;
	}

	/**
	 * Each group sends its queued additions, then its deletions, to QQUserInfo and empties its
	 * queues.
	 */
	public void saveModifyContacts()
	{
		
		for (int i = 0; i < mQQFriendsGroup.size(); i++)
		{
			mQQFriendsGroup.get(i).save();
		}
	}
	public void clearAllCotacts(int groupindex)
	{
		mQQFriendsGroup.get(groupindex-firstPos).clearAllContacts();
	}
	public void addAllCotacts(int groupindex)
	{
		mQQFriendsGroup.get(groupindex-firstPos).addAllContacts();
	}
	/**
	 * Returns the group's current count of flagged friends, pending edits included, not only the
	 * stored ones.
	 */
	public int getOldContactsCount(int groupindex)
	{
		return mQQFriendsGroup.get(groupindex-firstPos).getContactsCount();
	}

	public boolean isContact(int groupindex, int itemindex)
	{
		boolean iscontact = false;
		int realpos = -1;
		// Cell index to friend offset: page 1, item 3 with MAX_ITEM 12 gives 15. Unlike
		// drawItemView, nothing is subtracted for a leading cell.
		realpos = mQQFriendsGroup.get(groupindex-firstPos).mCurPage
				* uiGroupFriendsData.MAX_ITEM + itemindex;
		// Only a negative itemindex makes this negative; such cells report false.
		if (realpos < 0)
			return false;
		String number = QQUserInfo.getInstance()
				.getQQFriendbyGroupQuick(groupindex)
				.get(realpos).getQQ();
		// Unboxing throws NullPointerException if this QQ number was never loaded into the group's
		// mFrineds.
		iscontact = mQQFriendsGroup.get(groupindex-firstPos).mFrineds.get(number);
		return iscontact;
	}
	public void setVideoContact(int groupindex, int itemindex)
	{
		String number = "";
		int realpos = -1;
		
		realpos = mQQFriendsGroup.get(groupindex-firstPos).mCurPage
				* uiGroupFriendsData.MAX_ITEM + itemindex;
		if (realpos < 0)
			return;
		number = QQUserInfo.getInstance()
				.getQQFriendbyGroupQuick(groupindex)
				.get(realpos).getQQ();
		// Queues an addition and cancels any pending deletion; nothing is stored until
		// saveModifyContacts.
		mQQFriendsGroup.get(groupindex-firstPos).addContact(number);
	}
	public void clearVideoContact(int groupindex, int itemindex)
	{
		String number = "";
		int realpos = -1;
		
		realpos = mQQFriendsGroup.get(groupindex-firstPos).mCurPage
				* uiGroupFriendsData.MAX_ITEM + itemindex;
		if (realpos < 0)
			return;
		number = QQUserInfo.getInstance()
				.getQQFriendbyGroupQuick(groupindex)
				.get(realpos).getQQ();
		// Queues a deletion and drops any pending addition for the friend.
		mQQFriendsGroup.get(groupindex-firstPos).deleteContact(number);

		
	}
	@Override
	public Object getItem(int position)
	{
		
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		return getGroupView(position, false, convertView, parent);
	}

	@Override
	public int getCount()
	{
		
		return mQQFriendsGroup.size();
	}

}
