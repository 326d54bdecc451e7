/*
 * Supplies the album-title rows of the Picasa drawer. It keeps the caller's list itself rather
 * than a copy, so changes to that list appear after notifyDataSetChanged. Rows are inflated once
 * and then recycled, and each call only rewrites the title.
 */
package com.js.autochangers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.constructor.NavDrawerItem;
import com.js.autochangers.util.StringUtils;

import java.util.ArrayList;

/**
 * Drawer rows showing each Picasa album title; position n is navDrawerItems index n.
 */
public class PicasaListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public PicasaListAdapter(Context context,
			ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
			// The typeface is set only when a row is first inflated, because a recycled row
			// already has it.
			StringUtils.getCustomView(context, convertView);
		}

		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		return convertView;
	}
}
