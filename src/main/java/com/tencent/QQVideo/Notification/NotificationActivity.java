/*
 * Lists pending buddy messages, such as add requests, invitations and add suggestions, and lets
 * the user act on them with D-pad keys. The data is the shared `NotificationInfos` singleton.
 * `init_adapter` wraps it in a fresh adapter after clicks, on resume and on broadcasts. The
 * selection listener records which action the selected row offers in `mItemBtnid`. The list key
 * listener switches that action between accept and reject, and the click listener carries it out
 * through the `QQ` engine. After each change, the empty-list hint, the Clear button and the scroll
 * arrows are updated to match the list size.
 */
package com.tencent.QQVideo.Notification;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo;
import com.tencent.QQVideo.friends.Friends2Activity;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.android.qq.jni.QQ;

/**
 * 好友消息界面
 *
 */
public class NotificationActivity extends QQActivity{
    private ImageButton Back,Clear;
    private LinearLayout Navigation;
    private ImageView Notification, NotificationText;
    private ListView NotificatinListView = null;
    /**
     * Row index moved by the up and down keys and used by `scroIconShowOrHide`. It is kept apart
     * from `mCurrentItem`, which selection and click events set.
     */
    private int CurItem=0;
    private NotificationListAdapter mNotificatinListAdapter;
    private LinearLayout Null_Notification;
    private ImageView ScrollUp, ScrollDown;
    private NotificationInfos mNotificationList;
    /**
     * When the adapter reports a change, the adapter is re-attached and the selection restored,
     * and the empty hint and Clear button are toggled. For example, a count of 0 shows the hint
     * and hides Clear.
     */
    DataSetObserver observer = new DataSetObserver()
    {
    	public void onChanged()
    	{
    		Log.d("observer", "DataSetObserver");
    		NotificatinListView.removeAllViewsInLayout();
    		NotificatinListView.setAdapter(mNotificatinListAdapter);
    		NotificatinListView.setSelection(mCurrentItem);
    		scroIconShowOrHide();
    		if(mNotificatinListAdapter.getCount() == 0)
    		{
    			Null_Notification.setVisibility(View.VISIBLE);  //显示无消息提示
    			Clear.setVisibility(View.INVISIBLE);
    		}
    		else 
    		{
    			Null_Notification.setVisibility(View.GONE);   //隐藏无消息提示
    			Clear.setVisibility(View.VISIBLE);
    		}
        }
    };

	/**
	 * View id naming the action a click will run on the selected row. The selection listener sets
	 * it by row type, left and right keys toggle it, and `mOnListItemClickListener` reads it.
	 */
	private int mItemBtnid = 0;
	/**
	 * Buttons of the last selected request row. They stay null until a request row is selected,
	 * and the non-request branches check for null before resetting their drawables.
	 */
	private ImageButton mBtn_accept = null;
	private ImageButton mBtn_reject = null;
	private int mCurrentItem = 0;
	/**
	 * Window background, built once from `G.getBackground()` the first time `onCreate` runs.
	 */
	BitmapDrawable BackGround;
    private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {
	
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Marks the clicked entry read, then runs the action chosen by `mItemBtnid`. With
			// `notification_nothing`, marking it read is the only change.
			mCurrentItem = arg2;
				NotificatinListView.requestFocus();
				CurItem = arg2;
				String qq = mNotificationList.get(CurItem).getQQ();
				mNotificationList.get(CurItem).setReaded();
				QQ qqEngine = QQ.getQQ();
				if(mItemBtnid == R.id.notification_reject ){
					qqEngine.refuseAddBuddy(qq);
					mNotificationList.get(CurItem).setRejected();
				}else if(mItemBtnid == R.id.notification_accept ){
					qqEngine.acceptAddBuddyAsync(qq,true);
					QQReport.set(QQReport.iRecvAddBuddyAcceptClickCount, 1); //对方添加我方同意好友
					mNotificationList.get(CurItem).setAdded();
				}else if(mItemBtnid == R.id.notification_launch ){
					QQReport.set(QQReport.iNotifyUIVideoReqClickCount, 1); //点击好友按钮，直接成功
					startVideoCall(qq);
				}else if(mItemBtnid == R.id.notification_add ){
					qqEngine.addBuddyAsync(qq);
				}
				scroIconShowOrHide();
				// Rebuilds the adapter so the new entry state (rejected, added or read) is drawn,
				// then restores the clicked row.
				init_adapter();
				NotificatinListView.setSelection(mCurrentItem);
				if(mNotificatinListAdapter.getCount() == 0)
	    		{
	    			Null_Notification.setVisibility(View.VISIBLE);  //显示无消息提示
	    			Clear.setVisibility(View.INVISIBLE);
	    		}
	    		else 
	    		{
	    			Null_Notification.setVisibility(View.GONE);   //隐藏无消息提示
	    			Clear.setVisibility(View.VISIBLE);
	    		}
			
		}  	
    };

    
    private AdapterView.OnItemSelectedListener mOnListItemSelectListener = new AdapterView.OnItemSelectedListener()
    {
        public void onItemSelected(AdapterView<?> parent ,
        		View view ,int position , long id)
        {
        	mCurrentItem = position;
        	// The row type is told apart by the id of the row's root view.
        	if(view.getId() == R.id.notification_request)
        	{
        		// A request row starts with accept chosen. Its buttons are kept so the left and
        		// right keys can restyle them.
        		mItemBtnid = R.id.notification_accept;
        		
        		mBtn_accept = (ImageButton)view.findViewById(R.id.notification_accept);
        		mBtn_reject = (ImageButton)view.findViewById(R.id.notification_reject);
        		mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject);
        	}
        	else if(view.getId() == R.id.notification_invitation)
        	{
        		mItemBtnid = R.id.notification_launch;
        		// Moving off a request row puts that row's buttons back to their normal look.
        		if(mBtn_accept != null && mBtn_reject != null)
        		{
        			mBtn_accept.setBackgroundResource(R.drawable.btn_noti_add_selector);
            		mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject);
        		}
        		
        	}
        	else if(view.getId() == R.id.notification_add_peer)
        	{
        		mItemBtnid = R.id.notification_add;
        		if(mBtn_accept != null && mBtn_reject != null)
        		{
        			mBtn_accept.setBackgroundResource(R.drawable.btn_noti_add_selector);
            		mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject);
        		}
        	}
        	else
        	{
        		mItemBtnid = R.id.notification_nothing;
        		if(mBtn_accept != null && mBtn_reject != null)
        		{
        			mBtn_accept.setBackgroundResource(R.drawable.btn_noti_add_selector);
            		mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject);
        		}
        	}
        }
        public void onNothingSelected(AdapterView<?> arg0) {
		}
    };
    /*焦点由Back or Clear按钮切换至ListView时，选项设置为第一项*/
    private View.OnFocusChangeListener ListOnFocusChangeListener = new View.OnFocusChangeListener() {
	public void onFocusChange(View v, boolean hasFocus) {
		
			// When the list loses focus, focus moves to Back. When it gains focus, the first row
			// is selected.
			if(hasFocus == false)
			{
				Back.requestFocus();
			}
			else {
				
				NotificatinListView.requestFocus();
				scroIconShowOrHide();
				CurItem = 0;  	 
				NotificatinListView.setSelection(CurItem);
			}
		}
	};
    
	//处理好友消息的拒绝，接受
    private View.OnKeyListener mListViewOnKeyListener = new View.OnKeyListener() {

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events are handled. The four arrow keys always return true, so the list's
		// own arrow navigation never runs and rows are moved by `CurItem` instead.
		boolean bReturn = false;
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
					{//左键：从拒绝切回接受，否则焦点回到返回按钮
					   // On a request row, left moves from reject back to accept. From anywhere
					   // else it leaves the list for Back and restores the accept button's normal
					   // look.
					   if(mItemBtnid == R.id.notification_reject)
					   {
						   v.playSoundEffect(SoundEffectConstants.CLICK);
						   mItemBtnid = R.id.notification_accept;
						   mBtn_accept.setBackgroundResource(R.drawable.noti_btn_add_press);
						   mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject);
					   }
					   else
					   {
						   if( mItemBtnid == R.id.notification_accept)   //处理好友请求
						   {	
								mBtn_accept.setBackgroundResource(R.drawable.btn_noti_add_selector);
						   }
						   NotificatinListView.clearFocus();
						   Back.requestFocus();
						   v.playSoundEffect(SoundEffectConstants.CLICK);					
					   }
					   bReturn = true;
					}break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				{
					// Right only moves from accept to reject. On other rows the key is still
					// consumed, so it does nothing.
					if(mItemBtnid == R.id.notification_accept)
					{
						v.playSoundEffect(SoundEffectConstants.CLICK);
						mItemBtnid = R.id.notification_reject;
						mBtn_accept.setBackgroundResource(R.drawable.noti_btn_add);						
						mBtn_reject.setBackgroundResource(R.drawable.noti_btn_reject_press);
					}
					bReturn = true;
				}
				break;
				case KeyEvent.KEYCODE_DPAD_UP:
				{//当按键是向上时，取得当前item的position- 1，并判断是否存在
					if(CurItem> 0)
					{
						CurItem--;
						v.playSoundEffect(SoundEffectConstants.CLICK);
						NotificatinListView.setSelection(CurItem);
						scroIconShowOrHide();
					
					}
					bReturn = true;
				}break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				{
					// Stops at the last entry. With 3 entries, `CurItem` goes no further than 2.
					if(CurItem < (mNotificationList.size() -1))
					{
						CurItem++;
						v.playSoundEffect(SoundEffectConstants.CLICK);
						NotificatinListView.setSelection(CurItem);
						scroIconShowOrHide();
	
					}

					bReturn = true;
				}break;
				default:
					break;
			}
			
		}
		return bReturn;
	}
    };

    private View.OnKeyListener mOnLeftBtnsKeyListener = new View.OnKeyListener()
    {

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Always returns false, so after these focus moves the default key handling for the
		// buttons still runs.
		boolean resault = false;
		switch(event.getAction())
		{
		 case KeyEvent.ACTION_DOWN:
	            switch(keyCode)
	            {
	            case KeyEvent.KEYCODE_DPAD_DOWN:
	                if (v.getId() == R.id.notification_back)
	                {//处于关闭  按键的情况下，点击down不起作用
	                	// Clear is hidden when the list is empty, so down from Back then does
	                	// nothing.
	                	if(Clear.isShown())
	                	{
	                		v.playSoundEffect(SoundEffectConstants.CLICK);
	                		Clear.requestFocus();
	                	}

	                }
	                break;

	            case KeyEvent.KEYCODE_DPAD_UP:
	                if (v.getId() == R.id.notification_clear)
	                {
	                	v.playSoundEffect(SoundEffectConstants.CLICK);
	                	Back.requestFocus();
	                }
	                break;

	            case KeyEvent.KEYCODE_DPAD_RIGHT:
	            	// Right enters the list at its first row, but only when there are entries.
	            	if(mNotificatinListAdapter.getCount()>0){
	        			CurItem = 0;
	        			NotificatinListView.setSelection(CurItem);
	        			NotificatinListView.requestFocus();
	        			scroIconShowOrHide();
	        			v.playSoundEffect(SoundEffectConstants.CLICK);
	            	}
	            	break;
	            default:
	                break;
	            } 
	            default:
	            	break;
		}
		return resault;
	}
    	
    };
    public View.OnClickListener OnButtonClick = new View.OnClickListener()
    {

	public void onClick(View v) 
	{
		// Back marks every entry read and returns to `Friends2Activity` with `Focus` 3. Clear
		// empties the shared list.
		switch(v.getId())
		{
		case R.id.notification_back:
		{	
			QQReport.set(QQReport.iNotifyUIRetClickCount, 1);//点击返回按钮返回到Friends（好友列表）
			mNotificationList.setReadedAll();
			Intent intent_0 = new Intent(NotificationActivity.this, Friends2Activity.class);
			intent_0.putExtra("Focus", 3);
			NotificationActivity.this.startActivity(intent_0);
			NotificationActivity.this.finish();
			break ;
		}
		case R.id.notification_clear:
		{
			QQReport.set(QQReport.iNotifyUIDelClickCount, 1); //点击清空按钮，清空消息列表
			mNotificationList.clean();			
			// Re-setting the same adapter makes the list redraw from the emptied data.
			NotificatinListView.setAdapter(mNotificatinListAdapter);
			Null_Notification.setVisibility(View.VISIBLE);
			Clear.setVisibility(View.INVISIBLE);
			break ;
		}
		default:
				break ;
		}
	}    	
    };
	/**
	 * Every start from this screen uses a fade transition.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        if(BackGround == null)
        {
	        BackGround = new BitmapDrawable(G.getBackground());
		}
	    // The cached drawable is set on the decor view before the layout is inflated.
	    this.getWindow().getDecorView().setBackgroundDrawable(BackGround);
	      
        setContentView(R.layout.notification);

        Navigation = (LinearLayout)findViewById(R.id.notification_navigation);
       
        Navigation.setBackgroundResource(R.drawable.friendsmanage_left);
        Notification = (ImageView)findViewById(R.id.notification_logo);
         Notification.setImageResource(R.drawable.noti_logo);
 
        NotificationText = (ImageView)findViewById(R.id.notification_text);
        NotificationText.setImageResource(R.drawable.noti_text);
        //navigation
    
        Back = (ImageButton)findViewById(R.id.notification_back);
        Back.setOnClickListener(OnButtonClick);
		Back.setOnKeyListener(mOnLeftBtnsKeyListener);
		Back.requestFocus();
		
		
        Clear = (ImageButton)findViewById(R.id.notification_clear);
        Clear.setOnClickListener(OnButtonClick);
		Clear.setOnKeyListener(mOnLeftBtnsKeyListener);
		
		NotificatinListView = (ListView)findViewById(R.id.notification_listView);
		NotificatinListView.setDivider(null); // 去掉ListView分隔的下划线.
		
		ScrollUp = (ImageView)findViewById(R.id.scroll_up);
        ScrollDown =(ImageView)findViewById(R.id.scroll_down);
        
		
		// Must be assigned before `scroIconShowOrHide` and `init_adapter`, because both read it.
		mNotificationList = NotificationInfos.getInstance();
		scroIconShowOrHide();
		init_adapter();

		 //是否需要检查登录成功与失败
        uicheckLoginSuccess();
        // Looked up here because the count check just below toggles its visibility.
        Null_Notification = (LinearLayout)findViewById(R.id.no_notification);
        
        
        if(mNotificatinListAdapter.getCount() == 0)
		{
			Null_Notification.setVisibility(View.VISIBLE);  //显示无消息提示
			Clear.setVisibility(View.INVISIBLE);
		}
		else 
		{
			Null_Notification.setVisibility(View.GONE);   //隐藏无消息提示
			Clear.setVisibility(View.VISIBLE);
		}
    }
  
   private void init_adapter()
    {   
    	
    	// Each call makes a new adapter, registers the observer on it and attaches all list
    	// listeners again, so the list always reflects the current state of the shared
    	// `NotificationInfos`.
    	mNotificatinListAdapter = new NotificationListAdapter(getApplicationContext(),mNotificationList);
    	mNotificatinListAdapter.registerDataSetObserver(observer);
    	System.gc();
    	
    	NotificatinListView.setAdapter(mNotificatinListAdapter);
    	NotificatinListView.setOnItemClickListener(mOnListItemClickListener);
    	NotificatinListView.setOnKeyListener(mListViewOnKeyListener);
    	NotificatinListView.setOnFocusChangeListener(ListOnFocusChangeListener);
    	NotificatinListView.setOnItemSelectedListener(mOnListItemSelectListener);
    	
    }
   @Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding on resume shows changes made to the shared list while this screen was in the
		// background.
		init_adapter();
	}
  
    /**
	 * UI处理是否显示 上下提示图标
	 */
	private void scroIconShowOrHide()
	{
		// Arrows appear only when there are more than 7 entries. With 10 entries, `CurItem` 4 and
		// row 9 visible last, only the up arrow shows. With `CurItem` 0, only the down arrow
		// shows. In other cases the arrows keep their current state.
		if (mNotificationList.size() > 7)
		{
			// 第一个可以看到的位置
			int firstPos = NotificatinListView.getFirstVisiblePosition();
			// 最后一个可以看到的位置
			int lastPos = NotificatinListView.getLastVisiblePosition();
			Log.d("scroIconShowOrHide", "firstPos = " + firstPos + "lastPos = " + lastPos
					+"CurItem = " + CurItem);
			if (mNotificationList.size() - 1 == lastPos&&CurItem!=0)
			{
				ScrollDown.setVisibility(View.INVISIBLE);
				ScrollUp.setVisibility(View.VISIBLE);
			} else if (CurItem == 0)
			{
				ScrollDown.setVisibility(View.VISIBLE);
				ScrollUp.setVisibility(View.INVISIBLE);
			}
		} else
		{
			ScrollUp.setVisibility(View.INVISIBLE);
			ScrollDown.setVisibility(View.INVISIBLE);
		}
	
		 
	}
    //接收广播事件
	protected void addActionsEx(IntentFilter f)
	{
		// Adds the two actions this screen reacts to onto the filter it is given.
		f.addAction(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
		f.addAction(BroadcastType.UPDATE_NOTIFICATION_UI);
	}
	protected boolean onBroadcastReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean resault = false ;
		
		// A list update rebuilds the adapter, marks any add request named in the extras as added,
		// and restores the last selected row.
		if ( action.equals(BroadcastType.UI_UPDATE_NOTI_LIST_MSG) )
		{
			init_adapter();
			scroIconShowOrHide();
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{	
				refreshAddBuddyUI(bundle);
				
			}
			NotificatinListView.setSelection(mCurrentItem);
			if(mNotificatinListAdapter.getCount() == 0)
    		{
    			Null_Notification.setVisibility(View.VISIBLE);  //显示无消息提示
    			Clear.setVisibility(View.INVISIBLE);
    		}
    		else 
    		{
    			Null_Notification.setVisibility(View.GONE);   //隐藏无消息提示
    			Clear.setVisibility(View.VISIBLE);
    		}
			resault = true ;
		}
		else
		{
			if (action.equals(BroadcastType.UPDATE_NOTIFICATION_UI))	//更新消息提示
			{
				// Re-reads the singleton. The list is rebuilt only when there are unread entries,
				// so a zero unread count leaves the current view as it is.
				mNotificationList = NotificationInfos.getInstance();
				int NotiNum = mNotificationList.getUnReadedCount();
				if(NotiNum > 0)
				{
					init_adapter();
				
					if(mNotificatinListAdapter.getCount() == 0)
		    		{
		    			Null_Notification.setVisibility(View.VISIBLE);  //显示无消息提示
		    			Clear.setVisibility(View.INVISIBLE);
		    		}
		    		else 
		    		{
		    			Null_Notification.setVisibility(View.GONE);   //隐藏无消息提示
		    			Clear.setVisibility(View.VISIBLE);
		    		}
				}
			}
			// 检测是否其它活动出现
			resault = (mMyActivityUID != gTopActivityUID) ? 
					!action.equals(BroadcastType.ERR_MSG) : false ;
		}
		
		return resault ;
	}
	private void refreshAddBuddyUI(Bundle bundle) 
	{
		// Every entry for that number that is a local add request is marked added, not just the
		// first one.
		String buddyQQ = bundle.getString("qqAccountStr");
		if(buddyQQ!=null)
		{
			for(int i=0;i<mNotificationList.size();i++)
			{
				if(mNotificationList.get(i).getQQ().equals(buddyQQ)
						&&mNotificationList.get(i).getType()==QQBuddyMsgInfo.QQBuddyMsgType.Local_AddBuddy_Request)
				{
					mNotificationList.get(i).setAdded();
				}
			}	
		}
		
	}
	public void onBackPressed()
	{
		// Does the same as the Back button, without the report count.
		mNotificationList.setReadedAll();
		Intent intent_0 = new Intent(getApplicationContext(), Friends2Activity.class);
		intent_0.putExtra("Focus", 3);
		startActivity(intent_0);
	    this.finish();
	}
	@Override
	protected void onDestroy() {
		// Drops the view, data and observer references before the base class tears down, then asks
		// for garbage collection.
		Notification = null;
		NotificationText = null;
		Back = null;
		Clear = null;
		Navigation= null;
		NotificatinListView = null;
		ScrollUp = null;
		ScrollDown = null;
		Null_Notification = null;
		mNotificatinListAdapter = null;
		mNotificationList  = null;
		observer = null;
		BackGround = null;
		super.onDestroy();
		System.gc();
	}
}
