/*
 * Supplies the item views for a looping gallery of friends, showing each contact's head image,
 * reflection, name, signature, status badge and login-source icon. A fixed pool of inflated views
 * and a parallel list of Viewproperty records are built lazily on the first lookup and reused by
 * position modulo the pool size, so an item's view is repainted rather than inflated again.
 * getView fills a pooled view through drawItemView, and the centred item also gets the selected
 * frame and signature through setViewSelectedUI. updateUIs then restyles the centre and the two
 * items on each side of it. Sizes are laid out for a 1280-pixel-wide screen and scaled to the real
 * width, and decoded bitmaps are held in one static RES shared by all instances.
 */
package com.tencent.QQVideo.friends;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;
import com.tencent.QQVideo.datacenter.QQFriendInfo;
import com.tencent.QQVideo.datacenter.QQInfo;
import com.tencent.QQVideo.datacenter.QQUserInfo;
import com.tencent.QQVideo.utils.HeadImgManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryFlowAdapter extends BaseAdapter {

	/**
	 * Offsets and sizes in 1280-wide design pixels; the constructor rescales each to the actual
	 * screen width.
	 */
	int INFO_MARGIN_TOP1 = -154;
	int INFO_MARGIN_TOP2 = -128;
	int INFO_MARGIN_BOTTOM1 = 87;
	int INFO_MARGIN_BOTTOM2 = 65;
	int UIWIDTH = 320;
	int UIHEIGHT = 400;
	int UIINFOARGIN = 40;
	/**
	 * Frame layout params from the last inflated pool view; null until the pool exists, which
	 * makes the selection and shadow updates return early.
	 */
	int mGalleryItemBackground;
	private Context mContext;
	private ViewGroup.LayoutParams para;
	private List<String> mContacts = null;// friend list
	/**
	 * Number of pooled views, at least 7; positions this many apart share one view.
	 */
	private int imageCount = 7;
	private List<View> mItemList = new ArrayList<View>();
	/**
	 * Adapter position that maps to pool slot 0, fixed when the pool is first filled.
	 */
	private int firstPos = 0;
	private List<Viewproperty> mItemListpropertys = new ArrayList<Viewproperty>();
	WeakReference<GalleryFlow> mGallery;
	/**
	 * Static, so bitmaps decoded by the first adapter are reused by later instances.
	 */
	static RES mR = null;
	private boolean selectedFlag = true;

	LayoutInflater mInflater;

	public GalleryFlowAdapter(Context c, List<String> v, int count,
			WeakReference<GalleryFlow> g) {
		// Scales by multiplying first and dividing by 1280 afterwards so integer division
		// truncates only once. With W = 1920, UIWIDTH becomes 480, UIHEIGHT 600, UIINFOARGIN 60
		// and INFO_MARGIN_TOP1 becomes -231.
		int W = G
				.getSceenWidth();
		INFO_MARGIN_TOP1 = INFO_MARGIN_TOP1 * W;
		INFO_MARGIN_TOP2 = INFO_MARGIN_TOP2 * W;
		INFO_MARGIN_BOTTOM1 = INFO_MARGIN_BOTTOM1 * W;
		INFO_MARGIN_BOTTOM2 = INFO_MARGIN_BOTTOM2 * W;
		UIWIDTH = UIWIDTH * W;
		UIHEIGHT = UIHEIGHT * W;

		INFO_MARGIN_TOP1 = INFO_MARGIN_TOP1 / 1280;
		INFO_MARGIN_TOP2 = INFO_MARGIN_TOP2 / 1280;
		INFO_MARGIN_BOTTOM1 = INFO_MARGIN_BOTTOM1 / 1280;
		INFO_MARGIN_BOTTOM2 = INFO_MARGIN_BOTTOM2 / 1280;
		UIWIDTH = UIWIDTH / 1280;
		UIHEIGHT = UIHEIGHT / 1280;
		UIINFOARGIN = UIINFOARGIN * W;
		UIINFOARGIN = UIINFOARGIN / 1280;
		mContext = c;
		mGallery = g;
		mContacts = v;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCount = count;
		if (imageCount <= 7) {
			imageCount = 7;
		}
		if (mR == null) {
			mR = new RES();
			mR.loadRes();
		}
		// On this device model the two top margins take fixed values, replacing the width-scaled
		// ones computed above.
		if (Build.MODEL.contains("Telechips M801")) {
			INFO_MARGIN_TOP1 = -128;
			INFO_MARGIN_TOP2 = -124;
		}
	}

	public void updateContacts(List<String> v) {
		mContacts = v;
	}

	// special handling for the selected item
	private void setViewSelectedUI(boolean set) {
		if (para == null) {
			return;
		}
		// Only the selected position's pooled view is changed. Its frame is switched, and
		// property.frame records the drawable id so the bitmap is set only when it changes.
		int icur = mGallery.get()
				.getSelectedItemPosition();
		if (icur != Long.MIN_VALUE) {
			View view = getinteralView(icur);
			if (view != null) {
				setOKParam(view, set);
				Viewproperty property = getinteralViewproperty(icur);
				ImageView imgViewFrame = (ImageView) view
						.findViewById(R.id.friends_2_frame);
				if (imgViewFrame != null) {
					if (set) {
						if (property.frame != R.drawable.selected_1) {
							imgViewFrame.setImageBitmap(mR.mSelected);
							property.frame = R.drawable.selected_1;
						}
					} else {
						if (property.frame != R.drawable.head_frame) {
							imgViewFrame.setImageBitmap(mR.mframe);
							property.frame = R.drawable.head_frame;
						}
					}
					TextView textViewName = (TextView) view
							.findViewById(R.id.friends_2_name);
					ViewGroup.MarginLayoutParams para_name = (ViewGroup.MarginLayoutParams) textViewName
							.getLayoutParams();
					// Moves the left margin halfway toward the right one. Margins of 10 and 30
					// give 20, and a second call gives 25.
					para_name.leftMargin = (para_name.leftMargin + para_name.rightMargin) / 2;
					textViewName.setLayoutParams(para_name);
				}
			}
		}
	}

	// set the shadows of the items around the center
	public void updateUIs() {
		if (para == null) {
			return;
		}
		// Each offset from -2 to 2 resolves to a distinct pooled view, because the pool holds at
		// least 7 views.
		setViewShadow(-1);
		setViewShadow(-2);
		setViewShadow(1);
		setViewShadow(2);
		setViewShadow(0);
	}

	private void setViewShadow(int uipos) {
		int icur = mGallery.get()
				.getSelectedItemPosition();
		if (icur != Long.MIN_VALUE) {
			View view = getinteralView(icur + uipos);
			if (view != null) {
				ImageView imgViewShadow = (ImageView) view
						.findViewById(R.id.friends_2_shadow);
				if (imgViewShadow != null) {
					Viewproperty property = getinteralViewproperty(icur + uipos);
					imgViewShadow.setLayoutParams(para);

					// Offsets ±1 use the _1 bitmaps while recording the same drawable id as ±2;
					// RES decodes both from the same drawables, so the cached id stays accurate.
					if (uipos == 2) {
						if (property.shadow != R.drawable.shadow_right) {
							imgViewShadow
									.setImageBitmap(mR.mShadowRignt);
							property.shadow = R.drawable.shadow_right;
						}
						if (imgViewShadow.getVisibility() != View.VISIBLE)
							imgViewShadow.setVisibility(View.VISIBLE);
					}
					if (uipos == -2) {
						if (property.shadow != R.drawable.shadow_left) {
							imgViewShadow
									.setImageBitmap(mR.mShadowLeft);
							property.shadow = R.drawable.shadow_left;
						}
						if (imgViewShadow.getVisibility() != View.VISIBLE)
							imgViewShadow.setVisibility(View.VISIBLE);
					}
					if (uipos == 1) {
						if (property.shadow != R.drawable.shadow_right) {
							imgViewShadow
									.setImageBitmap(mR.mShadowRignt_1);
							property.shadow = R.drawable.shadow_right;
						}
						if (imgViewShadow.getVisibility() != View.VISIBLE)
							imgViewShadow.setVisibility(View.VISIBLE);
					}
					if (uipos == -1) {
						if (property.shadow != R.drawable.shadow_left) {
							imgViewShadow
									.setImageBitmap(mR.mShadowLeft_1);
							property.shadow = R.drawable.shadow_left;
						}
						if (imgViewShadow.getVisibility() != View.VISIBLE)
							imgViewShadow.setVisibility(View.VISIBLE);
					}
					// The centre only hides its shadow. Every other offset also gets the plain
					// frame back and its signature hidden through setOKParam(view, false).
					if (uipos == 0) {
						if (imgViewShadow.getVisibility() != View.INVISIBLE)
							imgViewShadow.setVisibility(View.INVISIBLE);
					} else {
						ImageView imgViewFrame = (ImageView) view
								.findViewById(R.id.friends_2_frame);
						if (imgViewFrame != null) {
							if (property.frame != R.drawable.head_frame) {
								imgViewFrame.setImageBitmap(mR.mframe);
								property.frame = R.drawable.head_frame;
							}
							setOKParam(view, false);
						}
					}
				}
			}
		}
	}

	// draw item view.
	public View drawItemView(int pos, View view) {
		TextView tvUser = null;
		TextPaint tp = null;
		ImageView source = null;
		QQFriendInfo data = null;
		// Maps an unbounded gallery position onto the contact list. Java's % keeps the sign, so -3
		// with 5 contacts gives -3, and the loop turns it into 2. An empty list makes % throw
		// ArithmeticException.
		int position = pos % mContacts.size();
		while (position < 0) {
			position += mContacts.size();
		}
		Viewproperty property = getinteralViewproperty(pos);
		// name info
		data = QQUserInfo.getInstance().getQQFriend(mContacts.get(position));

		// ImageView
		ImageView imgView = (ImageView) view
				.findViewById(R.id.friends_2_head);
		ImageView imgViewFrame = (ImageView) view
				.findViewById(R.id.friends_2_frame);
		ImageView imgView_reflect = (ImageView) view
				.findViewById(R.id.friends_2_head_reflect);
		// frame
		if (property.frame != R.drawable.head_frame) {
			imgViewFrame.setImageBitmap(mR.mframe);
			property.frame = R.drawable.head_frame;
		}

		// Image
		if ( data.getOnlineStatus() == QQInfo.OnlineStatus.ONLINE.ordinal() ) {
			// The head image and its reflection are rebuilt only when the URL or the online status
			// differs from what this pooled view last showed; otherwise the bitmaps already on
			// screen are kept.
			if (property.url == null
					|| property.url.equals(data.getHeadURL()) == false
					|| data.getOnlineStatus() != property.onlinestatus) {
				imgView.setImageBitmap(HeadImgManager.getHeadImg2(
						mContext, data));
				createReflectedImages(HeadImgManager.getHeadImg2(
						mContext, data), imgView_reflect);
			}

			LinearLayout information = (LinearLayout) view
					.findViewById(R.id.friends_2_infor);
			if (property.infomation != R.drawable.blue_tip) {
				ViewGroup.LayoutParams para_info = information
						.getLayoutParams();
				// Width of the info strip is 286 design pixels scaled to the screen, e.g. 429 at a
				// width of 1920.
				para_info.width = G
						.getSceenWidth() * 286/1280;
				information.setLayoutParams(para_info);
				information.setBackgroundDrawable(mR.online);
				property.infomation = R.drawable.blue_tip;
			}

		} else {
			if (property.url == null
					|| property.url.equals(data.getHeadURL()) == false
					|| data.getOnlineStatus() != property.onlinestatus) {
				imgView.setImageBitmap(HeadImgManager
						.getGreyHeadImg2(mContext, data));
				createReflectedImages(HeadImgManager
								.getGreyHeadImg2(mContext, data), imgView_reflect);
			}
			LinearLayout information = (LinearLayout) view
					.findViewById(R.id.friends_2_infor);
			if (property.infomation != R.drawable.offline) {
				ViewGroup.LayoutParams para_info = information
						.getLayoutParams();
				para_info.width = G
						.getSceenWidth() * 286/1280;
				information.setLayoutParams(para_info);
				information.setBackgroundDrawable(mR.offline);

				property.infomation = R.drawable.offline;
			}
		}
		// Records what was just drawn so the next draw of this slot can skip unchanged images.
		property.onlinestatus = data.getOnlineStatus();
		property.url = new String(data.getHeadURL());

		// TextView
		tvUser = (TextView) view.findViewById(R.id.friends_2_name);
		tvUser.setTextColor(QQConfig.QQ_UI_SETTING.USERNAME_NORNAL_TEXT_COLOR);
		tp = tvUser.getPaint();
		tp.setFakeBoldText(false);
		// Uses the QQ number as the label when the name is null or empty.
		if (data.getName() != null && data.getName().length() > 0) {
			tvUser.setText(data.getName());
		} else {
			tvUser.setText(data.getQQ());
		}
		ViewGroup.MarginLayoutParams para_name = (ViewGroup.MarginLayoutParams)tvUser.getLayoutParams();
		para_name.leftMargin = (para_name.leftMargin + para_name.rightMargin) / 2;
		tvUser.setLayoutParams(para_name);
		
		Log.d("drawItemView ", "LongNick =" + data.getLongNick() + "Name = "
				+ data.getName());
		FrameLayout firstInfo = (FrameLayout) view
				.findViewById(R.id.friends_2_infor_first);
		ViewGroup.MarginLayoutParams para_firstInfo = (ViewGroup.MarginLayoutParams) firstInfo
				.getLayoutParams();
		// Default top gap for the info block; setOKParam later sets it to 4 or 18 design pixels
		// depending on whether the signature shows.
		para_firstInfo.topMargin = G
				.getSceenWidth() * 16/1280;
		firstInfo.setLayoutParams(para_firstInfo);

		if ( data.getOnlineStatus() == QQInfo.OnlineStatus.ONLINE.ordinal() ) {
			source = (ImageView) view.findViewById(R.id.friends_2_source);
			// A PC login shows the camera icon only when the friend has a camera and clears it
			// otherwise. TV, Phone and Pad logins always show it, and any other source leaves the
			// icon as it was.
			if (data.getLoginSource() == QQInfo.LoginSource.PC.ordinal()) {
				if (data.hasCamera() == true) {
					if (property.source != R.drawable.icon_camera) {
						source.setImageBitmap(mR.icon_camera);
						property.source = R.drawable.icon_camera;
					}
				} else {
					if (property.source != 0) {
						source.setImageBitmap(null);
						property.source = 0;
					}
				}
			} else if (data.getLoginSource() == QQInfo.LoginSource.TV.ordinal()) {
				if (property.source != R.drawable.icon_camera) {
					source.setImageBitmap(mR.icon_camera);
					property.source = R.drawable.icon_camera;
				}
			} else if (data.getLoginSource() == QQInfo.LoginSource.Phone.ordinal()) {
				if (property.source != R.drawable.icon_camera) {
					source.setImageBitmap(mR.icon_camera);
					property.source = R.drawable.icon_camera;
				}
			} else if (data.getLoginSource() == QQInfo.LoginSource.Pad.ordinal()) {
				if (property.source != R.drawable.icon_camera) {
					source.setImageBitmap(mR.icon_camera);
					property.source = R.drawable.icon_camera;
				}
			}
		} else {
			// The view lookup is done only when the icon actually needs replacing.
			if (property.source != R.drawable.icon_offline) {
				source = (ImageView) view.findViewById(R.id.friends_2_source);
				source.setImageBitmap(mR.icon_offline);
				property.source = R.drawable.icon_offline;
			}
		}
		return view;
	}

	private void setOKParam(View view, boolean show) {
		TextView signature = (TextView) view
				.findViewById(R.id.friends_2_signature);
		signature.setTextColor(QQConfig.QQ_UI_SETTING.NORMAL_TEXT_COLOR);
		// Showing the signature also pulls the info block up to a 4-pixel design gap. Hiding it
		// pushes the block down to 18.
		if (show) {
			signature.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams para_sig = (ViewGroup.MarginLayoutParams) signature
					.getLayoutParams();

			para_sig.leftMargin = (para_sig.leftMargin + para_sig.rightMargin) / 2;
			signature.setLayoutParams(para_sig);
			FrameLayout firstInfo = (FrameLayout) view
					.findViewById(R.id.friends_2_infor_first);
			ViewGroup.MarginLayoutParams para_firstInfo = (ViewGroup.MarginLayoutParams) firstInfo
					.getLayoutParams();
			para_firstInfo.topMargin = G
					.getSceenWidth() * 4/1280;
			firstInfo.setLayoutParams(para_firstInfo);
		} else {
			signature.setVisibility(View.INVISIBLE);
			FrameLayout firstInfo = (FrameLayout) view
					.findViewById(R.id.friends_2_infor_first);
			ViewGroup.MarginLayoutParams para_firstInfo = (ViewGroup.MarginLayoutParams) firstInfo
					.getLayoutParams();
			para_firstInfo.topMargin = G
					.getSceenWidth() * 18/1280;
			firstInfo.setLayoutParams(para_firstInfo);
		}
	}

	private Resources getResources() {

		return null;
	}

	@Override
	public int getCount() {
		// With more than two contacts the count is effectively endless so the gallery can wrap,
		// and positions are reduced modulo the list size wherever a contact is read.
		if (mContacts.size() <= 2) {
			return mContacts.size();
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position rather than a contact; callers resolve the contact through
		// getCenterQQ or by the same modulo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getCenterQQ() {
		int icur = mGallery.get().getSelectedItemPosition();
		// Same wrap-around as drawItemView: position -1 with 4 contacts maps to index 3.
		int position = icur % mContacts.size();
		while (position < 0) {
			position += mContacts.size();
		}
		return mContacts.get(position);
	}

	private void setdef_uilayout(View view) {
		// ImageView
		ImageView imgView = (ImageView) view
				.findViewById(R.id.friends_2_head);
		// Stores the head params in the shared field, then replaces them with the frame params
		// further down. The frame params are the ones updateUIs later applies to shadows.
		para = imgView.getLayoutParams();
		if (para.height != UIHEIGHT
				|| para.width != UIWIDTH) {
			para.height = UIHEIGHT;
			para.width = UIWIDTH;
			imgView.setLayoutParams(para);
		}
		// ImageView head_reflect
		ImageView imgView_reflect = (ImageView) view
				.findViewById(R.id.friends_2_head_reflect);
		ViewGroup.LayoutParams para_r = imgView_reflect.getLayoutParams();
		ViewGroup.MarginLayoutParams params_re = (ViewGroup.MarginLayoutParams) imgView_reflect
				.getLayoutParams();
		para_r.width = para.width;
		para_r.height = para.height / 7;
		imgView_reflect.setLayoutParams(para);

		// Places the reflection just under the head, overlapping by 64 design pixels. At width
		// 1280 the top margin is 400 - 64 = 336.
		params_re.topMargin = para.height - G.getSceenWidth()*64/1280;
		imgView_reflect.setLayoutParams(params_re);
		ImageView imgViewFrame = (ImageView) view
				.findViewById(R.id.friends_2_frame);
		para = imgViewFrame.getLayoutParams();
		if (para.height != UIHEIGHT
				|| para.width != UIWIDTH) {
			para.height = UIHEIGHT;
			para.width = UIWIDTH;
			imgViewFrame.setLayoutParams(para);
		}
		// frame
		imgViewFrame.setLayoutParams(para);

		// information
		LinearLayout information = (LinearLayout) view
				.findViewById(R.id.friends_2_infor);
		ViewGroup.LayoutParams para_infor = information.getLayoutParams();
		// Info strip is the frame width minus the scaled side margin, e.g. 320 - 40 = 280 at width
		// 1280.
		para_infor.width = para.width - UIINFOARGIN;
		information.setLayoutParams(para_infor);
	}

	public View getinteralView(int position) {
		// The first call inflates the whole pool and anchors firstPos at the requested position,
		// so that position lands in slot 0.
		if (mItemList.size() == 0) {
			firstPos = position;
			for (int j = 0; j < imageCount; j++) {
				View v = mInflater.inflate(R.layout.friendsitem, null);
				setdef_uilayout(v);
				mItemList.add(v);
				Viewproperty p = new Viewproperty();
				mItemListpropertys.add(p);
			}
		}
		// Slot index relative to the anchor. With firstPos 1000 and 7 slots, position 998 gives
		// -2, which becomes slot 5, and position 1009 gives slot 2.
		int i = position - firstPos;
		while (i < 0) {
			i += imageCount;
		}
		return mItemList.get(i % imageCount);
	}

	public Viewproperty getinteralViewproperty(int position) {

		// Uses the same anchor and modulo as getinteralView, so a view and its property record
		// share a slot. It only adds records while no views have been inflated.
		if (mItemList.size() == 0) {

			firstPos = position;
			for (int j = 0; j < imageCount; j++) {
				Viewproperty p = new Viewproperty();
				mItemListpropertys.add(p);
			}
		}
		int i = position - firstPos;
		while (i < 0) {
			i += imageCount;
		}
		return mItemListpropertys.get(i % imageCount);
	}

	public void setSelectedFlag(boolean flag) {
		selectedFlag = flag;
		setViewSelectedUI(selectedFlag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		int currentpos;
		currentpos = mGallery.get()
				.getSelectedItemPosition();
		// A freshly requested centre item is drawn and then given the selected frame and
		// signature. Re-fetching with the same position returns the same pooled view.
		if ((position == currentpos) && (view == null)) {
			view = getinteralView(position);
			drawItemView(position, view);
			setViewSelectedUI(selectedFlag);
			view = getinteralView(position);
		} else {
			if (view == null) {
				view = getinteralView(position);
			}
			view = drawItemView(position, view);
		}
		return view;
	}

	/**
	 * Cache of what each pooled view currently shows. The initial 0, null and -1 match no
	 * drawable, URL or status, so the first draw always sets them.
	 */
	class Viewproperty {
		public int shadow = 0;
		public int frame = 0;
		public int infomation = 0;
		public int source = 0;
		public boolean selected = false;
		public String url = null;
		public Integer onlinestatus = -1;
	};


	/*
	 * 创建倒影效果 imageHead -- bitmap图像 imageView -- 待放入倒影的imageView
	 */
	public boolean createReflectedImages(Bitmap imageHead,
			ImageView imageView) {

		// Copies the bottom seventh of the head upside down through a vertical -1 scale. A
		// 140-pixel head yields rows 120 to 139, a 20-pixel strip. Heads under 7 pixels tall give
		// zero height, and createBitmap then throws.
		int width = imageHead.getWidth();
		int height = imageHead.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		
		Bitmap reflectionImage = Bitmap.createBitmap(imageHead, 0, height * 6/7,
				width, height / 7, matrix, false);
		
		Canvas canvas = new Canvas(reflectionImage);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(reflectionImage, 0, 0, paint);
		LinearGradient shader = new LinearGradient(0, 0, 0,
				reflectionImage.getHeight(), 0x60ffffff, 0x00ffffff,
				Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// DST_IN keeps the flipped pixels but multiplies their alpha by the gradient, fading from
		// 0x60 alpha at the top edge to fully transparent at the bottom.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, reflectionImage.getHeight(), paint);

		imageView.setImageBitmap(reflectionImage);
		return true;
	}

	
	/*
	 * 缩放比例
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

	/**
	 * Decoded bitmaps shared through the static mR. Each field is decoded only while it is still
	 * null, so calling loadRes again fills in just the missing ones.
	 */
	public class RES {
		public BitmapDrawable online;
		public BitmapDrawable offline;
		public Bitmap mSelected = null;
		public Bitmap mframe = null; // head 边框
		public Bitmap mShadowLeft = null;
		public Bitmap mShadowRignt = null;
		public Bitmap mShadowLeft_1 = null;
		public Bitmap mShadowRignt_1 = null;
		public Bitmap icon_camera = null;
		public Bitmap icon_ok = null;
		public Bitmap icon_offline = null;

		@SuppressWarnings("deprecation")
		public void loadRes() {
			if (null == online) {
				online = new BitmapDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.blue_tip));
			}
			if (null == offline) {
				offline = new BitmapDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.offline));
			}

			if (null == mSelected) {
				mSelected = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.selected_1);
			}

			if (null == mframe) {
				mframe = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.head_frame);
			}

			if (null == mShadowLeft) {
				mShadowLeft = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.shadow_left);
			}
			if (null == mShadowRignt) {
				mShadowRignt = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.shadow_right);
			}

			// Decoded from the same drawables as the plain shadows, as separate bitmap objects.
			if (null == mShadowLeft_1) {
				mShadowLeft_1 = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.shadow_left);
			}
			if (null == mShadowRignt_1) {
				mShadowRignt_1 = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.shadow_right);
			}

			if (null == icon_camera) {
				icon_camera = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icon_camera);
			}
			if (null == icon_ok) {
				icon_ok = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.key_ok);
			}
			if (null == icon_offline) {
				icon_offline = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icon_offline);
			}
		}
	}
}
