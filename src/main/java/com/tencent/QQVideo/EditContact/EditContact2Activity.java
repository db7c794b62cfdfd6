/*
 * Lets the user pick friends, group by group, to import into a contact set capped at 100 entries.
 * A group list on the left drives a paged grid on the right. Choosing a group by touch, by D-pad
 * or from the complete button rebuilds the item adapter for that group's current page. Paging
 * moves between two GridViews inside a ViewFlipper. Selection state is shared through
 * curSelectedGroup, curSelectedItem, preSelectedItem and the cached cell views, and each page
 * change clears the cached views and re-derives curSelectedItem before the new adapter is
 * highlighted. Leaving through the complete button or Back either saves the changes and finishes,
 * or opens a menu that reports how far the selection exceeds the limit.
 */
package com.tencent.QQVideo.EditContact;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.QQVideo.utils.QQVideoApplication;

/**
 * Key handling runs in two layers: dispatchKeyEvent catches D-pad presses on the focused grid that
 * turn a page, and the per-view OnKeyListeners get every other press and handle moves within a
 * page.
 */
public class EditContact2Activity extends QQActivity
{
	/**
     * 记录group和item的当前选择
     */
	public int curSelectedGroup = 0;
    /**
     * Position within the grid's current page; onCreate sets it to 0 only when friends exist.
     */
    public int curSelectedItem = -1;//当前选择的好友item
    /**
     * Read by updateSelectedGridUI to restore the old cell; -1 after a group change makes
     * getChildAt return null, so nothing is restored.
     */
    public int preSelectedItem = -1;//上个被选择的好友
    
    public ListView mFriendsGroupListView = null;
    
    /**
     * mFriendsGridView always refers to whichever of the two flipper grids is showing; gridAnim
     * switches it between mFriendsGridView1 and mFriendsGridView2.
     */
    private GridView mFriendsGridView = null;
    private GridView mFriendsGridView1 = null;
    private GridView mFriendsGridView2 = null;
    
    /**
     * Covers the groups from firstAdapPos up to lastAdapPos and holds the pending import changes,
     * so saveModifyContacts runs before each replacement.
     */
    private AdapterForEditContactList2 mFriendsGroupAdapter;		
    public AdapterForEditContactItem2 mItemAdapter = null;	    
    /**
     * Size of the whole selected group, not of the current page.
     */
    private int mItemCount = 0;
    
    /**
     * Cached cell views for the old and new highlight; page and group changes null them because
     * the cells belong to an adapter that has been replaced.
     */
    private View mPreSelectItem = null;
    private View mCurSelectItem = null;
    
    private TextView mGroupTextView = null;
    private TextView mConutTextView = null;
    
    private ImageButton mComplete;//完成按钮
    private TextView mImportText;
    private TextView mImportNumText;
    
    private ViewFlipper mViewFlipper;
    BitmapDrawable BackGround;
    
    /**
     * Number of group rows in one adapter window; rows at or past this index are treated as out of
     * the window.
     */
    private int MAX_LIST_ITEM = 7;
    
    private LinearLayout mLinearLayout;
    private FrameLayout mLinearLayoutFriendsGroupList;
    private ImageView mScrollUp;
    private ImageView mScrollDown;
    private ImageView mListDownImage;
    private RelativeLayout mListScrollDown;
    
    /**
     * Friends added in this session, shown in the counter; mCurContactsNum + mImportNum is checked
     * against the 100 limit.
     */
    private int mImportNum = 0;
    private int mGroupCount = 0;
    private int mCurContactsNum = 0;
    private int mFriendsCount = 0;
    /**
     * Used both as the request code for the over-limit menu and as its respond value, and
     * onActivityResult drops results carrying this code.
     */
    int MAX_CONTACTS_ERR = 1001;
    
   
    
    /**
     * Closes the screen with RESULT_OK on an ERR_MSG broadcast and reports every other action as
     * unhandled.
     */
    @Override
	protected boolean onBroadcastReceive(Context context, Intent intent)
	{

		boolean handled = false;
		String msgname = intent.getAction();
		if (msgname.equals(BroadcastType.ERR_MSG))
		{
			Intent i = getIntent();
			setResult(RESULT_OK, i);
			finish();
			handled = true;
		}
		return handled;
	}
    
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
         
		// Friends must be loaded before the counts and group lists below are read.
		QQUserInfo.getInstance().loadQQFriendsEx();
         
		requestWindowFeature(Window.FEATURE_NO_TITLE);
   	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(BackGround == null) {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	// A sample size of 2 halves each dimension of the decoded background, so it takes a
        	// quarter of the pixels.
        	opts.inSampleSize = 2;
	         BackGround = new BitmapDrawable( 
	        		 BitmapFactory.decodeResource(QQVideoApplication.getContext().getResources(),R.drawable.friends_bg,opts));
        }
        getWindow().getDecorView().setBackgroundDrawable(BackGround);

        setContentView(R.layout.editcontact2);
        
        // The window is sized from the screen width: at 1280 it is 1104 wide and 572 high, and at
        // 1920 it is 1656 wide and 858 high.
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = G.getSceenWidth()*572/1280;
		p.width = G.getSceenWidth()*1104/1280;
		p.alpha = 1.0f;
		p.dimAmount = 0.7f;
		getWindow().setAttributes(p);
		
		mComplete = (ImageButton)findViewById(R.id.friends_import_complete);
		// The complete button starts with focus, so the first D-pad press is handled by
		// mButtonOnKeyListener.
		mComplete.requestFocus();
		mComplete.setOnClickListener(mOnButtonClick);
		mComplete.setOnKeyListener(mButtonOnKeyListener);
		mImportText = (TextView)findViewById(R.id.friends_import_text);
        
		// Cached so dispatchKeyEvent and the button key listener can avoid grid code. The list,
		// grid and group adapter are created only in the else branch, so with no friends they stay
		// null.
		mFriendsCount = QQUserInfo.getInstance().getQQFriendsCount();
        if(QQUserInfo.getInstance().getQQFriendsCount() == 0) {
        	TextView empty = (TextView)findViewById(R.id.txt_empty);
    		empty.setVisibility(View.VISIBLE);
    	}
        else {
        	findViewById(R.id.txt_empty).setVisibility(View.GONE);
	        
        	mGroupCount = QQUserInfo.getInstance().getQQFriendGroupCount();
        	// The number of contacts already saved; it is the baseline for every limit check.
        	mCurContactsNum = QQUserInfo.getInstance().getContacts4CoverFow().size();
        	
			mLinearLayoutFriendsGroupList = (FrameLayout)findViewById(R.id.friendsgroup2_layout);
			
	        mFriendsGroupListView = (ListView)findViewById(R.id.friends_group_listView);
	        mFriendsGroupListView.setOnKeyListener(mListOnKeyListener);
	        mFriendsGroupListView.setOnFocusChangeListener(mFocusChangeListener);
	        
	        mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
	        
	        mFriendsGridView1 = (GridView)findViewById(R.id.friendsbill1);
	        mFriendsGridView2 = (GridView)findViewById(R.id.friendsbill2);
	        // The first grid is the one the flipper shows first; gridAnim later switches between
	        // the two.
	        mFriendsGridView = mFriendsGridView1;
	        
	        mScrollUp = (ImageView)findViewById(R.id.gridscroll_up);
	        mScrollUp.setOnClickListener(mOnButtonClick);
	        mScrollDown = (ImageView)findViewById(R.id.gridscroll_down);
	        mScrollDown.setOnClickListener(mOnButtonClick);
	        
	        mListScrollDown = (RelativeLayout)findViewById(R.id.list_down);
	        mListDownImage = (ImageView)findViewById(R.id.scroll_down);
	        
	        // Cell 0 of page 0 is the whole-group cell, so the grid opens on it.
	        curSelectedItem = 0;
	        mFriendsGroupAdapter = new AdapterForEditContactList2(getApplicationContext(), 0, MAX_LIST_ITEM);	
	        mFriendsGroupListView.setAdapter(mFriendsGroupAdapter);
	        
	        mFriendsGroupListView.setOnItemClickListener(mOnGroupItemClickListener);
	        mGroupTextView = (TextView)findViewById(R.id.friendsgroup2_name);
	    	mConutTextView = (TextView)findViewById(R.id.friendsgroup2_count);
	    	
	    	mFriendsGridView.setOnItemClickListener(mOnFriendsListItemClick);
	    			
	        mFriendsGridView.setFocusable(true);
	        mFriendsGridView.setSelection(0);
	        
	        mFriendsGridView.getSelectedItemPosition();
	        mFriendsGridView.setOnKeyListener(mGridOnKeyListener);
	        mFriendsGridView.setOnFocusChangeListener(mFocusChangeListener);
	        // The item adapter gets the group's friend list, the group's paging data held by the
	        // group adapter, and the grid it fills.
	        mItemAdapter = new AdapterForEditContactItem2(getApplicationContext(), 
	        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
	        		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup),mFriendsGridView);	
	        mFriendsGridView.setAdapter(mItemAdapter);
	        mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
	        
	        firstPos = mFriendsGroupListView.getFirstVisiblePosition();
	        lastPos = mFriendsGroupListView.getLastVisiblePosition();
	        
	        mLinearLayout = (LinearLayout)findViewById(R.id.friends_import_text_2);
	    	
	    	// updateHint needs the scroll arrows found above and the group adapter already set.
	    	updateHint();
	        uicheckLoginSuccess();
        }
     }
	
	int firstPos;
	int lastPos;
	
	/**
	 * With no friends it just closes. Otherwise the total from the group adapter is checked. Above
	 * 100, for example 103, a menu titled with the over-import text plus "3个。" opens, and because
	 * onActivityResult ignores that request the screen stays open for deselecting. At 100 or below
	 * the changes are saved and the screen finishes.
	 */
	void handleCompleteBtn() {
		if (QQUserInfo.getInstance().getQQFriendsCount() == 0) {
			
			Intent intent = getIntent();
        	setResult(RESULT_OK, intent);
        	
			finish();
		}
		else {
			int newsize = mFriendsGroupAdapter.getContacts();
			if(newsize > 100) {
				Intent i = new Intent(getApplicationContext(), QQMenu2.class);
				Bundle b = new Bundle();
				int[] respond = {MAX_CONTACTS_ERR};
				b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
				String str = getApplicationContext().getString(R.string.menu_fm_overImport);
				b.putString("TITLE", str + (newsize - 100) + "个。");
				b.putIntArray("RESPOND", respond);
				i.putExtras(b);
				startActivityForResult(i, MAX_CONTACTS_ERR);
			}
			else {
	        	// Pending selections live in the group adapter until this save, so finishing
	        	// without it would drop them.
	        	mFriendsGroupAdapter.saveModifyContacts();
	        	Intent intent = getIntent();
	        	setResult(RESULT_OK, intent);
	        	
	        	finish();
			}
		}
	}
	
	/**
	 * Projects the total after importing the whole group. For example, with 90 saved, 2 imported
	 * so far and a group of 12 of which 3 are already contacts, importNumtemp is 2 - 3 + 12 = 11
	 * and newsize is 101, so the menu reports 1 too many. With a group of 10 the total is 99,
	 * which is accepted and shown as 9. The size argument is only logged.
	 */
	void handleAllBtn(int size)
	{
		int num = mFriendsGroupAdapter.getOldContactsCount(curSelectedGroup);
		int importNumtemp = mImportNum - num + QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
		int newsize = mCurContactsNum + importNumtemp;
		
		Log.d("handleAllBtn","oldsize = " + mCurContactsNum);
		Log.d("handleAllBtn","size = " + size);
		Log.d("handleAllBtn","newsize = " + newsize);
		
		if(newsize > 100) {
			Intent i = new Intent(getApplicationContext(), QQMenu2.class);
			Bundle b = new Bundle();
			int[] respond = {MAX_CONTACTS_ERR};
			b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
			String str = getApplicationContext().getString(R.string.menu_fm_overImport);
			b.putString("TITLE", str + (newsize - 100) + "个。");
			b.putIntArray("RESPOND", respond);
			i.putExtras(b);
			startActivityForResult(i, MAX_CONTACTS_ERR);
		}
		else {
			// Counts a successful add for reporting before the counter and adapter state change.
			QQReport.set(QQReport.iFriendManagmentUIAddSuccessCount, 1);
			
			mImportNum = importNumtemp;
			
			mImportText.setVisibility(View.INVISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
	
			mImportNumText = (TextView)findViewById(R.id.friends_num);
			mImportNumText.setText(Integer.toString(mImportNum));
			
			// The adapter records the group import first, then the loop restyles the cells already
			// on screen.
			mFriendsGroupAdapter.addAllCotacts(curSelectedGroup);
			
			//更新ui
			int firstpos = mFriendsGridView.getFirstVisiblePosition();
			// Marks each child view from index firstpos+1 upward as imported, skipping the
			// whole-group cell when the first visible position is 0; indices past the child count
			// return null and are skipped.
			for(int i=firstpos+1; i<mItemAdapter.getCount(); i++){
				View view = mFriendsGridView.getChildAt(i);
				if(view != null) {
					ImageView select = (ImageView)view.findViewById(R.id.editcontactitem2select);
					TextView status = (TextView)view.findViewById(R.id.status);
					status.setVisibility(View.VISIBLE);
					String str = getApplicationContext().getString(R.string.fm_improted);
					status.setText(str);
					select.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	//处理好友项的导入或取消导入，第一页第一项为整组导入
	private void setSelectedItem(View currentView, int currentPosition) {
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		curSelectedItem = currentPosition;
		// Only the first page carries the whole-group cell; position 0 on later pages goes to the
		// friend branches.
		if(curSelectedItem == 0 && gfd.mCurPage == 0) {
			QQReport.set(QQReport.iFriendManagmentUIAddGroupCount, 1);
			
			if(!mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).isAllContacts())	{
				handleAllBtn(mItemCount);
			}
			else {
				String str = getApplicationContext().getString(R.string.toast_fm_importGroup);
				QQToast.ShowQQToast(getApplicationContext(), str, false);
			}
		}
		else if (mFriendsGroupAdapter.isContact(curSelectedGroup, currentPosition-1))
		{
			ImageView select = (ImageView)currentView.findViewById(R.id.editcontactitem2select);
			
			select.setImageResource(R.drawable.friendsmanage_import_unselected);
			select.setVisibility(View.VISIBLE);
			
			TextView status = (TextView)currentView.findViewById(R.id.status);
			status.setVisibility(View.INVISIBLE);
			
			// The counter drops by one only while it is shown and stays positive; from 1, or when
			// hidden, it resets to 0 and the plain import text comes back.
			if(mLinearLayout.isShown() && ((mImportNum - 1) > 0)){
				mImportNum = mImportNum - 1;
				
				mImportNumText = (TextView)findViewById(R.id.friends_num);
				mImportNumText.setText(Integer.toString(mImportNum));
			}
			else {
				mImportNum = 0;
				mImportText.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.INVISIBLE);
			}
			mFriendsGroupAdapter.clearVideoContact(curSelectedGroup,currentPosition-1);
			
			String str = getApplicationContext().getString(R.string.toast_fm_removed);
	    	QQToast.ShowQQToast(this, str, false);
	    	
	    	if(gfd.mCurPage > 0){
	    	}
		}
		else {
			String str;
			// Adding one more must keep the total at 100 or below; for example 95 saved plus 5
			// imported plus 1 is 101, so the "enough" menu opens and nothing is marked.
			if(mCurContactsNum + mImportNum + 1 > 100 ) {
				Intent i = new Intent(getApplicationContext(), QQMenu2.class);
				Bundle b = new Bundle();
				int[] respond = {MAX_CONTACTS_ERR};
				b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
				str = getApplicationContext().getString(R.string.menu_fm_importEnough);
				b.putString("TITLE", str);
				b.putIntArray("RESPOND", respond);
				i.putExtras(b);
				startActivityForResult(i, MAX_CONTACTS_ERR);
			}
			else {
				QQReport.set(QQReport.iFriendManagmentUIAddSuccessCount, 1);
				
				// The adapter is updated before the cell is restyled, so the isContact checks in
				// updateSelectedGridUI see the new state.
				mFriendsGroupAdapter.setVideoContact(curSelectedGroup,currentPosition-1);
				
				ImageView select = (ImageView)currentView.findViewById(R.id.editcontactitem2select);
				TextView status = (TextView)currentView.findViewById(R.id.status);
				
				status.setVisibility(View.VISIBLE);
				str = getApplicationContext().getString(R.string.fm_improted);
				status.setText(str);
				select.setVisibility(View.INVISIBLE);
	
				mImportNum = mImportNum + 1;
				mImportText.setVisibility(View.INVISIBLE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mImportNumText = (TextView)findViewById(R.id.friends_num);
				mImportNumText.setText(Integer.toString(mImportNum));
			}
			
			if(gfd.mCurPage > 0) {
				
			}
			else if (mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).isAllContacts())
	    	{
				str = getApplicationContext().getString(R.string.toast_fm_importGroup);
				QQToast.ShowQQToast(this, str, false);
	    	}
		}
	}
	
	/**
	 * Gives a cell its unfocused look when focus leaves the grid; unlike updateSelectedGridUI it
	 * neither moves a highlight nor updates preSelectedItem.
	 */
	private void setDefaultGridUI(View currentView, int currentPosition){
		mCurSelectItem = currentView;
		curSelectedItem = currentPosition;
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		if(mCurSelectItem != null )
		{
			ImageView preItemSelect = (ImageView)mCurSelectItem.findViewById(R.id.editcontactitem2select);
			ImageView preItemFrame = (ImageView)mCurSelectItem.findViewById(R.id.editcontactitem2frame);
			TextView view =  (TextView)mCurSelectItem.findViewById(R.id.status);
			
			// The whole-group cell has no frame; its import icon is reset only while the group is
			// not fully imported, because otherwise the icon is hidden.
			if(curSelectedItem == 0 && gfd.mCurPage == 0 )
			{
				preItemFrame.setImageDrawable(null);
				
				if(!mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).isAllContacts())
				{
					preItemSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
				}
			}
			else if(mFriendsGroupAdapter.isContact(curSelectedGroup, curSelectedItem-1))
			{
				preItemFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
			}
			else
			{
				preItemSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
				preItemFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
			}
		}
	}
	
	//动态更新整个列表和对应的高亮显示
	private void updateSelectedGridUI(View currentView, int currentPosition){
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		if(mFriendsGroupListView.hasFocus())
		{
			mFriendsGroupListView.clearFocus();
		}
		
		// After a page or group change the cache is null, so the old cell is looked up by position
		// relative to the first visible item.
		if(mPreSelectItem == null) {
			mPreSelectItem = mFriendsGridView.getChildAt(preSelectedItem-mFriendsGridView.getFirstVisiblePosition());
		}
		if(mPreSelectItem != null )
		{
			ImageView preItemSelect = (ImageView)mPreSelectItem.findViewById(R.id.editcontactitem2select);
			ImageView preItemFrame = (ImageView)mPreSelectItem.findViewById(R.id.editcontactitem2frame);
			TextView view =  (TextView)mPreSelectItem.findViewById(R.id.status);
			
			// Restores the old cell with the same three cases as setDefaultGridUI.
			if(preSelectedItem == 0  && gfd.mCurPage == 0 )
			{
				preItemFrame.setImageDrawable(null);
				
				if(!mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).isAllContacts())
				{
					preItemSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
				}
			}
			else if (mFriendsGroupAdapter.isContact(curSelectedGroup, preSelectedItem-1)) {
				preItemFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
			}
			else {
				preItemSelect.setImageResource(R.drawable.friendsmanage_import_unselected);
				preItemFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
			}
		}
		
		mFriendsGridView.setSelection(curSelectedItem);
		
		mCurSelectItem = currentView;
		curSelectedItem = currentPosition;
		updateHint();
		
		ImageView itemSelect =  (ImageView)mCurSelectItem.findViewById(R.id.editcontactitem2select);
		ImageView itemFrame =  (ImageView)mCurSelectItem.findViewById(R.id.editcontactitem2frame);
		
		// The focused frame is set on every cell, and the pressed import icon only on cells that
		// can still be imported.
		itemFrame.setImageResource(R.drawable.friendsmanage_item_selector);
		
		if(curSelectedItem == 0 && gfd.mCurPage == 0)
		{
			if(!mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).isAllContacts())
			{
				itemSelect.setImageResource(R.drawable.friendsmanage_import_unselected_press);
			}
		}
		else if(!mFriendsGroupAdapter.isContact(curSelectedGroup, curSelectedItem-1))
		{
			itemSelect.setImageResource(R.drawable.friendsmanage_import_unselected_press);
		}
		
		 // Remembering this cell lets the next move restore it without another lookup.
		 mPreSelectItem = mCurSelectItem;
		 preSelectedItem = curSelectedItem;
	}
	
	/**
	 * Rebuilds the list window and the grid after curSelectedGroup changes by key. From group 6
	 * up, the window ends just past the selected group, so it sits on the last row. For example,
	 * group 9 gives groups 3 to 10 with row 6 selected. Group 0 rebuilds the window 0 to 7. For
	 * groups 1 to 5 the current adapter is kept and the row is selected by group index.
	 */
	private void updateSelectedListUI(){
		  
	      mPreSelectItem = null;
	      preSelectedItem = -1;
	      Log.d("updateSelectedListUI", "curSelectedGroup = " + curSelectedGroup);
	      if(curSelectedGroup >= 6){
	    	  firstAdapPos = curSelectedGroup + 1 - MAX_LIST_ITEM;
			  lastAdapPos = firstAdapPos + MAX_LIST_ITEM;
			  
			  // The old adapter's pending changes are saved before it is replaced, so selections
			  // made in other groups are kept.
			  mFriendsGroupAdapter.saveModifyContacts();
			  System.gc();
			  mFriendsGroupAdapter = new AdapterForEditContactList2(
						getApplicationContext(),firstAdapPos,lastAdapPos);	
			  mFriendsGroupListView.setAdapter(mFriendsGroupAdapter);
			  
			  mFriendsGroupListView.setSelection(MAX_LIST_ITEM -1);
			  
			  scrolled = true;
			  // With the selected group on the last row, the list-down indicator is hidden.
			  mListScrollDown.setVisibility(View.INVISIBLE);
	      }
	      else {
	    	  scrolled = false; 
			  if(curSelectedGroup == 0){	
				  firstAdapPos = 0;
				  lastAdapPos = MAX_LIST_ITEM;
				  mFriendsGroupAdapter.saveModifyContacts();
				  System.gc();
				  mFriendsGroupAdapter = new AdapterForEditContactList2(
							getApplicationContext(), 0, MAX_LIST_ITEM);	
			      mFriendsGroupListView.setAdapter(mFriendsGroupAdapter);
			  }
			  
			  mFriendsGroupListView.setSelection(curSelectedGroup);
			  
			  // A highlight left by a touch on row prePosition is cleared, so only the key
			  // selector marks the row.
			  if(touched){
				  touched = false;
				  if(mFriendsGroupListView.getChildAt(prePosition - mFriendsGroupListView.getFirstVisiblePosition())!=null){
					  View iView = mFriendsGroupListView.getChildAt(prePosition - mFriendsGroupListView.getFirstVisiblePosition());
					  ImageView itemBg = (ImageView) iView.findViewById(R.id.item_bg);
					  itemBg.setBackgroundDrawable(null);
				  }
			  }
	      }
      
		// A new group always opens on its first page.
		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).resetPage();
		System.gc();
		mItemAdapter = new AdapterForEditContactItem2(
				getApplicationContext(), 
        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
        		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup),mFriendsGridView);	
		mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
		
		mFriendsGridView.setAdapter(mItemAdapter);
		mFriendsGridView.setFocusable(true);
		mFriendsGridView.setClickable(true);
		mFriendsGridView.setOnItemClickListener(mOnFriendsListItemClick);
		// curSelectedItem is not reset here, so the grid keeps the previous cell position.
		mFriendsGridView.setSelection(curSelectedItem);
		
		mFriendsGridView.setOnKeyListener(mGridOnKeyListener);
		mFriendsGridView.setOnFocusChangeListener(mFocusChangeListener);
		
		updateHint();
	 }
	 
	 /**
	  * Shows the list-down indicator and writes the group's NAME entry and the size of that
	  * group's map, as "(n)", into the header.
	  */
	 void updateHalfVItem(int index){
		 mListScrollDown.setVisibility(View.VISIBLE);
		 mListDownImage.setVisibility(View.VISIBLE);
		 String gName = QQUserInfo.getInstance().getQQFriendGroup(index).get("NAME");
		 int gCount = QQUserInfo.getInstance().getQQFriendGroup(index).size();
		 mGroupTextView.setText(gName);
		 mConutTextView.setText("(" + gCount + ")");
	 }
	 
	 /**
	  * Chooses which scroll arrows show. The last of several pages shows only up, the first of
	  * several shows only down, and a single page shows neither. Every other case shows both,
	  * including TotalPage 0, where no earlier test matches. The page text shows the index plus
	  * one, so page index 1 of 3 reads "(2/3)页".
	  */
	 void updateHint()
	 {
		 uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		 if(gfd.mCurPage > 0 && (gfd.mCurPage + 1) == gfd.TotalPage)
		 {
			 mScrollUp.setVisibility(View.VISIBLE);
			 mScrollDown.setVisibility(View.INVISIBLE);
		 }
		 else if(gfd.mCurPage == 0 && gfd.TotalPage > 1)
		 {
			 mScrollUp.setVisibility(View.INVISIBLE);
			 mScrollDown.setVisibility(View.VISIBLE);
		 }
		 else if(gfd.mCurPage == 0 && gfd.TotalPage == 1)
		 {
			 mScrollUp.setVisibility(View.INVISIBLE);
			 mScrollDown.setVisibility(View.INVISIBLE);
		 }
		 else
		 {
			 mScrollUp.setVisibility(View.VISIBLE);
			 mScrollDown.setVisibility(View.VISIBLE);
		 }
		 
		 TextView textView = (TextView)findViewById(R.id.txt_page_info);
		 textView.setText("(" + (gfd.mCurPage+1) + "/" + gfd.TotalPage + ")页");
		 textView.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
		 // The size scales from 32 px at a height of 1080, so 720 gives 21 px
		 // after integer division.
		 textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.getSceenHeight() * 32 / 1080);
	 }
	 
	 
    @Override
    public void onResume()
    {
        super.onResume();
             
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
    }
    
    @Override
    public void onDestroy()
    {
        // References to views, adapters and the background bitmap are dropped before
        // super.onDestroy, and the gc request follows.
        mFriendsGroupAdapter = null;
        mFriendsGroupListView = null;
        mFriendsGridView = null;
        mFriendsGridView1 = null;
        mFriendsGridView2 = null;
        mItemAdapter = null;
        mComplete = null;
        mImportText = null;
        mLinearLayout = null;
        mImportNumText = null;
        mLinearLayoutFriendsGroupList = null;
        mScrollUp = null;
        mScrollDown = null;
        mListDownImage = null;
        mListScrollDown = null;
        mPreSelectItem = null;
        mCurSelectItem = null;
        mGroupTextView = null;
        mConutTextView = null;
        mViewFlipper = null;
        BackGround = null;
        super.onDestroy();
        System.gc();
    }
    
    /**
     * Back goes through the same completion logic, so the over-limit menu can keep the screen
     * open.
     */
    @Override
    public void onBackPressed() {
    	handleCompleteBtn();
    }
    
    ///////////////////////////////////////////////////
    //                 事件处理部分                  //
    ///////////////////////////////////////////////////
    //group click listener
    boolean touched = false;
    int prePosition = 0; 
    /**
     * Handles a touch on a group row: pos is a row within the window, so the group is pos +
     * firstAdapPos. The old touch highlight is cleared, the new row is painted, and the grid is
     * rebuilt on the group's first page. Row index MAX_LIST_ITEM is ignored.
     */
    private AdapterView.OnItemClickListener mOnGroupItemClickListener = new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) 
		{	
			mFriendsGroupListView.requestFocus();
			if (pos != MAX_LIST_ITEM)
			{
				touched = true;
				curSelectedGroup = pos + firstAdapPos;
				View iView = null;
			    if(mFriendsGroupListView.getChildAt(prePosition - mFriendsGroupListView.getFirstVisiblePosition())!=null)
				  {
					iView = mFriendsGroupListView.getChildAt(prePosition - mFriendsGroupListView.getFirstVisiblePosition());
					ImageView itemBg = (ImageView) iView.findViewById(R.id.item_bg);
					itemBg.setBackgroundDrawable(null);
			      }	
				 
				iView = mFriendsGroupListView.getChildAt(pos - mFriendsGroupListView.getFirstVisiblePosition());
				ImageView itemBg = (ImageView) iView.findViewById(R.id.item_bg);
				itemBg.setBackgroundResource(R.drawable.friendsmanage_press);
				
				// The page is reset before the adapter is built, because the adapter reads the
				// group's current page.
				mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).resetPage();
				mFriendsGroupListView.setSelection(pos);
				System.gc();
				mItemAdapter = new AdapterForEditContactItem2(
						getApplicationContext(), 
						QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
		        		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup),mFriendsGridView);	

				mFriendsGridView.setAdapter(mItemAdapter);
				mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();	
				prePosition = pos;
				 updateHint();
			}
		}	
    };
	
	//friends grid listener
    private AdapterView.OnItemClickListener mOnFriendsListItemClick = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) 
		{
		  setSelectedItem(arg1, pos);
		  updateSelectedGridUI(arg1, pos);
		}
	};   
	
	/**
	 * Keeps the selected group row visible as focus moves. On gain, the list selector shows the
	 * pressed look and the row's own background is cleared. On loss, the row and the selector get
	 * the unpressed look, so the group stays marked while the grid has focus.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener()
	{
		int realPos = 0;
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(v==mFriendsGroupListView){
				realPos = curSelectedGroup - firstAdapPos;
				if(hasFocus){
					mFriendsGroupListView.setSelector(R.drawable.friendsmanage_press);
					if(mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition())!=null)
					{
						View iView = mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition());
						if(iView!=null)
							((ImageView) iView.findViewById(R.id.item_bg)).setBackgroundDrawable(null);
					}
					
				}
				else{
					View iView = mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition());
					if(iView !=null)
					{
						ImageView itemBg = (ImageView) iView.findViewById(R.id.item_bg);
						itemBg.setBackgroundResource(R.drawable.friendsmanage_unpress);
						mFriendsGroupListView.setSelector(R.drawable.friendsmanage_unpress);
					}
				}
			}
		}		
		
	};
    
    //button listener
	private View.OnClickListener mOnButtonClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{	
			
			if (view.getId() == R.id.friends_import_complete) 
			{
				 QQReport.set(QQReport.iAddFriendManagmentUIRetCount, 1);
	        	 handleCompleteBtn();
			}
			
			// The up arrow does nothing on the first page. Otherwise it rebuilds the adapter for
			// the previous page and picks the cell in the same column of the bottom row; a missing
			// selection (pos < 0) falls back to cell 0.
			if(view.getId() == R.id.gridscroll_up)
			{
				uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
				int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
				if(mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).mCurPage == 0)
				{
					return; //第一页无效
				}
				int pos = mFriendsGridView.getSelectedItemPosition();
				gfd.mCurPage--;
				
				System.gc();
				mItemAdapter = new AdapterForEditContactItem2(
						getApplicationContext(), 
		        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
		        		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup),mFriendsGridView);	
				curSelectedItem = 0;
                preSelectedItem = 0;
                mPreSelectItem = null;
    			mCurSelectItem = null;
    			if(pos <0){
    				curSelectedItem = 0;
    			}
    			else{
    				// the same column in the bottom row, as UP from the top row does
    				curSelectedItem = MAX_PAGE_ITEM/2 + pos % (MAX_PAGE_ITEM/2);
    			}
    			
    			// The highlight is set on the new adapter before gridAnim attaches it to the other
    			// grid.
    			mItemAdapter.prehighlight(curSelectedItem);
    			mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
    			gridAnim(gfd.mCurPage, true);
    			// preSelectedItem follows the pre-highlighted cell, so the next move restores it
    			// even though mPreSelectItem is null.
    			preSelectedItem = curSelectedItem;
    			
				updateHint();
				mFriendsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
			}
			if(view.getId() == R.id.gridscroll_down)
			{
				uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
				int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
				
				// The down arrow does nothing on the last page.
				if(gfd.mCurPage + 1 == gfd.TotalPage)
				{
					return;
				}
				int pos = mFriendsGridView.getSelectedItemPosition();
				gfd.mCurPage++;
				mPreSelectItem = null;
    			mCurSelectItem = null;
    			curSelectedItem = 0;
    			preSelectedItem = 0;
    			
				if(pos <0){
    				curSelectedItem = 0;
    			}
				else
				{
					// the same column in the top row, as DOWN from the bottom row does
					curSelectedItem = pos % (MAX_PAGE_ITEM/2);
				}
					
				System.gc();
				mItemAdapter = new AdapterForEditContactItem2(
						getApplicationContext(), 
		        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
		        		gfd,mFriendsGridView);	
				
				// The last page can be shorter; a column past its end is clamped to the last cell,
				// for example column 4 on a page of 3 cells becomes 2.
				if(curSelectedItem >= mItemAdapter.getCount())
				{
					curSelectedItem = mItemAdapter.getCount() - 1;
				}
				mItemAdapter.prehighlight(curSelectedItem);
				gridAnim(gfd.mCurPage, false);
				mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
				preSelectedItem = curSelectedItem;
				updateHint();
				mFriendsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
			}
		}
	};
    
    //button key listener
	private View.OnKeyListener mButtonOnKeyListener = new View.OnKeyListener() 
	{
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) 
		{
			boolean EventHandled = false;

			if (mComplete.equals(view)) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// With no friends there is no group list to go down to.
						if (mFriendsCount == 0) {
							EventHandled = true;
							break;
						}
						view.playSoundEffect(SoundEffectConstants.CLICK);
						mFriendsGroupListView.requestFocus();
						curSelectedGroup = 0;
						// With curSelectedGroup 0 this takes the branch that rebuilds the window 0
						// to 7 and reloads the grid.
						updateSelectedListUI();
						EventHandled = true;
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_UP:
						EventHandled = true;
						break;
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					
						QQReport.set(QQReport.iAddFriendManagmentUIRetCount, 1);
						handleCompleteBtn();
						EventHandled =  true;
						break;
					default:
						break;
					}
				}
			}

			return EventHandled;
		}
	};
	
	//grid key listener
	private View.OnKeyListener mGridOnKeyListener = new View.OnKeyListener()
	{
		  
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event){
			 boolean keyhandle = false;
			 int firstpos = mFriendsGridView.getFirstVisiblePosition();
			 uiGroupFriendsData gfd;
			 int realPos = curSelectedGroup - firstAdapPos;
			 View view;
			 int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
			 if(mFriendsGridView.equals(v)){
				 if(event.getAction() == KeyEvent.ACTION_DOWN){
					 switch(keyCode){
					 case KeyEvent.KEYCODE_DPAD_UP:
						 if(curSelectedItem - MAX_PAGE_ITEM/2 >= 0){
							 v.playSoundEffect(SoundEffectConstants.CLICK);
							 curSelectedItem = curSelectedItem - MAX_PAGE_ITEM/2;
							 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
							 updateSelectedGridUI(view, curSelectedItem);
						 }
						 else{ //返回左边列表
							 realPos = curSelectedGroup - firstAdapPos;
							 v.playSoundEffect(SoundEffectConstants.CLICK);
							 mFriendsGridView.clearFocus();
							 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
							 setDefaultGridUI(view, curSelectedItem);
							 curSelectedItem = 0; 
							 
							 if(mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition())!=null)
							 {
								 ImageView itemBg = (ImageView) mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition()).findViewById(R.id.item_bg);
								 itemBg.setBackgroundDrawable(null);
							 }
							 mComplete.requestFocus();
						 }
						 keyhandle = true;
						 break;
					 case KeyEvent.KEYCODE_DPAD_DOWN:
						 // A page with a single row has nowhere to move down, so the press is
						 // consumed.
						 if(mItemAdapter.getCount() <= MAX_PAGE_ITEM/2)
							 return true;
						 
						 gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
						 if(curSelectedItem + MAX_PAGE_ITEM/2 <mItemAdapter.getCount()){
							 curSelectedItem = curSelectedItem + MAX_PAGE_ITEM/2;
						 }
						 else if(!(curSelectedItem >= MAX_PAGE_ITEM/2 && gfd.TotalPage == gfd.mCurPage + 1)) 
						 {
							 curSelectedItem = mItemAdapter.getCount()-1;
						 }
						 else{
							 return true;
						 }
						 
						 v.playSoundEffect(SoundEffectConstants.CLICK);
    					 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
    					 updateSelectedGridUI(view, curSelectedItem);
						 keyhandle = true;
						 break;
					 case KeyEvent.KEYCODE_DPAD_RIGHT:
						 // At the page's last cell the press is left unhandled.
						 if(curSelectedItem + 1 < mItemAdapter.getCount()) {
							 v.playSoundEffect(SoundEffectConstants.CLICK);
							 curSelectedItem = curSelectedItem + 1;
							 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
							 updateSelectedGridUI(view, curSelectedItem);
							 keyhandle = true;
						 }
						 break;
					 case KeyEvent.KEYCODE_DPAD_LEFT:
						 // From cell 0, left returns to the group list and re-runs
						 // updateSelectedListUI for the current group.
						 if(curSelectedItem == 0 ){
							 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
							 setDefaultGridUI(view, curSelectedItem);
							 mFriendsGroupListView.requestFocus();
							 updateSelectedListUI();
							 v.playSoundEffect(SoundEffectConstants.CLICK);
							 mViewFlipper.clearAnimation();
							 keyhandle = true;
						 }
						 else if(curSelectedItem > 0) {
							 v.playSoundEffect(SoundEffectConstants.CLICK);
							 curSelectedItem = curSelectedItem - 1;
							 view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
							 updateSelectedGridUI(view, curSelectedItem);
							 keyhandle = true;
						 }
						 break;
					// Enter and center are consumed on key-down, so the toggle on key-up runs once
					// per press.
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						keyhandle = true;
						break;
					 default:
						 break;
					 }
				 }
				 if(event.getAction() == KeyEvent.ACTION_UP)
				 {
					 switch(keyCode)
					 {
					 	case KeyEvent.KEYCODE_ENTER:
					 	case KeyEvent.KEYCODE_DPAD_CENTER:
					 		v.playSoundEffect(SoundEffectConstants.CLICK);
					 		view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
					 		setSelectedItem(view, curSelectedItem);
							updateSelectedGridUI(view, curSelectedItem);				 		
			    			keyhandle = true;
					 		break;
					 	default:
					 		break;
					 }
				 }
				 
			 }
			return keyhandle;	
		}
	};
	
	/**
	 * Moves through the groups. Down and up change curSelectedGroup by one and rebuild through
	 * updateSelectedListUI; at the last group down shows an end toast, and at group 0 up moves to
	 * the complete button. Right moves focus to cell 0 of the grid.
	 */
	private View.OnKeyListener mListOnKeyListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event){
		   boolean keyhandle = false;
		   int firstpos = mFriendsGridView.getFirstVisiblePosition();
		   int realPos = curSelectedGroup - firstAdapPos;
		   if(mFriendsGroupListView.equals(v)){
			   if(event.getAction() == KeyEvent.ACTION_DOWN)
			   {
				   switch(keyCode){
				   case KeyEvent.KEYCODE_DPAD_DOWN:
						if(curSelectedGroup < mGroupCount - 1)
						{
							v.playSoundEffect(SoundEffectConstants.CLICK);
							curSelectedGroup++;
							updateSelectedListUI();
							keyhandle = true;
						}
						else if(curSelectedGroup == mGroupCount - 1)
						{
							String str = getApplicationContext().getString(R.string.toast_fm_theEnd);
							QQToast.ShowQQToast(EditContact2Activity.this, str, false);
							mFriendsGroupListView.requestFocus();
							keyhandle = true;
						}
						break;
				   case KeyEvent.KEYCODE_DPAD_UP:
						if(curSelectedGroup > 0) {
							v.playSoundEffect(SoundEffectConstants.CLICK);
							curSelectedGroup--;
							updateSelectedListUI();
							
							keyhandle = true;
						}
						else if(curSelectedGroup == 0) {
							v.playSoundEffect(SoundEffectConstants.CLICK);
							mComplete.requestFocus();
							if(mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition())!=null)
							 {
								 ImageView itemBg = (ImageView) mFriendsGroupListView.getChildAt(realPos - mFriendsGroupListView.getFirstVisiblePosition()).findViewById(R.id.item_bg);
								 itemBg.setBackgroundDrawable(null);
							 }
							
							keyhandle = true;
						}
						break;		  
				  case KeyEvent.KEYCODE_DPAD_RIGHT:
					   	mFriendsGroupListView.clearFocus();
					   	mFriendsGridView.requestFocus();
						curSelectedItem = 0;
						View view = mFriendsGridView.getChildAt(curSelectedItem-firstpos);
						updateSelectedGridUI(view, curSelectedItem);
						v.playSoundEffect(SoundEffectConstants.CLICK);
						break;
				}
			}
		   }
		   return keyhandle;	
		}
	};
	
	/**
	 * firstAdapPos is the group index of list row 0 and converts rows to groups; lastAdapPos is
	 * the end of the window.
	 */
	boolean scrolled = false;
	int firstAdapPos = 0;
	int lastAdapPos = 0;
	
	/**
	 * Turns the page visually: the adapter, already built for the new page, goes onto the hidden
	 * grid and the flipper shows that grid. Up uses the push-down animations and down uses
	 * push-up. With two children, showNext and showPrevious both reach the other grid.
	 */
	private void gridAnim(int nextPage, boolean up)
	{
		if(up){
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_down_out);
		    mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_down_in);
		}
		else{
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_up_out);
		    mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_up_in);
		}
		mViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
	    mViewFlipper.setFlipInterval(600);
	    
		if(mFriendsGridView == mFriendsGridView1)
		{
			mFriendsGridView = mFriendsGridView2;
			mFriendsGridView.setAdapter(mItemAdapter);
			mViewFlipper.showNext();
		}
		else{
			mFriendsGridView = mFriendsGridView1;
			mFriendsGridView.setAdapter(mItemAdapter);
			mViewFlipper.showPrevious();
		}
		
		// The grid now shown is a different view, so focus, selection and every listener must be
		// applied to it again.
		mFriendsGridView.setFocusable(true);
		mFriendsGridView.setClickable(true);
		mFriendsGridView.requestFocus(); 
		mFriendsGridView.setOnItemClickListener(mOnFriendsListItemClick);
		mFriendsGridView.setSelection(curSelectedItem);
		
		mFriendsGridView.setOnKeyListener(mGridOnKeyListener);
		mFriendsGridView.setOnFocusChangeListener(mFocusChangeListener);
	}
	
	/**
	 * Catches D-pad key-downs only when friends exist, the group has pages and the grid itself has
	 * focus. Each helper either turns a page and consumes the event, or hands it to super, which
	 * delivers it to mGridOnKeyListener.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean keyhandle = false;
		if(mFriendsCount == 0)
		{
		    return super.dispatchKeyEvent(event);
		}
		else{
			uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
			if(gfd.TotalPage != 0 && mFriendsGridView.isFocused())
			{
				switch(event.getAction())
				{
					case KeyEvent.ACTION_DOWN:
						if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							return dispatchKeyEvent_KEYCODE_DPAD_DOWN(event);
						}
						else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
						{
							return dispatchKeyEvent_KEYCODE_DPAD_UP(event);
						}
						else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
						{
							return dispatchKeyEvent_KEYCODE_DPAD_RIGHT(event);
						}
						else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
						{
							return dispatchKeyEvent_KEYCODE_DPAD_LEFT(event);
						}
						break;
				}
			}
			keyhandle = super.dispatchKeyEvent(event);
		}
		
		return keyhandle;
	}
	
	/**
	 * On the top row, up moves to the previous page at the same column of its bottom row: position
	 * pos becomes MAX_ITEM/2 + pos. The old cell is reset to its unfocused look before the switch.
	 * On the first page, or below the top row, the event goes on.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_UP(KeyEvent event)
	{
		boolean keyhandle = false;
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;

		if(mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup).mCurPage == 0)
		{
			return super.dispatchKeyEvent(event);
		}
		int pos = mFriendsGridView.getSelectedItemPosition();
		
		View view;
		if(pos < MAX_PAGE_ITEM/2){
			 view = mFriendsGridView.getChildAt(curSelectedItem);
			((ImageView)view.findViewById(R.id.editcontactitem2frame)).setImageResource(R.drawable.friendsmanage_frame_unselected);
		
			ImageView select = (ImageView) view.findViewById(R.id.editcontactitem2select);
			if(select.isShown())
			{
				select.setImageResource(R.drawable.friendsmanage_import_unselected);
			}
			
			gfd.mCurPage--;
			System.gc();
			mItemAdapter = new AdapterForEditContactItem2(
					getApplicationContext(), 
	        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
	        		mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup),mFriendsGridView);	
			curSelectedItem = 0;
            preSelectedItem = 0;
            mPreSelectItem = null;
			mCurSelectItem = null;
			
			curSelectedItem = MAX_PAGE_ITEM/2 + pos;
			
			mItemAdapter.prehighlight(curSelectedItem);
			mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
			gridAnim(gfd.mCurPage, true);
			preSelectedItem = curSelectedItem;
			
			updateHint();
			keyhandle = true;
			mFriendsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
        }
		else{
			keyhandle = super.dispatchKeyEvent(event);
		}
		
		return keyhandle;
	}
	
	/**
	 * On the bottom row, down moves to the next page at the same column of its top row: pos
	 * becomes pos - MAX_ITEM/2, clamped to the last cell of a shorter page. On the last page, or
	 * above the bottom row, the event goes on.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_DOWN(KeyEvent event)
	{
		boolean keyhandle = false;
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
		if(gfd.mCurPage + 1 == gfd.TotalPage)
		{
			return super.dispatchKeyEvent(event);
		}
		int pos = mFriendsGridView.getSelectedItemPosition();
		View view = null;
		if(pos >= MAX_PAGE_ITEM/2)
		{
			view = mFriendsGridView.getChildAt(curSelectedItem);
			((ImageView)view.findViewById(R.id.editcontactitem2frame)).setImageResource(R.drawable.friendsmanage_frame_unselected);
		
			ImageView select = (ImageView) view.findViewById(R.id.editcontactitem2select);
			if(select.isShown())
			{
				select.setImageResource(R.drawable.friendsmanage_import_unselected);
			}
			
			gfd.mCurPage++;
			mPreSelectItem = null;
			mCurSelectItem = null;
			curSelectedItem = 0;
			preSelectedItem = 0;
			
			curSelectedItem = (pos - MAX_PAGE_ITEM/2);
				
			System.gc();
			mItemAdapter = new AdapterForEditContactItem2(
					getApplicationContext(), 
	        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
	        		gfd,mFriendsGridView);	
			
			if(curSelectedItem >= mItemAdapter.getCount())
			{
				curSelectedItem = mItemAdapter.getCount() - 1;
			}
			mItemAdapter.prehighlight(curSelectedItem);
			gridAnim(gfd.mCurPage, false);
			mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
			preSelectedItem = curSelectedItem;
			updateHint();
			keyhandle =  true;
			mFriendsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
		}
		else
		{
			keyhandle = super.dispatchKeyEvent(event);
		}
		return keyhandle;
	}
	
	/**
	 * The last cell of either row shows a toast and consumes the press, so right never wraps to
	 * the next row or page. Other positions go on to the grid listener.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_RIGHT(KeyEvent event)
	{
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
		
		int pos = mFriendsGridView.getSelectedItemPosition();
		if(pos % (MAX_PAGE_ITEM/2) == MAX_PAGE_ITEM/2 - 1)
		{
			String str = getApplicationContext().getString(R.string.toast_fm_down);
			QQToast.ShowQQToast(this, str, false);
		}
		if(pos == MAX_PAGE_ITEM-1 || pos == MAX_PAGE_ITEM/2-1)
		{
			return true;
		}
		if(gfd.mCurPage + 1 == gfd.TotalPage)
		{
			return super.dispatchKeyEvent(event);
		}
		else if(pos == MAX_PAGE_ITEM-1)
		{
			gfd.mCurPage++;
			
			curSelectedItem = 0;
			preSelectedItem = 0;
			
			mPreSelectItem = null;
			mCurSelectItem = null;
			
			System.gc();
			mItemAdapter = new AdapterForEditContactItem2(
					getApplicationContext(), 
	        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
	        		gfd,mFriendsGridView);
			
			mItemAdapter.prehighlight(curSelectedItem);
			
			gridAnim(gfd.mCurPage, false);
			mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
			preSelectedItem = curSelectedItem;
			updateHint();
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * From the first cell of either row, left gives the cell its unfocused look and moves focus to
	 * the group list. Other positions go on, to the grid listener on the first page.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_LEFT(KeyEvent event)
	{
		uiGroupFriendsData gfd = mFriendsGroupAdapter.getGroupFriendsData(curSelectedGroup);
		int MAX_PAGE_ITEM = uiGroupFriendsData.MAX_ITEM;
		
		int pos = mFriendsGridView.getSelectedItemPosition();
		if(pos == 0 || pos == uiGroupFriendsData.MAX_ITEM/2)
		{
			View view = mFriendsGridView.getChildAt(pos);
			setDefaultGridUI(view, pos);
			mFriendsGroupListView.requestFocus();
			return true;
		}
		if(gfd.mCurPage == 0)
		{
			return super.dispatchKeyEvent(event);
		}
		else if(pos == 0)
		{
			gfd.mCurPage--;
			
			mPreSelectItem = null;
			mCurSelectItem = null;
			
			System.gc();
			mItemAdapter = new AdapterForEditContactItem2(
					getApplicationContext(), 
	        		QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup),
	        		gfd,mFriendsGridView);
			
			curSelectedItem = MAX_PAGE_ITEM-1;
			mItemAdapter.prehighlight(curSelectedItem);
			
			gridAnim(gfd.mCurPage, true);
			mItemCount = QQUserInfo.getInstance().getQQFriendbyGroup(curSelectedGroup).size();
			preSelectedItem = curSelectedItem;
			updateHint();
			return true;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
		
	}
	
	/**
	 * The over-limit menu only informs, so its result is dropped and the screen stays as it was;
	 * other requests go to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		if(MAX_CONTACTS_ERR != requestCode)
		{
			super.onActivityResult(requestCode,resultCode,data);
		}
		
    }
}
