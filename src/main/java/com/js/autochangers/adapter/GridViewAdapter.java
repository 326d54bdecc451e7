/*
 * Shows wallpapers as square network-loaded thumbnails and lets the user open, save or unsave each
 * one. A thumbnail click opens PicasaFullScreenViewActivity with the whole list and the clicked
 * position. The add button looks the wallpaper up in background_table by a file name built from
 * its primary ID and, if it is absent, downloads it on a background task that writes the file and
 * inserts the row. The remove button deletes that row; db, cursor and download_click are shared
 * between the handlers and the task.
 */
package com.js.autochangers.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.js.autochangers.AppConst;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.activitys.detail.PicasaFullScreenViewActivity;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomProgressDialog;
import com.js.autochangers.picasa.model.Wallpaper;
import com.js.autochangers.util.MediaScanningUtils;
import com.js.autochangers.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	private Activity _activity;
	private LayoutInflater inflater;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	private int imageWidth;
	ArrayList<Wallpaper> wallpapersList = new ArrayList<Wallpaper>();
	Background_Table background_table;
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Set when an add click starts a download and cleared at the end of onPostExecute, so add
	 * clicks do nothing while a download runs.
	 */
	private boolean download_click=false; 

	public GridViewAdapter(Activity activity, ArrayList<Wallpaper> wallpapers,
			int width) {
		this._activity = activity;
		this.wallpapersList = wallpapers;
		this.imageWidth = width;
		background_table=new Background_Table(_activity);
	}

	@Override
	public int getCount() {
		return wallpapersList.size();
	}

	@Override
	public Object getItem(int location) {
		return wallpapersList.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item_photo, null);
		}
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();
		NetworkImageView thumbNail = (NetworkImageView) convertView
				.findViewById(R.id.thumbnail);
		
		ImageView add = (ImageView) convertView.findViewById(R.id.add);
		ImageView remove = (ImageView) convertView.findViewById(R.id.remove);
		
		final Wallpaper wallpapers = wallpapersList.get(position);
		thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Each thumbnail is forced square, imageWidth by imageWidth pixels, whatever the source
		// image's size.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				imageWidth, imageWidth);
		thumbNail.setLayoutParams(layoutParams);
		thumbNail.setImageUrl(wallpapers.getUrl(), imageLoader);
		// image click listener
		thumbNail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(_activity,
						PicasaFullScreenViewActivity.class);
				// The whole list travels with the position so the full-screen activity can start
				// at the clicked wallpaper; Wallpaper must be Parcelable for this call.
				i.putParcelableArrayListExtra("wallpapersList", wallpapersList);
				i.putExtra("position", position);
				_activity.startActivity(i);
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The file name is also the favorite key: primary ID abc gives abc.png, used both
				// as the saved file's name and in the _filename lookup.
				String _filename=wallpapers.getPrimaryID()+".png";
				String _id=null;
				db = background_table.getReadableDatabase();
				cursor = db.rawQuery("SELECT _id FROM background_table WHERE _filename=? ", new String[]{_filename});
				// If several rows match, _id ends up as the last one's value; only null versus
				// non-null matters below.
				while (cursor.moveToNext()) {
					_id = cursor.getString(0);
				} 
				if(!cursor.isClosed()){
					cursor.close();
				}
				if(db.isOpen()){
					db.close();
				}
				if(background_table!=null){
					background_table.close();
				}
				// A click during a running download is silently ignored, and a wallpaper already
				// recorded shows the favorite_same toast instead of downloading again.
				if(!download_click){
					if(_id==null){
						download_click=true;
						// From Honeycomb on, plain execute queues tasks on one serial thread, so
						// the thread pool is named to start the download without waiting behind
						// other tasks.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
							new CreateFileAsyncTask().execute(wallpapers.getUrl(),_filename);
						else
							new CreateFileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,wallpapers.getUrl(),_filename);
						
					}else{
						ToastUtils.ToastShow(_activity, _activity.getString(R.string.favorite_same));
					}
				}
			}
		});
		
		
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String _filename=wallpapers.getPrimaryID()+".png";
				String _id=null;
				db = background_table.getReadableDatabase();
				cursor = db.rawQuery("SELECT _id FROM background_table WHERE _filename=? ", new String[]{_filename});
				while (cursor.moveToNext()) {
					_id = cursor.getString(0);
				} 
				if(!cursor.isClosed()){
					cursor.close();
				}
				if(db.isOpen()){
					db.close();
				}
				if(background_table!=null){
					background_table.close();
				}
				// Only the table row is deleted; the downloaded image file stays on disk.
				if(_id!=null){
					db = background_table.getWritableDatabase();
					db.execSQL("DELETE FROM background_table WHERE _filename=?;", new Object[]{_filename});
					if(db.isOpen()){
						db.close();
					}
					if(background_table!=null){
						background_table.close();
					}
					ToastUtils.ToastShow(_activity, _activity.getString(R.string.favorite_del));
				}else{
					ToastUtils.ToastShow(_activity, _activity.getString(R.string.favorite_not_exist));
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Downloads one URL into a file under AppConst.DEFAULT_IMAGE_PATH behind a cancellable
	 * progress dialog; params are the URL, then the file name.
	 */
	private class CreateFileAsyncTask extends AsyncTask<String, Integer, File> {
		URL url;
		HttpURLConnection urlConnection;
		InputStream is;
		FileOutputStream fos;
		CustomProgressDialog ProgressDialog = null;
		int totalFileSize = 0;
		int downloadedSize = 0;
		/**
		 * Set by the dialog's button on the UI thread and read by the download loop; it is a plain
		 * flag, not AsyncTask.cancel, so onPostExecute still runs and resets download_click.
		 */
		boolean cancel=false;
		/**
		 * Becomes true whenever the read loop ends without an exception, including after a cancel
		 * break, which is why onPostExecute checks cancel as well.
		 */
		boolean done=false;
		File path = null;
		String filename=null;
		File wallpaper_file=null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialog = new CustomProgressDialog(_activity);
			if(!ProgressDialog.isShowing()){
				ProgressDialog.show();
			}
			ProgressDialog.setButtonText(_activity.getString(R.string.dialog_cancel));
			ProgressDialog.getButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ProgressDialog.dismiss();
							cancel=true;
						}
					});
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			ProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected File doInBackground(String... params) {
			filename = params[1];
			path = new File(AppConst.DEFAULT_IMAGE_PATH);
			if(!path.exists()){
				path.mkdirs();
			}
			try {
				url = new URL(params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				wallpaper_file = new File(path+"/"+ filename);
				fos = new FileOutputStream(wallpaper_file);
				is = urlConnection.getInputStream();
				totalFileSize = urlConnection.getContentLength();
				downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				// The loop stops when read returns no more bytes; the cancel flag is checked
				// before each chunk is written, so a cancel takes effect within one read.
				while ((bufferLength = is.read(buffer)) > 0) {
					if(cancel){
						break;
					}
					fos.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					// Percent done so far: with a content length of 4096 bytes, after two full
					// 1024-byte reads this is 2048 / 4096 * 100 = 50.
					float per = ((float) downloadedSize / totalFileSize) * 100;
					// getContentLength returns -1 when the server sends no length, so progress is
					// published only for a known positive size.
					if(totalFileSize>0)
						publishProgress((int) per);
				}
				done=true;
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(fos!=null)
						fos.close();
					if(is!=null)
						is.close();
				} catch (IOException e) {
				}
				if(urlConnection!=null)
					urlConnection.disconnect();
			}
			// If an exception is caught, done stays false and this returns whatever file was
			// created, or null; onPostExecute deletes only a file that was created.
			return wallpaper_file;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// Rebuilt from the same path and file name as in doInBackground, so it names the
			// target file even when result is null.
			File file=new File(path+"/"+ filename);
			if(!cancel && done){
				ToastUtils.ToastShow(_activity, _activity.getString(R.string.download_success));
				new MediaScanningUtils(_activity,file);
				db = background_table.getWritableDatabase();
				// Records the saved file's path and name; the name is what later add and remove
				// clicks look up through _filename.
				db.execSQL("INSERT INTO background_table VALUES (null, ?, ?);", new Object[]{file.getPath(), filename});
				if(!cursor.isClosed()){
					cursor.close();
				}
				if(db.isOpen()){
					db.close();
				}
				if(background_table!=null){
					background_table.close();
				}
				ToastUtils.ToastShow(_activity, _activity.getString(R.string.favorite_add));
			}else{
				// A user cancel stays quiet and a failed download shows not_save; in both cases a
				// file that was created is deleted.
				if(!cancel)
					ToastUtils.ToastShow(_activity, _activity.getString(R.string.not_save));
				if(result!=null && file.exists())
					file.delete();
			}
			// Errors while dismissing the dialog are swallowed so that download_click is still
			// reset below.
			try {
            	if(ProgressDialog!=null){
					if(ProgressDialog.isShowing())
						ProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
            download_click=false;
		}
	}
}
