package com.js.autochangers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

/**
 * Round button (its background and image are clipped to a circle) with an optional drop shadow.
 * Attached to a list, it slides off the bottom while the list scrolls down and back on scroll up.
 */
public class FloatingActionButton extends ImageButton {

	private static final int ANIM_DURATION = 200;

	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private final float mShadowSize;
	private boolean mShadow;
	private boolean mVisible = true;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadowSize = 3 * getResources().getDisplayMetrics().density;
		mShadowPaint.setColor(0x40000000);
	}

	public void setShadow(boolean shadow) {
		mShadow = shadow;
		invalidate();
	}

	/**
	 * Takes the list's scroll listener (the callers set none of their own).
	 */
	public void attachToListView(AbsListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastFirst;
			private int mLastTop;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The direction is read in onScroll alone.
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getChildCount() == 0) {
					return;
				}
				int top = view.getChildAt(0).getTop();
				if (firstVisibleItem == mLastFirst) {
					if (top < mLastTop) {
						toggle(false);
					} else if (top > mLastTop) {
						toggle(true);
					}
				} else {
					toggle(firstVisibleItem < mLastFirst);
				}
				mLastFirst = firstVisibleItem;
				mLastTop = top;
			}
		});
	}

	private void toggle(boolean visible) {
		if (mVisible == visible) {
			return;
		}
		mVisible = visible;
		// Hidden means moved just below the parent's bottom edge.
		int offset = ((View) getParent()).getHeight() - getTop();
		animate().translationY(visible ? 0 : offset).setDuration(ANIM_DURATION);
	}

	@Override
	public void draw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		if (mShadow) {
			radius -= mShadowSize;
			canvas.drawCircle(cx, cy + mShadowSize / 2, radius + mShadowSize / 2, mShadowPaint);
		}
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.draw(canvas);
		canvas.restore();
	}
}
