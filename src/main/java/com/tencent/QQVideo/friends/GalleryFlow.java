/*
 * onLayout builds the children from the adapter again on every pass around the selected position.
 * The drawing order, the static transformation and the hit test all work from mFirstPosition and
 * mSelectedPosition. A move by key or tap goes through moveTo, which changes the selection at once
 * and then animates mOffset, a horizontal shift on every cover, from the old place back to zero.
 * Keys and touches are handled by the view itself.
 */
package com.tencent.QQVideo.friends;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;

import com.tencent.QQVideo.Coverflow.CoverAdapterView;

/**
 * Cover flow of contacts. The selected cover sits in the middle with at most three covers on each
 * side, so no more than seven adapter views are attached at once (the adapter pools seven views
 * and hands the same view out again seven positions on). Side covers are scaled by the adapter's
 * getScale and drawn beneath the nearer ones.
 */
public class GalleryFlow extends CoverAdapterView<GalleryFlowAdapter> {
	private static final int SIDE = 3;
	private int mSpacing = 0;
	private int mAnimationDuration = 0;
	/**
	 * Horizontal shift in pixels added to every cover when drawn; it runs down to 0 during a
	 * slide.
	 */
	private float mOffset = 0;
	private ValueAnimator mAnimator;
	/**
	 * Set by a centre or Enter key-down here and cleared by the key-up that clicks.
	 */
	private boolean mInvokeKeyDown = false;
	private float mDownX;
	private float mDownY;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
		setChildrenDrawingOrderEnabled(true);
	}

	/** Gap between neighbouring covers; a negative value makes them overlap. */
	public void setSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
	}

	/** Duration in ms of the slide after a move by key or tap. */
	public void setAnimationDuration(int ms) {
		mAnimationDuration = ms;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// All children are dropped and fetched again on every pass; with a selection out of range,
		// e.g. after the data shrank, the flow stays empty.
		removeAllViewsInLayout();
		int sel = mSelectedPosition;
		int count = getCount();
		if (sel < 0 || sel >= count) {
			return;
		}
		// At most SIDE covers on each side, clipped to the data, e.g. selection 1 of 10 lays out 0
		// to 4, and selection 9 of 10 lays out 6 to 9.
		int first = Math.max(0, sel - SIDE);
		int last = sel + Math.min(SIDE, count - 1 - sel);
		int width = r - l;
		int height = b - t;
		mFirstPosition = first;
		for (int pos = first; pos <= last; pos++) {
			View child = mAdapter.getView(pos, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
			child.measure(
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, lp.height));
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Each cover is centred, then moved by whole cover widths plus spacing, e.g. width
			// 1000, covers 200 wide, spacing -50: the selected cover at 400, the next at 550, the
			// previous at 250.
			int left = (width - cw) / 2 + (pos - sel) * (cw + mSpacing);
			int top = (height - ch) / 2;
			child.layout(left, top, left + cw, top + ch);
		}
		invalidate();
	}

	// Draws the outer covers first and the selected one last.
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Covers left of the selection keep their order, those right of it are drawn from the far
		// end inward and the selected one last, e.g. 7 children with selected 3 draw
		// 0,1,2,6,5,4,3.
		int selected = mSelectedPosition - mFirstPosition;
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i < selected) {
			return i;
		}
		if (i < childCount - 1) {
			return childCount - 1 - (i - selected);
		}
		return selected;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Scales about the cover's centre, then adds the slide offset.
		float s = scaleOf(child);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		t.getMatrix().setScale(s, s, child.getWidth() / 2f, child.getHeight() / 2f);
		t.getMatrix().postTranslate(mOffset, 0);
		return true;
	}

	private float scaleOf(View child) {
		// The distance is negative left of the selection and 0 for it, e.g. first position 2,
		// child index 1 and selection 4 give -1.
		return mAdapter.getScale(isFocused(), mFirstPosition + indexOfChild(child) - mSelectedPosition);
	}

	/** Selects position and slides the covers from where they were drawn. */
	private boolean moveTo(int position) {
		int old = mSelectedPosition;
		if (position < 0 || position >= getCount() || position == old) {
			return false;
		}
		// The old cover is taken before setSelection, while it is still attached, so its width
		// gives the distance to slide.
		View current = getSelectedView();
		setSelection(position);
		if (current != null && mAnimationDuration > 0) {
			// cancel leaves mOffset where the running slide stopped, and the new slide starts from
			// there.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Starts from the distance the covers have just jumped, so they first look unmoved,
			// e.g. from 4 to 5 with covers 200 wide and spacing -50 the offset runs from 150 to 0.
			mAnimator = ValueAnimator.ofFloat(mOffset + (float) (position - old) * (current.getWidth() + mSpacing), 0);
			mAnimator.setDuration(mAnimationDuration);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					mOffset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		}
		return true;
	}

	// The cover flow handles every key itself; an OnKeyListener set on it is not called.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// dispatch goes straight to this view's onKeyDown or onKeyUp, so no child sees the key.
		return event.dispatch(this, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// At either end moveTo refuses, and false leaves the key unhandled.
			if (moveTo(mSelectedPosition - 1)) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (moveTo(mSelectedPosition + 1)) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mInvokeKeyDown = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Only a key-up that follows a key-down here clicks, so the key-up of a press that closed
	// another screen starts nothing.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mInvokeKeyDown) {
				mInvokeKeyDown = false;
				View selected = getSelectedView();
				if (selected != null) {
					performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
				}
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// Touches go to the cover flow, never to the covers' own views.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	/** A tap on the selected cover clicks it; a tap on another cover selects it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Only a release within the touch slop of the press counts as a tap; the flow never
			// scrolls by dragging.
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				int index = childIndexAt(event.getX(), event.getY());
				if (index >= 0) {
					int pos = mFirstPosition + index;
					if (pos == mSelectedPosition) {
						performItemClick(getChildAt(index), pos, mAdapter.getItemId(pos));
					} else {
						// A tap on a side cover only selects it and slides it to the middle; a
						// second tap clicks it.
						moveTo(pos);
					}
				}
			}
		}
		return true;
	}

	// The topmost drawn cover under (x, y), tested on its scaled and slid bounds.
	private int childIndexAt(float x, float y) {
		int count = getChildCount();
		// Walks from the last drawn cover back, so where covers overlap the one on top wins.
		for (int i = count - 1; i >= 0; i--) {
			int index = getChildDrawingOrder(count, i);
			View c = getChildAt(index);
			float s = scaleOf(c);
			float cx = (c.getLeft() + c.getRight()) / 2f + mOffset;
			float cy = (c.getTop() + c.getBottom()) / 2f;
			// Tests the laid-out size times the scale around the centre shifted by mOffset, e.g. a
			// cover 200 wide at scale 0.5 centred at 650 takes x from 600 to 700.
			if (Math.abs(x - cx) * 2 <= c.getWidth() * s && Math.abs(y - cy) * 2 <= c.getHeight() * s) {
				return index;
			}
		}
		return -1;
	}
}
