/*
 * Draws an ImageView clipped to its bounds with 8 dp rounded corners. The clip path is rebuilt
 * whenever the size changes and is applied around the normal draw, with a software layer on
 * platforms older than API 18.
 */
package com.js.autochangers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class BubbleImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public BubbleImageView(Context context) {
		this(context, null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the corner radius is 16 px.
		mRadius = 8 * getResources().getDisplayMetrics().density;
		// Hardware canvases ignore clipPath before API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The path follows the current size, so a resize never leaves an old clip.
		mRect.set(0, 0, w, h);
		mClip.reset();
		mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring confines the clip to the image, leaving later drawing on this
		// canvas unclipped.
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
