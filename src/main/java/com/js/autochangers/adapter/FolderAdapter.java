/*
 * Feeds a list or grid with one cell per GetFolder, showing the folder name and a thumbnail that
 * Universal Image Loader reads from a local file path. The number of cells comes from the folder
 * list's size; the constructor's count is stored in the public field but plays no part in sizing.
 * Cells are recycled through convertView, and the inflater is created on the first getView call.
 */
package com.js.autochangers.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.constructor.GetFolder;
import com.js.autochangers.util.ImageLoaderUtils;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.view.BubbleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
	private Activity _activity;
	private LayoutInflater inflater;
	public int count = 0;
	private ArrayList<GetFolder> folderpath = new ArrayList<GetFolder>();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public FolderAdapter(Activity a, int count, ArrayList<GetFolder> value) {
		_activity = a;
		this.count = count;
		this.folderpath = value;
		// Replaces the shared ImageLoader instance with whatever ImageLoaderUtils.initImageLoader
		// returns for this activity, before any thumbnail is shown.
		imageLoader=ImageLoaderUtils.initImageLoader(_activity, imageLoader);
	}

	@Override
	public int getCount() {
		return folderpath.size();
	}

	@Override
	public Object getItem(int position) {
		return folderpath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a null convertView is inflated; a recycled one keeps its views and only gets new
		// text and a new image below.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.getview_folder, null);
		StringUtils.getCustomView(_activity, convertView);
		BubbleImageView thumnail = (BubbleImageView) convertView
				.findViewById(R.id.thumnail);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		GetFolder item = folderpath.get(position);
		title.setText(item.getFolderName() + "");
		thumnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage("file://"+ item.getFolderThumnail(), thumnail);
		return convertView;
	}
}
