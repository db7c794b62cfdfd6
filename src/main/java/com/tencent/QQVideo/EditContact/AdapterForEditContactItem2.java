/*
 * Supplies the cells of one page of a friend group's grid, used to pick friends to import as video
 * contacts. The page comes from the shared uiGroupFriendsData's mCurPage, and both getCount and
 * drawItemView turn a cell index into a page-wide position by adding mCurPage * MAX_ITEM. Position
 * 0 on page 0 is a fixed first cell with the fm_improtGroup text, and every other position p shows
 * friend p - 1 of the list. Import flags are read from the same uiGroupFriendsData, so a change
 * made there appears on the next redraw; prehighlight and setViewSelectedUI adjust the look of the
 * focused cell.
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
import com.tencent.QQVideo.utils.HeadImgManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterForEditContactItem2 extends BaseAdapter
{
	private List<QQFriendInfo> list = null;
	private Context mContext;
	private LayoutInflater inFlater;
	/**
	 * Shared with the caller, which owns the page index and the pending contact flags; this
	 * adapter only reads it.
	 */
	private uiGroupFriendsData muiGroupFriendsData;
	/**
	 * Layout params of the last drawn head image, reused to size the shadow and frame of the same
	 * cell.
	 */
	private ViewGroup.LayoutParams para;
	/**
	 * Cell index within the page that drawItemView draws as focused; set through prehighlight.
	 */
	int hightlightpos = 0;
	int fhightlightpos = 0;
	/**
	 * Held weakly so the adapter does not keep the grid alive; setViewSelectedUI reads the grid's
	 * current selection from it.
	 */
	public WeakReference<GridView>  mGridView; 
	public AdapterForEditContactItem2 (Context context,List<QQFriendInfo> _list,uiGroupFriendsData data,GridView v)
	{
		mContext = context;
		list = _list;
		inFlater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		muiGroupFriendsData = data;
		mGridView = new WeakReference<GridView>(v);
	}
	@Override
	public int getCount()
	{
		// The page shows MAX_ITEM cells unless fewer remain, and the + 1 counts the leading cell:
		// with 20 friends and MAX_ITEM 12, page 0 gets 12 cells and page 1 gets 21 - 12 = 9, so
		// the count never exceeds MAX_ITEM.
		int max = (muiGroupFriendsData.mCurPage + 1) * uiGroupFriendsData.MAX_ITEM;
		return list.size() + 1 >= max ? uiGroupFriendsData.MAX_ITEM : list.size() + 1 - muiGroupFriendsData.mCurPage * uiGroupFriendsData.MAX_ITEM;
	
	}

	@Override
	public Object getItem(int position)
	{
		// No item object is exposed; callers work with positions.
		return null;
	}
	

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Fills a new or recycled cell for page index pos and returns the same view. Sizes scale from
	 * a 1280 x 1080 reference: on a 1920-pixel-wide screen the head is 1920*106/1280 = 159 px
	 * square and the status text is 159 - 21 = 138 px wide.
	 */
	public View drawItemView(int pos,View view)
	{
		/**
		 * 加上每页数目偏移量
		 */
		int position = uiGroupFriendsData.MAX_ITEM*muiGroupFriendsData.mCurPage+pos;
		ImageView imgViewSelect = (ImageView) view
				.findViewById(R.id.editcontactitem2select);
		imgViewSelect.setVisibility(View.VISIBLE);
		
		// Right and bottom padding are 12 and 23 px at a 1080 px screen height and scale with it.
		imgViewSelect.setPadding(0, 0,G.getSceenHeight()*12/1080,G.getSceenHeight()*23/1080);
		ImageView iamgView = (ImageView) view
				.findViewById(R.id.editcontactitem2head);
		
		para = iamgView.getLayoutParams();
		
		
		para.width = G.getSceenWidth()*106/1280;
		// Square head: the height copies the scaled width.
		para.height = para.width;
		iamgView.setLayoutParams(para);
		
		TextView stats = (TextView) view
				.findViewById(R.id.status);
		
		ViewGroup.LayoutParams para_s = stats.getLayoutParams();
		para_s.width = para.width-G.getSceenWidth()*14/1280;
		stats.setLayoutParams(para_s);
		
		ImageView shadow = (ImageView) view
				.findViewById(R.id.shadow);
		// Shadow and frame get the head's params object, so all three overlay at the same size.
		shadow.setLayoutParams(para);
		
		
		ImageView imgViewFrame = (ImageView) view
				.findViewById(R.id.editcontactitem2frame);
		imgViewFrame.setLayoutParams(para);
		
		TextView login_textview = (TextView) view
				.findViewById(R.id.editcontactitem2name);
		login_textview.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
		login_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,G.getSceenHeight()*32/1080);
		// Page-wide position 0 is reached only on page 0 with pos 0; it shows no friend, no frame
		// background and no select badge.
		if (position == 0&&muiGroupFriendsData.mCurPage==0)
		{
		 
			iamgView.setImageResource(R.drawable.first_item);

			String importgroup = mContext.getString(R.string.fm_improtGroup);
			
			login_textview.setText(importgroup);
			imgViewFrame
			.setBackgroundDrawable(null);
			imgViewSelect.setVisibility(View.INVISIBLE);
			//判断组是否导入
			muiGroupFriendsData.isAllContacts();
		}
		else
		{
			imgViewFrame
			.setImageResource(R.drawable.friendsmanage_frame_unselected);
			iamgView.setImageBitmap(HeadImgManager.getHeadImg2Ex(mContext,
					list.get(position - 1)));

			
			// Friends who are not online get the grey head image.
			if(list.get(position - 1).getOnlineStatus()==QQInfo.OnlineStatus.ONLINE.ordinal())
				iamgView.setImageBitmap(HeadImgManager.getHeadImg2Ex(mContext,
					list.get(position - 1)));
			else
				iamgView.setImageBitmap(HeadImgManager.getGreyHeadImg2(mContext,
						list.get(position - 1)));
			
			// isContacts reads the pending flag in mFrineds, so a friend marked in this session
			// already shows the fm_improted label and loses its badge.
			if(muiGroupFriendsData.isContacts(list.get(position - 1).getQQ()))
			{
				stats.setVisibility(View.VISIBLE);
				String str_Status = mContext.getString(R.string.fm_improted);
				stats.setText(str_Status);
				imgViewSelect.setVisibility(View.INVISIBLE);
			}
			else
			{
				imgViewSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
			}
			
			// Falls back to the QQ number when the name is null or empty.
			if (list.get(position - 1).getName()!=null&&list.get(position - 1).getName().length()>0)
			{
				login_textview.setText(list.get(position - 1).getName());
			} else
			{
				login_textview.setText(list.get(position - 1).getQQ());
			}
			// The focused look also needs position > 1, so the first friend (position 1) is never
			// drawn focused here.
			if (pos == hightlightpos&&position>1)
			{
				imgViewFrame
						.setImageResource(R.drawable.friendsmanage_item_selector);
				// Compared by identity with Boolean.TRUE; a true value stored by autoboxing is
				// that same instance.
				if (muiGroupFriendsData.mFrineds.get(list.get(position - 1).getQQ()) == Boolean.TRUE)
				{
					stats.setVisibility(View.VISIBLE);
					String str_Status = mContext.getString(R.string.fm_improted);
					stats.setText(str_Status);
					imgViewSelect.setVisibility(View.INVISIBLE);
					
				} else
				{
					imgViewSelect
							.setImageResource(R.drawable.friendsmanage_import_unselected_press);
					
				}
			}
			
		}
		return view;
	}

	
	
	/**
	 * Switches the selected cell between pressed and normal look. It does nothing when the grid
	 * has no selection, no view is given or the import cell is selected.
	 */
	public  void setViewSelectedUI(boolean set, View selectedview)
	{ 
		// icur is the grid's own selected index within the page; the view passed in is only
		// restyled.
		int icur = mGridView.get().getSelectedItemPosition();
		
		if(icur==GridView.INVALID_POSITION)
			return;
		if(selectedview==null)
			return;
		// As in drawItemView: the page offset is added, and the import cell has no friend.
		int position = uiGroupFriendsData.MAX_ITEM*muiGroupFriendsData.mCurPage+icur;
		if(position==0)
			return;
		ImageView imgViewFrame = (ImageView) selectedview.findViewById(R.id.editcontactitem2frame);
		ImageView imgViewSelect = (ImageView) selectedview.findViewById(R.id.editcontactitem2select);
		TextView status = (TextView)selectedview.findViewById(R.id.status);
		if(imgViewFrame!=null)
		{
			if(set)
			{
				imgViewFrame.setImageResource(R.drawable.friendsmanage_item_selector);
				// Reads the friend's stored isContact flag from QQFriendInfo, not the pending
				// mFrineds map that drawItemView uses.
				if(list.get(position - 1).isContact())
					imgViewSelect.setImageResource(R.drawable.friendsmanage_import_unselected_press);
				else
				{
					status.setVisibility(View.VISIBLE);
					String s = mContext.getString(R.string.fm_improted);
					status.setText(s);	
					imgViewSelect.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				imgViewFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
				if(list.get(position - 1).isContact())
					imgViewSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
				else
				{
					status.setVisibility(View.VISIBLE);
					String s = mContext.getString(R.string.fm_improted);
					status.setText(s);	
					imgViewSelect.setVisibility(View.INVISIBLE);
				}
			}
			
			
		}
	}

	/**
	 * Records the cell index that drawItemView draws as focused; fhightlightpos is set to 1, or to
	 * 3 when pos is 0.
	 */
	public void prehighlight(int pos)
	{
		fhightlightpos = 1;
		hightlightpos = pos;
		if (pos == 0)
			fhightlightpos= fhightlightpos+2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = inFlater.inflate(R.layout.editcontactitem2, null);
		}
		// getCount keeps positions below MAX_ITEM, so every requested cell is drawn; a position
		// beyond it would return the view undrawn.
		if(position<uiGroupFriendsData.MAX_ITEM){

			view = drawItemView(position,view);
			
		}
		return view;
	}
}
