/*
 * Shows the saved QQ accounts from index 3 onward of QQAccountMgr's list as pages of MAX_ITEM head
 * images, split across two GridViews in a ViewFlipper, and returns the chosen account to the
 * caller as the "qqAccount" extra with RESULT_OK. The pictures list mirrors that account list
 * shifted by three, and conversions between grid cell, picture and account add mCurrentPage *
 * MAX_ITEM and, for accounts, 3. Key events pass first through dispatchKeyEvent, which turns pages
 * at the grid edges, and then reach the grid's key listener, which moves curSelectItem, selects,
 * or enters the delete state. In the delete state a clear button sits next to the chosen cell.
 * Confirming through QQMenu2 comes back in onActivityResult, which removes the account and either
 * rebuilds paging or closes the screen.
 */
package com.tencent.QQVideo.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQAccount;
import com.tencent.QQVideo.datacenter.QQAccountMgr;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.utils.HeadImgManager;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQMenu2;
import com.tencent.QQVideo.utils.QQReport;
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreAccountActivity extends QQActivity {
    /**
     * Zero-based index of the page shown; page p covers pictures p*MAX_ITEM up to p*MAX_ITEM +
     * MAX_ITEM - 1.
     */
    int mCurrentPage = 0;
    /**
     * One entry per account at index 3 and above in QQAccountMgr's list, in the same order, so
     * picture i matches account i + 3; onActivityResult removes from both together.
     */
    private List<Picture> pictures;
    /**
     * The grid on screen; every handler reads this field, so it has to be reassigned whenever the
     * flipper changes child.
     */
    private GridView gridView;
    private GridView gridView1;
    private GridView gridView2;
    private ViewFlipper mViewFlipper;
    private ImageButton mComplete;
    private ImageView mScrollRight;
    private ImageView mScrollLeft;
    /**
     * A single adapter serves both grids; it reads mCurrentPage, so the same instance shows
     * whichever page is current.
     */
    private PictureAdapter adapter;
    private  RelativeLayout relativeLayout;
    /**
     * Page count, recomputed by updatePagInfo as the ceiling of pictures.size() / MAX_ITEM; it is
     * zero when there are no pictures, which dispatchKeyEvent checks before paging.
     */
    int mTotalPage = 1;
    /**
     * Cells per page; also the basis for the relativeLayout width and for the page offset.
     */
    int MAX_ITEM = 5;

    private ProcessState processState = ProcessState.PROCESS_NORMAL;           // 处理类型
    /**
     * Page-relative cell index, kept within 0..getCount()-1 by the key handlers; set by taps and
     * arrow keys and reset whenever a page turns.
     */
    private int curSelectItem = -1;                              // 当前选择项
    private ImageButton clearAccountButton = null;               // 删除记录的按钮
    /**
     * The same instance is edited and reapplied each time the button moves.
     */
    private MarginLayoutParams params_mar = null;                // 保持按钮的位置参数类
    /**
     * Pixel offset added to the chosen cell's edges when placing the clear button; onCreate sets
     * it to 12.
     */
    private int delta = 0;

    /**
     * Cell size scaled from a 1920-pixel-wide design: a 1280-wide screen gives 1280*300/1920 = 200
     * pixels. Both dimensions use the screen width, so cells stay square.
     */
    private final int Item_Width = G.getSceenWidth() * 300 / 1920;
    private final int Item_Height = G.getSceenWidth() * 300 / 1920;

    /**
     * Closes without choosing an account; shared by the touch and key handlers of the complete
     * button.
     */
    void handleCompleteBtn() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Caches the subviews of one grid cell. It is stored as the cell view's tag, so recycled views
     * skip findViewById.
     */
    class ViewHolder {
        public TextView title;
        public ImageView image;
        public ImageView frame;
        public ImageView shadow;
    }
    
    /**
     * Acts on finger-up only, reporting and then closing; returning true for every action keeps
     * the button's own touch handling from running.
     */
    private OnTouchListener mOnButtonClick = new OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:

                    QQReport.set(QQReport.iMoreAccountUIRetCount, 1);
                    handleCompleteBtn();
                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
               default:
                   break;
            }
            
            return true;
        }

    };
    
    /**
     * While the complete button has focus, left, up and right are swallowed so focus cannot leave
     * that way; only down hands focus back to the grid.
     */
    private OnKeyListener mButtonOnKeyListener = new OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean bReturn = false;
            if(mComplete.equals(v))
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                   switch(keyCode)
                   {
                       case KeyEvent.KEYCODE_DPAD_LEFT:
                       case KeyEvent.KEYCODE_DPAD_UP:
                       case KeyEvent.KEYCODE_DPAD_RIGHT:
                           bReturn = true;  // 屏蔽按键事件
                           break;
                       case KeyEvent.KEYCODE_DPAD_DOWN:
                           // Focus moves before the refresh because getView draws the selected
                           // frame only while the grid is focused.
                           gridView.requestFocus();
                           adapter.notifyDataSetChanged();
                           bReturn = true;  //按键事件消耗
                           break;
                       case KeyEvent.KEYCODE_DPAD_CENTER:
                       case KeyEvent.KEYCODE_ENTER:
                           QQReport.set(QQReport.iMoreAccountUIRetCount, 1);
                           handleCompleteBtn();
                           bReturn = true;  //按键事件消耗
                           break;
                   }

                }
            }
            
            return bReturn;
        }
    };
    
    /**
     * Tap path: the tapped cell becomes curSelectItem and, in the normal state, the matching
     * account is returned; in the delete state taps do nothing else.
     */
    private OnItemClickListener mOnItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> view, View localView, int position, long id) {

            curSelectItem = position;
            if(processState == ProcessState.PROCESS_NORMAL)
            {
                QQSound.play(QQSound.SOUND_A_OK);
                List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
                // 更新选择用户
                QQAccount qqAccount = null;
                // Cell to account index: the page-relative cell, plus the page offset, plus the
                // three accounts not listed here. Page 1, cell 2 gives 2 + 5 + 3 = 10.
                int pos = curSelectItem + mCurrentPage * MAX_ITEM + 3;
                // When the index is past the list, the result still goes out with RESULT_OK but
                // carries a null account.
                if(pos < AccountList.size())
                    qqAccount = AccountList.get(pos);
                   
                Intent data = new Intent();
                data.putExtra("qqAccount", qqAccount);
                setResult(Activity.RESULT_OK, data);
                finish();
            }

        }
    };
    
    /**
     * A long press toggles the delete state. In the normal state it shows the clear button at the
     * pressed cell; otherwise it hides the button and returns to normal.
     */
    private OnItemLongClickListener mOnItemLongClick = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) 
        {
            curSelectItem = position;
            boolean bEventConsume = false;
            if(processState == ProcessState.PROCESS_NORMAL)
            {
                QQSound.play(QQSound.SOUND_A_OK);
                List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
                if(position < AccountList.size())
                {
                    // 添加删除记录的按钮
                    clearAccountButton.setVisibility(View.VISIBLE);                    
                    // The button is placed from the child view at the selected index. Only the
                    // left margin changes here, so the top margin keeps whatever value it last
                    // had.
                    View item = gridView.getChildAt(curSelectItem);
                    // 更新控制坐标
                    params_mar.leftMargin = item.getLeft() + delta;
                    clearAccountButton.setLayoutParams(params_mar);
                    // 设置在删除状态
                    processState = ProcessState.PROCESS_DELETE_RECORD;
                    // 更新gridView状态
                    adapter.notifyDataSetChanged();
                    bEventConsume = true;
                }
            }
            else
            {
                // 隐藏删除记录的按钮
                clearAccountButton.setVisibility(View.INVISIBLE);
                // 设置在普通状态
                processState = ProcessState.PROCESS_NORMAL;
                // Redraw so the selected cell gets its highlight frame back; getView picks the
                // frame by whether the clear button is shown.
                adapter.notifyDataSetChanged();            
                bEventConsume = true;
            }
            return bEventConsume;
        }
        
    };
    
    /**
     * Key handler on the grid, reached only after dispatchKeyEvent lets the event through.
     * Selection fires on key-up, while the delete dialog opens on key-down. Moving keys update
     * curSelectItem and then return false, so the grid also moves its own selection.
     */
    private OnKeyListener mOnKeyListener = new OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Confirm happens on release, because the key-down of these keys is consumed further
            // down; in the normal state this is where an account is chosen.
            if (event.getAction() == KeyEvent.ACTION_UP){
                switch (keyCode){
                   case KeyEvent.KEYCODE_DPAD_CENTER:
                   case KeyEvent.KEYCODE_ENTER:
                       if(processState == ProcessState.PROCESS_NORMAL)
                       {
                           QQSound.play(QQSound.SOUND_A_OK);
                           List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
                           // 更新选择用户
                           QQAccount qqAccount = null;
                           // Same cell-to-account mapping as the tap path: with MAX_ITEM 5, page 2
                           // cell 0 maps to 0 + 10 + 3 = 13.
                           int pos = curSelectItem + mCurrentPage * MAX_ITEM + 3;
                           if(pos < AccountList.size())
                               qqAccount = AccountList.get(pos);
                               
                           Intent data = new Intent();
                           data.putExtra("qqAccount", qqAccount);
                           setResult(Activity.RESULT_OK, data);
                           finish();
                       }
                       break;
                   default:
                       break;
                }             
            }
            
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                switch (keyCode){
                   // Up either leaves the delete state or, in the normal state, sends focus to the
                   // complete button; both paths consume the key.
                   case KeyEvent.KEYCODE_DPAD_UP:
                   {
                       if(processState == ProcessState.PROCESS_DELETE_RECORD)
                       {
                           // 隐藏删除记录的按钮
                           clearAccountButton.setVisibility(View.INVISIBLE);
                           // 设置在普通状态
                           processState = ProcessState.PROCESS_NORMAL;
                           adapter.notifyDataSetChanged();            
                           return true;
                       }
                       else
                       {
                           mComplete.requestFocus();
                           // Refresh after focus leaves the grid so the selected cell loses its
                           // highlight frame.
                           adapter.notifyDataSetChanged();
                           return true;
                       }
                   }
                      
                   // Down enters the delete state by placing the clear button at the selected
                   // cell, offset by delta from its left and bottom edges. If that branch is not
                   // taken, the key falls through to the grid.
                   case KeyEvent.KEYCODE_DPAD_DOWN:
                   {
                       if(processState == ProcessState.PROCESS_NORMAL)
                       {
                           // Brings the grid's own selection in line with curSelectItem before the
                           // button is placed against that cell.
                           gridView.setSelection(curSelectItem);
                           gridView.getSelectedItemPosition();
                           if(curSelectItem < gridView.getCount())
                           {
                               // 添加删除记录的按钮
                               clearAccountButton.setVisibility(View.VISIBLE);
                               
                               View item = gridView.getChildAt(curSelectItem);
                               // 更新控制坐标
                               params_mar.leftMargin = item.getLeft() + delta;
                               // Unlike the long-press path, this also sets the top margin, which
                               // puts the button below the cell.
                               params_mar.topMargin  = item.getBottom() + delta;
                               clearAccountButton.setLayoutParams(params_mar);
                              
                               // 设置在删除状态
                               processState = ProcessState.PROCESS_DELETE_RECORD;
                               
                               // 更新gridView状态
                               adapter.notifyDataSetChanged();
                               return true;
                           }
                       }
                   }
                      break;
                   // PICTSYMBOLS is handled the same as left.
                   case KeyEvent.KEYCODE_DPAD_LEFT:
                   case KeyEvent.KEYCODE_PICTSYMBOLS:
                       // Works only in the normal state. At the first cell, or in the delete
                       // state, the key is consumed so the grid cannot move. Turning back a page
                       // from cell 0 happens earlier, in dispatchKeyEvent_KEYCODE_DPAD_LEFT.
                       if(processState == ProcessState.PROCESS_NORMAL)
                       {
                           if(curSelectItem > 0)
                           {
                               QQSound.play(QQSound.SOUND_B_POSITION);
                               curSelectItem--;
                               adapter.notifyDataSetChanged();
                   
                           }
                           else
                           {
                               return true;
                           }
                       }
                       else
                       {
                           return true;
                       }
                       break;
                   case KeyEvent.KEYCODE_DPAD_RIGHT:
                   // BUTTON_C is handled the same as right.
                   case KeyEvent.KEYCODE_BUTTON_C:
                       if(processState == ProcessState.PROCESS_NORMAL)
                       {
                           // Stops at the last cell of the current page, which may be short on the
                           // final page. At that end a different sound plays, but the key still
                           // reaches the grid.
                           if(curSelectItem < adapter.getCount() - 1)
                           {
                               QQSound.play(QQSound.SOUND_B_POSITION);
                               curSelectItem++;
                               adapter.notifyDataSetChanged();
                           }
                           else
                           {
                               QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
                           }
                       }
                       else
                       {
                           return true;
                       }
                       break;
                   // Key-down of confirm: in the delete state it opens the QQMenu2 confirmation.
                   // In either state the key-down is consumed, which leaves selection to the
                   // key-up branch above.
                   case KeyEvent.KEYCODE_ENTER:
                   case KeyEvent.KEYCODE_DPAD_CENTER:
                   {
                       if(processState != ProcessState.PROCESS_NORMAL)
                       {
                           int pos = curSelectItem + mCurrentPage * MAX_ITEM;
                           Intent intent = new Intent();
                           intent.setClass(getApplicationContext(),QQMenu2.class);
                           Bundle bundle = new Bundle();
                           Picture pic = (Picture) adapter.getItem(pos);
                           int []respond = new int[2];
                           respond[0] = RESULT_OK;
                           // The dialog gets the two-button type, the delete title, the account's
                           // head URL and title, and a response array whose first slot is
                           // RESULT_OK.
                           bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
                           String delete = getApplicationContext().getString(R.string.menu_login_deleteAccount);
                           bundle.putString("TITLE", delete);
                           bundle.putString("TEXT", "ok");
                           bundle.putIntArray("RESPOND", respond);
                           bundle.putString("HEAD", pic.getHeadUrl());
                           bundle.putString("NUMBER", pic.getTitle());
                           intent.putExtras(bundle);
                           // Request code CLEAR_LOGIN is what onActivityResult treats as the delete
                           // confirmation.
                           startActivityForResult(intent, QQConfig.LOGIN_REQUEST_CODE.CLEAR_LOGIN);
                       }
                   }
                   return true;
                }
            }
            return false;
        }
    };
    
    /**
     * Builds the window, loads the list and wires the first grid. The pictures list is filled
     * before updatePagInfo and setAdapter run, since both read its size.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        BitmapDrawable bjdraw = null;
        if (bjdraw == null) {
            Options opts = new Options();
            // Decodes the background at half width and half height, which is a quarter of the
            // pixels.
            opts.inSampleSize = 2;                                                                                                                                
            bjdraw = new BitmapDrawable(BitmapFactory.decodeResource(
                    QQVideoApplication.getContext().getResources(), R.drawable.friends_bg,opts));                      
        }
        getWindow().getDecorView().setBackgroundDrawable(bjdraw);
        setContentView(R.layout.moreaccounts);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window size from a 1280-wide design: at 1280 pixels wide the window is 1104 by 572. Both
        // values use the screen width, so the ratio holds on any screen.
        lp.height = G.getSceenWidth() * 572 / 1280;
        lp.width = G.getSceenWidth() * 1104 / 1280;
        
        getWindow().setAttributes(lp);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        gridView1 = (GridView) findViewById(R.id.loginGridView1);
        gridView2 = (GridView) findViewById(R.id.loginGridView2);
       
        // gridView always points at whichever of the two flipper grids is on screen;
        // flipGrid swaps it.
        gridView = gridView1;

        pictures = new ArrayList<Picture>();
       
        List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
        // Starts at 3, skipping the first three accounts; with three or fewer accounts, pictures
        // stays empty and mTotalPage becomes 0.
        for(int i = 3; i < AccountList.size(); i++)
        {
            QQAccount qqAccount = AccountList.get(i);
            Picture picture = new Picture();
            picture.setTitle(qqAccount.getName());
            picture.setHeadUrl(qqAccount.getHeadUrl());
            picture.setQQ(qqAccount.getAccount());
            pictures.add(picture);
        }

        mComplete = (ImageButton) findViewById(R.id.friends_import_complete);
        mComplete.setOnTouchListener(mOnButtonClick);
        mComplete.setOnKeyListener(mButtonOnKeyListener);
        mScrollRight = (ImageView) this.findViewById(R.id.maa_right_hint);
        mScrollLeft= (ImageView) this.findViewById(R.id.maa_left_hint);
        adapter = new PictureAdapter(this.getApplicationContext());
        // Sets mTotalPage before the adapter is attached and before updateHint reads it.
        adapter.updatePagInfo();
        
        gridView.setAdapter(adapter);  // 设置adapter
        
        delta = (12);  // 设置重叠的显示的偏移量
        
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        relativeLayout.setFocusable(false);
        
        LayoutParams params = relativeLayout.getLayoutParams();
        // Room for MAX_ITEM cells plus 4 pixels between neighbours: at 1920 wide, 300*5 + 4*4 =
        // 1516.
        params.width = Item_Width * MAX_ITEM + ((4) * (MAX_ITEM - 1)) ;
        relativeLayout.setLayoutParams(params);
        
        // 计算宽，高
        params = gridView.getLayoutParams();
        
        // 设置宽高
        params.height = Item_Height;
        gridView.setLayoutParams(params);
        
        gridView.setColumnWidth(Item_Width);
        gridView.setFocusable(true);
        gridView.setFocusableInTouchMode(true);
        gridView.requestFocus();
 
        
        gridView.setSelection(0);
        // Keeps curSelectItem in step with the grid's selection of cell 0.
        curSelectItem = 0;
        
        // 清空删除按钮
        clearAccountButton = (ImageButton) findViewById(R.id.clear_account_view);
        // 获取控制坐标的参数
        params_mar = (MarginLayoutParams) clearAccountButton.getLayoutParams();

        
        // Tapping the clear button opens the same confirmation as the confirm key in the delete
        // state, without the head URL.
        clearAccountButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int pos = curSelectItem + mCurrentPage * MAX_ITEM;
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),QQMenu2.class);
                Bundle bundle = new Bundle();
                Picture pic = (Picture) adapter.getItem(pos);
                int []respond = new int[2];
                respond[0] = RESULT_OK;
                bundle.putInt("TYPE", QQConfig.QQ_MENU_TYPE.NOHEAD_2BTN);
                String delete = getApplicationContext().getString(R.string.menu_login_deleteAccount);
                bundle.putString("TITLE", delete);
                bundle.putString("TEXT", "ok");
                bundle.putIntArray("RESPOND", respond);
                bundle.putString("NUMBER", pic.getTitle());
                intent.putExtras(bundle);
                startActivityForResult(intent, QQConfig.LOGIN_REQUEST_CODE.CLEAR_LOGIN);
            }
        });
        // A transparent selector hides the grid's default highlight; getView shows the selection
        // through the frame image instead.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(mOnItemClick);
        gridView.setOnItemLongClickListener(mOnItemLongClick);
        // Here the listeners go only on gridView1; flipGrid sets them again on whichever grid it
        // shows.
        gridView.setOnKeyListener(mOnKeyListener);
        
        
        // 设置页面指示
        updateHint();
    }
    
    /**
     * In NORMAL, keys move and select. In DELETE_RECORD the clear button is shown, left and right
     * movement is blocked, and the confirm key opens the delete dialog.
     */
    enum ProcessState {
        PROCESS_NORMAL,
        PROCESS_DELETE_RECORD
    }
    
    /**
     * Data for one grid cell: the display title taken from the account name, the head image URL,
     * and the QQ account number used to fetch the head image.
     */
    public class Picture {


        public Picture()
        {

        }
        
        public Picture(String title, String headUrl) {
                this.title = title;
                this.headUrl = headUrl;
        }

        public String getTitle() {
                return title;
        }

        public void setTitle(String title) {
                this.title = title;
        }
        
        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
        	this.headUrl = headUrl;
        }

        public String getQQ() {
            return qq;
        }

        public void setQQ(String qq) {
            this.qq = qq;
        }
        
        private String title;
        private String headUrl;
        private String qq;

    }
    
    /**
     * Adapter over one page of pictures; positions are page-relative and become absolute by adding
     * mCurrentPage * MAX_ITEM.
     */
    class PictureAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        
        /**
         * Call this after the size of pictures changes.
         */
        public void updatePagInfo()
        {
            // Ceiling division: 7 pictures give (7 + 4) / 5 = 2 pages, 5 give 1, and 0 give 0.
            mTotalPage = (pictures.size() + (MAX_ITEM - 1)) / MAX_ITEM;
            // Steps back at most one page, which covers a single deletion emptying the last page:
            // 6 pictures on page 1 dropping to 5 leaves 1 page, so the page goes back to 0.
            if(mCurrentPage >= mTotalPage)
                mCurrentPage--;
            // Pulls the selection back by one when it points past the page or past the list.
            if(curSelectItem >= MAX_ITEM || curSelectItem >= pictures.size())
                curSelectItem--;
            }
        
        /**
         * Returns the account number of a cell on the current page, or null when the cell lies
         * beyond the list.
         */
        String getItemQQ(int itemindex)
        {
            int index = mCurrentPage * MAX_ITEM + itemindex;
            if(index < pictures.size())
                return pictures.get(index).qq;
            else
                return null;
            
        }
      
        public PictureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        /**
         * Every page but possibly the last holds a full MAX_ITEM; the last gets the remainder. For
         * example, 7 pictures on page 1 give 7 - 5 = 2, and no pictures give 0.
         */
        @Override
        public int getCount() {
            int last = MAX_ITEM * (mCurrentPage + 1);
            if(pictures.size() >= last)
                return MAX_ITEM;
            else
                return pictures.size() - mCurrentPage * MAX_ITEM;
        }

        @Override
        public Object getItem(int position) {
            // Adds the page offset to a page-relative position.
            return pictures.get(position + mCurrentPage * MAX_ITEM);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Fills a recycled or new cell from the absolute picture index pos + mCurrentPage *
         * MAX_ITEM. Sizes come from the screen width, and the frame depends on selection, focus
         * and delete state.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final int dft_color = QQConfig.QQ_UI_SETTING.USERNAME_NORNAL_TEXT_COLOR;
            float dft_textsize = 30 * 1.0f;
            int position = pos + mCurrentPage * MAX_ITEM;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.login_account_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.frame = (ImageView) convertView.findViewById(R.id.frame);
                holder.shadow = (ImageView) convertView.findViewById(R.id.shadow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(pictures.get(position).getTitle());
            LayoutParams para = holder.image.getLayoutParams();
            Map<String,String> picmap  = new HashMap<String,String>();
            {
            	String head = pictures.get(position).getHeadUrl();
            	String key = (head.charAt(0)=='/') ? "LOCALURL" : "HEAD";
            	picmap.put(key, head);
            }
          
            // Only the selected cell is highlighted, and only while the grid holds focus. In the
            // delete state, signalled by the visible clear button, the plain frame is used and the
            // button marks the cell.
            if(curSelectItem == pos && gridView.isFocused())
            {
                // 是否在删除状态
                boolean bDeleteState = clearAccountButton.isShown();
                // 选中态图片
                int drawbleId = (bDeleteState) ? R.drawable.head_frame : R.drawable.login_select;
                holder.frame.setBackgroundResource(drawbleId);
            }
            else
            {
                // 统一自然状态的图片
                holder.frame.setBackgroundResource(R.drawable.head_frame);
            }
            // Image size is 280 per 1920 of screen width, 20 pixels smaller than the cell: at 1920
            // wide it is 280 by 280.
            para.width = G.getSceenWidth() * 280 / 1920;
            para.height = G.getSceenWidth() * 280 / 1920;
            // Text size scales the same way: 30 pixels at 1920 wide, 20 at 1280.
            dft_textsize = G.getSceenWidth() * dft_textsize/1920;        
            // The same params object goes to the frame, the shadow and the image, so all three
            // share one size.
            holder.frame.setLayoutParams(para);
            
            ImageView shadow_view = (ImageView) convertView.findViewById(R.id.login_account_shadow);
            LayoutParams para_shadow = shadow_view.getLayoutParams();
            // Width is 12/1280 of the screen narrower than the image: at 1920 wide, 280 - 18 =
            // 262.
            para_shadow.width = para.width - G.getSceenWidth() * 12/1280;
 
            holder.shadow.setLayoutParams(para);
            
            // The head bitmap is looked up by QQ number and head URL each time the cell is bound.
            Bitmap bmp = HeadImgManager.getHeadImg2(getApplicationContext(), pictures.get(position).getQQ(), pictures.get(position).getHeadUrl());
            
            holder.image.setLayoutParams(para);
            holder.image.setImageBitmap(bmp);
            holder.title.setTextColor(dft_color);    
            
            LayoutParams para_titile = holder.title.getLayoutParams();
            // The title is 21/1280 of the screen narrower than the image: at 1920 wide, 280 - 31 =
            // 249.
            para_titile.width =  para.width - G.getSceenWidth() * 21/1280;
            
            // The blue tab appears only behind a non-empty title.
            if(holder.title.length()==0)
            {
                holder.title.setBackgroundDrawable(null);
            }   
            else
            {
                holder.title.setBackgroundResource(R.drawable.blue_tip);
            }
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dft_textsize);
            
            
            return convertView;
        }
        /**
         * Ignores a null observer instead of passing it on to BaseAdapter.
         */
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (null != observer) {
                super.unregisterDataSetObserver(observer);
            }
        }
        
    }
    
    /**
     * Switches to the other grid with slide animations in the paging direction. The caller changes
     * mCurrentPage first, since the adapter attached here reads it.
     */
    private void flipGrid(boolean next) {
        if (next) {
            mViewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_left_out_2);
            mViewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_right_in_2);
        } else {
            mViewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_right_out_2);
            mViewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_left_in_2);
        }
        // Keeps both animation and scrolling drawing caches.
        mViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        mViewFlipper.setFlipInterval(600); 
        if (gridView==gridView1) {
            gridView = gridView2;   
            // Attaching the shared adapter makes the incoming grid build its cells for the new
            // page.
            gridView.setAdapter(adapter);  // 设置adapter
            
            mViewFlipper.showNext();
        } else {
            gridView = gridView1;
            gridView.setAdapter(adapter);  // 设置adapter
            
            mViewFlipper.showPrevious();
        }
        
        // The incoming grid needs focus, selection and listeners set again, since onCreate set
        // them only on the first grid.
        gridView.setFocusable(true);
        gridView.setFocusableInTouchMode(true);
        gridView.requestFocus();
        gridView.setSelection(curSelectItem);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(mOnItemClick);
        gridView.setOnItemLongClickListener(mOnItemLongClick);
        gridView.setOnKeyListener(mOnKeyListener);

    }
    
    /**
     * Intercepts left and right key-downs before they reach the grid, but only when there is at
     * least one page and the grid has focus, so the page handlers can turn pages at the edge
     * cells. All other events take the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (mTotalPage == 0 || !gridView.isFocused())
            return super.dispatchKeyEvent(e);
        switch (e.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return dispatchKeyEvent_KEYCODE_DPAD_RIGHT(e);
            }       
            if (e.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return dispatchKeyEvent_KEYCODE_DPAD_LEFT(e);
            }
            return super.dispatchKeyEvent(e);
        case KeyEvent.ACTION_UP:
            return super.dispatchKeyEvent(e);
        case KeyEvent.ACTION_MULTIPLE:
            return super.dispatchKeyEvent(e);
        }
        return super.dispatchKeyEvent(e);
    }
    
    /**
     * Shows the left arrow when earlier pages exist and the right arrow when later ones do, then
     * writes the page counter.
     */
    void updateHint() {
        
        if(mCurrentPage > 0 && mCurrentPage + 1 == mTotalPage)
        {
            mScrollLeft.setVisibility(View.VISIBLE);
            mScrollRight.setVisibility(View.INVISIBLE);
        }
        else if(mCurrentPage == 0 && mTotalPage > 1)
        {
            mScrollLeft.setVisibility(View.INVISIBLE);
            mScrollRight.setVisibility(View.VISIBLE);
        }
        else if(mCurrentPage == 0 && mTotalPage == 1)
        {
            mScrollLeft.setVisibility(View.INVISIBLE);
            mScrollRight.setVisibility(View.INVISIBLE);
        }
        else
        {
            mScrollLeft.setVisibility(View.VISIBLE);
            mScrollRight.setVisibility(View.VISIBLE);
        }
        
        // 页面指示器
        TextView textView = (TextView)findViewById(R.id.text);    
        // One-based page counter: the second of three pages reads (2/3)页.
        String pagetext = "(" + (mCurrentPage + 1) + "/" + mTotalPage + ")页";
        textView.setText(pagetext);
        textView.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
        // Text size is 32 per 1080 of screen height: 32 pixels at 1080 high, 21 at 720.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (32*G.getSceenHeight())/1080);
         
    }

    /**
     * Turns to the next page when the selection sits in the last column. Example: on page 0 of 2
     * with cell 4 selected, right shows page 1 with cell 0 selected. On the last page, in the
     * delete state, or away from the last column, the key goes on to the grid.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_RIGHT(KeyEvent e) {
        
        //没删除状态可以向左右移动
        if(processState == ProcessState.PROCESS_DELETE_RECORD)
            return super.dispatchKeyEvent(e);
     
        //若当前页面已经在最后一页直接返回原有事件执行状态
        if (mCurrentPage + 1 == mTotalPage)     
            return super.dispatchKeyEvent(e);
        
        // The grid's own selection, not curSelectItem, decides the edge test.
        int pos = gridView.getSelectedItemPosition();  // 控件内相对位置
        if (  pos == MAX_ITEM -1 ) {        
            mCurrentPage  = mCurrentPage + 1;
            curSelectItem = 0;
            // mCurrentPage and curSelectItem change first, so both the refresh and the grid that
            // flipGrid swaps in show the new page.
            adapter.notifyDataSetChanged();
            flipGrid(true);    
            gridView.setSelection(curSelectItem);
            gridView.requestFocus();
            updateHint();
            return true;
        }
        else
            return super.dispatchKeyEvent(e);
    }
    
    /**
     * Mirror of the right handler: from cell 0 on any page after the first, go back a page and
     * select its last cell. The previous page is always full, because only the last page can be
     * short, so cell MAX_ITEM - 1 exists.
     */
    boolean dispatchKeyEvent_KEYCODE_DPAD_LEFT(KeyEvent e) {
        
        //没删除状态可以向左右移动
        if(processState == ProcessState.PROCESS_DELETE_RECORD)
            return super.dispatchKeyEvent(e);
     
        int pos = gridView.getSelectedItemPosition();  // 控件内相对位置
        if(mCurrentPage == 0) 
            return  super.dispatchKeyEvent(e);
        else {
            if (pos == 0) {        
                 mCurrentPage  = mCurrentPage - 1;
                 curSelectItem = MAX_ITEM - 1;
                 adapter.notifyDataSetChanged();
                 flipGrid(false);
                 gridView.setSelection(curSelectItem);
                 gridView.requestFocus();
                 updateHint();
                 return true;
            }
            else 
                 return super.dispatchKeyEvent(e);
        }
    }
    
    
    
    
   /**
    * Handles the answer from the QQMenu2 delete dialog; any other request goes to the superclass.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (requestCode == QQConfig.LOGIN_REQUEST_CODE.CLEAR_LOGIN) {
           if (resultCode == RESULT_OK) {
               List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
               // Same mapping as selection: with page 1 and cell 0 selected, account index 0 + 3 +
               // 5 = 8 is removed.
               QQAccount qqAccount = AccountList.remove(curSelectItem + 3 + mCurrentPage * MAX_ITEM);              
               if(qqAccount != null)
                   QQAccountMgr.getInstance().deleteQQAccount(qqAccount);
               
               // More than three accounts left means this screen still has something to show.
               if((AccountList.size() - 3) > 0)
               {
                   // Removes the matching picture, three places lower than the account: cell 0 on
                   // page 1 is picture 5.
                   pictures.remove(curSelectItem + mCurrentPage * MAX_ITEM);  
                   clearAccountButton.setVisibility(View.INVISIBLE);
                   // 设置在普通状态
                   processState = ProcessState.PROCESS_NORMAL;
                   // The selection resets to 0 before updatePagInfo, which may still move back a
                   // page: 6 pictures dropping to 5 leave one page, so page 1 becomes page 0.
                   curSelectItem = 0;
                   adapter.updatePagInfo();
                   adapter.notifyDataSetChanged();  
                   // 页面指示
                   updateHint();
                   
                   relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
                   relativeLayout.setFocusable(false);
                   
                   LayoutParams params = relativeLayout.getLayoutParams();
                   params.width = Item_Width * MAX_ITEM + ((4) * (MAX_ITEM - 1)) ;
                   relativeLayout.setLayoutParams(params);
               }
               else
               {
                   // Nothing is left to list, so the screen closes with RESULT_CANCELED through
                   // onBackPressed.
                   processState = ProcessState.PROCESS_DELETE_RECORD;
                   onBackPressed();
               }
               QQReport.set(QQReport.iLoginUIDelAccountCount, 1);
           }
           
       }
       else {
           super.onActivityResult(requestCode, resultCode, data);
       }
   }

   /**
    * Back closes the screen without returning an account.
    */
   @Override
   public void onBackPressed() {
       setResult(Activity.RESULT_CANCELED);
       finish();
   }
   
   
}
