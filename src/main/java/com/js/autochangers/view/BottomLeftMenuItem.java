/*
 * Builds a clickable horizontal row in code, with a square icon followed by a white 16 sp label,
 * and keeps an integer identifier that a listener handed the row can read back through
 * getIdentifier. The identifier-taking constructor chains to the plain one, which creates both
 * child views, and only then sets the image, text and id.
 */
package com.js.autochangers.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the BottomLeftMenu: an icon and a label, carrying the id the menu was given.
 */
public class BottomLeftMenuItem extends LinearLayout {

	/**
	 * Receives the row itself, so a handler can branch on getIdentifier.
	 */
	public interface OnBottomLeftMenuItemClickListener {
		void onClick(BottomLeftMenuItem item);
	}

	private final ImageView mIcon;
	private final TextView mText;
	/**
	 * Stays 0 unless the four-argument constructor set it.
	 */
	private int mIdentifier;

	public BottomLeftMenuItem(Context context) {
		this(context, (AttributeSet) null);
	}

	public BottomLeftMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// dp sizes become pixels and are truncated: at density 2, pad is 16 px and the icon 64 px.
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		int iconSize = (int) (32 * density);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(pad * 2, pad, pad * 3, pad);
		setClickable(true);

		mIcon = new ImageView(context);
		addView(mIcon, new LayoutParams(iconSize, iconSize));

		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Left padding of two pads keeps the label off the icon.
		mText.setPadding(pad * 2, 0, 0, 0);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public BottomLeftMenuItem(Context context, int iconRes, int textRes, int identifier) {
		// Must run first so mIcon and mText exist before they are filled.
		this(context);
		mIcon.setImageResource(iconRes);
		mText.setText(textRes);
		mIdentifier = identifier;
	}

	public int getIdentifier() {
		return mIdentifier;
	}
}
