/*
 * Shows a swipeable full-screen gallery of wallpapers passed in the launching Intent, fetching
 * each page's full-resolution image through a JSON lookup and the Volley image loader. The bottom
 * bar lets the user set the current image as wallpaper, save it to storage, or download it into
 * AppConst.DEFAULT_IMAGE_PATH and record it in background_table. The shared fields get_position,
 * filename and ImageUrl describe the visible page: onCreate sets them from the "position" extra,
 * onPageSelected updates them, and every button handler reads them. The same _filename query
 * against background_table decides whether the add button shows, and it runs in onCreate, in the
 * adapter's finishUpdate and again before each add.
 */
package com.js.autochangers.activitys.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppConst;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomProgressDialog;
import com.js.autochangers.picasa.model.Wallpaper;
import com.js.autochangers.util.MediaScanningUtils;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.ToastUtils;
import com.js.autochangers.util.Utils;
import com.js.autochangers.view.ExtendedViewPager;
import com.js.autochangers.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PicasaFullScreenViewActivity extends Activity implements View.OnClickListener {
	
	/**
	 * These four keys walk the photo JSON as entry, then media$group, then the first element of
	 * media$content, then its url field, which gives the full-resolution image address.
	 */
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_MEDIA_GROUP = "media$group";
	private static final String TAG_MEDIA_CONTENT = "media$content";
	private static final String TAG_IMG_URL = "url";
	public static final String TAG_SEL_IMAGE = "selectedImage";
	private LinearLayout llTotalWallpaper, llSetWallpaper, llAddWallpaper, llDownloadWallpaper;
	private ImageView add_iv;
	private TextView add_tv;
    /**
     * Built as the wallpaper's primary ID plus ".png", for example "42.png". It serves both as the
     * file name under DEFAULT_IMAGE_PATH and as the _filename value stored in and looked up from
     * background_table.
     */
    private String filename = null;				//저장 파일명
	private ProgressBar pbLoader;
	
	private Utils utils;
	
	/*DB*/
	String id = null;
	Background_Table background_table;
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Set when an add download starts and cleared at the end of CreateFileAsyncTask.onPostExecute,
	 * so repeated taps cannot start a second download while one runs.
	 */
	boolean download_click = false;
	Bitmap bitmap = null;
	private ArrayList<Wallpaper> wallpapersList = new ArrayList<Wallpaper>();
	private int get_position = 0;
	private String ImageUrl = null;
	private static final String SCREEN_LABEL = "FULLSCREEN_PAGE";
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Sends an app-view hit under the screen label that onCreate set with "&cd", so onCreate's
		// set must come first.
		AppController.getGaTracker().send(MapBuilder.createAppView().build());
	}
	
	/**
	 * App Stop
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(background_table != null) background_table.close();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_image);
		AppController.getGaTracker().set("&cd", SCREEN_LABEL);
		getActionBar().hide();
		
		StringUtils.getCustomView (this, getWindow().getDecorView());
		Intent i = getIntent();
		wallpapersList = i.getParcelableArrayListExtra("wallpapersList");
		
		// The position extra indexes wallpapersList directly, so it must be within the list's
		// bounds.
		get_position = i.getExtras().getInt("position");
		
		llTotalWallpaper = (LinearLayout)findViewById(R.id.llTotalWallpaper);
		/*하단 버튼*/
		llSetWallpaper = (LinearLayout)findViewById(R.id.llSetWallpaper);
		llAddWallpaper = (LinearLayout)findViewById(R.id.llAddWallpaper);
		llDownloadWallpaper = (LinearLayout)findViewById(R.id.llDownloadWallpaper);
		
		add_iv = (ImageView)findViewById(R.id.add_iv);
		add_tv = (TextView)findViewById(R.id.add_tv);
		
		pbLoader = (ProgressBar)findViewById(R.id.pbLoader);
		pbLoader.setVisibility(View.VISIBLE);
		
		background_table = new Background_Table(this);
		utils = new Utils(getApplicationContext());
		
		if(wallpapersList != null) {
			filename = wallpapersList.get(get_position).getPrimaryID() + ".png";
			ImageUrl = wallpapersList.get(get_position).getUrl();
			File f = new File(AppConst.DEFAULT_IMAGE_PATH + filename);
			// A file already in the image folder means this wallpaper was downloaded before, so
			// the download button is hidden.
			if(f.exists()) {
				llDownloadWallpaper.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
		}
		
		/*ViewPager Load*/
		ExtendedViewPager mViewPager = (ExtendedViewPager)findViewById(R.id.view_pager);
		TouchImageAdapter adapter = new TouchImageAdapter(wallpapersList);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(get_position);
		// Keeps three pages on each side alive, so neighbouring pages have already started
		// fetching their images in instantiateItem before the user swipes to them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// Moves the current-page state to the newly visible page so the button handlers
				// act on that page's URL and file name.
				get_position = position;
				ImageUrl = wallpapersList.get(get_position).getUrl();
				
				if(wallpapersList != null) {
					filename = wallpapersList.get(get_position).getPrimaryID() + ".png";
				} else {
					ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.file_not_found));
				}
			} 
		});
		
		/*Null Check*/
		db = background_table.getReadableDatabase();
		// When wallpapersList is null, filename is still null and String.valueOf turns it into the
		// text "null" for the query.
		cursor = db.rawQuery("SELECT _id FROM background_table WHERE _filename=?", new String[]{String.valueOf(filename)});
		
		// The loop keeps the last matching _id. Any match is enough to treat the wallpaper as
		// already added.
		while(cursor.moveToNext()) {
			id = cursor.getString(0);
		}
		
		if(!cursor.isClosed()) {
			cursor.close();
		}

		if(db.isOpen()) {
			db.close();
		}
		
		if(id == null) {
			add_iv.setBackgroundResource(R.drawable.ic_add); 
			add_tv.setText(getString(R.string.db_add_wallpaper));
		} else {
			llAddWallpaper.setVisibility(View.GONE);
		}
		
		llSetWallpaper.setOnClickListener(this);
		llAddWallpaper.setOnClickListener(this);
		llDownloadWallpaper.setOnClickListener(this);
		
		//하단 배경 투명도 설정
		llTotalWallpaper.getBackground().setAlpha(70);
	} 
	
	/**
	 * Downloads zoomable full resolution image from the url
	 * @param img - touch image view
	 * @param url - photo's URL
	 * */
	private void fetchFullResolutionImage(final TouchImageView img, String url) {
			// The set button stays hidden until a full-resolution bitmap has arrived, and the
			// image listener below shows it again.
			llSetWallpaper.setVisibility(View.GONE);
		
			// The url is the photo's JSON feed, not the image itself. The image address is read
			// from the response and then loaded separately through the shared ImageLoader.
			JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, 
					new Response.Listener<JSONObject>() {
	
				@Override
				public void onResponse(JSONObject response) {
						try {
							String fullResolutionUrl = ((JSONObject) response.getJSONObject(TAG_ENTRY).getJSONObject(TAG_MEDIA_GROUP)
															   .getJSONArray(TAG_MEDIA_CONTENT).get(0)).getString(TAG_IMG_URL);
							ImageLoader imageLoader = AppController.getInstance().getImageLoader();
							imageLoader.get(fullResolutionUrl, new ImageLoader.ImageListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(getApplicationContext(), getString(R.string.msg_wall_fetch_error),
											Toast.LENGTH_LONG).show();
								}
								
								@Override
								public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
									if (response.getBitmap() != null) {
										img.setImageBitmap(response.getBitmap());
										// The drawable's bitmap is kept in the activity's bitmap
										// field.
										bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
										pbLoader.setVisibility(View.GONE);
										llSetWallpaper.setVisibility(View.VISIBLE);
									}
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), getString(R.string.msg_unknown_error),
									Toast.LENGTH_LONG).show();
						}
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.msg_wall_fetch_error), Toast.LENGTH_LONG).show();
				}
			});
	
			// Remove the url from cache
			AppController.getInstance().getRequestQueue().getCache().remove(url);
	
			// Disable the cache for this url, so that it always fetches updated
			// json
			jsonObjReq.setShouldCache(false);
	
			// Adding request to volley request queue
			AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSetWallpaper:
			// The action name travels as params[0] so that onPostExecute can tell the two buttons
			// apart after the same download.
			new UrlToBitmapAsyncTask().execute("llSetWallpaper", ImageUrl);
			break;
			
		case R.id.llAddWallpaper:
			// The lookup is repeated here because id may still hold a value from an earlier page,
			// and the user may have swiped since onCreate.
			id = null;
			db = background_table.getReadableDatabase();
			cursor = db.rawQuery("SELECT _id FROM background_table WHERE _filename=?", new String[]{String.valueOf(filename)});
			
			while(cursor.moveToNext()) {
				id = cursor.getString(0);
			}
			
			if(!cursor.isClosed()) {
				cursor.close();
			}

			if(db.isOpen()) {
				db.close();
			}
			
			if(background_table != null) {
				background_table.close();
			}
			
			if(!download_click) {
				if(id == null) {
					download_click = true;
					// Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on,
					// execute runs tasks one after another, so executeOnExecutor with
					// THREAD_POOL_EXECUTOR lets the download run alongside other tasks such as
					// UrlToBitmapAsyncTask.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new CreateFileAsyncTask().execute(ImageUrl, filename);
					} else {
						new CreateFileAsyncTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, ImageUrl, filename);
					}
				} else {
					ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.favorite_same));
				}
			}
			break;
			
		case R.id.llDownloadWallpaper:
			new UrlToBitmapAsyncTask().execute("llDownloadWallpaper", ImageUrl);
			break;
		default:
			break;
		}
	}

	/*배경 다운로드 클릭*/
	private class CreateFileAsyncTask extends AsyncTask<String, Integer, File> {
		CustomProgressDialog ProgressDialog = null;
		FileOutputStream fos;
		URL url;
		HttpURLConnection urlConnection;
		InputStream is;
		int totalFileSize = 0;
		int downloadedSize = 0;
		/**
		 * Set by the dialog's cancel button on the UI thread and checked after each buffer read in
		 * doInBackground, so copying stops within one more 1024-byte chunk. A read that is already
		 * blocked is not interrupted.
		 */
		boolean cancel = false;
		boolean done = false;
		File path = null;
		/**
		 * This shadows the activity's filename, so a page change during the download cannot change
		 * which file is finished or recorded.
		 */
		String filename = null;
		File wallpaper_file = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialog = new CustomProgressDialog(PicasaFullScreenViewActivity.this);
			if (!ProgressDialog.isShowing()) {
				ProgressDialog.show();
			}
			
			ProgressDialog.setButtonText(getString(R.string.dialog_cancel));
			ProgressDialog.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProgressDialog.dismiss();
					cancel = true;
				}
			});
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			ProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected File doInBackground(String... params) {
			// params[0] is the image URL and params[1] the file name, in the order onClick passes
			// them.
			filename = params[1]; // 파일 명.
			path = new File(AppConst.DEFAULT_IMAGE_PATH);
			
			if (!path.exists()) {
				path.mkdirs();
			} 

			try {
				url = new URL(params[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				wallpaper_file =  new File(path + "/" + filename);
				fos = new FileOutputStream(wallpaper_file);
				is = urlConnection.getInputStream();
				totalFileSize = urlConnection.getContentLength();
				downloadedSize = 0;
				int bufferLength = 0;

				byte[] buffer = new byte[1024];
				// The loop ends when read reports end of stream, when it returns nothing, or when
				// the user cancels. Any bytes already written remain in the file.
				while ((bufferLength = is.read(buffer)) > 0 && !cancel) {
					fos.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					// For example, 512000 bytes of 2048000 gives 25. getContentLength returns -1
					// when the length is unknown, and the guard then skips publishing a
					// meaningless percentage.
					float per2 =  ((float)downloadedSize / totalFileSize) * 100;
					if(totalFileSize > 0) publishProgress((int)per2);
				}
				// Reached only when the copy loop exits without an exception. A cancelled copy
				// also reaches it, so onPostExecute checks cancel as well as done.
				done = true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(fos != null) fos.close();
					if(is != null) is.close();
				} catch(IOException e) {
				}
				if(urlConnection != null) urlConnection.disconnect();
			}

			// The file is returned even after a failure, provided it was created. It is null when
			// the failure happened before it was opened, which onPostExecute uses to avoid
			// deleting an existing file.
			return wallpaper_file;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			
			File f = new File(path + "/" + filename);
			if(!cancel && done) {
				ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.download_success));

				/*파일 저장 등록*/
				new MediaScanningUtils(PicasaFullScreenViewActivity.this, f);
				/*DB Add*/
				db = background_table.getWritableDatabase();
				// Stores the full path and the bare file name. The file name is the value that
				// every _filename lookup in this activity matches, so the add button stays hidden
				// for this wallpaper afterwards.
				db.execSQL("INSERT INTO background_table VALUES (null, ?, ?);", new Object[]{f.getPath(), filename});
				if(!cursor.isClosed()) {
					cursor.close();
				}

				if(db.isOpen()) {
					db.close();
				}
				if(background_table != null) {
					background_table.close();
				}
				ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.favorite_add));
				// A successful add also counts as a download, so both buttons are hidden.
				llAddWallpaper.setVisibility(View.GONE);
				llDownloadWallpaper.setVisibility(View.GONE);
			} else {
				if(!cancel) {
					ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.not_save));
				}
				// A cancelled or failed download leaves a partial file, which is removed here; a
				// download that failed before creating its file leaves an earlier one alone.
				if(result != null && f.exists()) {
					f.delete();
				}
			}
			
			try {
				if(ProgressDialog != null && ProgressDialog.isShowing()) {
					ProgressDialog.dismiss();
				}
			} catch(Exception e) {
				
			}
			// Cleared on every outcome, including cancel and failure, so the user can try the add
			// again.
			download_click = false;
		}
	}

	/*ViewPager Adapter*/
	public class TouchImageAdapter extends PagerAdapter {
		private ArrayList<Wallpaper> mData;
		
		TouchImageAdapter(ArrayList<Wallpaper> mData) {
			this.mData = mData;
		}
		
		@Override
		public int getCount() {  
			return mData.size(); 
		}

		@Override 
		public void startUpdate(View container) {
			// Called before the pager changes its pages. It resets the bar to its loading state,
			// and finishUpdate then corrects each button for the current page.
			pbLoader.setVisibility(View.VISIBLE);
			llAddWallpaper.setVisibility(View.VISIBLE);
			llSetWallpaper.setVisibility(View.GONE);
			llDownloadWallpaper.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void finishUpdate(View container) {
			// Uses the activity's get_position rather than any adapter position, so the bar
			// reflects the page the user is viewing.
			File f = new File(AppConst.DEFAULT_IMAGE_PATH + mData.get(get_position).getPrimaryID() + ".png");
			if(f.exists()) {
				llDownloadWallpaper.setVisibility(View.GONE);
			}
			
			/*Null Check*/
			db = background_table.getReadableDatabase();
			cursor = db.rawQuery("SELECT _id FROM background_table WHERE _filename=?",
					new String[]{mData.get(get_position).getPrimaryID() + ".png"});
			
			while(cursor.moveToNext()) {
				id = cursor.getString(0);
			}
			
			if(!cursor.isClosed()) {
				cursor.close();
			}

			if(db.isOpen()) {
				db.close();
			}

			if(id == null) {
				add_iv.setBackgroundResource(R.drawable.ic_add); 
				add_tv.setText(getString(R.string.db_add_wallpaper));
			} else {
				llAddWallpaper.setVisibility(View.GONE);
			}
			
			pbLoader.setVisibility(View.GONE);
			llSetWallpaper.setVisibility(View.VISIBLE);
			// Clearing id here keeps this lookup's result from leaking into the next finishUpdate,
			// which does not reset it before querying.
			id = null;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Converts 30dp to pixels for the spinner, for example 60 pixels at a display density
			// of 2.0.
			int loading_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
			/*Loading*/
			FrameLayout fl = new FrameLayout(container.getContext());
			ImageView loading = new ImageView(container.getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(loading_size, loading_size, Gravity.CENTER);
			loading.setBackgroundResource(R.drawable.loading_outer);
			loading.setLayoutParams(params);
			
			final TouchImageView img = new TouchImageView(container.getContext());
			
			/*View*/
			fl.addView(loading);
			// The image view is added after the spinner, so it draws above the spinner once a
			// bitmap is set.
			fl.addView(img);
			
			container.addView(fl, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			if(mData != null) 
				fetchFullResolutionImage(img, mData.get(position).getPhotoJson());
			else
				ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.file_not_found));
			
			return fl;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
			// The object is the FrameLayout returned by instantiateItem, so removing it drops both
			// the spinner and the image.
			container.removeView((View) object);  
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the right
			// test.
			return view == object;
		}

	}
	
	/**
	 * URL 을 Bitmap으로 변환한다.
	 */
	private class UrlToBitmapAsyncTask extends AsyncTask<String, String, String> {
		/**
		 * This task's own bitmap, decoded straight from the URL and separate from the activity's
		 * bitmap field.
		 */
		Bitmap bitmap = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoader.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[1]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

			} catch (IOException e) {
				e.printStackTrace();
			}

			// The action tag is returned even when the download failed, and bitmap then stays
			// null, so onPostExecute does nothing but hide the loader.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (bitmap != null) {
				if (result.equals("llSetWallpaper")) {
					utils.setAsWallpaper(bitmap);
					ToastUtils.ToastShow(PicasaFullScreenViewActivity.this, getString(R.string.toast_wallpaper_set));
				} 
				else if (result.equals("llDownloadWallpaper")) {
					// Saves under the activity's filename as it is when the task finishes, that
					// is, the page visible at that moment.
					utils.saveImageToSDCard(bitmap, filename);
					if(utils.getFileSaveSuccess()) {
						llDownloadWallpaper.setVisibility(View.GONE);
					}
				}
				// Recycled after use. It is this task's private decode, not the bitmap shown in
				// the pager.
				bitmap.recycle();
			}
			pbLoader.setVisibility(View.GONE);
		}
	}
}
