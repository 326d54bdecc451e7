package com.js.autochangers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.js.autochangers.util.StringUtils;

/**
 * Menu of icon + label rows kept in the bottom-left corner of its frame. Hidden until openMenu;
 * tapping a row closes the menu and passes the row to the listener.
 */
public class BottomLeftMenu extends FrameLayout {

	private final LinearLayout mList;
	private BottomLeftMenuItem.OnBottomLeftMenuItemClickListener mListener;

	public BottomLeftMenu(Context context) {
		this(context, null);
	}

	public BottomLeftMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(0xE0303030);
		addView(mList, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));
		setVisibility(GONE);
	}

	public void addMenuItem(int iconRes, int textRes, int id) {
		BottomLeftMenuItem item = new BottomLeftMenuItem(getContext(), iconRes, textRes, id);
		// The fragments set the app's typeface before the rows exist, so each row gets it here.
		StringUtils.getCustomView(getContext(), item);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				mListener.onClick((BottomLeftMenuItem) v);
			}
		});
		mList.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnBottomLeftMenuItemClickListener(BottomLeftMenuItem.OnBottomLeftMenuItemClickListener listener) {
		mListener = listener;
	}

	public boolean isOpened() {
		return getVisibility() == VISIBLE;
	}

	public void openMenu() {
		setVisibility(VISIBLE);
	}

	public void closeMenu() {
		setVisibility(GONE);
	}
}
