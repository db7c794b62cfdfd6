/*
 * Drives the contacts home screen: a looping cover flow of contacts, or an empty-list panel when
 * there are none, below a row of three buttons that open friend management, settings and
 * notifications. initCoverFlow reloads the list from QQUserInfo and rebuilds the adapter, and it
 * runs from onCreate, from contact-change broadcasts and after the contact editor returns. Focus
 * is tracked by hand in mCoverFlowFocused and focusid: dispatchKeyEvent sends keys either straight
 * to the cover flow or down the normal view hierarchy, where the button key listeners move focus
 * among the buttons. Before leaving for another screen, startActivity saves the account, contact
 * count and selected position in the static gFriendsUIsavedState, so the next cover flow build can
 * restore the selection. Back opens an exit menu whose result either logs out and quits or sends
 * the app to the background.
 */
package com.tencent.QQVideo.friends;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.QQVideo.Coverflow.CoverAdapterView;
import com.tencent.QQVideo.EditContact.EditContact2Activity;
import com.tencent.QQVideo.Notification.NotificationActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.Setting.Setting2Activity;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQEventService;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.android.qq.jni.QQ;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Friends2Activity extends QQActivity {
	private static String TAG = "Friends2Activity";
	
	private GalleryFlow CoverFlow;
	private GalleryFlowAdapter CoverImageAdapter;
	private LinearLayout EmptyFriend;
	private LinearLayout ContactText;
	private ImageView AddFriends;
	private ImageButton FriendsManagement;
	private ImageButton Settings;
	private ImageButton Notification;
	private TextView NotiNumber;
	private TextView UserName;
	private TextView Status;
	private TextView contacts_num;
	private List<String> Contacts;
	/**
	 * Contact count used by the last rebuild; callers compare a freshly loaded list's size against
	 * it to decide whether the cover flow must be rebuilt.
	 */
	private int Count;
	
	BitmapDrawable BackGround;
	
	/**
	 * Initial selection inside the cover flow's very large position range, computed in
	 * initCoverFlow; see the worked numbers there.
	 */
	private int m1stPos = 0;
	private Toast m1stPosToast = null;
	private boolean mfShow1stPosToast = false;
	
	/**
	 * True while the list is empty and the empty-friend panel replaces the cover flow; it decides
	 * where DPAD_DOWN from a button sends focus.
	 */
	private boolean Empty = false;
	/**
	 * Whether dispatchKeyEvent hands keys straight to the cover flow; each focus move in this
	 * class sets it together with the adapter's selected flag.
	 */
	boolean mCoverFlowFocused = true;
	/**
	 * Keeps the first-login guide from being launched more than once by this activity instance.
	 */
	boolean mHasShow = false;
	

	/**
	 * Snapshot of the cover flow selection, taken before navigating away or before a rebuild on a
	 * list update.
	 */
	class FriendsUIsavedState
	{
		public String strQQ;
		public int iContactsCount = 0;
		public int iCurPos = 0;
	}
	/**
	 * Static so the snapshot outlives this activity instance; initCoverFlow applies it only when
	 * the account and contact count still match, then resets it to null.
	 */
	static FriendsUIsavedState gFriendsUIsavedState = null;
	
	private NotificationInfos mNotificationList;
	

	EventGalleryUIHandler mGalleryUIHandler;
	/**
	 * Any message posted here, whatever its content, redraws the adapter's views on the handler's
	 * looper.
	 */
	private class EventGalleryUIHandler extends Handler
    {

        public EventGalleryUIHandler(Looper looper)
        {
            super(looper);
        }

        public synchronized void handleMessage(Message msg)
        {
        	if (CoverImageAdapter != null)
        		CoverImageAdapter.updateUIs();
        }
    }
	
	/**
	 * Instead of closing, opens the QQMenu2 exit menu for a result; RESPOND carries the two result
	 * codes handled in onActivityResult under REQUEST_ERR_MENU, RESULT_RUNBACK for running in the
	 * background and RESULT_OK for exiting.
	 */
	@Override
	public void onBackPressed() {
		QQReport.set(QQReport.iFriend2UIRetClickCount, 1);
		Intent intent =new Intent(this.getApplicationContext(), QQMenu2.class);
		Bundle b = new Bundle();
		int respond[]=new int[3];
		respond[0] = Friends2Activity.RESULT_RUNBACK;
		respond[1] = RESULT_OK;
		b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_3BTN_H);
		
		String str = this.getApplicationContext().getString(R.string.menu_friend_exit);
		b.putString("TITLE", str);
		b.putIntArray("RESPOND", respond);
		intent.putExtras(b);
		this.startActivityForResult(intent, REQUEST_ERR_MENU);
	}
	
	/**
	 * Every navigation started from this activity passes through here, so the selection snapshot
	 * is taken first; with no logged-in account the snapshot is dropped. The fade transition
	 * replaces the default one.
	 */
	public void startActivity(Intent intent) {
		if(QQUserInfo.myQQ!=null)
		{
			gFriendsUIsavedState = new FriendsUIsavedState();
			gFriendsUIsavedState.strQQ = new String(QQUserInfo.myQQ);
			gFriendsUIsavedState.iContactsCount = Count;
			gFriendsUIsavedState.iCurPos = CoverFlow.getSelectedItemPosition();
		}
		else
		{
			gFriendsUIsavedState = null;
		}
		
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
	}
	
	final static int REQUEST_ERR_MENU = 101;
	/**
	 * RESULT_FIRSTLOGIN and RESULT_BACKFROMDIA are used as request codes, not result codes, for
	 * the first-login guide and the contact editor.
	 */
	static int RESULT_RUNBACK = 555;
	static int RESULT_FIRSTLOGIN = 556;
	static int RESULT_BACKFROMDIA = 557;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ERR_MENU) {
			if (resultCode == RESULT_OK) {
				QQReport.set(QQReport.iFriend2UIRetExitCount, 1);
				// Unread video-call and add-buddy counts are reported before logout, each only
				// when it is above zero.
				int tempcnt = NotificationInfos.getInstance().getUnRVideoCallCount();
				if (tempcnt > 0)
				{
					QQReport.set(QQReport.iNotifyUInewVideoReqClickCount, tempcnt);
				}
				tempcnt = NotificationInfos.getInstance().getUnRAddBuddyCount();
				if (tempcnt > 0)
				{
					QQReport.set(QQReport.iNotifyUIAddBuddyReqClickCount, tempcnt);
				}
				// Exit order: log the account out, stop the event service, call exit_app, then
				// finish this activity.
				QQ m = QQ.getQQ();
				m.LogoutQQ(QQUserInfo.myQQ);		

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), QQEventService.class);
				intent.setAction("com.tencent.QQVideo.QQJni.QQEventService");
				stopService(intent);
				m.exit_app();			
				this.finish();
			}
			else if( resultCode == RESULT_RUNBACK)
			{
				// The background flag lives in G; onResume clears it again when this screen
				// returns.
				G.IsRuninBackground = true;
				QQReport.set(QQReport.iFriend2UIRetBkRunCount, 1);
				finish();
			}
		}
		else if(requestCode == RESULT_FIRSTLOGIN)
		{
			if(resultCode == RESULT_OK)
			{
				// The hint toast is shown only when there is at least one contact; starting
				// initToast at 0 shows it four times, at 0, 3, 6 and 9 seconds.
				if(Count != 0)
				{
					String str = this.getApplicationContext().getString(R.string.toast_friend_firstLogin);
					mToast = QQToast.ShowQQToast(this, str, true);
					initToast(mToast,0);
					
				}
				
			}
		}
		else if(requestCode == RESULT_BACKFROMDIA)
		{
			
			// The editor may have added contacts, so the label is refreshed; the rebuild and
			// refocus happen only when the size changed.
			Contacts = QQUserInfo.getInstance().getContacts4CoverFow();
			contacts_num.setText("(" + Contacts.size() + ")");
			
			if(Contacts.size() != Count)
			{
				initCoverFlow(true);
				if (! Empty)
		    	{
					mCoverFlowFocused = true;
					CoverFlow.requestFocus();
	        		CoverImageAdapter.setSelectedFlag(true);
	        		CoverImageAdapter.updateUIs();
	        		CoverImageAdapter.notifyDataSetChanged();
		    		CoverFlow.playSoundEffect(android.view.SoundEffectConstants.CLICK);
		    	}
			      
			}
				
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each call makes a new Timer whose task runs on that Timer's own thread after 3000 ms and
	 * calls initToast with the next count.
	 */
	private void execToast(final Toast toast,final int cnt){
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				initToast(toast,cnt+1);
			}
		}, 3000);
	}
	/**
	 * Shows the toast and schedules the next showing while cnt is 0 to 3; starting at 0 gives four
	 * showings, after which the chain stops.
	 */
	private void initToast(Toast toast,int cnt){
		if(cnt <= 3){
			toast.show();
			execToast(toast,cnt);
		}
	}
	private Toast mToast;
	
	/**
	 * Central key routing: debounces presses, handles the DPAD_DOWN and DPAD_UP moves into and out
	 * of the cover flow and the Back key, then gives the event either to the cover flow or to the
	 * normal view hierarchy.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// Until onCreate has finished wiring the views, every key is swallowed so no handler
		// reaches a field that is still null.
		if (mfonCreated == false)
			return true;
	    // ignore key presses that follow the previous one within 300 ms
	    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			// Only first presses are timed; auto-repeat events, with a repeat count above 0, pass
			// through and do not move mLastKeyTime.
			if (event.getEventTime() - mLastKeyTime < 300)
				return true;
			mLastKeyTime = event.getEventTime();
		}
	    
	    // DPAD_DOWN from outside the cover flow moves focus and highlight into it and consumes the
	    // key; when the cover flow is hidden because the list is empty, the key falls through to
	    // the button listeners.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
	    {
	    	mfShow1stPosToast = false;
	    	if(CoverFlow.isShown() && ! mCoverFlowFocused)
	    	{
	    		mCoverFlowFocused = true;
	    		CoverFlow.requestFocus();
	    		CoverImageAdapter.setSelectedFlag(true);
	    		CoverImageAdapter.updateUIs();
	    		CoverImageAdapter.notifyDataSetChanged();
	    		CoverFlow.playSoundEffect(android.view.SoundEffectConstants.CLICK);
	    		return true;
	        }
	    }
	    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
	    {
	    	// DPAD_UP leaves the cover flow for Settings but does not return, so with
	    	// mCoverFlowFocused now false the same event goes on to super.dispatchKeyEvent below.
	    	if(CoverFlow.isShown() && mCoverFlowFocused)
	    	{
	        	CoverFlow.clearFocus();
	        	mCoverFlowFocused = false;
	        	CoverImageAdapter.setSelectedFlag(false);
				CoverImageAdapter.updateUIs();
	        	CoverImageAdapter.notifyDataSetChanged();
	        	Settings.requestFocus();
	        	Settings.playSoundEffect(android.view.SoundEffectConstants.CLICK);
	    	}
	    }
	    if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
		switch(event.getKeyCode() )
		{
		// Back is taken on key down, so onBackPressed opens the exit menu rather than closing the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
			
			
		}
		}
		if (mCoverFlowFocused) {
			// Recording 4 makes any later initCoverFlow rebuild take its default branch and put
			// focus back on the cover flow.
			focusid = 4;

			// The cover flow receives the event directly, bypassing the view focus system.
			boolean fret = CoverFlow.dispatchKeyEvent(event);
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Set only for a single, non-repeating left or right press; every other key clears
				// it.
				mfShow1stPosToast = true;
				if (event.getRepeatCount() >= 1)
					mfShow1stPosToast = false;
			} else {
				mfShow1stPosToast = false;
			}
			
			return fret;
		} else {
			mfShow1stPosToast = false;
			return super.dispatchKeyEvent(event);
		}
	}
	
	
	/**
	 * Set at the end of onCreate; key and touch handling both ignore input until then.
	 */
	boolean mfonCreated = false;
	long mLastKeyTime = 0;
    
	/**
	 * ACTION_DOWN moves focus and the cover highlight; ACTION_UP on a button opens its screen and
	 * finishes this activity. fret is never changed, so the listener returns false and the view
	 * still handles the event itself.
	 */
	public View.OnTouchListener OnTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			boolean fret = false;
			if (mfonCreated == false)
				return true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch(v.getId())
				{
                   case R.id.friendsmanagement:
                	   FriendsManagement.requestFocus();
                	   mCoverFlowFocused = false;
                	   if (CoverImageAdapter != null)
                	   {
                		   CoverImageAdapter.setSelectedFlag(false);
                		   CoverImageAdapter.notifyDataSetChanged();
                	   }
                	   break;
                	   
                   case R.id.settings:
                	   Settings.requestFocus();
                	   mCoverFlowFocused = false;
                	    if (CoverImageAdapter != null)
                	   {
                    	   CoverImageAdapter.setSelectedFlag(false);
                    	   CoverImageAdapter.notifyDataSetChanged();
                	   }
                	   break;
                   case R.id.notification:
                	   Notification.requestFocus();
                	   mCoverFlowFocused = false;
                	    if (CoverImageAdapter != null)
                	   {
                    	   CoverImageAdapter.setSelectedFlag(false);
                    	   CoverImageAdapter.notifyDataSetChanged();
                	   }
                	   break;
                   // Touching the cover flow highlights it again; it has no ACTION_UP case, so
                   // starting a call is left to the item click listener.
                   case R.id.coverflow:
                	   if ((CoverFlow != null) && (CoverImageAdapter != null))
                	   {
	                	   CoverFlow.requestFocus();
	                	   CoverImageAdapter.setSelectedFlag(true);
	                	   CoverImageAdapter.updateUIs();
	                	   CoverImageAdapter.notifyDataSetChanged();
	                	   mCoverFlowFocused = true;
                	   }
	                	   break;

				}

			}
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				switch(v.getId())
				{
                  case R.id.friendsmanagement:
                	  	QQReport.set(QQReport.iFriend2UIFMClickCount, 1);
                		Intent intent_0 = new Intent(getApplicationContext(), FriendsManagement.class);
                        // startActivity here is this activity's override, so the selection
                        // snapshot is saved before finish().
                        Friends2Activity.this.startActivity(intent_0);
                        finish();
                       break;

                  case R.id.settings:
                	  QQReport.set(QQReport.iFriend2UISettingClickCount, 1);
                     	Intent intent_1 = new Intent(getApplicationContext(), Setting2Activity.class);
                        Friends2Activity.this.startActivity(intent_1);
                        finish();
                      break;

                  case R.id.notification:
                	  QQReport.set(QQReport.iFriend2UINotifyClickCount, 1);
                       Intent intent_2 = new Intent(getApplicationContext(), NotificationActivity.class);
                       Friends2Activity.this.startActivity(intent_2);
                       finish();
                      break;
				}
			}
			return fret;
		}

	};
		
	/**
	 * Moves focus along the button row, left to right FriendsManagement, Settings, Notification.
	 * At either end the key is not consumed and gets default handling; the click sound plays only
	 * for consumed keys.
	 */
	private View.OnKeyListener mNavigationOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {

			boolean resault = false;
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				switch( keyCode)
				{	
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					switch(v.getId())
					{
					case R.id.friendsmanagement:
						Settings.requestFocus();
						resault = true;
						break;
					case R.id.settings:
						Notification.requestFocus();
						resault = true;
						break;
					case R.id.notification:
						resault = false;
						break;
					}
					break;
					
			    case KeyEvent.KEYCODE_DPAD_LEFT:
			    	switch(v.getId())
					{
					case R.id.friendsmanagement:
						resault = false;
						break;
					case R.id.settings:
						FriendsManagement.requestFocus();
						resault = true;
						break;
					case R.id.notification:
						Settings.requestFocus();
						resault = true;
						break;
					}
					break;
			    case KeyEvent.KEYCODE_DPAD_DOWN:
			    	switch(v.getId())
					{
					case R.id.friendsmanagement:
					case R.id.settings:
					case R.id.notification:
						// With no contacts, focus goes to the empty panel and its frame is made
						// visible as the focus mark; otherwise it goes to the cover flow with its
						// highlight on.
						if (Empty) 
						{
							ImageView emptyframe = (ImageView)findViewById(R.id.empty_frame);
							emptyframe.setVisibility(View.VISIBLE);
							EmptyFriend.requestFocus();
						} else {
							CoverFlow.requestFocus();
							CoverImageAdapter.setSelectedFlag(true);
						}
			    		resault = true;
						break;
					}
					break;
			    case KeyEvent.KEYCODE_DPAD_UP:
			    	switch(v.getId())
					{
					case R.id.friendsmanagement:
					case R.id.settings:
					case R.id.notification:
			    		// Up from the button row is not consumed.
			    		resault = false;
						break;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
						// Center or Enter opens the button's screen the same way a touch release
						// does, saving the snapshot and finishing this activity.
						switch(v.getId())
						{
						case R.id.friendsmanagement:
							QQReport.set(QQReport.iFriend2UIFMClickCount, 1);
							Intent intent_0 = new Intent(getApplicationContext(), FriendsManagement.class);
                            Friends2Activity.this.startActivity(intent_0);
                            finish();
                            resault = true;
							break;
						case R.id.settings:
							QQReport.set(QQReport.iFriend2UISettingClickCount, 1);
	                     	Intent intent_1 = new Intent(getApplicationContext(), Setting2Activity.class);
	                        Friends2Activity.this.startActivity(intent_1);
	                        finish();
	                        resault = true;
							break;
						case R.id.notification:
							QQReport.set(QQReport.iFriend2UINotifyClickCount, 1);
                            Intent intent_2 = new Intent(getApplicationContext(), NotificationActivity.class);
                            Friends2Activity.this.startActivity(intent_2);
                            finish();
                            resault = true;
							break;
						}
			    	break;
				}
			}
			if(resault)
			v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			return resault;
		}
		
	};
	
	/**
	 * Which element gets focus: 1 FriendsManagement, 2 Settings, 3 Notification, any other value
	 * the cover flow or the empty panel. Read from the Focus extra in onCreate and set to 4
	 * whenever a key reaches the cover flow.
	 */
	int focusid = 0;
	
	@Override
	protected void addActionsEx(IntentFilter intentFilter){
		intentFilter.addAction(BroadcastType.FRIEND_UPDATE_MSG);
		intentFilter.addAction(BroadcastType.FRIENDLIST_CHANGE_MSG);
		intentFilter.addAction(BroadcastType.UPDATE_NOTIFICATION_UI);
		intentFilter.addAction(BroadcastType.UI_UPDATE_CONTACTS_MSG);
	}
	
	/**
	 * Handles the actions added in addActionsEx; the return value goes back to the QQActivity
	 * caller.
	 */
	protected boolean onBroadcastReceive(Context context, Intent intent){
		boolean fisback = false;
		
		String action = intent.getAction();
		// While another activity is on top, every action except ERR_MSG is ignored here and true
		// is returned.
		if (mMyActivityUID != gTopActivityUID) {
			if (!(action.equals(BroadcastType.ERR_MSG))) {
				fisback = true;
				return fisback;
			}
		}
		if(action.equals(BroadcastType.FRIEND_UPDATE_MSG)
				||action.equals(BroadcastType.FRIENDLIST_CHANGE_MSG)
				)

		{
			Contacts = QQUserInfo.getInstance().getContacts4CoverFow();
			contacts_num.setText("(" + Contacts.size() + ")");
			
			// A changed size forces a plain rebuild. With the same size the current selection is
			// saved first, so the rebuild finds a matching snapshot and keeps the position.
			if(Contacts.size() != Count)
			{
				initCoverFlow(true);
				fisback = true;
				return fisback;
			}
			// Without an adapter, meaning no contacts were ever shown, or without a logged-in
			// account, there is no selection to keep.
			if(CoverImageAdapter == null)
				return true;
			if(QQUserInfo.myQQ==null)
				return true;
			gFriendsUIsavedState = new FriendsUIsavedState();
			gFriendsUIsavedState.strQQ = new String(QQUserInfo.myQQ);
			gFriendsUIsavedState.iContactsCount = Count;
			gFriendsUIsavedState.iCurPos = CoverFlow.getSelectedItemPosition();
			initCoverFlow(true);
			fisback = true;
		}
		else if(action.equals(BroadcastType.UPDATE_NOTIFICATION_UI))
		{
			// Same badge update as in onResume and onCreate: the unread count is shown, or the
			// badge is hidden when it is 0.
			mNotificationList = NotificationInfos.getInstance();
	    	int notiNum = mNotificationList.getUnReadedCount();
	    	if(notiNum != 0)
	    	{
	    		NotiNumber.setText(Integer.toString(notiNum));
	    		NotiNumber.setVisibility(View.VISIBLE);
	    	}
	    	else 
	    	{
	    		NotiNumber.setVisibility(View.INVISIBLE);
	    	}
	    	
	        Log.d("UPDATE_NOTIFICATION_UI", "notiNum = " + notiNum);
		}
		else if (action.equals(BroadcastType.UI_UPDATE_CONTACTS_MSG))
		{
			// An update from a video call rebuilds without applying the saved selection, since
			// setPos is false, yet still clears a matching snapshot; other updates rebuild and
			// restore it.
			Bundle b = intent.getExtras();
			if(b != null)
			{
				String updateFrom = b.getString("FROM");				
			    if(updateFrom != null && updateFrom.equals("videoCall"))
			    {			 
			    	initCoverFlow(false);
			    	fisback = false;
					return fisback;
			    }
			}
			initCoverFlow(true);
		}
		return fisback;
	}
	
	public void onPause() {
		// Cancels the position toast so it does not stay on screen over the next activity.
		if (m1stPosToast != null) {
			m1stPosToast.cancel();
       	    m1stPosToast = null;
			}
		super.onPause();
	}
	
	public void onDestroy() {
		// Saves the account's info before the activity goes away.
		QQUserInfo.getInstance().saveQQInfos(QQUserInfo.getInstance().getQQAccount());
		super.onDestroy();
		System.gc();
	}
	

	/**
	 * Clears the background flag set through the exit menu, then refreshes the online or hidden
	 * status and the unread badge; the refresh is skipped until a non-empty list has created an
	 * adapter.
	 */
	public void onResume() {
		
		G.IsRuninBackground = false;
		super.onResume();
		if(CoverImageAdapter != null)
		{
			Status = (TextView) findViewById(R.id.status);
	    	if(QQUserInfo.getInstance().getQQAccount().getHideloginFlag())
	    	{
	    		String str = this.getApplicationContext().getString(R.string.friend_offline);
	    		Status.setText("(" + str + ")");
	    	}
	    	else {
	    		String str = this.getApplicationContext().getString(R.string.friend_online);
	    		Status.setText("(" + str + ")");
	    	}
	    	
	    	mNotificationList = NotificationInfos.getInstance();
	    	int notiNum = mNotificationList.getUnReadedCount();
	    	if(notiNum != 0)
	    	{
	    		NotiNumber.setText(Integer.toString(notiNum));
	    		NotiNumber.setVisibility(View.VISIBLE);
	    	}
	    	else 
	    	{
	    		NotiNumber.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	
		}
	}
	
	/**
	 * Reloads contacts and shows either the empty panel or a freshly built cover flow, then
	 * applies focusid. setPos decides whether a matching saved selection is applied; a matching
	 * snapshot is consumed either way.
	 */
	void initCoverFlow(boolean setPos)
	{
		
		// Cached head images are cleared before a new adapter is built.
		HeadImgManager.clear();
		System.gc();
		
		
        Contacts = QQUserInfo.getInstance().getContacts4CoverFow();
        Count = Contacts.size();
        Log.i(TAG, "Contacts.size() = " + Contacts.size()); 
        // Empty list: the cover flow is removed from layout and replaced by the empty panel, whose
        // key and click listeners open the contact editor.
        if(Count == 0)
    	{
        	CoverFlow.clearFocus();
        	CoverFlow.setVisibility(View.GONE);
        	ContactText.setVisibility(View.INVISIBLE);
    		EmptyFriend.setVisibility(View.VISIBLE);
    		Empty = true;
    		mCoverFlowFocused = false;
    		
    		AddFriends = (ImageView)findViewById(R.id.add_friends);
        	AddFriends.setImageResource(R.drawable.empty_friend);
        	ImageView emptyframe = (ImageView)findViewById(R.id.empty_frame);
        	emptyframe.setImageResource(R.drawable.empty_frame);
        	TextView emptytext = (TextView)findViewById(R.id.add_friends_text);
    		String str = this.getApplicationContext().getString(R.string.friend_import);
    		emptytext.setText(str);
    		

        	EmptyFriend.setOnKeyListener(mEmptyOnKeyListener);
        	EmptyFriend.setOnClickListener(mEmptyClickListener);
    		// Empty has just been set true, so for focusid 1 to 3 the empty frame is hidden and
    		// the chosen button gets focus; otherwise the panel takes focus.
    		switch(focusid)
    		{
    		   case 1:
    			   if (Empty) 
    			   {
    				   emptyframe.setVisibility(View.INVISIBLE);
    			   } else {
    			   	CoverFlow.clearFocus();
    			   }
    			   FriendsManagement.requestFocus();
    			   break;
    		   case 2:
    			   if (Empty) 
    			   {
    				   emptyframe.setVisibility(View.INVISIBLE);
    			   } else {
    			   	CoverFlow.clearFocus();
    			   }
    			   Settings.requestFocus();
    			   break;
    		   case 3:
    			   if (Empty) 
    			   {
    				   emptyframe.setVisibility(View.INVISIBLE);
    			   } else {
    			   	CoverFlow.clearFocus();
    			   }
    			   Notification.requestFocus();
    			   break;
    		   default:
    			   EmptyFriend.requestFocus();
    			   break;
    		   
    		}
    	}
    	else 
    	{
    		Empty = false;
    		EmptyFriend.setVisibility(View.GONE);
    		CoverFlow.setVisibility(View.VISIBLE);
    		ContactText.setVisibility(View.VISIBLE);
    		CoverFlow.setFocusable(true);
    		CoverFlow.setFocusableInTouchMode(true);
    		
    		// A new adapter is built on every rebuild; it holds the gallery only through a
    		// WeakReference.
    		CoverImageAdapter = new GalleryFlowAdapter(this.getApplicationContext(),Contacts,7,new WeakReference<GalleryFlow>(CoverFlow));
    		CoverFlow.setAdapter(CoverImageAdapter);
    		// Negative spacing scaled to screen width makes neighbouring covers overlap: -70 px at
    		// 1280 px wide, -105 px at 1920.
    		CoverFlow.setSpacing(G.getSceenWidth()*-70/1280);
    		CoverFlow.setFadingEdgeLength(0);
    		CoverFlow.setAnimationDuration(300);
    		
    		// start near the middle of the endless cover flow so it can scroll both ways
    		if(Contacts.size()<=2)
    			m1stPos = Contacts.size() - 1;
    		else {
    			// With Integer.MAX_VALUE / 2 = 1073741823, five or more contacts give the largest
    			// multiple of the size not above it, e.g. ii = 3 and m1stPos = 1073741820 for 5.
    			// Four contacts are forced to ii = 1, giving 1073741822; three to ii = -1, giving
    			// 1073741824. One or two contacts give 0 or 1 above.
    			int si = Contacts.size();
    			Integer ii = (Integer.MAX_VALUE / 2) % Contacts.size();
    			if(si == 4 ) ii = 1;
    			if(si == 3 ) ii = -1;
    			
    			m1stPos = (Integer.MAX_VALUE / 2) - ii;
    		}
    		CoverFlow.setSelection(m1stPos);
    		// Same focus choice as in the empty branch; only the default branch marks the cover
    		// flow focused.
    		switch(focusid)
    		{
    		   case 1:
    			   CoverFlow.clearFocus();
    			   CoverImageAdapter.setSelectedFlag(false);
    			   FriendsManagement.requestFocus();
    			   break;
    		   case 2:
    			   CoverFlow.clearFocus();
    			   CoverImageAdapter.setSelectedFlag(false);
    			   Settings.requestFocus();
    			   break;
    		   case 3:
    			   CoverFlow.clearFocus();
    			   CoverImageAdapter.setSelectedFlag(false);
    			   Notification.requestFocus();
    			   break;
    		   default:
    			   CoverFlow.requestFocus();
    			   mCoverFlowFocused = true;
    			   break;
    		   
    		}
    		CoverFlow.getSelectedItemPosition();

    		ViewGroup.LayoutParams ppp = CoverFlow.getLayoutParams();
    		// More than 4 contacts use the full screen width; otherwise 780/1280 of it, e.g. 1170
    		// px on a 1920 px screen.
    		if(Count>4)
    			ppp.width = G.getSceenWidth() ;
    		else
    			ppp.width = G.getSceenWidth()*780/1280;
    		
    		
    		//如果QQ相同以及联系人列表大小相同，则使用上次的选中位置
    		if (
    			(gFriendsUIsavedState != null) &&
    			(gFriendsUIsavedState.strQQ != null) && 
    			(gFriendsUIsavedState.strQQ.equals(QQUserInfo.myQQ)) && 
    			(gFriendsUIsavedState.iContactsCount == Count) &&
    			(gFriendsUIsavedState.iCurPos < CoverFlow.getCount())
    			)
    		{
    			if (setPos)
    				CoverFlow.setSelection(gFriendsUIsavedState.iCurPos);
    			// Cleared even when setPos is false, so a stale snapshot is never applied by a
    			// later rebuild.
    			gFriendsUIsavedState = null;
    		}
    		// Every selection change redraws the adapter's views.
    		CoverFlow.setOnItemSelectedListener(new CoverAdapterView.OnItemSelectedListener() {
    				public void onItemSelected(CoverAdapterView<?> parent,View view, int position, long id) 
    				{
    					CoverImageAdapter.updateUIs();
    				}
    				public void onNothingSelected(CoverAdapterView<?> parent) {
    				}
    			});
    		// The count label is set here as well, because broadcasts and the editor result can
    		// rebuild long after onCreate.
    		contacts_num = (TextView) findViewById(R.id.Contacts_num);
    		contacts_num.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
    		String fCount = "(" + Count + ")";
    		contacts_num.setText(fCount);
    		
    	}
	}
	
	
	/**
	 * Order matters: the three buttons are looked up before initCoverFlow because its focus switch
	 * calls requestFocus on them, and mfonCreated is set only once everything is wired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NotificationInfos.getInstance();
		Intent iii = getIntent();
		Bundle bbb = iii.getExtras();
		if(bbb != null) 
		{
			// Without extras focus starts on the cover flow (4); extras lacking a Focus key give
			// 0, which also takes the default branches.
			focusid = bbb.getInt("Focus");
		}
		else 
		{
			focusid = 4;
		}
		
		
		// The gallery handler is bound to the calling thread's looper, falling back to the main
		// looper.
		Looper curLooper = Looper.myLooper();
        if(curLooper != null)
            mGalleryUIHandler = new EventGalleryUIHandler(curLooper);
        else
        {
            curLooper = Looper.getMainLooper();
            if(curLooper != null)
                mGalleryUIHandler = new EventGalleryUIHandler(curLooper);
            else
                mGalleryUIHandler = null;
        }
		
		
		// The shared background bitmap from G is wrapped once per instance and set on the decor
		// view before the layout is inflated.
		if (BackGround == null)
		{
			BackGround = new BitmapDrawable(G.getBackground());
		}
		
		getWindow().getDecorView().setBackgroundDrawable(BackGround);
        setContentView(R.layout.friends2);
        
        EmptyFriend = (LinearLayout) findViewById(R.id.empty_friend);
		CoverFlow = (GalleryFlow) findViewById(R.id.coverflow);
		ContactText = (LinearLayout) findViewById(R.id.contacttext);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastType.FRIEND_UPDATE_MSG);
        intentFilter.addAction(BroadcastType.FRIENDLIST_CHANGE_MSG);
        intentFilter.addAction(BroadcastType.UPDATE_NOTIFICATION_UI);
        
        FriendsManagement = (ImageButton)findViewById(R.id.friendsmanagement);
        FriendsManagement.setOnTouchListener(OnTouchListener);
        FriendsManagement.setOnKeyListener(mNavigationOnKeyListener);
        
        Settings = (ImageButton)findViewById(R.id.settings);
        Settings.setOnTouchListener(OnTouchListener);
        Settings.setOnKeyListener(mNavigationOnKeyListener);
        
        Notification = (ImageButton)findViewById(R.id.notification);
        Notification.setOnTouchListener(OnTouchListener);
        Notification.setOnKeyListener(mNavigationOnKeyListener);
        
        initCoverFlow(true);
        CoverFlow.setOnKeyListener(mCoverFlowOnKeyListener);
        CoverFlow.setOnTouchListener(OnTouchListener);
        CoverFlow.setOnItemClickListener(mCoverFlowOnItemClickListener);

		contacts_num = (TextView)findViewById(R.id.Contacts_num);
		contacts_num.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
		String strCount = "(" + Contacts.size() + ")";
		contacts_num.setText(strCount);
		
		UserName = (TextView)findViewById(R.id.username);
		UserName.setText(QQUserInfo.getInstance().getMyQQInfo().getNickName());
		UserName.setTextColor(QQConfig.QQ_UI_SETTING.HIGHLIGHT_TEXT_COLOR);
		// 30 px at 1080 px screen height, 20 px at 720.
		UserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.getSceenHeight()*30/1080);
		UserName.getPaint().setFakeBoldText(false);
		
		Status = (TextView)findViewById(R.id.status);
		if(QQUserInfo.getInstance().getQQAccount().getHideloginFlag())
    	{
    		String str = this.getApplicationContext().getString(R.string.friend_offline);
    		Status.setText("(" + str + ")");
    	}
    	else {
    		String str = this.getApplicationContext().getString(R.string.friend_online);
    		Status.setText("(" + str + ")");
    	}

    	
    	mNotificationList = NotificationInfos.getInstance();
    	int notiNum = mNotificationList.getUnReadedCount();
    	NotiNumber = (TextView)findViewById(R.id.noti_num);
    	if(notiNum != 0)
    	{
    		NotiNumber.setText(Integer.toString(notiNum));
    		NotiNumber.setVisibility(View.VISIBLE);
    	}
    	else 
    	{
    		NotiNumber.setVisibility(View.INVISIBLE);
    	}
    	
    	uicheckLoginSuccess();
    	
    	// Repeats the button focus choice after the labels are filled in, also clearing
    	// mCoverFlowFocused.
    	switch(focusid)
		{
		   case 1:
			   CoverFlow.clearFocus();
			   mCoverFlowFocused = false;
			   FriendsManagement.requestFocus();
			   break;
		   case 2:
			   CoverFlow.clearFocus();
			   mCoverFlowFocused = false;
			   Settings.requestFocus();
			   break;
		   case 3:
			   CoverFlow.clearFocus();
			   mCoverFlowFocused = false;
			   Notification.requestFocus();
			   break;

		}
    	
    	mfonCreated = true;
    	Log.d("QQUserInfo","QQUserInfo.getInstance().getQQAccount().getLoginCount() = "+QQUserInfo.getInstance().getQQAccount().getLoginCount());
    	// After a 300 ms delay a worker thread opens the first-login guide once when the account
    	// asks for tips; its result returns under RESULT_FIRSTLOGIN. The thread starts only with a
    	// logged-in account.
    	Thread thread = new Thread(){
    		@Override
    		public void run() {
    			try {
        			sleep(300);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}        		
        		if(QQUserInfo.getInstance().getQQAccount().needShowTips()&& mHasShow==false)
        		{
        			Intent intent =new Intent(getApplicationContext(), FirstLoginNavigation.class);
            		startActivityForResult(intent,RESULT_FIRSTLOGIN);
            		mHasShow = true;
        		}
    		}        		   		 
    	 };
    	 if(QQUserInfo.myQQ!=null)
    		 thread.start();	
    	
	}
	
	private CoverAdapterView.OnItemClickListener mCoverFlowOnItemClickListener = new CoverAdapterView.OnItemClickListener() {

		
		public void onItemClick(CoverAdapterView<?> parent, View view,
				int position, long id) 
		{
			// Only a click on the centred cover starts a video call, with the account id the
			// adapter reports for the centre; clicks on side covers do nothing here.
			View centerView = CoverFlow.getSelectedView();
			if (centerView != null && centerView.equals(view) )
			{
				//Getting center QQ
				QQReport.set(QQReport.iFriendsUIVideoReqClickCount, 1);
				String QQ = CoverImageAdapter.getCenterQQ();
				Friends2Activity.this.startVideoCall(QQ);
			}
			
		}
	};
	
 private View.OnKeyListener mCoverFlowOnKeyListener = new View.OnKeyListener(){

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean resault = false;
		if(CoverFlow.equals(v))
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN){
				switch( keyCode)
				{	
					// Up leaves the cover flow for Settings and drops its highlight; Down is
					// swallowed so focus cannot leave downwards.
					case KeyEvent.KEYCODE_DPAD_UP:
						CoverFlow.clearFocus();
						CoverImageAdapter.setSelectedFlag(false);
						Settings.requestFocus();
						resault = true;
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						resault = true;
						break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						//which one is selected
						String QQ = CoverImageAdapter.getCenterQQ();
						QQReport.set(QQReport.iFriendsUIVideoReqClickCount, 1);
						Friends2Activity.this.startVideoCall(QQ);
						resault = true;
					}
					break;
				}
			}
		}
		return resault;
	}
	 
 };
	
	
	/**
	 * Tapping the empty panel opens the contact editor; its return under RESULT_BACKFROMDIA
	 * rebuilds the cover flow when contacts were added.
	 */
	private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			Intent intent_1 = new Intent(Friends2Activity.this, EditContact2Activity.class);
            Friends2Activity.this.startActivityForResult(intent_1,RESULT_BACKFROMDIA);
		}	
	};

	private View.OnKeyListener mEmptyOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean resault = false;
			if(EmptyFriend.equals(v))
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch( keyCode)
					{	
						// Up hides the focus frame and moves to Settings; the other arrows are
						// consumed so focus stays on the panel.
						case KeyEvent.KEYCODE_DPAD_UP:
							ImageView emptyframe = (ImageView)findViewById(R.id.empty_frame);
							emptyframe.setVisibility(View.INVISIBLE);
							Settings.requestFocus();
							Settings.playSoundEffect(android.view.SoundEffectConstants.CLICK);
							resault = true;
							break;
						case KeyEvent.KEYCODE_DPAD_DOWN:
							resault = true;
							break;
						case KeyEvent.KEYCODE_DPAD_LEFT:
							resault = true;
							break;
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							resault = true;
							break;
					// Center or Enter does the same as a click on the panel.
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						resault = true;
						v.playSoundEffect(android.view.SoundEffectConstants.CLICK);
						Intent intent_1 = new Intent(Friends2Activity.this, EditContact2Activity.class);
			            Friends2Activity.this.startActivityForResult(intent_1,RESULT_BACKFROMDIA);
			
						break;
					}
				}
			}
			return resault;
		}
		
	};
	
}
