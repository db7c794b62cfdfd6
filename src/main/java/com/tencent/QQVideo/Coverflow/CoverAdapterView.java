/*
 * Keeps an adapter, the selected position and the adapter position of the first child, and reports
 * selection to the listeners, while subclasses build and place the children. setAdapter and
 * setSelection change the selection at once and report it through fireSelected. The children catch
 * up only on the next layout, so getSelectedView can be null in between. The data-set observer
 * only asks for a new layout when the adapter's data changes.
 */
package com.tencent.QQVideo.Coverflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter, with one selected position. Subclasses lay
 * out the children; child i shows adapter position mFirstPosition + i.
 */
public abstract class CoverAdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CoverAdapterView<?> parent);
	}

	public interface OnItemClickListener {
		void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
	}

	protected T mAdapter;
	protected int mSelectedPosition = -1;
	protected int mFirstPosition = 0;
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * A change or invalidation of the data only lays out again; mSelectedPosition is kept even
	 * when the count drops below it.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public CoverAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Moves the observer from the old adapter to the new one, drops every child and resets to the
	 * start: selection 0 when there are items, -1 for a null or empty adapter, which reports
	 * onNothingSelected.
	 */
	public void setAdapter(T adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		removeAllViews();
		mFirstPosition = 0;
		mSelectedPosition = getCount() > 0 ? 0 : -1;
		fireSelected();
	}

	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/** The attached child showing the selected position, or null before it is laid out. */
	public View getSelectedView() {
		// Child index of the selection, e.g. selection 5 with first position 2 gives child 3.
		int i = mSelectedPosition - mFirstPosition;
		if (mSelectedPosition < 0 || i < 0 || i >= getChildCount()) {
			return null;
		}
		return getChildAt(i);
	}

	/**
	 * Selects a position at once and tells the OnItemSelectedListener; the children follow on the
	 * next layout.
	 */
	public void setSelection(int position) {
		// Positions out of range or equal to the current one are ignored, so the listener hears of
		// each new selection once.
		if (position < 0 || position >= getCount() || position == mSelectedPosition) {
			return;
		}
		mSelectedPosition = position;
		requestLayout();
		fireSelected();
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	private void fireSelected() {
		if (mOnItemSelectedListener == null) {
			return;
		}
		if (mSelectedPosition < 0) {
			mOnItemSelectedListener.onNothingSelected(this);
		} else {
			// The view passed here may be null when the children are not yet laid out for the new
			// position.
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(),
					mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
		}
	}
}
