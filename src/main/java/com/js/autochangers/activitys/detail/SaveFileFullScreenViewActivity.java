/*
 * Shows a swipeable full-screen gallery of saved image files passed in the launching intent, and
 * lets the user set the visible image as wallpaper, open it in the FeatherActivity editor, or
 * toggle whether its path is stored in background_table. The pager's page listener keeps
 * get_position, filepath and filename on the visible page, and onClick reads those fields. Whether
 * a path is stored is found by querying background_table for a matching _imagepath into the shared
 * id field, which onCreate, onClick and the adapter's finishUpdate all use to switch the
 * add/remove button. Editor results come back through onActivityResult, which shows a dialog for a
 * changed image and deletes the returned file otherwise.
 */
package com.js.autochangers.activitys.detail;

import android.app.Activity;
import android.content.ContentResolver;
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
import com.js.autochangers.constructor.GetDB;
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

public class SaveFileFullScreenViewActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set as the "&cd" field on the tracker in onCreate, so later hits from this screen carry this
	 * label.
	 */
	private static final String SCREEN_LABEL = "FILE_FULLSCREEN_PAGE"; 
	/**
	 * Replaced in onCreate by the value ImageLoaderUtils.initImageLoader returns; instantiateItem
	 * loads every page through it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Always describe the visible page: set in onCreate from the start position, rewritten in
	 * onPageSelected, and read by every onClick action.
	 */
	private String filename, filepath;
	
	Background_Table background_table;
	
	Cursor cursor;
	
	SQLiteDatabase db;
	
	/**
	 * Holds the _id of the last background_table row whose _imagepath matched the latest lookup;
	 * null means the path is not stored. The lookup loops only assign on a match, so each lookup
	 * relies on id being null beforehand, which finishUpdate and the delete branch restore.
	 */
	String id = null;
	
	private LinearLayout llAviaryWallpaper, llSetWallpaper, llAddWallpaper, llTotalWallpaper;
	
	private ImageView add_iv;
	
	private TextView add_tv;
	
	private Utils utils;
	
	private ProgressBar pbLoader;
	
	/**
	 * Filled from the "db_file" parcelable extra; its indexes are the pager positions.
	 */
	private ArrayList<GetDB> db_file = new ArrayList<GetDB>();
	
	 /**
	  * Index of the visible page, starting from the "position" extra.
	  */
	 private int get_position = 0;
	 
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onStart() {
        super.onStart();

        // Report the screen view to Analytics
        AppController.getGaTracker().send(MapBuilder.createAppView().build());
    }
    
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Null only if the activity is destroyed before onCreate created the helper.
		if(background_table != null){
			background_table.close();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_file_fullscreen_image);
		
		AppController.getGaTracker().set("&cd", SCREEN_LABEL);
		
		getActionBar().hide();
		
		StringUtils.getCustomView(SaveFileFullScreenViewActivity.this, getWindow().getDecorView());
		
		imageLoader = ImageLoaderUtils.initImageLoader(SaveFileFullScreenViewActivity.this, imageLoader);
		
		Intent i = getIntent();

		// The intent must carry both "db_file" and "position"; a null list only shows a toast here
		// and leaves filepath and filename null.
		db_file =  i.getParcelableArrayListExtra("db_file");
	    
	    get_position = i.getExtras().getInt("position");
	    
	    if(db_file != null){
	    	filepath =  db_file.get(get_position).getFilePath();
	    	filename =  db_file.get(get_position).getFileName();
	    }else{
	    	ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.msg_unknown_error));
	    }
	    
	    llTotalWallpaper = (LinearLayout) findViewById(R.id.llTotalWallpaper);
	   	llSetWallpaper = (LinearLayout) findViewById(R.id.llSetWallpaper);
		llAddWallpaper = (LinearLayout) findViewById(R.id.llAddWallpaper);
		llAviaryWallpaper = (LinearLayout) findViewById(R.id.llAviaryWallpaper);
		add_iv = (ImageView) findViewById(R.id.add_iv);
		add_tv = (TextView) findViewById(R.id.add_tv);
		pbLoader = (ProgressBar) findViewById(R.id.pbLoader);
		
		// Default add state, replaced below once the database lookup has run.
		add_iv.setBackgroundResource(R.drawable.ic_add);
		add_tv.setText(getString(R.string.db_add_wallpaper));
		
		utils = new Utils(getApplicationContext());
	    
	    // Helper from which every readable and writable database in this class is opened; closed
	    // in onDestroy.
	    background_table = new Background_Table(SaveFileFullScreenViewActivity.this);
	   		    
	    ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
	    
		mViewPager.setAdapter(new TouchImageAdapter(db_file));
		
		// The listener is attached after this call, so the first page's filepath and filename come
		// from the block above, not from onPageSelected.
		mViewPager.setCurrentItem(get_position);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    @Override
		    public void onPageSelected(int position) {
		       // Keeps get_position, filepath and filename on the visible page so the buttons act
		       // on the image being shown.
		       get_position = position;
		       
		       if(db_file != null){
	               filepath =  db_file.get(position).getFilePath();
	               filename =  db_file.get(position).getFileName();
	           }else{
	        	   ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.file_not_found));
	           }
		    }
	
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) { }
		    @Override
		    public void onPageScrollStateChanged(int arg0) { }
		});
		
	    db = background_table.getReadableDatabase();
	    
	    // Checks whether the starting image is already stored. If two rows share the path, the
	    // loop leaves id on the second row's _id.
	    cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[]{ db_file.get(get_position).getFilePath() });
	    
	    while (cursor.moveToNext()) {
	    	id = cursor.getString(0);
		}
	    
	  	if(!cursor.isClosed()){
	    	cursor.close();
	    }
	    if(db.isOpen()){
			db.close();
	    }
	    
    	// A non-null id means the path is stored, so the button offers removal.
    	if(id != null){
    		add_iv.setBackgroundResource(R.drawable.ic_remove);
    		add_tv.setText(getString(R.string.db_remove_wallpaper));
    	}else{
    		add_iv.setBackgroundResource(R.drawable.ic_add);
    		add_tv.setText(getString(R.string.db_add_wallpaper));
    	}
    	
		llSetWallpaper.setOnClickListener(this);
		llAddWallpaper.setOnClickListener(this);
		llAviaryWallpaper.setOnClickListener(this);
		
		// Adds Transparency to the LinearLayout
		llTotalWallpaper.getBackground().setAlpha(70);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llSetWallpaper:
				// Decodes the whole file at the visible page's path into a bitmap before handing
				// it over.
				utils.setAsWallpaper(BitmapFactory.decodeFile(filepath));
				ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.toast_wallpaper_set));
				
			break;
			
			case R.id.llAviaryWallpaper:
				Intent newIntent = new Intent(SaveFileFullScreenViewActivity.this, FeatherActivity.class);
			    // The editor receives a file URI for the visible image; request code 1 is the one
			    // onActivityResult handles.
			    newIntent.setData(Uri.fromFile(new File(filepath)));
			    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
			    startActivityForResult(newIntent, 1);
			break;
			
			case R.id.llAddWallpaper:
				// Toggle: the stored state is re-read for the current filepath on each click
				// instead of relying on the icon shown.
				db = background_table.getReadableDatabase();
			    
			    cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[]{ filepath });
			    
			    while (cursor.moveToNext()) {
			    	id = cursor.getString(0);
				}
			    
			  	if(!cursor.isClosed()){
			    	cursor.close();
			    }
			    if(db.isOpen()){
					db.close();
			    }
			    
		    	if(id == null){
		    		db = background_table.getWritableDatabase();
					// Values go in table column order: null first, then the path and the name.
					db.execSQL("INSERT INTO background_table VALUES (null, ?, ?);", new Object[]{ String.valueOf(filepath), String.valueOf(filename) });
					if(!cursor.isClosed()){
				    	cursor.close();
				    }
					if(db.isOpen()){
						db.close();
					}
					// The button flips to remove at once so a second click deletes the row just
					// inserted.
					add_iv.setBackgroundResource(R.drawable.ic_remove);
					add_tv.setText(getString(R.string.db_remove_wallpaper));
					
					ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.favorite_add));
		    	}else{
					db = background_table.getWritableDatabase();
					// Deletes every row with this path, so duplicate rows are removed together.
					db.execSQL("DELETE FROM background_table WHERE _imagepath=?;", new Object[]{ String.valueOf(filepath) });
		    		if(db.isOpen()){
						db.close();
		    		}
		    		// Cleared so the next lookup starts from null and can report a missing path.
		    		id = null;
		    		add_iv.setBackgroundResource(R.drawable.ic_add);
		    		add_tv.setText(getString(R.string.db_add_wallpaper));

					ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.favorite_del));

		    	}
			  	
			break;
			
			default: 
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled editor leaves everything as it was.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case 1:
					Uri mImageUri = data.getData();
					Bundle extra = data.getExtras();
			
					if(null != extra) {
						ContentResolver cr = getContentResolver();
						// Resolves the returned content URI to a file path through the DATA column
						// of the first row.
						Cursor cursor = cr.query(mImageUri, null, null, null, null);
					    cursor.moveToNext();
					    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					    cursor.close(); 
					    
						// image has been changed by the user?
						boolean changed = extra.getBoolean("bitmap-changed");

						if(changed) {
							
							final CustomSuccessDialog successDialog = new CustomSuccessDialog(SaveFileFullScreenViewActivity.this);
				            successDialog.show(); 
				            // The message joins the saved path and a bold notice using HTML tags.
				            successDialog.setTextView(path + "<br><b>" + SaveFileFullScreenViewActivity.this.getString(R.string.aviary_content) + "</b>");
				            successDialog.getOkButton().setOnClickListener(new View.OnClickListener() {

				                @Override
				                public void onClick(View v) {
				                	successDialog.dismiss();
				                }
				            });

						}else{
							// Unchanged result is discarded
							File file = new File(path); 
							// When the editor reports no change, the file at the returned path is
							// removed.
							file.delete();
						}
					}
				break;
			}
		}
	}
	
	/**
	 * Builds one TouchImageView per file. startUpdate and finishUpdate bracket each pager update:
	 * the first shows the loader and hides the set-wallpaper button, the second looks up the
	 * stored state for get_position and restores them.
	 */
	public class TouchImageAdapter extends PagerAdapter {
		
		private ArrayList<GetDB> mData;
		
		TouchImageAdapter(ArrayList<GetDB> data) {
            mData = data;
        }
		
		@Override
		public int getCount() {
			// The size comes from the activity's db_file, which instantiateItem also indexes;
			// mData is read only in finishUpdate.
			return db_file.size();
		}
		
		 @Override
		 public void startUpdate(View container) {
			 // The button returns to its add state while the pager updates, until finishUpdate has
			 // checked the database.
			 add_iv.setBackgroundResource(R.drawable.ic_add);
			 add_tv.setText(SaveFileFullScreenViewActivity.this.getString(R.string.db_add_wallpaper));
			 pbLoader.setVisibility(View.VISIBLE);
			 llSetWallpaper.setVisibility(View.GONE);
	     }
		 
		 @Override
		public void finishUpdate(View container) {
        	db = background_table.getReadableDatabase();
        	
		    // Uses get_position, which onPageSelected has already moved to the visible page, so
		    // the button matches the image shown.
		    cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[]{ mData.get(get_position).getFilePath() });
		    
		    while (cursor.moveToNext()) {
		    	id = cursor.getString(0);    
			}
		    
		  	if(!cursor.isClosed()){
		    	cursor.close();
		    }
		  	
		    if(db.isOpen()){
				db.close();
		    }
		    
	    	if(id != null){
	    		add_iv.setBackgroundResource(R.drawable.ic_remove);
	    		add_tv.setText(getString(R.string.db_remove_wallpaper));
	    	}else{
	    		add_iv.setBackgroundResource(R.drawable.ic_add);
	    		add_tv.setText(getString(R.string.db_add_wallpaper));
	    	}
	    	
	    	pbLoader.setVisibility(View.GONE);
			llSetWallpaper.setVisibility(View.VISIBLE);
			
			// Reset after use so the next lookup in onClick begins with id null.
			id = null;
		}

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            
            TouchImageView img = new TouchImageView(container.getContext());
            
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            
            if(db_file != null){
            	imageLoader.displayImage("file://"+ db_file.get(position).getFilePath(), img); 
            }else{
            	ToastUtils.ToastShow(SaveFileFullScreenViewActivity.this, SaveFileFullScreenViewActivity.this.getString(R.string.file_not_found));
            }
                        
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }
	}
}
