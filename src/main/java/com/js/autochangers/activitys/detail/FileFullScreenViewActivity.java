/*
 * Shows a list of local image files full screen in a swipeable pager. For the image on screen, the
 * user can set it as wallpaper, add it to or remove it from a saved-images SQLite table, or open
 * it in an external photo editor. onCreate reads the list and start index from the intent, builds
 * the pager and checks the table for the first image. onPageSelected then keeps get_position,
 * filepath and filename on the visible page, and the click handler and the adapter's finishUpdate
 * read them. The fields db, c and id are shared scratch state that every table lookup reuses.
 */
package com.js.autochangers.activitys.detail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.constructor.GetFile;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomSuccessDialog;
import com.js.autochangers.util.ImageLoaderUtils;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.ToastUtils;
import com.js.autochangers.util.Utils;
import com.js.autochangers.view.ExtendedViewPager;
import com.js.autochangers.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class FileFullScreenViewActivity extends Activity implements OnClickListener{
	
	/**
	 * Set as the "&cd" screen name in onCreate, so the app-view hit sent from onStart is credited
	 * to this page.
	 */
	private final static String SCREEN_LABEL = "FILE_FULLSCREEN_PAGE"; 
	private LinearLayout llTotalWallpaper, llSetWallpaper, llAddWallpaper , llAviaryWallpaper;
	private ImageView add_iv;
	private TextView add_tv;
	private ProgressBar pbLoader;
	private String filepath, filename;
	private Utils utils;
	Background_Table background_table;
	SQLiteDatabase db = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	Cursor c = null;
	/**
	 * The _id of the table row that matches the current path, filled by each lookup; null means
	 * the image is not saved.
	 */
	String id = null;
	private ArrayList<GetFile> file_list = new ArrayList<GetFile>();
	/**
	 * Index into file_list of the page on screen, first taken from the intent extra "position" and
	 * then updated by onPageSelected.
	 */
	private int get_position = 0 ; 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Sends one app-view hit each time the activity starts, under the screen name set in
		// onCreate.
		AppController.getGaTracker().send(MapBuilder.createAppView().build()); //Google Analytics Setup
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// background_table is only created partway through onCreate, so the null check covers a
		// destroy before that point.
		if (background_table != null) {
			background_table.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_fullscreen_image);

		AppController.getGaTracker().set("&cd", SCREEN_LABEL); // Set screen name.
		
		getActionBar().hide();
		StringUtils.getCustomView(FileFullScreenViewActivity.this, getWindow().getDecorView());
		
		imageLoader= ImageLoaderUtils.initImageLoader(this,imageLoader);
		
		Intent i = getIntent();
		// Both extras come from the launching activity; "position" is used directly as an index
		// into the list. If the list is missing, filepath and filename stay null and only a toast
		// is shown.
		file_list = i.getParcelableArrayListExtra("list_file");
		get_position = i.getExtras().getInt("position");
		
		if(file_list!=null){
			filepath = file_list.get(get_position).getFilePath();
			filename = file_list.get(get_position).getFileName();
		}
		else {
			ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.msg_unknown_error));
		}

		llTotalWallpaper = (LinearLayout) findViewById(R.id.llTotalWallpaper);
		llSetWallpaper = (LinearLayout) findViewById(R.id.llSetWallpaper);
		llAddWallpaper = (LinearLayout) findViewById(R.id.llAddWallpaper);
		llAviaryWallpaper = (LinearLayout) findViewById(R.id.llAviaryWallpaper);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		add_tv = (TextView) findViewById(R.id.add_tv);
		pbLoader = (ProgressBar) findViewById(R.id.pbLoader);

		add_iv.setBackgroundResource(R.drawable.ic_add);
		add_tv.setText(getString(R.string.db_add_wallpaper));
		
		utils = new Utils(getApplicationContext());
		
		background_table = new Background_Table(FileFullScreenViewActivity.this);
		
		ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		// The adapter keeps this list as mData; getCount and instantiateItem read the activity's
		// file_list field instead, which here is the same list.
		mViewPager.setAdapter(new TouchImageAdapter(file_list));
		// Called after setAdapter so the pager opens on the tapped file; for example, position 3
		// shows the fourth entry.
		mViewPager.setCurrentItem(get_position);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            	// Keeps get_position, filepath and filename on the visible page; the click actions
            	// use them.
            	get_position = position ;
            	if (file_list!=null)
            	{
            		filepath = file_list.get(position).getFilePath();
            		filename = file_list.get(position).getFileName();
            	}
            	else {
            		ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.file_not_found));
            	}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
		
		/* Get ID if img saved */
		db = background_table.getReadableDatabase();
		// The ? placeholder binds the path as an argument. The loop keeps the _id of the last
		// matching row, so id stays null when no row has this path.
		c = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ",
						new String[] { file_list.get(get_position).getFilePath() });
		while (c.moveToNext()) {
			id = c.getString(0);
		}
		// The cursor and database are closed straight after each lookup, so every later lookup
		// reopens them through background_table.
		if (!c.isClosed()) { // Closing cursor and database
			c.close();
		}
		if (db.isOpen()) {
			db.close();
		}

		// The add/remove button shows the opposite of the current saved state.
		if (id != null) { // Saved: offer removal
			add_iv.setBackgroundResource(R.drawable.ic_remove);
			add_tv.setText(getString(R.string.db_remove_wallpaper));
		} else { // Not saved: offer adding
			add_iv.setBackgroundResource(R.drawable.ic_add);
			add_tv.setText(getString(R.string.db_add_wallpaper));
		}

		llSetWallpaper.setOnClickListener(this);
		llAddWallpaper.setOnClickListener(this);
		llAviaryWallpaper.setOnClickListener(this);
		// An alpha of 70 out of 255 leaves the button bar background about 27% opaque over the
		// image.
		llTotalWallpaper.getBackground().setAlpha(70);

	}

	/**
	 * Builds one TouchImageView per page when the pager asks for it and removes it when the pager
	 * drops it.
	 */
	public class TouchImageAdapter extends PagerAdapter {
		private ArrayList<GetFile> mData = new ArrayList<GetFile>();
		
		TouchImageAdapter(ArrayList<GetFile> list_file) {
			mData = list_file;
		}

		@Override
		public int getCount() {
			return file_list.size();
		}
		
		@Override
		public void startUpdate(View container) {

			// The pager calls this before it changes pages; the spinner stays up and the
			// set-wallpaper button stays hidden until finishUpdate has checked the new page.
			add_iv.setBackgroundResource(R.drawable.ic_add);
			add_tv.setText(getString(R.string.db_add_wallpaper));
			pbLoader.setVisibility(View.VISIBLE);
			llSetWallpaper.setVisibility(View.GONE);
			
		}
		
		@Override
		public void finishUpdate(View container) {
			
			db = background_table.getReadableDatabase();
						
	    	// Runs after each pager update and looks up the file at get_position, which
	    	// onPageSelected has already moved to the new page.
	    	c = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[] { mData.get(get_position).getFilePath() });
			while (c.moveToNext()) { id = c.getString(0); }
			if (!c.isClosed()) { c.close(); }
			if (db.isOpen()) { db.close(); }
			
			if (id != null) {
				add_iv.setBackgroundResource(R.drawable.ic_remove);
				add_tv.setText(getString(R.string.db_remove_wallpaper));
			} else {
				add_iv.setBackgroundResource(R.drawable.ic_add);
				add_tv.setText(getString(R.string.db_add_wallpaper));
			}
	    	
	    	pbLoader.setVisibility(View.GONE);
			llSetWallpaper.setVisibility(View.VISIBLE);
			// The lookup loop only assigns id when a row matches, so without this reset a stale id
			// would carry into the next lookup and be read as saved.
			id = null ;
			
	    }

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			if (file_list!=null)
	    	{
			imageLoader.displayImage("file://" + file_list.get(position).getFilePath(), img);
	    	}
	    	else {
	    		ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.file_not_found));
	    	}
			
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view returned by instantiateItem; isViewFromObject compares by identity
			// because that view is itself the page key.
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.llSetWallpaper:				
				// Decodes the whole file of the current page into a bitmap and passes it to
				// Utils.setAsWallpaper.
				utils.setAsWallpaper(BitmapFactory.decodeFile(filepath));
				ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.toast_wallpaper_set));
				break;
			
			case R.id.llAddWallpaper:
				
				// Toggles the saved state: with no matching row the current image is inserted, and
				// with a match every row with this path is deleted.
				db = background_table.getReadableDatabase();
				c = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[] { filepath });
				while (c.moveToNext()) { id = c.getString(0);}
				if (!c.isClosed()) { c.close(); }
				if (db.isOpen()) { db.close(); }

				if (id == null) { // Insert img
					
					db = background_table.getWritableDatabase();
					// No column list is given, so the values must follow the table's column order;
					// passing null for the first column lets SQLite assign the _id.
					db.execSQL("INSERT INTO background_table VALUES (null, ?, ?);",
							new Object[] { String.valueOf(filepath), String.valueOf(filename) });
					if (!c.isClosed()) { c.close(); }
					if (db.isOpen()) { db.close(); }
					add_iv.setBackgroundResource(R.drawable.ic_remove);
					add_tv.setText(getString(R.string.db_remove_wallpaper));
					ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.favorite_add));
					
				} else { // Remove img
					
					db = background_table.getWritableDatabase();
					db.execSQL("DELETE FROM background_table WHERE _imagepath=?;", new Object[] { String.valueOf(filepath) });
					if (db.isOpen()) { db.close(); }
					// Cleared so the next click's lookup starts from null.
					id = null; 
					add_iv.setBackgroundResource(R.drawable.ic_add);
					add_tv.setText(getString(R.string.db_add_wallpaper));
					ToastUtils.ToastShow(FileFullScreenViewActivity.this, getString(R.string.favorite_del));
					
				}
				break;
				
			case R.id.llAviaryWallpaper:
				
				// Opens the editor on the current file with request code 1, which onActivityResult
				// matches.
				final Intent feather = new Intent(FileFullScreenViewActivity.this, FeatherActivity.class);
				feather.setData(Uri.fromFile(new File(filepath)));
				feather.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
				startActivityForResult(feather, 1);
				break;
		
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only OK results are handled, so a cancelled edit changes nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 1:

				Uri mImageUri = data.getData();
				Bundle extra = data.getExtras();
				
				if (null != extra) {
					// The returned URI is resolved to a file path through the DATA column of the
					// first row the content resolver gives back.
					final Cursor cursor = getContentResolver().query(mImageUri, null, null, null, null);
					cursor.moveToNext();
					final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					cursor.close();
					
					boolean changed = extra.getBoolean("bitmap-changed");

					// If the editor reports a changed bitmap, a dialog shows the saved path;
					// otherwise the file at that path is deleted.
					if (changed) {
						final CustomSuccessDialog successDialog = new CustomSuccessDialog(FileFullScreenViewActivity.this);
						successDialog.show();
						// The text carries HTML line-break and bold tags around the path and the
						// message.
						successDialog.setTextView(path + "<br><b>" + getString(R.string.aviary_content) +"</b>");
                        successDialog.getOkButton().setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                successDialog.dismiss();
                            }
                        });
					} 
					else {
						File picture = new File(path);
						picture.delete();
					}
				}
	
				break;
	
			}

		}
	}

}
