package com.js.autochangers.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view, zooms it with a pinch (up to MAX_SCALE times the fitted
 * size) and pans it with a drag. A picture smaller than the view on one axis stays centred on that axis.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final PointF mLast = new PointF();
	private ScaleGestureDetector mScaleDetector;
	private boolean mDragging;
	// Zoom relative to the fitted picture: 1 is the whole picture inside the view.
	private float mScale = 1f;
	// Size of the picture when fitted (scale 1).
	private float mFitWidth;
	private float mFitHeight;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImageToView();
	}

	/**
	 * Scales the picture to fit inside the view, centred, and resets the zoom.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Also reached from the ImageView constructor (android:src), before the fields exist.
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		if (drawableWidth <= 0 || drawableHeight <= 0) {
			return;
		}
		float base = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		mFitWidth = drawableWidth * base;
		mFitHeight = drawableHeight * base;
		mScale = 1f;
		mMatrix.setScale(base, base);
		mMatrix.postTranslate((viewWidth - mFitWidth) / 2, (viewHeight - mFitHeight) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			mDragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				fixTrans();
				setImageMatrix(mMatrix);
				mLast.set(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A pinch ends the drag; the next ACTION_DOWN starts a new one.
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Whether the picture can still pan horizontally: direction < 0 towards its left edge, > 0 towards
	 * its right edge (the sign convention of View.canScrollHorizontally).
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		float contentWidth = mFitWidth * mScale;
		if (contentWidth <= getWidth()) {
			return false;
		}
		mMatrix.getValues(mValues);
		float transX = mValues[Matrix.MTRANS_X];
		if (direction < 0) {
			return transX < -1;
		}
		return transX > getWidth() - contentWidth + 1;
	}

	/**
	 * Keeps the picture covering the view on each axis where it is larger than the view,
	 * and centred where it is smaller.
	 */
	private void fixTrans() {
		mMatrix.getValues(mValues);
		float fixX = getFixTrans(mValues[Matrix.MTRANS_X], getWidth(), mFitWidth * mScale);
		float fixY = getFixTrans(mValues[Matrix.MTRANS_Y], getHeight(), mFitHeight * mScale);
		mMatrix.postTranslate(fixX, fixY);
	}

	private static float getFixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
			float factor = newScale / mScale;
			mScale = newScale;
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			setImageMatrix(mMatrix);
			return true;
		}
	}
}
