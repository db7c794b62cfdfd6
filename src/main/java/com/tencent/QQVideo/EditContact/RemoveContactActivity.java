/*
 * Shows the signed-in user's contacts in a paged grid so they can be marked for removal, and
 * applies the removals when the screen closes. Each page holds MAX_PAGE_ITEM slots in two rows,
 * and slot 0 of page 0 is a "remove all" tile, so contact i sits in overall slot i + 1. Marks are
 * kept in mIsContacts, where true means the contact is kept. Nothing is deleted until
 * processRemoveContacts runs from the complete button, Enter on that button, or Back. Paging
 * builds a fresh adapter and swaps between two GridViews in a ViewFlipper, and D-pad keys are
 * routed through dispatchKeyEvent, the grid key listener and the button key listener.
 */
package com.tencent.QQVideo.EditContact;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

public class RemoveContactActivity extends QQActivity
{
    /**
     * Slots per page. The code treats half of this as the row length, so a page is two rows of 8.
     */
    private static int MAX_PAGE_ITEM = 16;    

    /**
     * Decoded once per activity instance; onCreate only loads it while it is still null.
     */
    BitmapDrawable BackGround;

    /**
     * Always points at whichever of the two grids gridAnim last made visible; every key and
     * selection helper reads this one.
     */
    private GridView mContactsGridView = null;
    private GridView mContactsGridView1 = null;
    private GridView mContactsGridView2 = null;

    /**
     * Rebuilt on every page change for the new page index, then attached to the current grid by
     * gridAnim.
     */
    public AdapterForRemoveContact mItemAdapter = null;
    /**
     * Position within the current page, not within the whole list; the list index is found as
     * mCurrentPage * MAX_PAGE_ITEM + position - 1.
     */
    public int curSelectedItem = -1;
    /**
     * Position last drawn as highlighted, so updateSelectedGridUI can restore its normal look
     * before highlighting the next item.
     */
    public int preSelectedItem = -1;

    private ImageButton mComplete;
    private TextView mRemoveText;
    private TextView mRemoveNumText;
    private ImageView mUp;
    private ImageView mDown;
    private LinearLayout mLinearLayout;
    private ViewFlipper mViewFlipper;
   

    private View mCurSelectedItem = null;
    /**
     * Cleared on page change so the next highlight looks the child up again from the new grid.
     */
    private View mPreSelectedItem = null;

    private List<String> mContacts;
    /**
     * Parallel to mContacts with one entry per contact. Set to false once the contact is marked,
     * and emptied after processRemoveContacts.
     */
    private List<Boolean> mIsContacts = new ArrayList<Boolean>();
    private int mCount = 0;
    private int mCurrentPage = 0;
    private int mTotalPage = 1;
    /**
     * Set after "remove all" is confirmed, or when every contact has been marked from page 0.
     * processRemoveContacts then deletes all contacts in one call.
     */
    private boolean mRemoveAll = false;
    /**
     * Count shown in mRemoveNumText, raised once per newly marked contact.
     */
    private int mRemoveNum = 0;
    /**
     * Contact count at creation. When it is zero the grids and arrows are never set up, so
     * dispatchKeyEvent skips all paging logic.
     */
    private int mContactCount;
    
    /**
     * Request code for the remove-all confirmation menu, checked in onActivityResult.
     */
    int REMOVE_CONTACTS = 1001;
    
    /**
     * Handles the complete button and the up and down page arrows. Arrow clicks move one page and
     * carry the grid's current column onto the new page.
     */
    private View.OnClickListener mOnButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Applies the marked removals, reports the result as OK and closes, whether or not
            // anything was marked.
            if (v.getId() == R.id.friends_remove_complete) {

                QQReport.set(QQReport.iDelFriendUIRetCount, 1);
                // With no contacts the lists were never filled, so removal is skipped.
                if (QQUserInfo.getInstance().getContacts().size() != 0) {
                    processRemoveContacts();
                }

                Intent intent1 = getIntent();
                setResult(RESULT_OK, intent1);
                finish();

            }
            int pos;
            if (v.getId() == R.id.contactslist_up) {
                // Already on the first page, so there is nothing above.
                if (mCurrentPage == 0)
                    return;
                pos = mContactsGridView.getSelectedItemPosition();
                mCurrentPage--;
                mPreSelectedItem = null;
                System.gc();
                mItemAdapter = new AdapterForRemoveContact(
                        getApplicationContext(), mContacts, mIsContacts,
                        mCurrentPage, MAX_PAGE_ITEM);
                // A negative position means the grid has no selection. In that case the first slot
                // is highlighted instead.
                if (pos < 0)
                    curSelectedItem = 0;
                else // the same column in the bottom row, as UP from the top row does
                    curSelectedItem = MAX_PAGE_ITEM / 2 + pos % (MAX_PAGE_ITEM / 2);
                mItemAdapter.prehighlight(curSelectedItem);
                gridAnim(mCurrentPage, true);
                preSelectedItem = curSelectedItem;
                updateHint();
                mContactsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);

            }

            if (v.getId() == R.id.contactslist_down) {
                // Already on the last page.
                if (mCurrentPage + 1 == mTotalPage)
                    return;
                pos = mContactsGridView.getSelectedItemPosition();
                mCurrentPage++;
                mPreSelectedItem = null;
                preSelectedItem = curSelectedItem = 0;
                if (pos < 0)
                    curSelectedItem = 0;
                else // the same column in the top row, as DOWN from the bottom row does
                    curSelectedItem = pos % (MAX_PAGE_ITEM / 2);
                System.gc();
                mItemAdapter = new AdapterForRemoveContact(
                        getApplicationContext(), mContacts, mIsContacts,
                        mCurrentPage, MAX_PAGE_ITEM);
                // The last page can be shorter than the column picked, so the highlight is clamped
                // to its last item.
                if (curSelectedItem >= mItemAdapter.getCount()) {
                    curSelectedItem = mItemAdapter.getCount() - 1;
                }
                mItemAdapter.prehighlight(curSelectedItem);
                gridAnim(mCurrentPage, false);
                preSelectedItem = curSelectedItem;
                updateHint();
                mContactsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            }

        }
    };

    /**
     * Touch or click on a grid item highlights it and then toggles its removal mark.
     */
    private AdapterView.OnItemClickListener mOnFriendsListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            updateSelectedGridUI(view, position);
            setSelectedItem(view, position);
        }
    };

    /**
     * Key handling on the complete button: left, right and up are swallowed, down moves into the
     * grid, and Enter or centre applies the removals and closes.
     */
    private View.OnKeyListener mButtonOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (mComplete.equals(v)) {
                // Returning false with no contacts leaves every key to the default handling, since
                // the grid was never set up.
                if (QQUserInfo.getInstance().getContacts().size() == 0) {
                    return result;
                }

                // getChildAt takes an index among the visible children, so the adapter position is
                // offset by the first visible position.
                int firstpos = mContactsGridView.getFirstVisiblePosition();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        result = true;

                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        mContactsGridView.requestFocus();
                        // Entering the grid from the button always lands on slot 0 of the current
                        // page.
                        curSelectedItem = 0;
                        View view = mContactsGridView.getChildAt(curSelectedItem
                                - firstpos);
                        updateSelectedGridUI(view, curSelectedItem);
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        QQReport.set(QQReport.iDelFriendUIRetCount, 1);
                        processRemoveContacts();
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                        result = true;
                        break;
                    }
                    }
                }
            }

            return result;
        }
    };

    /**
     * D-pad movement inside the current grid, tracked through curSelectedItem instead of the
     * grid's own selection. Moves that would leave the page are turned into page changes earlier,
     * by dispatchKeyEvent.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            int firstpos = mContactsGridView.getFirstVisiblePosition();

            if (mContactsGridView.equals(v)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {

                        // From the top row, up leaves the grid. The item is drawn unhighlighted
                        // and focus goes back to the complete button.
                        if (curSelectedItem < MAX_PAGE_ITEM / 2) {
                            View view = mContactsGridView.getChildAt(
                                    curSelectedItem - firstpos);
                            setDefaultGridUI(view, curSelectedItem);
                            mComplete.requestFocus();
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        } else {
                            curSelectedItem -= MAX_PAGE_ITEM / 2;
                            View view = mContactsGridView.getChildAt(
                                    curSelectedItem - firstpos);
                            updateSelectedGridUI(view, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }

                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {

                        // A page with one row or less has nowhere to go down.
                        if (mItemAdapter.getCount() <= MAX_PAGE_ITEM / 2)
                            return true;
                        // Example: with 16 items on the page, slot 3 moves to 11.
                        if (curSelectedItem + MAX_PAGE_ITEM / 2 < mItemAdapter
                                .getCount()) {
                            curSelectedItem += MAX_PAGE_ITEM / 2;
                            View view1 = mContactsGridView
                                    .getChildAt(curSelectedItem - firstpos);
                            updateSelectedGridUI(view1, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        else {
                            // On the last page the bottom row has no row below, so the key is
                            // swallowed.
                            if (mCurrentPage + 1 == mTotalPage
                                    && curSelectedItem >= MAX_PAGE_ITEM / 2) {
                                return true;
                            }
                            // The row below is shorter than this column, so the highlight goes to
                            // the page's last item.
                            curSelectedItem = mItemAdapter.getCount() - 1;
                            View view1 = mContactsGridView
                                    .getChildAt(curSelectedItem - firstpos);
                            updateSelectedGridUI(view1, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (mContactsGridView.hasFocus()
                                && curSelectedItem > 0) {
                            curSelectedItem--;
                            View view1 = mContactsGridView
                                    .getChildAt(curSelectedItem - firstpos);
                            updateSelectedGridUI(view1, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }

                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (mContactsGridView.hasFocus()
                                && curSelectedItem + 1 < mItemAdapter.getCount()) {
                            curSelectedItem++;
                            View view1 = mContactsGridView
                                    .getChildAt(curSelectedItem - firstpos);
                            updateSelectedGridUI(view1, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        // Down events for Enter are only swallowed here. The mark is toggled on
                        // key up so it happens once per press.
                        if (mContactsGridView.hasFocus()) {

                        }
                        result = true;
                        break;
                    }
                    }
                }

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        if (mContactsGridView.hasFocus()) {
                            View view = mContactsGridView
                                    .getChildAt(curSelectedItem - firstpos);
                            // Same effect as a click on the highlighted item.
                            setSelectedItem(view, curSelectedItem);
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        result = true;
                        break;
                    }
                    }
                }
            }
            return result;
        }
    };

    @Override
    protected boolean onBroadcastReceive(Context context, Intent intent) {
        boolean result = false;
        String strAction = intent.getAction();
        if (strAction.equals(BroadcastType.ERR_MSG)) {
            Intent returnIntent = getIntent();
            setResult(RESULT_OK, returnIntent);
            finish();
            result = true;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back applies the marked removals before returning OK.
        processRemoveContacts();
        Intent returnIntent = getIntent();
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //背景
        if (BackGround == null) {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes the background at half width and half height, a quarter of the pixels.
            opts.inSampleSize = 2;
        		BackGround = new BitmapDrawable(BitmapFactory
                        .decodeResource(
                                QQVideoApplication.getContext()
                                        .getResources(),
                                R.drawable.friends_bg,opts));
        }

        getWindow()
                .getDecorView()
                .setBackgroundDrawable(BackGround);

        setContentView(R.layout.removecontact);
       
        WindowManager m = this.getWindowManager();
        m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = this
                .getWindow().getAttributes(); // 获取对话框当前的参数值
        //调整宽高
        p.height = G.getSceenWidth() * 572 / 1280;
        p.width = G.getSceenWidth() * 1104 / 1280;
        p.alpha = 1.0f; // 设置本身透明度
        p.dimAmount = 0.7f; // 设置黑暗度
        this.getWindow().setAttributes(p); // 设置生效

        mComplete = (ImageButton) this
                .findViewById(R.id.friends_remove_complete);
        mComplete.setOnClickListener(mOnButtonClick);
        mComplete.setOnKeyListener(mButtonOnKeyListener);
        // Focus starts on the complete button, not in the grid.
        mComplete.requestFocus();
        
        mRemoveText = (TextView) this.findViewById(R.id.friends_remove_text);
        mRemoveNumText = (TextView) this.findViewById(R.id.friends_num);

        // Stored for dispatchKeyEvent, which must not touch the grids when they were never set up.
        mContactCount = QQUserInfo.getInstance().getContacts().size();
        if (QQUserInfo.getInstance().getContacts().size() != 0) {
            TextView empty = (TextView) findViewById(R.id.txt_empty);
            empty.setVisibility(View.GONE);
            mUp = (ImageView) findViewById(R.id.contactslist_up);
            mUp.setOnClickListener(mOnButtonClick);

            mDown = (ImageView) findViewById(R.id.contactslist_down);
            mDown.setOnClickListener(mOnButtonClick);

            /* 个数 */
            mContacts = QQUserInfo.getInstance().getContacts();

            mCount = mContacts.size();
            mCurrentPage = 0;
            // One slot goes to the remove-all tile, so this is ceil((mCount + 1) / 16). Example:
            // 15 contacts fill 16 slots and give 1 page, while 16 contacts give 2.
            mTotalPage = (mCount + MAX_PAGE_ITEM) / MAX_PAGE_ITEM;
            updateHint();
            for (int i = 0; i < mCount; ++i) {
                // Every contact starts as kept.
                mIsContacts.add(i, true);
            }

            mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            mContactsGridView1 = (GridView) findViewById(R.id.contactslist1);
            mContactsGridView2 = (GridView) findViewById(R.id.contactslist2);

           
            System.gc();

            mItemAdapter = new AdapterForRemoveContact(this, mContacts, mIsContacts,
                    mCurrentPage, MAX_PAGE_ITEM);
            // Page 0 is even, and gridAnim maps even pages to the first grid.
            mContactsGridView = mContactsGridView1;
            mContactsGridView.setAdapter(mItemAdapter);

            mContactsGridView.setOnItemClickListener(mOnFriendsListItemClick);
            mContactsGridView.setClickable(true);
            mContactsGridView.setOnKeyListener(mOnKeyListener);

            mLinearLayout = (LinearLayout) findViewById(R.id.friends_remove_text_2);

            uicheckLoginSuccess();
        } else {
            TextView empty = (TextView) findViewById(R.id.txt_empty);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes either all contacts or only those marked false, then empties both lists. A second
     * call returns at once because mIsContacts is then empty.
     */
    private void processRemoveContacts() {
        // No contacts were loaded, or removals were already applied.
        if (mIsContacts.size() == 0)
            return;

        if (mRemoveAll) {
            QQUserInfo.getInstance().deleteallContacts();
        } else {
            for (int i = 0; i < mContacts.size(); i++) {

                boolean isContact = mIsContacts.get(i);
                if (!isContact) {
                    QQUserInfo.getInstance().deleteContact(mContacts.get(i));
                }
            }
        }
        mContacts.clear();
        mIsContacts.clear();
    }

    /**
     * Shows the up arrow only when a page exists above and the down arrow only when one exists
     * below, then redraws the page counter.
     */
    void updateHint() {
        if (mCurrentPage > 0 && mCurrentPage + 1 == mTotalPage) {
            mUp.setVisibility(View.VISIBLE);
            mDown.setVisibility(View.INVISIBLE);
        } else if (mCurrentPage == 0 && mTotalPage > 1) {
            mUp.setVisibility(View.INVISIBLE);
            mDown.setVisibility(View.VISIBLE);
        } else if (mCurrentPage == 0 && mTotalPage == 1) {
            mUp.setVisibility(View.INVISIBLE);
            mDown.setVisibility(View.INVISIBLE);
        } else {
            mUp.setVisibility(View.VISIBLE);
            mDown.setVisibility(View.VISIBLE);
        }

        TextView txt_page = (TextView) findViewById(R.id.txt_page_info);
        // Example: page index 1 of 3 shows "(2/3)页".
        txt_page.setText("(" + (mCurrentPage + 1) + "/" + mTotalPage + ")页");
       
        txt_page.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED);
        // Text size scales with screen height: 32 px on a 1080-high screen.
        txt_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.getSceenHeight() * 32 /1080);
    }

    /**
     * Moves the highlight. It restores the previously highlighted child's frame and remove icon,
     * then highlights the new child and records it as the previous one for the next call.
     */
    private void updateSelectedGridUI(View currentView, int currentPosition) {

        if (mPreSelectedItem == null) {
            // After a page change the previous view was cleared, so it is fetched again by
            // position. The index is not offset by the first visible position here.
            mPreSelectedItem = mContactsGridView.getChildAt(preSelectedItem);
        }
        if (mPreSelectedItem != null) {
            ImageView preItemSelect = (ImageView) mPreSelectedItem
                    .findViewById(R.id.editcontactitem2select);
            ImageView preItemFrame = (ImageView) mPreSelectedItem
                    .findViewById(R.id.editcontactitem2frame);
            // The remove-all tile has no frame when it is not highlighted.
            if(preSelectedItem == 0 && mCurrentPage ==0){
            	 preItemFrame.setImageDrawable(null);
            }else{
            preItemFrame
                    .setImageResource(R.drawable.friendsmanage_frame_unselected);
            int realpos = mCurrentPage * MAX_PAGE_ITEM + preSelectedItem;
            // Only contacts still kept get their remove icon redrawn. Marked ones had the icon
            // hidden by setSelectedItem.
            if (mIsContacts.get(realpos - 1)) {
                preItemSelect
                        .setImageResource(R.drawable.friendsmanage_remove_unselected);
            }
            }
        }
        mContactsGridView.setSelection(currentPosition);
        mCurSelectedItem = currentView;
        curSelectedItem = currentPosition;
        updateHint();
        ImageView itemSelect = (ImageView) mCurSelectedItem
                .findViewById(R.id.editcontactitem2select);
        ImageView itemFrame = (ImageView) mCurSelectedItem
                .findViewById(R.id.editcontactitem2frame);
        itemFrame.setImageResource(R.drawable.friendsmanage_item_selector);
        // The remove-all tile has no entry in mIsContacts, so the list lookup is skipped for it.
        if(!(curSelectedItem ==0 && mCurrentPage ==0)){
        int realpos = mCurrentPage * MAX_PAGE_ITEM + curSelectedItem;
        if (mIsContacts.get(realpos - 1)) {
            itemSelect
                    .setImageResource(R.drawable.friendsmanage_remove_unselected_press);
        }
        }
        mPreSelectedItem = mCurSelectedItem;
        preSelectedItem = curSelectedItem;
    }

    /**
     * Toggles removal for the given slot. Slot 0 of page 0 opens the remove-all confirmation. Any
     * other slot marks its contact once, and a second try only shows a toast.
     */
    private void setSelectedItem(View currentView, int currentPosition) {
        mCurSelectedItem = currentView;
        curSelectedItem = currentPosition;
        ImageView itemSelect = (ImageView) mCurSelectedItem
                .findViewById(R.id.editcontactitem2select);
        TextView status = (TextView) mCurSelectedItem
                .findViewById(R.id.status);

        if (curSelectedItem == 0 && mCurrentPage == 0) {

            QQReport.set(QQReport.iDelFriendUIDelAllCount, 1);

            // Once remove-all is confirmed, pressing the tile again only shows a toast.
            if (!mRemoveAll) {
                Intent intent = new Intent(this, QQMenu2.class);
                Bundle bundle = new Bundle();
                // respond[0] is RESULT_OK and respond[1] stays 0. Both are passed to the menu
                // under the key "RESPOND".
                int[] respond = new int[2];
                respond[0] = RESULT_OK;
                bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
                bundle.putString("TEXT", "ok");
                bundle.putString(
                        "TITLE",
                        getApplicationContext().getString(
                                R.string.menu_fm_removeAll));
                bundle.putIntArray("RESPOND", respond);
                intent.putExtras(bundle);
                startActivityForResult(intent, REMOVE_CONTACTS);

            } else {
                String str = getApplicationContext().getString(
                        R.string.toast_fm_removeAll);
                QQToast.ShowQQToast(this, str, false);
            }
        } else {
            int realpos = mCurrentPage * MAX_PAGE_ITEM + curSelectedItem;
            // Only the first press on a contact counts. This keeps mRemoveNum equal to the number
            // of entries set to false.
            if (mIsContacts.get(realpos - 1)) {
                mIsContacts.set(realpos - 1, false);

                QQReport.set(QQReport.iDelFriendUISuccessCount, 1);
                status.setVisibility(View.VISIBLE);
                String str = getApplicationContext().getString(R.string.fm_removed);
                status.setText(str);
                itemSelect.setVisibility(View.INVISIBLE);
                mRemoveNum++;
                // The prompt text is swapped for the counter as soon as one contact is marked.
                mRemoveText.setVisibility(View.INVISIBLE);
                mLinearLayout.setVisibility(View.VISIBLE);
                mRemoveNumText.setText(Integer.toString(mRemoveNum));
                // Once every contact is marked, the flag is set only while the first page is
                // shown.
                if (isAllselected()) {
                	if(mCurrentPage <=0)
                	        mRemoveAll = true;
                } else {
                    mRemoveAll = false;
                    if(mCurrentPage <=0){
                    // Unmarking is impossible here, so this branch runs while some contacts are
                    // still kept. The remove-all tile at child 0 gets the plain frame.
                    View view = mContactsGridView.getChildAt(0);
                    if(view != null) {
                        ImageView itemFrame = (ImageView) view .findViewById(R.id.editcontactitem2frame);
                        itemFrame.setImageResource(R.drawable.friendsmanage_frame_unselected);
                    	}
                    }
                }
            } else {
                String str = getApplicationContext().getString(
                        R.string.toast_fm_removedC);
                QQToast.ShowQQToast(this, str, false);
            }
        }
    }

    /**
     * Draws one child unhighlighted. Used when focus leaves the grid upward. It works like the
     * first half of updateSelectedGridUI, but checks for the tile by slot 0 alone.
     */
    private void setDefaultGridUI(View currentView, int currentPosition) {
        mCurSelectedItem = currentView;
        curSelectedItem = currentPosition;
        if (mCurSelectedItem != null) {
            ImageView preItemSelect = (ImageView) mCurSelectedItem
                    .findViewById(R.id.editcontactitem2select);
            ImageView preItemFrame = (ImageView) mCurSelectedItem
                    .findViewById(R.id.editcontactitem2frame);
            if(curSelectedItem ==0){
            	preItemFrame.setImageDrawable(null);
            }else{
            preItemFrame
                    .setImageResource(R.drawable.friendsmanage_frame_unselected);
            int realpos = mCurrentPage * MAX_PAGE_ITEM + curSelectedItem;
            if (mIsContacts.get(realpos - 1)) {
                preItemSelect
                        .setImageResource(R.drawable.friendsmanage_remove_unselected);
            }
            }
        }
    }

    /**
     * True when every entry is false. An empty list also gives true, because both counts are zero.
     */
    private boolean isAllselected() {
        int count = 0;
        for (int i = 0; i < mIsContacts.size(); i++) {
            if (mIsContacts.get(i) == false) {
                count++;
            }
        }
        if (count == mIsContacts.size()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No contacts means no grid, so every key goes to default handling.
        if (mContactCount == 0) {
            return super.dispatchKeyEvent(event);
        }
        if (mTotalPage > 1 && mContactsGridView.isFocused()) {
            switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return dispatchKeyEvent_KEYCODE_DPAD_DOWN(event);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    return dispatchKeyEvent_KEYCODE_DPAD_UP(event);
                }else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return dispatchKeyEvent_KEYCODE_DPAD_RIGHT(event);
                }else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return dispatchKeyEvent_KEYCODE_DPAD_LEFT(event);
                }
            // Down events for other keys fall through to this break, and all of them reach the
            // default handling below.
            case KeyEvent.ACTION_UP:

                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Up from the top row turns into a move to the previous page. Other rows, and any row on page
     * 0, get default handling.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_UP(KeyEvent event) {
        if (mCurrentPage == 0) {
            return super.dispatchKeyEvent(event);
        }
        int pos = mContactsGridView.getSelectedItemPosition();
        if (pos < MAX_PAGE_ITEM / 2) {
            // Unhighlights the slot being left before the grid is refilled with the previous page.
            View view = mContactsGridView.getChildAt(curSelectedItem);
            ImageView itemFrame = (ImageView) view
                    .findViewById(R.id.editcontactitem2frame);
            itemFrame
                    .setImageResource(R.drawable.friendsmanage_frame_unselected);
            ImageView select = (ImageView) view
                    .findViewById(R.id.editcontactitem2select);
            if (select.isShown()) {
                select.setImageResource(R.drawable.friendsmanage_remove_unselected);
            }
            mCurrentPage--;
            mPreSelectedItem = null;
            System.gc();
            mItemAdapter = new AdapterForRemoveContact(this,
                    mContacts, mIsContacts, mCurrentPage, MAX_PAGE_ITEM);
            // pos is in the top row (0 to 7), so this lands in the same column of the bottom row.
            // Example: 5 becomes 13.
            curSelectedItem = MAX_PAGE_ITEM / 2 + pos;
            mItemAdapter.prehighlight(curSelectedItem);
            gridAnim(mCurrentPage, true);
            preSelectedItem = curSelectedItem;
            updateHint();
            mContactsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Down from the bottom row turns into a move to the next page. Other rows, and any row on the
     * last page, get default handling.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_DOWN(KeyEvent event) {
        if (mCurrentPage + 1 == mTotalPage) {
            return super.dispatchKeyEvent(event);
        }
        int pos = mContactsGridView.getSelectedItemPosition();
        if (pos >= MAX_PAGE_ITEM / 2) {
            View view = mContactsGridView.getChildAt(curSelectedItem);
            ImageView itemFrame = (ImageView) view
                    .findViewById(R.id.editcontactitem2frame);
            itemFrame
                    .setImageResource(R.drawable.friendsmanage_frame_unselected);
            ImageView select = (ImageView) view
                    .findViewById(R.id.editcontactitem2select);
            if (select.isShown()) {
                select.setImageResource(R.drawable.friendsmanage_remove_unselected);
            }
            mCurrentPage++;
            mPreSelectedItem = null;
            preSelectedItem = curSelectedItem = 0;
            // Same column in the top row of the next page. Example: 13 becomes 5, then clamped if
            // the last page is shorter.
            curSelectedItem = pos - MAX_PAGE_ITEM / 2;
            System.gc();
            mItemAdapter = new AdapterForRemoveContact(this,
                    mContacts, mIsContacts, mCurrentPage, MAX_PAGE_ITEM);
            if (curSelectedItem >= mItemAdapter.getCount()) {
                curSelectedItem = mItemAdapter.getCount() - 1;
            }
            mItemAdapter.prehighlight(curSelectedItem);
            gridAnim(mCurrentPage, false);
            preSelectedItem = curSelectedItem;
            updateHint();
            mContactsGridView.playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Right on the last item of either row (7 or 15) is swallowed and shows a toast. On the last
     * page, every other position gets default handling. On other pages those positions fall
     * through to the same check.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_RIGHT(KeyEvent event) {
        int pos = mContactsGridView.getSelectedItemPosition();
        if (mCurrentPage + 1 == mTotalPage) {
            if(pos != MAX_PAGE_ITEM - 1 && pos != MAX_PAGE_ITEM/2 -1)
                return super.dispatchKeyEvent(event);
        }
        // pos % 8 == 7 only at the end of a row.
        if (pos % (MAX_PAGE_ITEM / 2) == MAX_PAGE_ITEM / 2 - 1) {
            String info = getApplicationContext().getString(R.string.toast_fm_down);
            QQToast.ShowQQToast(this, info, false);
        }
        if (pos != MAX_PAGE_ITEM - 1 && pos != MAX_PAGE_ITEM/2 -1) {
            return super.dispatchKeyEvent(event);
        }
        
        return true;
    }

    /**
     * Direction true uses the push-down animations, used when moving to an earlier page. Even
     * pages use the first grid and odd pages the second, so consecutive pages always alternate
     * between them. Listeners, selection and focus are reattached each time because the other grid
     * has just become current.
     */
    private void gridAnim(int nextPage, boolean direction) {
        if (direction) {
            mViewFlipper.setOutAnimation(getApplicationContext(),
                    R.anim.push_down_out);
            mViewFlipper.setInAnimation(getApplicationContext(),
                    R.anim.push_down_in);
        } else {
            mViewFlipper.setOutAnimation(getApplicationContext(),
                    R.anim.push_up_out);
            mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_up_in);
        }
        mViewFlipper
                .setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        mViewFlipper.setFlipInterval(600);
        // The flipper is expected to hold just these two grids, so showPrevious and showNext each
        // bring the other one into view.
        if (nextPage % 2 == 0) {
            mContactsGridView = mContactsGridView1;
            mContactsGridView.setAdapter(mItemAdapter);
            mViewFlipper.showPrevious();
        } else {
            mContactsGridView = mContactsGridView2;
            mContactsGridView.setAdapter(mItemAdapter);
            mViewFlipper.showNext();
        }
        mContactsGridView.setOnItemClickListener(mOnFriendsListItemClick);
        mContactsGridView.setClickable(true);
        mContactsGridView.setOnKeyListener(mOnKeyListener);

        // Must follow the adapter swap. The position refers to the new page's items.
        mContactsGridView.setSelection(curSelectedItem);
        mContactsGridView.requestFocus();
    }

    /**
     * Left on the first column (slot 0 or 8) is swallowed. Any other position gets default
     * handling.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_LEFT(KeyEvent event) {
        int pos = mContactsGridView.getSelectedItemPosition();
        if (mCurrentPage == 0 && pos != 0 && pos != MAX_PAGE_ITEM / 2) {

            return super.dispatchKeyEvent(event);
        }
        if (pos != 0 && pos != MAX_PAGE_ITEM / 2) {

            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Handles the remove-all confirmation. On OK every contact is marked and the visible
        // children are redrawn as removed.
        if (REMOVE_CONTACTS == requestCode) {
            if (resultCode == RESULT_OK) {
                QQReport.set(QQReport.iDelFriendUIDelAllOKCount, 1);
                QQReport.set(QQReport.iDelFriendUISuccessCount, 1);
                // Counts every contact, even those marked earlier one by one.
                mRemoveNum = mContacts.size();
                mRemoveText.setVisibility(View.INVISIBLE);
                mLinearLayout.setVisibility(View.VISIBLE);
                mRemoveNumText.setText(Integer.toString(mRemoveNum));

                // Contact i - 1 is drawn in child i, because child 0 is the remove-all tile.
                // Children beyond the current page are null and only their list entry changes.
                for (int i = 1; i <= mContacts.size(); i++) {
                    mIsContacts.set(i - 1, false);
                    View view = mContactsGridView.getChildAt(i);
                    if (view != null) {
                        ImageView select = (ImageView) view
                                .findViewById(R.id.editcontactitem2select);
                        TextView status = (TextView) view
                                .findViewById(R.id.status);
                        status.setVisibility(View.VISIBLE);
                        String str = getApplicationContext().getString(
                                R.string.fm_removed);
                        status.setText(str);

                        select.setVisibility(View.INVISIBLE);

                    }
                }
                mRemoveAll = true;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
