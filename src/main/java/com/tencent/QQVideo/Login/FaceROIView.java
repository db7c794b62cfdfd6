/*
 * Draws green corner brackets marking a face rectangle. setROI scales a rectangle from a vw×vh
 * source frame into the view's own pixels, and it shows the next time the view draws.
 * startDrawROIAsync stores a rectangle as given and starts a timer that keeps invalidating the
 * view until stopDrawROIAsync cancels it. onDraw paints whichever of the two rectangles has its
 * fDraw flag set.
 */
package com.tencent.QQVideo.Login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FaceROIView extends View {
	private static String TAG = "ROIView";

	public class ROI {
		public int left, right, top, bottom;
		public int width, height;
		/**
		 * When false, onDraw skips this rectangle entirely.
		 */
		public boolean fDraw = false;
	};

	/**
	 * Rectangle set by setROI, already scaled to view pixels.
	 */
	private ROI mRoi = new ROI();
	/**
	 * Rectangle for timed redrawing, used without scaling.
	 */
	private ROI mRoiAsyc = new ROI();
	Timer mDrawTimer = null;

	public FaceROIView(Context context) {
		super(context);
	}

	public FaceROIView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceROIView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Multiplying before dividing keeps integer precision: l=160 with vw=640 in a 1280-wide view
	 * gives left 320. A vw or vh of 0 would divide by zero.
	 */
	public void setROI(int l, int t, int r, int b, int vw, int vh, boolean fDraw) {
		if (fDraw)
			Log.d(TAG, "RECT:" + l + "," + t + "," + r + "," + b + " ;");
		int iw = this.getWidth();
		int ih = this.getHeight();

		mRoi.left = l * iw / vw;
		mRoi.right = r * iw / vw;
		mRoi.top = t * ih / vh;
		mRoi.bottom = b * ih / vh;
		mRoi.fDraw = fDraw;
	}

	/**
	 * Only a call made while no timer runs takes effect; later calls ignore their coordinates
	 * until stopDrawROIAsync. The timer first fires after 40 ms and then every 320 ms;
	 * postInvalidate is used because the timer thread is not the UI thread.
	 */
	public void startDrawROIAsync(int l, int t, int r, int b) {
		if (this.mDrawTimer == null) {
			mRoiAsyc.left = l;
			mRoiAsyc.right = r;
			mRoiAsyc.top = t;
			mRoiAsyc.bottom = b;
			mRoiAsyc.fDraw = true;
			mDrawTimer = new Timer();
			mDrawTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 40, 8 * 40);
			postInvalidate();
		}

	}

	/**
	 * Can also be called when no timer runs; it still clears the flag, so the async rectangle
	 * stops being drawn.
	 */
	public void stopDrawROIAsync() {
		if (mDrawTimer != null) {
			mDrawTimer.cancel();
			mDrawTimer = null;
		}
		mRoiAsyc.fDraw = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// The rectangle set by setROI and the one startDrawROIAsync keeps redrawing.
		for (ROI roi : new ROI[] { mRoi, mRoiAsyc }) {
			if (!roi.fDraw)
				continue;
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			final int StrokeWidth = 6;
			paint.setStrokeWidth(StrokeWidth);
			final int HalfStrokeWidth = StrokeWidth / 2;
			// Each bracket arm is 18 px long with a 6 px stroke. The vertical arms reach
			// HalfStrokeWidth beyond the horizontal line, so the corner is filled: at bottom-left
			// the vertical arm runs from bottom-18 to bottom+3.
			final int lenth = 18;
			// 左下角
			canvas.drawLine(roi.left, roi.bottom, roi.left + lenth, roi.bottom, paint);
			canvas.drawLine(roi.left, roi.bottom - lenth, roi.left, roi.bottom
					+ HalfStrokeWidth, paint);
			// 左上角
			canvas.drawLine(roi.left, roi.top, roi.left + lenth, roi.top, paint);
			canvas.drawLine(roi.left, roi.top - HalfStrokeWidth, roi.left, roi.top
					+ lenth, paint);
			// 右上角
			canvas.drawLine(roi.right - lenth, roi.top, roi.right, roi.top, paint);
			canvas.drawLine(roi.right, roi.top - HalfStrokeWidth, roi.right, roi.top
					+ lenth, paint);

			// 右下角
			canvas.drawLine(roi.right - lenth, roi.bottom, roi.right, roi.bottom, paint);
			canvas.drawLine(roi.right, roi.bottom - lenth, roi.right, roi.bottom
					+ HalfStrokeWidth, paint);
		}
	}
}
