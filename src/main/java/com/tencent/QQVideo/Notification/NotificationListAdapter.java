/*
 * Renders notification entries as rows of an Android list, one layout per entry. The layout is
 * picked first by the entry's form string (buddy message or call message) and then by its enum
 * type. Each row also gets a head image, name, number and relative time, and buttons whose
 * listeners call the QQ engine, change flags on the shared entry and broadcast
 * UI_UPDATE_NOTI_LIST_MSG so the list is redrawn with the new state. Rows are inflated fresh
 * rather than recycled. The accept and reject listeners learn their row from the mPos field, which
 * drawItemView sets just before creating them.
 */
package com.tencent.QQVideo.Notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.NotificationInfos;
import com.tencent.QQVideo.datacenter.QQBuddyMsgInfo;
import com.tencent.QQVideo.datacenter.QQCallMsgInfo;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQVideoApplication;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQParameters;

import java.util.Date;

public class NotificationListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Engine singleton that the touch listeners use to accept, refuse or send buddy requests.
	 */
	QQ qqEngine = null;
	
	private Context mContext;
	/**
	 * Held by reference, not copied: listeners set flags on its entries, and the next redraw reads
	 * them back from the same list.
	 */
	private NotificationInfos mNotificationList;
	/**
	 * Last position handed to drawItemView; the accept and reject listener constructors copy it as
	 * the row they act on.
	 */
	private int mPos;

	private NotificationListAdapter mNotificationListAdapter;

	private ViewGroup.LayoutParams para;
	
	public NotificationListAdapter(Context context,
			NotificationInfos notificationList) {
		super();
		mContext = context;
		mNotificationList = notificationList;
		qqEngine = QQ.getQQ();
		notifyDataSetChanged();
		mNotificationListAdapter = this;
	}
	/**
	 * Returns convertView unchanged for positions outside 0..size-1; otherwise inflates a new
	 * layout, so the incoming view is not reused.
	 */
	public View drawItemView(int Pos,View convertView){
		View convertView_temp = convertView;
		mPos = Pos;
		if(Pos>=0&&Pos<mNotificationList.size()){
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String qq = mNotificationList.get(Pos).getQQ();
			// The enum cast below relies on the form string matching the kind of object getType
			// returns; "QQBuddyMsgInfo" pairs with QQBuddyMsgType and "QQCallMsg" with
			// QCallMsgType.
			if(mNotificationList.get(Pos).getForm().equals("QQBuddyMsgInfo")){
				switch((QQBuddyMsgInfo.QQBuddyMsgType)mNotificationList.get(Pos).getType()){
				case Peer_Accept:
					// Peer_Accept shows the invitation layout with its launch button wired only to
					// an acknowledge listener, and hides the info icon.
					convertView_temp = inflater.inflate(R.layout.notification_invitation, null);
					TextView note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					String noteText = mContext.getString(R.string.notification_accept);
					note.setText(noteText);
					ImageButton invitation_pass =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
					invitation_pass.setOnClickListener(new myKownOnClickListener(qq));
					ImageView icon1 = (ImageView) convertView_temp.findViewById(R.id.notification_info_image);
					icon1.setVisibility(View.INVISIBLE);
					setReaded(Pos,convertView_temp);
					break;
				case Peer_Add:
					convertView_temp=inflater.inflate(R.layout.notification_invitation, null);
					TextView note2 = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					String noteText2 = mContext.getString(R.string.notification_add);
					note2.setText(noteText2);
					ImageButton invitation_p_add =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
					invitation_p_add.setOnClickListener(new myKownOnClickListener(qq));
					ImageView icon3 = (ImageView) convertView_temp.findViewById(R.id.notification_info_image);
					icon3.setVisibility(View.INVISIBLE);
					setReaded(Pos,convertView_temp);
					break;
				case Peer_Reject:
				// Both reject kinds share the text-only layout, so the row has no buttons.
				case Peer_Reject_all:
					convertView_temp = inflater.inflate(R.layout.notification_nothing, null);
					note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					noteText = mContext.getString(R.string.notification_reject);
					note.setText(noteText);
					setReaded(Pos,convertView_temp);
					break;
				case Peer_Request:
					// A peer request has three states. Added shows a launch button that starts a
					// video call, rejected shows plain text, and otherwise accept and reject
					// buttons appear. The accept and reject listeners set these flags, so after a
					// tap and the refresh broadcast the same entry redraws in its new state.
					if(mNotificationList.get(Pos).getAdded()){
						convertView_temp=inflater.inflate(R.layout.notification_invitation, null);
						note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
						noteText = mContext.getString(R.string.notification_request_accept);
						note.setText(noteText);
						ImageButton launch =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
						launch.setOnClickListener(new myLaunchOnClickListener(qq));
						ImageView icon4 = (ImageView) convertView_temp.findViewById(R.id.notification_info_image);
						icon4.setVisibility(View.INVISIBLE);
					}else if(mNotificationList.get(Pos).getRejected()){
						convertView_temp = inflater.inflate(R.layout.notification_nothing, null);
						note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
						noteText = mContext.getString(R.string.notification_request_reject);
						note.setText(noteText);
					}else{
						convertView_temp = inflater.inflate(R.layout.notification_request, null);
						note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
						noteText = mContext.getString(R.string.notification_request);
						note.setText(noteText);
						ImageButton accept =(ImageButton) convertView_temp.findViewById(R.id.notification_accept);
						ImageButton reject =(ImageButton) convertView_temp.findViewById(R.id.notification_reject);
						// Constructed here, right after mPos was set at the top of this method, so
						// each listener captures this row's position.
						accept.setOnTouchListener(new myAcceptOnTouchListener(qq,accept));
						reject.setOnTouchListener(new myRejectOnTouchListener(qq,reject));
					}
					setReaded(Pos,convertView_temp);
					break;
				case Peer_Accept_Request:
					// Unlike Peer_Request, this type always shows accept and reject buttons,
					// whatever the added or rejected flags hold.
					convertView_temp = inflater.inflate(R.layout.notification_request, null);
					note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					noteText = mContext.getString(R.string.notification_accept_request);
					note.setText(noteText);
					ImageButton accept_r =(ImageButton) convertView_temp.findViewById(R.id.notification_accept);
					ImageButton reject_r =(ImageButton) convertView_temp.findViewById(R.id.notification_reject);
					accept_r.setOnTouchListener(new myAcceptOnTouchListener(qq,accept_r));
					reject_r.setOnTouchListener(new myRejectOnTouchListener(qq,reject_r));
					setReaded(Pos,convertView_temp);
					break;
				case Peer_Accept_Add:
					convertView_temp=inflater.inflate(R.layout.notification_invitation, null);
					note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					noteText = mContext.getString(R.string.notification_accept_add);
					note.setText(noteText);
					ImageButton invitation_add =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
					invitation_add.setOnClickListener(new myKownOnClickListener(qq));
					ImageView icon2 = (ImageView) convertView_temp.findViewById(R.id.notification_info_image);
					icon2.setVisibility(View.INVISIBLE);
					setReaded(Pos,convertView_temp);
					break;
				case Local_AddBuddy_Request:
					// Local add request: once added it shows an acknowledge button; before that
					// the add button sends a buddy request via the engine.
					if(mNotificationList.get(Pos).getAdded()){
						convertView_temp=inflater.inflate(R.layout.notification_invitation, null);
						note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
						noteText = mContext.getString(R.string.notification_notYourFriend_add);
						note.setText(noteText);
						ImageButton invitation_l_add =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
						invitation_l_add.setOnClickListener(new myKownOnClickListener(qq));
						ImageView icon4 = (ImageView) convertView_temp.findViewById(R.id.notification_info_image);
						icon4.setVisibility(View.INVISIBLE);
					}else{
						convertView_temp = inflater.inflate(R.layout.notification_add_peer, null);
						note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
						noteText = mContext.getString(R.string.notification_notYourFriend);
						note.setText(noteText);
						ImageButton invitation_l_add =(ImageButton) convertView_temp.findViewById(R.id.notification_add);
						invitation_l_add.setOnTouchListener(new myAddOnTouchListener(qq,invitation_l_add));
					}
					setReaded(Pos,convertView_temp);
					break;
				}
			}else if(mNotificationList.get(Pos).getForm().equals("QQCallMsg")){
				switch((QQCallMsgInfo.QCallMsgType)mNotificationList.get(Pos).getType()){
				// An incoming call entry is shown as a missed call, with a launch button that
				// calls the peer back.
				case TYPE_INCOME:
					convertView_temp=inflater.inflate(R.layout.notification_invitation, null);
					TextView note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					String noteText = mContext.getString(R.string.notification_missCall);
					note.setText(noteText);
					ImageButton launch =(ImageButton) convertView_temp.findViewById(R.id.notification_launch);
					launch.setOnClickListener(new myLaunchOnClickListener(qq));
					setReaded(Pos,convertView_temp);
					break;
				default:
					// Any other call type gets a literal note, and setReaded is not called, so the
					// read marker keeps its layout default.
					inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView_temp = inflater.inflate(R.layout.notification_nothing, null);
					note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
					note.setText("is not TYPE_INCOME");
					Log.i("default","Type is :"+mNotificationList.get(Pos).getType().toString());
					break;
				}
			}else{
				// Entries of an unknown form show the error string, also without a read marker
				// update.
				inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView_temp = inflater.inflate(R.layout.notification_nothing, null);
				TextView note = (TextView) convertView_temp.findViewById(R.id.notification_info_note);
				String noteText = mContext.getString(R.string.notification_err);
				note.setText(noteText);
			}
			// bind head image, name and QQ number
			QQUserInfo qqUserInfo = QQUserInfo.getInstance();
			// Non-friends get a QQInfo built from the number alone, so its name may be null; the
			// label code below handles that.
			QQInfo info = qqUserInfo.getQQFriend(qq);
			if(info == null){
				info = new QQInfo(qq);
			}			
			ImageView imgView = (ImageView) convertView_temp.findViewById(R.id.notification_head);
			para = imgView.getLayoutParams();
			
			// Sizes the head image from a 1280-wide design using integer math on the screen width
			// for both sides, keeping it square. For width 1920: 1920*70/1280 = 105 px; for 800:
			// 56000/1280 = 43 px.
			para.width = G.getSceenWidth()*70/1280;
			para.height = G.getSceenWidth()*70/1280;
			imgView.setLayoutParams(para);
			imgView.setImageBitmap(HeadImgManager.getHeadImg2(mContext, info));
			
			ImageView frame = (ImageView) convertView_temp.findViewById(R.id.notification_head_frame);
			
			frame.setImageResource(R.drawable.friendsmanage_frame_unselected);
			// The frame gets the same LayoutParams object as the head image, so both always share
			// one size.
			frame.setLayoutParams(para);
			
			TextView tvUser = (TextView) convertView_temp.findViewById(R.id.notification_info_name);
			String name = info.getName();
			// Names over 18 characters get a fixed label width of 220/1280 of the screen, e.g. 220
			// px at width 1280; shorter names keep the layout's width.
			if(name != null && name.length()>18){
				ViewGroup.LayoutParams paras_name = tvUser.getLayoutParams();
				paras_name.width = G.getSceenWidth()*220/1280;
				tvUser.setLayoutParams(paras_name);
			}
			tvUser.setText(name);
			// A null name leaves the label showing the QQ number instead.
			if (info.getName() == null)
				tvUser.setText(info.getQQ());
			TextView tvUserQQ = (TextView) convertView_temp.findViewById(R.id.notification_info_qq);
			tvUserQQ.setText("("+info.getQQ()+")");

			TextView time = (TextView) convertView_temp.findViewById(R.id.notification_time);			
			// The stored time string is parsed with QQParameters into a Date, then turned into
			// relative text.
			Date time2 = QQParameters.format2Date(mNotificationList.get(Pos).getTime());
			String comparedTime = compareTime(time2, mContext);			
			time.setText(comparedTime);
		}
		return convertView_temp;
	}
	/**
	 * Shows the R.id.read image while the entry is unread and hides it once read, so every layout
	 * passed here must contain that view.
	 */
	private void setReaded(int pos,View convertView_temp){
			ImageView read = (ImageView) convertView_temp.findViewById(R.id.read);
			if(!mNotificationList.get(pos).getReaded()){
				read.setVisibility(View.VISIBLE);
			}else{
				read.setVisibility(View.INVISIBLE);
			}
	}
 
    /**
     * Formats the time elapsed since the notification as a relative "... ago" text.
     */
    public static String compareTime(Date notiTime, Context context) {
		Date curTime = new Date(System.currentTimeMillis());
		String time = new String();
		int notiTime_y = notiTime.getYear();
		int curTime_y = curTime.getYear();
		int notiTime_m = notiTime.getMonth();
		int curTime_m = curTime.getMonth();
		int distance_y = curTime_y-notiTime_y;
		int distance_m = curTime_m-notiTime_m;
		// Elapsed milliseconds are split into whole days, the leftover hours and the leftover
		// minutes. For 90,061,000 ms: day = 1, hour = 25 - 24 = 1, min = 1501 - 1440 - 60 = 1.
		long distance = curTime.getTime() - notiTime.getTime();
		long day = Math.abs(distance/(24 * 60 * 60 * 1000));
		long hour = Math.abs(distance/(60 * 60 * 1000) - day * 24);
		long min = Math.abs((distance/(60 * 1000)) - day * 24 * 60 - hour * 60);
		
		String day_str = context.getString(R.string.notification_day);
		String week_str = context.getString(R.string.notification_week);
		String month_str = context.getString(R.string.notification_month);
		String hour_str = context.getString(R.string.notification_hour);
		String min_str = context.getString(R.string.notification_min);
		String just_str = context.getString(R.string.notification_just);
		String ago_str = context.getString(R.string.notification_ago);
		
		// Days take priority over hours and minutes. Days 1-6 print as days, 7-29 as whole weeks
		// (20 days gives 2), and 30 or more as 30-day months (65 days gives 2). Under a day, hours
		// are used, then minutes; under a minute, the "just" string is shown.
		if((int)day>=1&&(int)day<7){
				time = (int)day+day_str+ago_str;
		}else if((int)day>=7&&(int)day<30){
				time = (int)day/7+week_str+ago_str;
		}else if((int)day>=30){
			time = (int)day/30+month_str+ago_str;
		}else if((int)day<1&&(int)hour>=1){
			time = (int)hour+hour_str+ago_str;
		}else if((int)day<1&&(int)min>=1){
			time = (int)min+min_str+ago_str;
		}else{
			time = just_str;
		}

		return time;
    }
    protected void startVideoCall(String peerQQ)
    {
    	// Counts the click in the report before sending the call request.
    	QQReport.set(QQReport.iNotifyUIVideoReqClickCount,1);
    	QQInfo info = QQUserInfo.getInstance().getQQFriend(peerQQ);
        if (info == null) {
            info = new QQInfo(peerQQ);
        }    
        if(info != null)
        {
        	// The call request goes out as an application-wide broadcast carrying the peer number
        	// and call type 1, not as a direct call.
        	Intent intent = new Intent(BroadcastType.UI_START_VEDIOCALL_MSG);
        	Bundle bundle = new Bundle();
        	bundle.putString("peerQQ", peerQQ);
        	bundle.putInt("CallType", 1);
        	intent.putExtras(bundle);
        	mContext.getApplicationContext().sendBroadcast(intent);   
        	Log.d("startVideoCall", "send START_VEDIOCALL_RESULT_MSG broadcast");
        }
    
    }
	@Override
	public int getCount() {
		// Counts the shared list directly, so entries added or removed elsewhere show after the
		// next notifyDataSetChanged.
		return mNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; row data is read only from mNotificationList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("getView", "view ="+convertView);
		View convertView_temp = convertView;
		// Only the upper bound is checked here; drawItemView repeats the full range check.
		if(position<mNotificationList.size()){
			convertView_temp = drawItemView(position, convertView_temp);
		}
		return convertView_temp;
	}
	
	 /**
	  * Acknowledge button: changes no entry, only broadcasts a list refresh.
	  */
	 private class myKownOnClickListener implements View.OnClickListener {
		 String Peerqq = null;

			public myKownOnClickListener(String qq) {
				Peerqq = qq;
			}
	        public void onClick(View v) {
	                Intent intent_Accept = new Intent(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
	                QQVideoApplication.getContext().sendBroadcast(intent_Accept);
	            }
	    }
	 
	 /**
	  * Swaps the button's background between pressed and normal, and acts on ACTION_UP. Returning
	  * true consumes every event, so no click listener on the button fires.
	  */
	 private class myAcceptOnTouchListener implements View.OnTouchListener {
			String Peerqq = null;
			ImageButton button= null;
			// position of the row this listener belongs to
			int pos;
			public myAcceptOnTouchListener(String qq,ImageButton btn) {
				Peerqq = qq;
				button = btn;
				// Copying mPos only gives the right row while the listener is built inside
				// drawItemView for that row; built anywhere else it would point at whatever row
				// was drawn last.
				pos = mPos;
			}
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	button.setBackgroundResource(R.drawable.noti_btn_add_press);
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	button.setBackgroundResource(R.drawable.noti_btn_add);
	            	// Accepts asynchronously, then marks the entry added at once, so the refreshed
	            	// row shows the launch button without waiting for the engine.
	            	qqEngine.acceptAddBuddyAsync(Peerqq, true);
	                QQReport.set(QQReport.iRecvAddBuddyAcceptClickCount,1);
	                mNotificationList.get(pos).setAdded();
	                Intent intent_Accept = new Intent(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
	                QQVideoApplication.getContext().sendBroadcast(intent_Accept);
	            }
	            return true;
	        }
	    }
	 private class myRejectOnTouchListener implements View.OnTouchListener {
			String Peerqq = null;
			ImageButton button= null;
			// position of the row this listener belongs to
			int pos;
			public myRejectOnTouchListener(String qq,ImageButton btn) {
				Peerqq = qq;
				button = btn;
				pos = mPos;
			}
			
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	button.setBackgroundResource(R.drawable.noti_btn_reject_press);
	                Log.d("myRejectOnTouchListener", "Peerqq = "+Peerqq);
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	button.setBackgroundResource(R.drawable.noti_btn_reject);
	                // Refuses the request and marks the entry rejected, so the redrawn
	                // Peer_Request row shows the rejection text.
	                qqEngine.refuseAddBuddy(Peerqq);
	                mNotificationList.get(pos).setRejected();
	                Intent intent_Accept = new Intent(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
	                QQVideoApplication.getContext().sendBroadcast(intent_Accept);
	            } 
	            return true;
	        }
	    }
	 private class myLaunchOnClickListener implements View.OnClickListener {
		 String Peerqq = null;

			public myLaunchOnClickListener(String qq) {
				Peerqq = qq;
			}
	        public void onClick(View v) {
	                // Sends the video call broadcast first, then asks the list to refresh.
	                startVideoCall(Peerqq);
	                Intent intent_Accept = new Intent(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
	                QQVideoApplication.getContext().sendBroadcast(intent_Accept);
	            }
	    }
	 /**
	  * Add button for a non-friend: no position is captured here because it leaves the entry's
	  * flags unchanged.
	  */
	 private class myAddOnTouchListener implements View.OnTouchListener {
			String Peerqq = null;
			ImageButton button= null;
			public myAddOnTouchListener(String qq,ImageButton btn) {
				Peerqq = qq;
				button = btn;
			}
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            	button.setBackgroundResource(R.drawable.noti_btn_add_press);
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP) {
	            	button.setBackgroundResource(R.drawable.noti_btn_add);
	            	 // Sends the buddy request asynchronously. The entry is not marked added, so
	            	 // the row keeps its add button after the refresh.
	            	 qqEngine.addBuddyAsync(Peerqq);
	                Intent intent_Accept = new Intent(BroadcastType.UI_UPDATE_NOTI_LIST_MSG);
	                QQVideoApplication.getContext().sendBroadcast(intent_Accept);
	            }
	            return true;
	        }
	    }
}
