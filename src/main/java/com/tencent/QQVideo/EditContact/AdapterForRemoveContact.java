/*
 * Supplies one page of a grid of video contacts, used to choose which ones to remove. mList holds
 * QQ numbers and mIsContacts holds a flag at the same index; position p (after adding mPageIndex *
 * mMaxItem) shows entry p - 1, and position 0 on page 0 is a fixed first cell with the
 * fm_removeAll text. Friend details and head images come from QQUserInfo by QQ number. A cell
 * whose flag is FALSE shows the fm_removed label instead of a remove badge, and prehighlight gives
 * a focused cell a small budget of highlighted draws.
 */
package com.tencent.QQVideo.EditContact;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.HeadImgManager;

import java.util.List;

public class AdapterForRemoveContact extends BaseAdapter
{
	private List<String > mList;
	/**
	 * Parallel to mList; compared by identity with Boolean.FALSE, and this adapter never changes
	 * it.
	 */
	private List<Boolean > mIsContacts;
	
	private Context mContext;
	GridView mGridView;
	private LayoutInflater inFlater;
	int mPageIndex = 0;
	int mMaxItem = 16;//每页显示的个数;
	/**
	 * Layout params of the last drawn head image, reused for the shadow and frame of the same
	 * cell.
	 */
	private ViewGroup.LayoutParams para;
	int hightlightpos = 0;
	/**
	 * Number of draws left that may use the highlighted look; drawItemView spends one each time it
	 * uses that look.
	 */
	int fhightlightpos = 0;
	public AdapterForRemoveContact(Context c, List<String> list,List<Boolean> IsContacts,int pageindex,int max_item)
	{
		
		mList = list;
		mContext = c;
		mIsContacts = IsContacts;
		mPageIndex = pageindex;
		mMaxItem = max_item;
		inFlater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	/**
	 * Sets a budget of 1, or 3 when pos is 0, so cell 0 can be drawn highlighted up to three times
	 * before later draws fall back to the normal look.
	 */
	public void prehighlight(int pos)
	{
		fhightlightpos = 1;
		hightlightpos = pos;
		if (pos == 0)
			fhightlightpos= fhightlightpos+2;
		
	}
	public View drawItemView(int pos, View view)
	{
		// Page offset: on page 2 with 16 per page, pos 5 becomes 37 and shows entry 36.
		int	position = mMaxItem*mPageIndex+pos;

		ImageView iamgView = (ImageView) view
				.findViewById(R.id.editcontactitem2head);
		para = iamgView.getLayoutParams();
		
		
		para.width = G.getSceenWidth()*106/1280;
		para.height = para.width;

		iamgView.setLayoutParams(para);
		
		TextView stats = (TextView) view
				.findViewById(R.id.status);
		
		ViewGroup.LayoutParams para_s = stats.getLayoutParams();
		para_s.width = para.width-G.getSceenWidth()*14/1280;
		stats.setLayoutParams(para_s);

		ImageView shadow = (ImageView) view
				.findViewById(R.id.shadow);
		shadow.setLayoutParams(para);
		ImageView imgViewSelect = (ImageView) view
				.findViewById(R.id.editcontactitem2select);
		imgViewSelect.setVisibility(View.VISIBLE);

		imgViewSelect.setPadding(0, 0,G.getSceenHeight()*12/1080,G.getSceenHeight()*23/1080);
		
		ImageView imgViewFrame = (ImageView) view
				.findViewById(R.id.editcontactitem2frame);	
		// Every position but 0 is a contact cell; its status is set in both cases so a recycled
		// view does not keep the previous cell's label.
		if(position>0)
		{
			if(mIsContacts.get(position-1)==Boolean.FALSE)
			{
				stats.setVisibility(View.VISIBLE);
				String str_Status = mContext.getString(R.string.fm_removed);
				stats.setText(str_Status);
				imgViewSelect.setVisibility(View.INVISIBLE);	
							
			}
			else
			{
				stats.setVisibility(View.INVISIBLE);
				imgViewSelect.setImageResource(R.drawable.friendsmanage_remove_unselected);
			}
			
			imgViewFrame
			.setImageResource(R.drawable.friendsmanage_frame_unselected);
		}
		else
		{
			// The leading "remove all" cell has no frame and no status.
			imgViewFrame.setImageDrawable(null);
			stats.setVisibility(View.INVISIBLE);
		}
		// position > 0 keeps the leading cell of page 0 from being highlighted; on later pages pos
		// 0 is a contact cell and can be.
		if (fhightlightpos>0&&position>0&&pos == hightlightpos)
		{
			imgViewFrame
					.setImageResource(R.drawable.friendsmanage_item_selector);
			
			if (mIsContacts.get(position - 1) == Boolean.FALSE)
			{
				stats.setVisibility(View.VISIBLE);
				String str_Status = mContext.getString(R.string.fm_removed);
				stats.setText(str_Status);
				imgViewSelect.setVisibility(View.INVISIBLE);
			}else
			{
				imgViewSelect.setImageResource(R.drawable.friendsmanage_remove_unselected_press);
			}
			// Spends one draw of the budget; once it reaches 0, redraws use the normal look until
			// prehighlight is called again.
			fhightlightpos--;
		}
		
		imgViewFrame.setLayoutParams(para);
		TextView login_textview = (TextView) view
				.findViewById(R.id.editcontactitem2name);
		login_textview.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
		login_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,G.getSceenHeight()*32/1080);
		
		if (position == 0)
		{
			
			iamgView.setImageResource(R.drawable.first_item);
			String importgroup = mContext.getString(R.string.fm_removeAll);
			login_textview.setText(importgroup);		
			imgViewSelect.setVisibility(View.INVISIBLE);
			
		}
		else
		{
			// Each QQ number in mList must resolve to a friend here, because the result is
			// dereferenced at once.
			QQFriendInfo data = QQUserInfo.getInstance()
				.getQQFriend(mList.get(position - 1));
				if(data.getOnlineStatus()==QQInfo.OnlineStatus.ONLINE.ordinal())
					iamgView.setImageBitmap(HeadImgManager.getHeadImg2Ex(mContext, data));
				else
					iamgView.setImageBitmap(HeadImgManager.getGreyHeadImg2(mContext, data));
			if (data.getName()!=null&&data.getName().length()>0)
			{
				login_textview.setText(data.getName());
			} else
			{
				login_textview.setText(data.getQQ());
			}
		}
		return view;
	}

	@Override
	public int getCount()
	{
		int max = (mPageIndex + 1) * mMaxItem;
		// Same paging as the friend grid: 30 contacts with 16 per page make 31 cells, so page 0
		// has 16 and page 1 has 31 - 16 = 15.
		return (mList.size() + 1 >= max) ? mMaxItem
				: (mList.size() + 1 - (mPageIndex * mMaxItem));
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		View view = convertView;

		if (view == null)
		{
			view = inFlater.inflate(R.layout.editcontactitem2, null);
		}
		// getCount never exceeds mMaxItem, so every requested cell is drawn.
		if(position<mMaxItem){
			view = drawItemView(position,view);
			
		}
		return view;

	}

}
