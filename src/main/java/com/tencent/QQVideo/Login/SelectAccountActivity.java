/*
 * Shows the saved QQ accounts as a paged grid of avatar tiles, five per page, and returns the
 * chosen account to the caller. onCreate copies every account from QQAccountMgr into a Picture
 * list, sizes the window and grid from the screen width, and binds PictureAdapter to the first of
 * two GridViews. The adapter and the key handlers share mCurrentPage and curSelectItem: the
 * handlers change them and call notifyDataSetChanged, and the adapter uses them to map page
 * positions into the list and to draw the selection frame. Crossing a page edge swaps to the other
 * GridView inside a ViewFlipper with a slide animation. Choosing a tile returns RESULT_OK with a
 * "qqAccount" extra, while the complete button or Back returns RESULT_CANCELED.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.tencent.QQVideo.utils.QQSound;
import com.tencent.QQVideo.utils.QQVideoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAccountActivity extends QQActivity {
	private List<Picture> pictures;
	private GridView gridView;
	private GridView gridView1;
	private GridView gridView2;
	private PictureAdapter adapter;
	/**
	 * mCurrentPage is zero-based, mTotalPage is recomputed by updatePagInfo, and MAX_ITEM is the
	 * number of tiles on one page.
	 */
	int mCurrentPage = 0;
	int mTotalPage = 1;
	int MAX_ITEM = 5;
	private RelativeLayout relativeLayout;

	private ViewFlipper mViewFlipper;
	private ImageButton mComplete;

	private ImageView mScrollLeft;

	private ImageView mScrollRight;

	/**
	 * Index of the selected tile on the current page, not in the whole list; it stays -1 until
	 * onCreate sets it to 0.
	 */
	private int curSelectItem = -1;

	/**
	 * Scaled from a 1920-pixel-wide design, multiplying before the integer divide; a 1280-wide
	 * screen gives 1280 * 300 / 1920 = 200 px.
	 */
	private final int Item_Width = G.getSceenWidth() * 300 / 1920;

	private final int Item_Height = G.getSceenWidth() * 300 / 1920;

	/**
	 * Consumes every touch event but acts only on ACTION_UP, so one tap cancels exactly once.
	 */
	private View.OnTouchListener mOnButtonClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handleCompleteBtn();
			}
			return true;
		}
	};

	void handleCompleteBtn() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Acts only on key-up while the complete button has focus; key-down events and other keys
	 * return false and get default handling. DOWN hands focus back to the grid and redraws it so
	 * the selection frame shows again.
	 */
	private View.OnKeyListener mButtonOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View arg0, int keyCode, KeyEvent event) {
			boolean flag = false;
		
			if (mComplete.equals(arg0) && event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					flag = true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN: {
					gridView.requestFocus();
					adapter.notifyDataSetChanged();
					flag = true;
				}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					flag = true;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					flag = true;
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					handleCompleteBtn();
					flag = true;
					break;
				}
			}

			return flag;

		}
	};

	/**
	 * idx is the position on the current page, so the page offset is added: on page 1 with idx 2,
	 * pos = 2 + 1 * 5 = 7. If pos is past the list, the extra carries null.
	 */
	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int idx, long id) {
			curSelectItem = idx;
			QQSound.play(QQSound.SOUND_A_OK);
			List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
			QQAccount qqAccount = null;
			int pos = curSelectItem + mCurrentPage * MAX_ITEM;
			if (pos < AccountList.size()) {
				qqAccount = AccountList.get(pos);
			}
			Intent data = new Intent();
			data.putExtra("qqAccount", qqAccount);
			setResult(RESULT_OK, data);
			finish();
		}

	};

	/**
	 * Installed on each grid. ENTER on key-up repeats the click path. LEFT/RIGHT on key-down move
	 * the selection within the page, and UP moves focus to the complete button. Page turns at the
	 * edges are taken earlier by dispatchKeyEvent, so this listener only sees LEFT at slot 0 on
	 * the first page.
	 */
	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Boolean ret = false;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					QQSound.play(QQSound.SOUND_A_OK);
					List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
					QQAccount qqAccount = null;
					int pos = curSelectItem + mCurrentPage * MAX_ITEM;
					if (pos < AccountList.size()) {
						qqAccount = AccountList.get(pos);
					}
					Intent data = new Intent();
					data.putExtra("qqAccount", qqAccount);
					setResult(RESULT_OK, data);
					finish();
					ret = true;
					break;
				}
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_PICTSYMBOLS:
					// At slot 0 the selection stays put and the sound plays with the extra
					// arguments as an edge cue.
					if (curSelectItem > 0) {
						QQSound.play(QQSound.SOUND_B_POSITION);
						curSelectItem--;
						adapter.notifyDataSetChanged();
					} else {
						QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
					}
					ret = true;
					break;
					
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_BUTTON_C:
					// adapter.getCount() counts only the tiles on this page, so on a last page
					// holding two accounts the limit is slot 1.
					if (curSelectItem < adapter.getCount() - 1) {
						QQSound.play(QQSound.SOUND_B_POSITION);
						curSelectItem++;
						adapter.notifyDataSetChanged();
					} else {
						QQSound.play(QQSound.SOUND_B_POSITION, 1.0f, 1);
					}
					ret = true;
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					mComplete.requestFocus();
					adapter.notifyDataSetChanged();
					ret = true;
					break;
				}
			}
			return ret;
		}
	};

	/**
	 * Data for one tile, copied from a QQAccount: title is the display name, headUrl the avatar
	 * location and qq the account id.
	 */
	public class Picture {
		private String title;
		private String headUrl;
		private String qq;

		public Picture() {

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

		public void setHeadUrl(String image) {
			this.headUrl = image;
		}

		public String getQQ() {
			return qq;
		}

		public void setQQ(String value) {
			this.qq = value;
		}
	}

	class PictureAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public void updatePagInfo() {
			// Ceiling division, e.g. 12 accounts give (12 + 4) / 5 = 3 pages. Page and selection
			// are each stepped back at most one place per call; with no accounts the page stays 0.
			mTotalPage = (pictures.size() + (MAX_ITEM - 1)) / MAX_ITEM;
			if (mCurrentPage >= mTotalPage && mCurrentPage > 0)
				mCurrentPage--;

			if (curSelectItem >= MAX_ITEM || curSelectItem >= pictures.size())
				curSelectItem--;

		}

		/**
		 * Maps a page slot to the account id the same way getItem does, and returns null past the
		 * end of the list.
		 */
		String getItemQQ(int itemindex) {
			int i = mCurrentPage * MAX_ITEM + itemindex;
			if (i < pictures.size())
				return pictures.get(i).qq;

			return null;
		}

		public PictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// A full page returns MAX_ITEM; otherwise it returns the remainder. With 12 accounts
			// on page 2, t = 15 > 12, so the result is 12 - 2 * 5 = 2.
			int t = (mCurrentPage + 1) * MAX_ITEM;
			if (pictures.size() >= t)
				return MAX_ITEM;

			return pictures.size() - mCurrentPage * MAX_ITEM;
		}

		@Override
		public Object getItem(int arg0) {
			return pictures.get(arg0 + mCurrentPage * MAX_ITEM);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses the child lookups stored in the view's tag. The frame is chosen by comparing
		 * curSelectItem with pos, so every change to curSelectItem needs notifyDataSetChanged
		 * before the highlight moves.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// index into the whole list, pos is the index on the current page
			int position = pos + mCurrentPage * MAX_ITEM;
			ViewHolder holder;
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
			ViewGroup.LayoutParams para = holder.image.getLayoutParams();

			int titleColor = QQConfig.QQ_UI_SETTING.USERNAME_NORNAL_TEXT_COLOR;
			float TextSize = 30.0f;

			Map<String, String> matchMap = new HashMap<String, String>();
			String type = "HEAD";
			String content = pictures.get(position).getHeadUrl();
			char ch[] = content.toCharArray();
			if (ch[0] == '/') {
				type = "LOCALURL";
			}
			matchMap.put(type, content);

			if (curSelectItem == pos) {
				holder.frame.setBackgroundResource(R.drawable.login_select);
			} else {
				holder.frame.setBackgroundResource(R.drawable.head_frame);
			}
			// The same params object, at 280/1920 of the screen width, is applied to the frame,
			// shadow and image, so all three stay the same size; a 1280-wide screen gives 358400 /
			// 1920 = 186 px.
			para.width = G.getSceenWidth() * 280 / 1920;
			para.height = G.getSceenWidth() * 280 / 1920;
			// Float scaling of the 30 px design size; 1280 * 30.0 / 1920 = 20.0 px.
			TextSize = G.getSceenWidth() * (TextSize) / 1920;
			holder.frame.setLayoutParams(para);

			ImageView account_shadow = (ImageView) convertView.findViewById(R.id.login_account_shadow);
			ViewGroup.LayoutParams para_shadow = account_shadow.getLayoutParams();
			para_shadow.width = para.width - G.getSceenWidth() * 12 / 1280;
			holder.shadow.setLayoutParams(para);

			// The avatar bitmap is looked up by account id together with the head URL.
			Bitmap b = HeadImgManager.getHeadImg2(getApplicationContext(), pictures.get(position).getQQ(), pictures
					.get(position).getHeadUrl());
			holder.image.setLayoutParams(para);

			holder.image.setImageBitmap(b);
			holder.title.setTextColor(titleColor);

			ViewGroup.LayoutParams para_titile = holder.title.getLayoutParams();
			// The title is narrowed by 21/1280 of the screen width. The blue badge background is
			// drawn only when the name is non-empty, so an empty name shows no badge.
			para_titile.width = para.width - G.getSceenWidth() * 21 / 1280;
			if (0 == holder.title.length()) {
				holder.title.setBackgroundDrawable(null);
			} else {
				holder.title.setBackgroundResource(R.drawable.blue_tip);
			}
			// Pixel units, because the size is already scaled to the screen and must not be scaled
			// again by density.
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSize);

			return convertView;

		}

		/**
		 * Null observers are dropped here, because the platform's observable list throws on a null
		 * argument.
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	/**
	 * Holds a tile's child views so getView skips findViewById on recycled views.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView frame;
		public ImageView shadow;
	}

	/**
	 * Builds the full-screen dialog-sized window, fills the account list, and sets up the first
	 * grid with page 0 and slot 0 selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Drawable BackGround = null;
		if (null == BackGround) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes the background at half width and half height, a quarter of the pixel memory.
			opts.inSampleSize = 2;

			BackGround = new BitmapDrawable(BitmapFactory.decodeResource(QQVideoApplication.getContext().getResources(),
					R.drawable.friends_bg, opts));

		}
		Window window = getWindow();
		window.getDecorView().setBackgroundDrawable(BackGround);

		setContentView(R.layout.select_accounts);

		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
		// Both sides come from the screen width so the window keeps its 1104:572 shape; on a
		// 1280-wide screen it is 1104 x 572 px.
		localLayoutParams.height = G.getSceenWidth() * 572 / 1280;
		localLayoutParams.width = G.getSceenWidth() * 1104 / 1280;
		getWindow().setAttributes(localLayoutParams);
		mViewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
	
		gridView1 = (GridView) this.findViewById(R.id.loginGridView1);
		gridView2 = (GridView) this.findViewById(R.id.loginGridView2);
		// gridView always points at whichever grid the flipper is showing; flipGrid swaps it.
		gridView = gridView1;

		pictures = new ArrayList<Picture>();
		// pictures is built in getQQAccountList order, so a list index here is the same index the
		// click handlers later read from that list.
		List<QQAccount> AccountList = QQAccountMgr.getInstance().getQQAccountList();
		for (int i = 0; i < AccountList.size(); ++i) {
			QQAccount qqAccount = AccountList.get(i);
			Picture picture = new Picture();
			picture.setTitle(qqAccount.getName());
			picture.setHeadUrl(qqAccount.getHeadUrl());
			picture.setQQ(qqAccount.getAccount());
			pictures.add(picture);
		}
		mComplete = (ImageButton) this.findViewById(R.id.friends_import_complete);

		mComplete.setOnTouchListener(mOnButtonClick);
		mComplete.setOnKeyListener(mButtonOnKeyListener);

		mScrollRight = (ImageView) this.findViewById(R.id.maa_right_hint);
		mScrollLeft = (ImageView) this.findViewById(R.id.maa_left_hint);
		adapter = new PictureAdapter(getApplicationContext());
		// Must run before setAdapter so getCount sees the page count. With no accounts, mTotalPage
		// becomes 0, which turns off the page handling in dispatchKeyEvent.
		adapter.updatePagInfo();
		gridView.setAdapter(adapter);

		relativeLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout);
		relativeLayout.setFocusable(false);
		ViewGroup.LayoutParams p = relativeLayout.getLayoutParams();
		// Wide enough for five tiles plus four 4 px gaps; at 200 px tiles that is 1000 + 16 = 1016
		// px.
		p.width = Item_Width * (MAX_ITEM) + (MAX_ITEM - 1) * 4;
		relativeLayout.setLayoutParams(p);

		p = gridView.getLayoutParams();

		p.height = Item_Height;
		gridView.setLayoutParams(p);
		gridView.setColumnWidth(Item_Width);

		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		gridView.requestFocus();
		gridView.setSelection(0);
		// Set after setSelection so the first getView pass draws the frame on slot 0.
		curSelectItem = 0;
		// A transparent selector hides the grid's own highlight, so only the frame drawable from
		// getView marks the selection.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(mOnItemClick);
		gridView.setOnKeyListener(mOnKeyListener);

		updateHint();
	}

	/**
	 * Picks the slide direction, then swaps to the other grid. Both grids share one adapter, and
	 * the selection, focus and listeners are reapplied because each grid keeps its own.
	 */
	private void flipGrid(boolean right) {
		if (right) {
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out_2);
			mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in_2);
		} else {
			mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out_2);
			mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in_2);
		}
		mViewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
		mViewFlipper.setFlipInterval(600);
		if (gridView == gridView1) {
			gridView = gridView2;
			gridView.setAdapter(adapter);
			mViewFlipper.showNext();
		} else {
			gridView = gridView1;
			gridView.setAdapter(adapter);
			mViewFlipper.showPrevious();
		}

		gridView.setFocusable(true);
		gridView.setFocusableInTouchMode(true);
		gridView.requestFocus();
		gridView.setSelection(curSelectItem);
		/* 控件颜色透明 隐藏 */
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(mOnItemClick);
		gridView.setOnKeyListener(mOnKeyListener);

	}

	/**
	 * Catches LEFT/RIGHT key-down while the grid has focus and there is at least one page, before
	 * the grid's key listener, so page turns happen here; everything else goes to default
	 * dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (mTotalPage != 0 && gridView.isFocused()) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return dispatchKeyEvent_KEYCODE_DPAD_RIGHT(event);
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					return dispatchKeyEvent_KEYCODE_DPAD_LEFT(event);
				}
				break;
			default:
				break;
			}
			return super.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Left arrow means an earlier page exists and right arrow a later one: page 0 of 3 shows right
	 * only, page 2 of 3 shows left only, and a middle page shows both.
	 */
	void updateHint() {
		if (mCurrentPage > 0 && mCurrentPage + 1 == mTotalPage) {
			mScrollLeft.setVisibility(View.VISIBLE);
			mScrollRight.setVisibility(View.INVISIBLE);
		} else if (mCurrentPage == 0 && mTotalPage > 1) {
			mScrollLeft.setVisibility(View.INVISIBLE);
			mScrollRight.setVisibility(View.VISIBLE);
		} else if (mCurrentPage == 0 && mTotalPage == 1) {
			mScrollLeft.setVisibility(View.INVISIBLE);
			mScrollRight.setVisibility(View.INVISIBLE);
		} else {
			mScrollLeft.setVisibility(View.VISIBLE);
			mScrollRight.setVisibility(View.VISIBLE);
		}
		TextView pageinfo = (TextView) this.findViewById(R.id.text);
		// Shows the one-based page number over the total, such as (2/3).
		pageinfo.setText("(" + (mCurrentPage + 1) + "/" + mTotalPage + ")页");
		pageinfo.setTextColor(QQConfig.QQ_UI_SETTING.UNSELECTED_SHADOW);
		pageinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, G.getSceenHeight() * 32 / 1080);

	}

	/**
	 * On the last page RIGHT goes to default handling. Elsewhere, only slot MAX_ITEM - 1 turns the
	 * page, because pages before the last are always full. The page and slot change before
	 * notifyDataSetChanged and flipGrid, so the new grid draws the new page.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_RIGHT(KeyEvent event) {
		boolean f = false;
		if (mCurrentPage + 1 == mTotalPage) {
			f = super.dispatchKeyEvent(event);

		} else {
			gridView.getSelectedItemPosition();
			if (curSelectItem == MAX_ITEM - 1) {
				mCurrentPage++;
				curSelectItem = 0;
				adapter.notifyDataSetChanged();
				flipGrid(true);
				gridView.setSelection(curSelectItem);
				gridView.requestFocus();
				updateHint();
				f = true;
			} else
				f = super.dispatchKeyEvent(event);
		}
		return f;
	}

	/**
	 * On page 0 LEFT falls through to the grid listener. On a later page, slot 0 moves back to the
	 * last slot of the previous page, which always exists because earlier pages are full.
	 */
	boolean dispatchKeyEvent_KEYCODE_DPAD_LEFT(KeyEvent event) {
		boolean f = false;
		gridView.getSelectedItemPosition();
		if (mCurrentPage == 0)
			f = super.dispatchKeyEvent(event);
		else {
			if (curSelectItem == 0) {
				mCurrentPage--;
				curSelectItem = MAX_ITEM - 1;
				adapter.notifyDataSetChanged();

				flipGrid(false);
				gridView.setSelection(curSelectItem);
				gridView.requestFocus();
				updateHint();
				f = true;
			} else
				f = super.dispatchKeyEvent(event);
		}
		return f;
	}

	/**
	 * Same result as the complete button: cancelled with no account extra.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
