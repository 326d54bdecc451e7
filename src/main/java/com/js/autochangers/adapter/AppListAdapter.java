package com.js.autochangers.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.constructor.app_info;
import com.js.autochangers.util.StringUtils;

import java.util.ArrayList;

/**
 * Row adapter showing each installed launcher app's icon and label in black. The row count is the
 * constructor's count, so it must not exceed appList.size() or getView reads past the end.
 */
public class AppListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context con;
	private PackageManager pm;
	private int count;
	private ArrayList<app_info> appList = new ArrayList<app_info>();

	public AppListAdapter(Context context, int count, ArrayList<app_info> appList) {
		this.con = context;
		this.count = count;
		this.appList = appList;
		this.pm = con.getPackageManager();
		this.inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the app_info entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused.
		View v = inflater.inflate(R.layout.getview_install_list, null);
		StringUtils.getCustomView(con, v);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) v.findViewById(R.id.main_img);
		holder.name = (TextView) v.findViewById(R.id.main_name);
		holder.name.setSingleLine(true);
		// The marquee scrolls only while the single-line TextView is selected.
		holder.name.setSelected(true);
		holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		holder.name.setTextColor(Color.BLACK);
		app_info mPackage = appList.get(position);
		// The icon is loaded from the app's ResolveInfo through the package manager.
		holder.icon.setImageDrawable(mPackage.getIcon().loadIcon(pm));
		holder.name.setText(mPackage.getApp_label() + "");
		return v;
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
