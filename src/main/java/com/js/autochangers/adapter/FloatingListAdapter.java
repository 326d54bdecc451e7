/*
 * Supplies a list view with one row per saved app, showing the app's icon decoded from the bytes
 * GetApp holds and its name in white single-line marquee text. getCount returns the count given to
 * the constructor, while getView reads saveList by position, so count must not exceed
 * saveList.size().
 */
package com.js.autochangers.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.constructor.GetApp;
import com.js.autochangers.util.StringUtils;

import java.util.ArrayList;

public class FloatingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context con;
	/**
	 * Returned as-is by getCount and never recomputed from saveList.
	 */
	private int count;
	private ArrayList<GetApp> saveList = new ArrayList<GetApp>();

	public FloatingListAdapter(Context context, int count, ArrayList<GetApp> saveList) {
		this.con = context;
		this.count = count;
		this.saveList = saveList;
		this.inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GetApp stored at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row; convertView is not reused.
		View v = inflater.inflate(R.layout.getview_floating_list, null);
		StringUtils.getCustomView(con, v);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) v.findViewById(R.id.main_img);
		holder.name = (TextView) v.findViewById(R.id.main_name);
		holder.name.setSingleLine(true);
		// Selection is what lets a MARQUEE ellipsis scroll a name too long for the row.
		holder.name.setSelected(true);
		holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		holder.name.setTextColor(Color.WHITE);
		GetApp mPackage = saveList.get(position);
		holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(
				mPackage.getIcon(), 0, mPackage.getIcon().length));
		holder.name.setText(mPackage.getAppName() + "");
		return v;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
