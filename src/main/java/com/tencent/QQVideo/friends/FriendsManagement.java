/*
 * Runs a screen for finding a user by number and sending a friend request, with Back, Import and
 * Remove tiles that lead to other screens. A search hides the notice, shows the progress row and
 * calls searchUser. searchUser drops any pending FindQQListener and creates a new one with its own
 * five-second timeout. That listener's onMessage either fills the result row, when the found
 * number equals strQQFinder, or shows a not-found notice. The Add button runs onAddKeyClick, and
 * onReqAddBuddyResult turns the add outcome into notice text. It may also start a verification
 * screen, whose answer is handled in onActivityResult. Remote navigation is handled by a key
 * listener on each focusable view, and the Import and Remove tiles show a highlight frame only
 * while focused or chosen.
 */
package com.tencent.QQVideo.friends;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.QQVideo.EditContact.EditContact2Activity;
import com.tencent.QQVideo.EditContact.RemoveContactActivity;
import com.tencent.QQVideo.Login.IdentifyActivity;
import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.AuddyBuddyDataInfo;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.BroadcastType;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQToast;
import com.tencent.android.qq.jni.QQ;
import com.tencent.android.qq.jni.QQEvent;
import com.tencent.android.qq.jni.QQParameters;

import java.lang.ref.WeakReference;

/**
 * Builds on QQActivity, whose mMyActivityUID, gTopActivityUID and onReqAddBuddyResult are used
 * below.
 */
public class FriendsManagement
  extends QQActivity
{
  private ImageButton Add;
  private TextView Add_Text;
  private ImageButton Back;
  /**
   * Window background made from G.getBackground() in onCreate. It is an instance field, so each
   * new activity instance builds its own.
   */
  BitmapDrawable BackGround;
  private FrameLayout Import;
  private LinearLayout Navigation;
  private LinearLayout Noti;
  private ImageView Noti_Image;
  private TextView Noti_Text;
  private FrameLayout Remove;
  private LinearLayout Resual_item;
  private ImageButton Search;
  private LinearLayout SearchingProgressbar;
  private EditText NumberEdit = null;
  /**
   * Set when the Import or Remove screen is started for request RESULT_BACKFROMDIA, and cleared
   * when that request returns. Until then, further clicks open no second screen.
   */
  private boolean mHasShown = false;
  /**
   * True only when Build.USER contains one of the two strings checked at the end of onCreate. It
   * enables the Enter handling in mNumberEditOnKeyListener.
   */
  private boolean mProductEnterKey = false;
  /**
   * The search still waiting for an answer, or null. searchUser replaces it, and onMessage and
   * onDestroy clear it.
   */
  FindQQListener mFindQQListener = null;
  /**
   * Request code for the verification screen that onReqAddBuddyResult starts when arg2 is 3.
   */
  private final int IDENTIFY_RETURN = 201212;
  private ImageView FriendsManagement_2;
  /**
   * Shared click handler for Back, Import, Remove, Search and Add. OnButtonClick.onClick
   * dispatches on the view id.
   */
  public View.OnClickListener OnClick = new myTouchListener();
  /**
   * Highlight frames inside the inflated Import and Remove tiles. A frame shows login_select while
   * its tile is focused or chosen, and holds no drawable otherwise.
   */
  private ImageView mImport_frame;
  private ImageView mRemove_frame;
  /**
   * Request code for the Import and Remove screens. Its return in onActivityResult clears
   * mHasShown.
   */
  static int RESULT_BACKFROMDIA = 555;
  Toast mToast;
  /**
   * Number of the latest search. onMessage fills the result row only when the found user's number
   * equals it, so an answer for an earlier number is not shown.
   */
  String strQQFinder;
  
  private class OnButtonClick
    implements View.OnClickListener
  {
    private OnButtonClick() {}
    
    /**
     * Every branch records a click count through QQReport; for the Add branch this happens inside
     * onAddKeyClick. Each branch also sets the two tile frames to match the chosen action before
     * acting.
     */
    public void onClick(View arg0)
    {
      switch (arg0.getId())
      {
      case R.id.friendsmanage_back: 
        QQReport.set(QQReport.iFriendManagmentUIRetCount, 1);
        mImport_frame.setImageDrawable(null);
        mRemove_frame.setImageDrawable(null);
        // Goes back to Friends2Activity with extra Focus set to 1 and a fade. finish() then closes
        // this screen, so it does not stay under the new one.
        Intent intent_0 = new Intent(FriendsManagement.this, Friends2Activity.class);
        intent_0.putExtra("Focus", 1);
        FriendsManagement.this.startActivity(intent_0);
        FriendsManagement.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        FriendsManagement.this.finish();
        break;
      case R.id.friendsmanage_remove: 
        QQReport.set(QQReport.iFriendManagmentUIDelCount, 1);
        NumberEdit.clearFocus();
        mImport_frame.setImageDrawable(null);
        mRemove_frame.setImageResource(R.drawable.login_select);
        // While a screen started from Import or Remove is still open, another click does nothing
        // here.
        if (!mHasShown)
        {
          Intent intent_2 = new Intent(FriendsManagement.this, RemoveContactActivity.class);
          FriendsManagement.this.startActivityForResult(intent_2, RESULT_BACKFROMDIA);
          mHasShown = true;
        }
        break;
      case R.id.friendsmanage_import: 
        QQReport.set(QQReport.iFriendManagmentUIAddCount, 1);
        NumberEdit.clearFocus();
        mImport_frame.setImageResource(R.drawable.login_select);
        mRemove_frame.setImageDrawable(null);
        // At 100 or more contacts the import screen is not opened. A menu shows the import-enough
        // title with a single RESULT_OK response instead. For example, 100 contacts opens the
        // menu, while 99 opens EditContact2Activity if mHasShown allows it.
        if (QQUserInfo.getInstance().getContacts().size() >= 100)
        {
          Intent i = new Intent(getApplicationContext(), QQMenu2.class);
          Bundle b = new Bundle();
          b.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD);
          String str = getApplicationContext().getString(R.string.menu_fm_importEnough);
          b.putString("TITLE", str);
          int[] respond = { RESULT_OK };
          b.putIntArray("RESPOND", respond);
          i.putExtras(b);
          // Request code 8006 has no branch of its own in onActivityResult, so its result goes to
          // the superclass.
          startActivityForResult(i, 8006);
        }
        else if (!mHasShown)
        {
          Intent intent_1 = new Intent(FriendsManagement.this, EditContact2Activity.class);
          FriendsManagement.this.startActivityForResult(intent_1, RESULT_BACKFROMDIA);
          mHasShown = true;
        }
        break;
      case R.id.friendsmanage_searchbtn: 
        QQReport.set(QQReport.iFriendManageUIFindClickCount, 1);
        mImport_frame.setImageDrawable(null);
        mRemove_frame.setImageDrawable(null);
        NumberEdit.clearFocus();
        Noti.setVisibility(View.GONE);
        // Hides the soft keyboard attached to the edit box's window before the search starts.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(NumberEdit.getWindowToken(), 0);
        String QQNumber = NumberEdit.getText().toString();
        // Empty text shows the input-ID notice instead of searching. Any non-empty text, digits or
        // not, goes to searchUser unchanged.
        if (QQNumber.equals(""))
        {
          Add_Text.setVisibility(View.GONE);
          Noti.setVisibility(View.VISIBLE);
          String str = getApplicationContext().getString(R.string.fm_inputID);
          Noti_Text.setText(str);
          Noti_Image.setImageResource(R.drawable.friendsmanage_no);
        }
        else
        {
          // The progress row is looked up before searchUser creates the listener, so
          // SearchingProgressbar is set by the time onMessage hides it.
          SearchingProgressbar = ((LinearLayout)findViewById(R.id.friendsmanage_searchingprogress));
          SearchingProgressbar.setVisibility(View.VISIBLE);
          Add_Text.setVisibility(View.GONE);
          Resual_item.setVisibility(View.GONE);
          TextView Wating = (TextView)findViewById(R.id.friendsmanage_wating);
          Wating.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
          FriendsManagement.this.searchUser(QQNumber);
        }
        break;
      case R.id.friendsmanage_result_add: 
        mImport_frame.setImageDrawable(null);
        mRemove_frame.setImageDrawable(null);
        NumberEdit.clearFocus();
        // Adding reads the number from NumberEdit, not from the result. The TextWatcher in
        // onCreate hides the result row on any edit, so Add is reachable only for text that has
        // not changed since the result was shown.
        FriendsManagement.this.onAddKeyClick();
        break;
      }
    }
  }
  
  private View.OnKeyListener mNavigationOnKeyListener = new View.OnKeyListener()
  {
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
      boolean resault = false;
      // D-pad keys move focus between the buttons. The left-to-right
      // order is Back, Import, Remove, and down from Import or Remove goes to the edit box.
      // Returning true consumes the key, so default focus search cannot move focus elsewhere.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode)
        {
        // Up is consumed on all three buttons, so focus never leaves them upward. Only Import and
        // Remove play the click, because Back returns before the sound is played.
        case KeyEvent.KEYCODE_DPAD_UP: 
          switch (v.getId())
          {
          case R.id.friendsmanage_import: 
            resault = true;
            break;
          case R.id.friendsmanage_back: 
            return true;
          case R.id.friendsmanage_remove: 
            resault = true;
            break;
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN: 
          switch (v.getId())
          {
          case R.id.friendsmanage_import: 
            NumberEdit.requestFocus();
            resault = true;
            break;
          case R.id.friendsmanage_back: 
            // Down on Back is consumed without moving focus, so Back never reaches the edit box
            // directly.
            resault = true;
            break;
          case R.id.friendsmanage_remove: 
            NumberEdit.requestFocus();
            return true;
          }
          break;
        // Left is consumed in every case and never plays the click. On Back there is no target, so
        // focus stays where it is.
        case KeyEvent.KEYCODE_DPAD_LEFT: 
          switch (v.getId())
          {
          case R.id.friendsmanage_remove: 
            Import.requestFocus();
            break;
          case R.id.friendsmanage_import: 
            Back.requestFocus();
          }
          return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT: 
          switch (v.getId())
          {
          // Right on Remove is consumed without moving, because Remove ends the row.
          case R.id.friendsmanage_remove: 
            resault = true;
            break;
          case R.id.friendsmanage_back: 
            Import.requestFocus();
            resault = true;
            break;
          case R.id.friendsmanage_import: 
            Remove.requestFocus();
            resault = true;
          }
          break;
        }
      }
      if (resault) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
      }
      return resault;
    }
  };
  
  private View.OnKeyListener mNumberEditOnKeyListener = new View.OnKeyListener()
  {
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
      boolean resault = false;
      // Only events from NumberEdit itself are handled; any other view gets false.
      if (!NumberEdit.equals(v)) {
        return resault;
      }
      // Enter on key-up, only on builds flagged in onCreate through Build.USER. It brings up
      // the soft keyboard if the input method is not active, and consumes the key. On release
      // "4.0.3" the key is left unhandled.
      if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER) && (mProductEnterKey))
      {
        if (Build.VERSION.RELEASE.equals("4.0.3")) {
          return resault;
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive()) {
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        NumberEdit.requestFocus();
        return true;
      }
      // Up goes to Import. Down goes to Add only while the result row is shown, and is consumed in
      // both cases, so focus cannot fall below the edit box otherwise.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_UP: 
          Import.requestFocus();
          resault = true;
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN: 
          if (Resual_item.isShown())
          {
            v.playSoundEffect(SoundEffectConstants.CLICK);
            Add.requestFocus();
          }
          resault = true;
          break;
        // Left and Right move focus to Back or Search and play the click, but leave resault false,
        // so onKey reports these keys as unhandled.
        case KeyEvent.KEYCODE_DPAD_LEFT: 
          v.playSoundEffect(SoundEffectConstants.CLICK);
          Back.requestFocus();
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT: 
          v.playSoundEffect(SoundEffectConstants.CLICK);
          Search.requestFocus();
        }
      }
      if (resault) {
        return true;
      }
      return false;
    }
  };
  
  private View.OnKeyListener mSearchOnKeyListener = new View.OnKeyListener()
  {
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
      boolean resault = false;
      if (Search.equals(v)) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode)
          {
          case KeyEvent.KEYCODE_DPAD_UP: 
            Import.requestFocus();
            resault = true;
            break;
          // As in the edit box, Down goes to Add only while the result row is shown, and is
          // consumed either way.
          case KeyEvent.KEYCODE_DPAD_DOWN: 
            if (Resual_item.isShown())
            {
              v.playSoundEffect(SoundEffectConstants.CLICK);
              Add.requestFocus();
            }
            resault = true;
            break;
          case KeyEvent.KEYCODE_DPAD_LEFT: 
            NumberEdit.requestFocus();
            v.playSoundEffect(SoundEffectConstants.CLICK);
            resault = true;
            break;
          // Right is consumed so focus stays on Search.
          case KeyEvent.KEYCODE_DPAD_RIGHT: 
            resault = true;
          }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
          // DPAD_CENTER or Enter on key-up runs the same search as a click on the
          // button. It also hides any visible notice (made invisible, not gone).
          switch (keyCode)
          {
          case KeyEvent.KEYCODE_DPAD_CENTER: 
          case KeyEvent.KEYCODE_ENTER: 
            QQReport.set(QQReport.iFriendManageUIFindClickCount, 1);
            v.playSoundEffect(SoundEffectConstants.CLICK);
            String QQNumber = NumberEdit.getText().toString();
            if (QQNumber.equals(""))
            {
              Add_Text.setVisibility(View.GONE);
              Noti.setVisibility(View.VISIBLE);
              String str = getApplicationContext().getString(R.string.fm_inputID);
              Noti_Text.setText(str);
              Noti_Image.setImageResource(R.drawable.friendsmanage_no);
              resault = true;
            }
            else
            {
              // INVISIBLE keeps the notice's space in the layout, unlike the GONE that the click
              // path sets before searching.
              if ((Noti != null) && (Noti.getVisibility() == View.VISIBLE)) {
                Noti.setVisibility(View.INVISIBLE);
              }
              SearchingProgressbar = ((LinearLayout)findViewById(R.id.friendsmanage_searchingprogress));
              SearchingProgressbar.setVisibility(View.VISIBLE);
              Resual_item.setVisibility(View.GONE);
              Add_Text.setVisibility(View.GONE);
              TextView Wating = (TextView)findViewById(R.id.friendsmanage_wating);
              Wating.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
              FriendsManagement.this.searchUser(QQNumber);
              resault = true;
            }
            break;
          }
        }
      }
      return resault;
    }
  };
  
  private View.OnKeyListener mAddOnKeyListener = new View.OnKeyListener()
  {
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
      boolean resault = false;
      if (Add.equals(v))
      {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (keyCode)
          {
          case KeyEvent.KEYCODE_DPAD_LEFT: 
            v.playSoundEffect(SoundEffectConstants.CLICK);
            Back.requestFocus();
            resault = true;
            break;
          case KeyEvent.KEYCODE_DPAD_UP: 
            v.playSoundEffect(SoundEffectConstants.CLICK);
            Search.requestFocus();
            resault = true;
            break;
          // Down and Right are consumed, so focus cannot leave Add in those directions.
          case KeyEvent.KEYCODE_DPAD_DOWN: 
          case KeyEvent.KEYCODE_DPAD_RIGHT: 
            resault = true;
          }
          if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_DPAD_CENTER: 
              resault = true;
            }
          }
        }
      }
      if (resault) {
        return true;
      }
      return false;
    }
  };
  
  private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener()
  {
    public void onFocusChange(View v, boolean hasFocus)
    {
      // Import and Remove each show their frame only while focused. Focusing the edit box clears
      // both frames, including one left set by a click.
      switch (v.getId())
      {
      case R.id.friendsmanage_import: 
        if (hasFocus)
        {
          mImport_frame.setImageResource(R.drawable.login_select);
        }
        else
        {
          mImport_frame.setImageDrawable(null);
        }
        break;
      case R.id.friendsmanage_remove: 
        if (hasFocus)
        {
          mRemove_frame.setImageResource(R.drawable.login_select);
        }
        else
        {
          mRemove_frame.setImageDrawable(null);
        }
        break;
      case R.id.friendsmanage_searchedit: 
        if (hasFocus)
        {
          mImport_frame.setImageDrawable(null);
          mRemove_frame.setImageDrawable(null);
        }
        break;
      }
    }
  };
  
  protected void onDestroy()
  {
    if (mFindQQListener != null)
    {
      // Unregister from the engine and stop the timeout, so that neither a find result nor "not
      // found" reaches this activity after it is destroyed.
      mFindQQListener.stopTimer();
      QQ.getQQ().removeEventObserver(new WeakReference(mFindQQListener));
      mFindQQListener = null;
    }
    if (mToast != null)
    {
      mToast.cancel();
      mToast = null;
    }
    super.onDestroy();
    System.gc();
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  protected boolean onBroadcastReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // When another activity is on top, this returns true for every action except ERR_MSG. When
    // this activity is on top, it returns false for all actions.
    if (mMyActivityUID != gTopActivityUID) {
      return !action.equals(BroadcastType.ERR_MSG);
    }
    return false;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (BackGround == null) {
      BackGround = new BitmapDrawable(G.getBackground());
    }
    getWindow().getDecorView().setBackgroundDrawable(BackGround);
    
    setContentView(R.layout.friendsmanagement);
    this.Navigation = ((LinearLayout)findViewById(R.id.friendsmanage_navigation));
    this.Navigation.setBackgroundResource(R.drawable.friendsmanage_left);
    this.FriendsManagement_2 = ((ImageView)findViewById(R.id.friendsmanage_logo));
    this.FriendsManagement_2.setImageResource(R.drawable.friendsmanage);
    this.Back = ((ImageButton)findViewById(R.id.friendsmanage_back));
    this.Back.setOnClickListener(this.OnClick);
    this.Back.setOnKeyListener(this.mNavigationOnKeyListener);
    // Back receives the first focus, so the remote starts on the navigation row.
    this.Back.requestFocus();
    this.Import = ((FrameLayout)findViewById(R.id.friendsmanage_import));
    
    // The same fm_item layout is inflated once for each tile, and each copy gets its own title
    // image. The frame views from the two copies are kept in mImport_frame and mRemove_frame for
    // the highlight logic.
    LayoutInflater inflater = getLayoutInflater();
    View view_import = inflater.inflate(R.layout.fm_item, null);
    ImageView title = (ImageView)view_import.findViewById(R.id.title);
    title.setImageResource(R.drawable.fm_import);
    mImport_frame = ((ImageView)view_import.findViewById(R.id.frame));
    this.Import.addView(view_import);
    this.Import.setOnClickListener(this.OnClick);
    this.Import.setOnKeyListener(this.mNavigationOnKeyListener);
    this.Import.setOnFocusChangeListener(this.mOnFocusChangeListener);
    this.Remove = ((FrameLayout)findViewById(R.id.friendsmanage_remove));
    View view_remove = inflater.inflate(R.layout.fm_item, null);
    title = (ImageView)view_remove.findViewById(R.id.title);
    title.setImageResource(R.drawable.fm_remove);
    mRemove_frame = ((ImageView)view_remove.findViewById(R.id.frame));
    this.Remove.addView(view_remove);
    this.Remove.setOnClickListener(this.OnClick);
    this.Remove.setOnKeyListener(this.mNavigationOnKeyListener);
    this.Remove.setOnFocusChangeListener(this.mOnFocusChangeListener);
    
    this.NumberEdit = ((EditText)findViewById(R.id.friendsmanage_searchedit));
    this.NumberEdit.setOnKeyListener(this.mNumberEditOnKeyListener);
    this.NumberEdit.setOnFocusChangeListener(this.mOnFocusChangeListener);
    // Any edit makes a visible notice invisible, removes a visible result row and brings back the
    // Add_Text hint. A message or result is therefore not left on screen beside text it no longer
    // matches.
    this.NumberEdit.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void afterTextChanged(Editable s)
      {
        if ((FriendsManagement.this.Noti != null) && (FriendsManagement.this.Noti.getVisibility() == View.VISIBLE))
        {
          FriendsManagement.this.Noti.setVisibility(View.INVISIBLE);
          FriendsManagement.this.Add_Text.setVisibility(View.VISIBLE);
        }
        if ((FriendsManagement.this.Resual_item != null) && (FriendsManagement.this.Resual_item.getVisibility() == View.VISIBLE))
        {
          FriendsManagement.this.Resual_item.setVisibility(View.GONE);
          FriendsManagement.this.Add_Text.setVisibility(View.VISIBLE);
        }
      }
    });
    this.Search = ((ImageButton)findViewById(R.id.friendsmanage_searchbtn));
    this.Search.setOnClickListener(this.OnClick);
    this.Search.setOnKeyListener(this.mSearchOnKeyListener);
    this.Resual_item = ((LinearLayout)findViewById(R.id.friendsmanage_result_item));
    this.Add = ((ImageButton)findViewById(R.id.friendsmanage_result_add));
    this.Add.setOnClickListener(this.OnClick);
    this.Add.setOnKeyListener(this.mAddOnKeyListener);
    this.Noti = ((LinearLayout)findViewById(R.id.friendsmanage_noti));
    
    this.Noti_Text = ((TextView)findViewById(R.id.friendsmanage_noti_text));
    this.Noti_Text.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
    this.Noti_Image = ((ImageView)findViewById(R.id.friendsmanage_noti_image));
    this.Add_Text = ((TextView)findViewById(R.id.add_noti_text));
    uicheckLoginSuccess();
    // Build.USER is matched by substring, and either string turns on mProductEnterKey. It is set
    // after the listeners are attached, but onKey reads it only when a key arrives.
    if ((Build.USER.contains("hisense")) || (Build.USER.contains("simpletv"))) {
      this.mProductEnterKey = true;
    }
  }
  
  private void searchUser(String QQnumber)
  {
    QQ qqEngine = QQ.getQQ();
    // A search still waiting is dropped, so its timeout cannot report over this one.
    if (this.mFindQQListener != null)
    {
      this.mFindQQListener.stopTimer();
      qqEngine.removeEventObserver(new WeakReference(this.mFindQQListener));
    }
    // strQQFinder is set before the engine call, so onMessage compares the answer with this
    // number.
    this.strQQFinder = QQnumber;
    // The constructor starts the five-second timeout before findQQAsync runs, so a search with no
    // answer still ends in the not-found notice.
    this.mFindQQListener = new FindQQListener();
    qqEngine.findQQAsync(QQnumber);
  }
  
  /**
   * Handles one find request. The engine's find result or its own timeout, whichever comes first,
   * goes through onMessage.
   */
  public class FindQQListener
    extends QQEvent
  {
    /**
     * Number of one-second ticks since startTimer; it is reset to 0 on each start.
     */
    int connectTime = 0;
    /**
     * Handler() binds to the looper of the thread that builds the listener, so ticks and the
     * timeout's onMessage run on that thread.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    
    public FindQQListener()
    {
      initTimer();
      startTimer();
    }
    
    // Reports "not found" after five one-second ticks without an answer.
    private void initTimer()
    {
      this.handler = new Handler();
      this.runnable = new Runnable()
      {
        public void run()
        {
          FriendsManagement.FindQQListener.this.connectTime += 1;
          // Trace: the ticks at 1 s to 4 s raise connectTime to 1 through 4 and post the next
          // tick. The tick at 5 s makes it 5 and calls onMessage with arg1 1, which is shown as
          // not found.
          if (FriendsManagement.FindQQListener.this.connectTime >= 5) {
            FriendsManagement.FindQQListener.this.onMessage(1, 0, null);
          } else {
            FriendsManagement.FindQQListener.this.handler.postDelayed(this, 1000L);
          }
        }
      };
    }
    
    private void startTimer()
    {
      this.connectTime = 0;
      // The first tick is posted one second after the start; later ticks post themselves from
      // run().
      this.handler.postDelayed(this.runnable, 1000L);
    }
    
    private void stopTimer()
    {
      // Removes the pending tick, so no further tick runs after an answer or a replacement search.
      this.handler.removeCallbacks(this.runnable);
    }
    
    public void onMessage(int arg1, int arg2, Object extra)
    {
      // The timer is stopped for both a real answer and a timeout, so no tick can call onMessage a
      // second time.
      stopTimer();
      if (FriendsManagement.this.mFindQQListener != null)
      {
        QQ.getQQ().removeEventObserver(new WeakReference(this));
        FriendsManagement.this.mFindQQListener = null;
      }
      // The progress row is hidden on every outcome. If a found user's number differs from
      // strQQFinder, nothing else changes on screen.
      FriendsManagement.this.SearchingProgressbar.setVisibility(View.GONE);
      // A non-zero arg1, whether from the engine or the timeout's 1, is shown as not found.
      if (arg1 != 0)
      {
        FriendsManagement.this.Add_Text.setVisibility(View.GONE);
        FriendsManagement.this.Noti.setVisibility(View.VISIBLE);
        String str = FriendsManagement.this.getApplicationContext().getString(R.string.fm_userNotFound);
        FriendsManagement.this.Noti_Text.setText(str);
        FriendsManagement.this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
      }
      else
      {
        // extra holds the user's fields as text parsed by QQParameters, and it is read only when
        // arg1 is 0. The timeout passes null, but with arg1 1, so it never reaches this line.
        QQParameters p = new QQParameters(extra.toString());
        QQInfo info = new QQInfo(p);
        if (FriendsManagement.this.strQQFinder.equals(info.getQQ()))
        {
          FriendsManagement.this.Add_Text.setVisibility(View.GONE);
          FriendsManagement.this.Resual_item.setVisibility(View.VISIBLE);
          ImageView Head = (ImageView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_head);
          ImageView Frame = (ImageView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_frame);
          Frame.setImageResource(R.drawable.search_frame);
          TextView Name = (TextView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_name);
          Name.setTextColor(QQConfig.QQ_UI_SETTING.USERNAME_HIGHLIGHT_TEXT_COLOR);
          TextView Gender = (TextView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_gender);
          
          Gender.setTextColor(QQConfig.QQ_UI_SETTING.USERNAME_HIGHLIGHT_TEXT_COLOR);
          TextView Age = (TextView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_age);
          
          Age.setTextColor(QQConfig.QQ_UI_SETTING.USERNAME_HIGHLIGHT_TEXT_COLOR);
          TextView Location = (TextView)FriendsManagement.this.findViewById(R.id.friendsmanage_result_location);
          
          Location.setTextColor(QQConfig.QQ_UI_SETTING.USERNAME_HIGHLIGHT_TEXT_COLOR);
          // Head and frame get 52 px per 1280 px of screen width, using integer division. A
          // 1920-wide screen gives 1920*52/1280 = 78, and a 1366-wide one gives 71032/1280,
          // truncated to 55.
          ViewGroup.LayoutParams para = Head.getLayoutParams();
          para.height = (G.getSceenWidth() * 52 / 1280);
          para.width = (G.getSceenWidth() * 52 / 1280);
          Head.setLayoutParams(para);
          Head.setImageBitmap(HeadImgManager.getHeadImg2(FriendsManagement.this.FriendsManagement_2.getContext(), info));
          // The frame reuses the same para object as the head, so both views end up the same size.
          Frame.setLayoutParams(para);
          
          String name = info.getNickName();
          Name.setText(name);
          
          String str = FriendsManagement.this.getApplicationContext().getString(R.string.fm_gender);
          
          int gender = info.getGender();
          String genderString = null;
          // Gender 1 maps to the male text, 2 to the female text, and any other value to the
          // unknown text.
          if (gender == 1) {
            genderString = FriendsManagement.this.getApplicationContext().getString(R.string.fm_male);
          } else if (gender == 2) {
            genderString = FriendsManagement.this.getApplicationContext().getString(R.string.fm_female);
          } else {
            genderString = FriendsManagement.this.getApplicationContext().getString(R.string.fm_unkown);
          }
          Gender.setText(str + genderString);
          
          str = FriendsManagement.this.getApplicationContext().getString(R.string.fm_age);
          int age = info.getAge();
          // Ages above 120 show the unknown text. 120 and every lower value, including 0 or a
          // negative, are shown as numbers.
          if (age > 120) {
            Age.setText(str + FriendsManagement.this.getApplicationContext().getString(R.string.fm_unkown));
          } else {
            Age.setText(str + age);
          }
          str = FriendsManagement.this.getApplicationContext().getString(R.string.fm_location);
          String City = info.getCity();
          Location.setText(str + City);
          // Focus moves to Add, so the remote can send the request straight away.
          FriendsManagement.this.Add.requestFocus();
        }
      }
    }
    
    /**
     * Only QQ_MSG_FINDQQ_RESULT is handled. Returning false leaves the message unconsumed.
     */
    public boolean onMsg(int MsgID, int arg1, int arg2, Object extra)
    {
      if (MsgID == QQEvent.QQ_MSG_FINDQQ_RESULT) {
        onMessage(arg1, arg2, extra);
      }
      return false;
    }
  }
  
  protected boolean onReqAddBuddyResult(int arg1, int arg2, Object extra)
  {
    AuddyBuddyDataInfo addinfo = new AuddyBuddyDataInfo(extra.toString());
    String str;
    // For arg2 0, addinfo type 0 shows the has-added text, reloads the friends and adds the number
    // to the contacts. Any other type shows the request-sent text. Both cases return true and
    // leave the result row as it is.
    if (arg2 == 0)
    {
      if (addinfo.getType() == 0)
      {
        this.Noti_Text.setVisibility(View.VISIBLE);
        str = getApplicationContext().getString(R.string.fm_hasAdd);
        this.Noti_Text.setText(str);
        
        QQUserInfo.getInstance().loadQQFriendsEx();
        QQUserInfo.getInstance().addContact(addinfo.getQQ());
        this.Noti_Image.setImageResource(R.drawable.friendsmanage_yes);
      }
      else
      {
        this.Noti_Text.setVisibility(View.VISIBLE);
        str = getApplicationContext().getString(R.string.fm_hasSend);
        this.Noti_Text.setText(str);
        this.Noti_Image.setImageResource(R.drawable.friendsmanage_yes);
      }
      return true;
    }
    if (arg2 == 2)
    {
      this.Noti_Text.setVisibility(View.VISIBLE);
      str = getApplicationContext().getString(R.string.fm_reject);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
    }
    else if (arg2 == 3)
    {
      this.Noti_Text.setVisibility(View.VISIBLE);
      str = getApplicationContext().getString(R.string.fm_identify);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
      // The result's parameters go to IdentifyActivity in flattened form. onActivityResult later
      // reads NUMBER from the returned copy to send the code.
      QQParameters p = new QQParameters(extra.toString());
      Intent i = new Intent();
      
      i.setClass(getApplicationContext(), IdentifyActivity.class);
      Bundle b = new Bundle();
      
      b.putParcelable("qqAccount", QQUserInfo.getInstance().getQQAccount());
      b.putBoolean("ADDBUDDY", true);
      
      b.putString("QQParameters", p.flatten());
      i.putExtras(b);
      startActivityForResult(i, IDENTIFY_RETURN);
    }
    else if (arg2 == 1)
    {
      this.Noti_Text.setVisibility(View.VISIBLE);
      str = getApplicationContext().getString(R.string.fm_addFail);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
      // For arg2 1 the result is also passed to the superclass, and its answer is returned. This
      // skips the result-row hide below.
      return super.onReqAddBuddyResult(arg1, arg2, extra);
    }
    else
    {
      this.Noti_Text.setVisibility(View.VISIBLE);
      str = getApplicationContext().getString(R.string.fm_addFail);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
    }
    // Reached for arg2 2, 3 and any value not handled above, and it removes the result row.
    this.Resual_item.setVisibility(View.GONE);
    return true;
  }
  
  void onAddKeyClick()
  {
    QQReport.set(QQReport.iFriendManageUIFindAddClickCount, 1);
    if (this.mToast != null)
    {
      this.mToast.cancel();
      this.mToast = null;
    }
    this.Resual_item.setVisibility(View.GONE);
    String QQNumber_add = this.NumberEdit.getText().toString();
    // An existing friend or the user's own number gets a refusal notice without contacting the
    // engine. Any other number calls addBuddyAsync and shows the sending notice. In all three
    // cases focus returns to the edit box.
    if (QQUserInfo.getInstance().isFriend(QQNumber_add))
    {
      this.NumberEdit.requestFocus();
      this.Resual_item.setVisibility(View.GONE);
      this.Add_Text.setVisibility(View.GONE);
      this.Noti.setVisibility(View.VISIBLE);
      String str = getApplicationContext().getString(R.string.fm_alreadyFriend);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
    }
    else if (QQUserInfo.myQQ.equals(QQNumber_add))
    {
      this.NumberEdit.requestFocus();
      this.Resual_item.setVisibility(View.GONE);
      this.Add_Text.setVisibility(View.GONE);
      this.Noti.setVisibility(View.VISIBLE);
      String str = getApplicationContext().getString(R.string.fm_addYourSelf);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
    }
    else
    {
      QQ qqEngine = QQ.getQQ();
      // The sending notice is shown right after the asynchronous call, before any answer arrives.
      qqEngine.addBuddyAsync(QQNumber_add);
      this.NumberEdit.requestFocus();
      this.Resual_item.setVisibility(View.GONE);
      this.Add_Text.setVisibility(View.GONE);
      this.Noti.setVisibility(View.VISIBLE);
      String str = getApplicationContext().getString(R.string.fm_sending);
      this.Noti_Text.setText(str);
      this.Noti_Image.setImageResource(R.drawable.friendsmanage_yes);
    }
  }
  
  /**
   * OnClick is an instance of this class. onTouch focuses the view and runs the click handling on
   * touch-up. Returning false lets the touch continue to the view.
   */
  private class myTouchListener
    extends FriendsManagement.OnButtonClick
    implements View.OnTouchListener
  {
    private myTouchListener()
    {
      super();
    }
    
    public boolean onTouch(View v, MotionEvent event)
    {
      v.requestFocus();
      if (event.getAction() == MotionEvent.ACTION_UP) {
        super.onClick(v);
      }
      return false;
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 106 only puts focus back on the edit box.
    if (requestCode == 106) {
      this.NumberEdit.requestFocus();
    } else if (this.IDENTIFY_RETURN == requestCode) {
      // RESULT_OK sends the entered code along with the NUMBER from the passed-back
      // parameters. RESULT_CANCELED shows the failure text and a toast. Any other result
      // hides the notice.
      if (resultCode == RESULT_OK)
      {
        // data is read without a null check, so a RESULT_OK from the verification screen must come
        // with an Intent that carries identyCode, session and QQParameters.
        String identyCode = data.getStringExtra("identyCode");
        String session = data.getStringExtra("session");
        QQ qqEngine = QQ.getQQ();
        Log.d("identyCode", "Code:" + identyCode);
        qqEngine.sendAddBuddyIdentyCode(new QQParameters(data.getStringExtra("QQParameters")).get("NUMBER"), session, identyCode);
      }
      else if (resultCode == RESULT_CANCELED)
      {
        String str = getApplicationContext().getString(R.string.fm_identifyFailed);
        this.Noti_Text.setText(str);
        this.Noti_Image.setImageResource(R.drawable.friendsmanage_no);
        
        str = getApplicationContext().getString(R.string.toast_fm_identifyFailed);
        QQToast.ShowQQToast(this, str, false);
      }
      else
      {
        this.Noti.setVisibility(View.INVISIBLE);
      }
    }
    else if (requestCode == RESULT_BACKFROMDIA) {
      // Lets Import or Remove open their screens again.
      this.mHasShown = false;
    } else {
      // Other request codes, such as the 8006 menu started from Import, go to the superclass.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  /**
   * Hardware Back does what the Back button does, but without the report count or the frame reset.
   */
  public void onBackPressed()
  {
    Intent intent_0 = new Intent(getApplicationContext(), Friends2Activity.class);
    intent_0.putExtra("Focus", 1);
    startActivity(intent_0);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    finish();
  }
}
