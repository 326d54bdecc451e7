/*
 * On each broadcast, onReceive reads the saved order mode and asks for a service start. Unless the
 * keyguard is up, it then runs the db_init task. db_init's onPreExecute loads the saved position,
 * the shuffle flag and a size limit based on the screen width. doInBackground reads every
 * background_table row into db_file in the chosen order, saves the next position and decodes that
 * file, sampled down. onPostExecute suggests wallpaper dimensions, scales the bitmap with
 * resizeBitmapImage and sets it. The outer fields are state shared between onReceive and the
 * task's stages.
 */
package com.js.autochangers.receiver;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.js.autochangers.R;
import com.js.autochangers.constructor.GetDB;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs on each alarm tick. It loads every stored image row, advances the saved position by one and
 * sets that image as the wallpaper. A row whose file no longer decodes leaves the wallpaper as it is
 * until the next tick.
 */
public class AlarmReceiver extends BroadcastReceiver {

	Context context;
    /**
     * Filled by doInBackground with one entry per row; its size, not dbcount, drives the position
     * wrap and the empty check.
     */
    ArrayList<GetDB> db_file = new ArrayList<GetDB>();
    int dbcount = 0;
    SQLiteDatabase db = null;
    Cursor cursor = null;
    Background_Table background_table = null;
    BitmapFactory.Options options = null;
    Bitmap displayBitmap = null;
    SharedPrefUtil pref = null;
    /**
     * Row order for the query: 0 is highest id first, 1 lowest id first, 2 random; it is read from
     * PREF_FOWARD before the task starts.
     */
    int foward = 0;
	WallpaperManager wallpaperManager = null;
	
    @Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		wallpaperManager = WallpaperManager.getInstance(context);
		pref = new SharedPrefUtil(context);
		foward = pref.getValue("PREF_FOWARD", foward);
    	context.startService(new Intent("autochangers"));
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		// Only change the wallpaper while the screen is unlocked
		if (!km.inKeyguardRestrictedInputMode()) {
			// Before Honeycomb, execute() already runs tasks in parallel; from Honeycomb on,
			// execute() is serial, so the thread pool executor is named explicitly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new db_init().execute();
			}else {
				new db_init().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
    class db_init extends AsyncTask<Integer, Integer, Integer>{

    	int imageHeight;
    	int imageWidth;
    	private SharedPrefUtil pref = null;
    	boolean shuffle = false;
    	int position = 0;
    	Bitmap bitmap = null;
    	// Three screen widths, the widest size suggested below: the longest side a wallpaper needs.
    	int maxResolution;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		pref = new SharedPrefUtil(context);
    		position = pref.getValue("PREF_POSITION", position);
    		shuffle = pref.getValue("PREF_SHUFFLE", shuffle);
    		background_table = new Background_Table(context);
    		options = new BitmapFactory.Options();
    		maxResolution = context.getResources().getDisplayMetrics().widthPixels * 3;
    	}

		@Override
		protected Integer doInBackground(Integer... params) {
			db = background_table.getReadableDatabase();
	        
	        if (foward == 0) {
	        	cursor = db.rawQuery("SELECT _id, _imagepath, _filename FROM background_table order by _id DESC", null);
			}else if (foward == 1) {
				cursor = db.rawQuery("SELECT _id, _imagepath, _filename FROM background_table order by _id ASC", null);
			}else if (foward == 2) {
				cursor = db.rawQuery("SELECT _id, _imagepath, _filename FROM background_table order by RANDOM()", null);
			}
	        while(cursor.moveToNext()) {
	        	String id = cursor.getString(0);
	        	String imagepath = cursor.getString(1);
	        	String filename = cursor.getString(2);
	        	
	        	GetDB gl = new GetDB(id, imagepath, filename);
	        	
	        	db_file.add(gl);
	        	
	        	dbcount = dbcount + 1;
	        }
	        if(!cursor.isClosed())
	 		   cursor.close();
	 	   
	 	   if(db.isOpen())
	 		   db.close();
	 	   
	 	   if(background_table != null)
	 		   background_table.close();
	 	   
	 	   // Advance to the next image, wrapping around at the end
	 	   if(db_file != null) {
		        // Example: with 4 rows, a saved 1 becomes 2 and a saved 3 becomes 0. A saved
		        // position past a shrunken list, such as 5 with 3 rows, also resets to 0.
		        if (position+1 < db_file.size())
		        	position = position+1;
		        else position = 0;
	 	   }
	 	   pref.put("PREF_POSITION", position);
	 	   if(db_file != null) {
	 		   if (db_file.size() > 0) {
	 			   // The bounds come first, so the sample size keeps the longer side at no less than
	 			   // maxResolution and a large photo is not decoded at full size. outWidth/outHeight
	 			   // then hold the sampled dimensions.
	 			   options.inJustDecodeBounds = true;
	 			   BitmapFactory.decodeFile(db_file.get(position).getFilePath(), options);
	 			   // Example: widthPixels 1080 gives maxResolution 3240. An 8000x6000 photo gives
	 			   // 8000/3240 = 2 and decodes near 4000x3000, while a 3000x2000 photo gives 0,
	 			   // which is raised to 1.
	 			   options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxResolution);
	 			   options.inJustDecodeBounds = false;
	 			   bitmap = BitmapFactory.decodeFile(db_file.get(position).getFilePath(), options);
	 			   // After the full decode these hold the sampled size, which onPostExecute uses
	 			   // to tell landscape from portrait.
	 			   imageWidth = options.outWidth;
	 			   imageHeight = options.outHeight;
	 		   }
	 	   }else {
	 		   pref.put("PREF_SERVICE", false);
	           ToastUtils.ToastShow(context, context.getString(R.string.not_commit_background));
	 	   }
	 	   
	 	   return dbcount;
			
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer dbcount) {
			super.onPostExecute(dbcount);
			if(db_file.size() > 0) {
		 		if (bitmap != null) {
		 			try {
		 				// pref here is the task's own SharedPrefUtil. A landscape image asks for
		 				// three stored screen widths by the stored height, and a portrait image
		 				// asks for one width. A square image leaves the current suggestion
		 				// untouched.
		 				if (imageWidth > imageHeight) {
		 					wallpaperManager.suggestDesiredDimensions(pref.getValue("PREF_FLOATING_SCREEN_WIDTH", 0)*3, pref.getValue("PREF_FLOATING_SCREEN_HEIGHT", 0));
		 				}else if (imageWidth < imageHeight) {
		 					wallpaperManager.suggestDesiredDimensions(pref.getValue("PREF_FLOATING_SCREEN_WIDTH", 0), pref.getValue("PREF_FLOATING_SCREEN_HEIGHT", 0));
		 				}
		 				// The longer side is capped at maxResolution before setBitmap; recycle
		 				// then frees the pixel memory after the manager has taken the image.
		 				bitmap = resizeBitmapImage(bitmap, maxResolution);
			    		wallpaperManager.setBitmap(bitmap);
						
			    		bitmap.recycle();
					} catch (IOException e) {
						e.printStackTrace();
					}
		 		}	
		 	}else {
		 		pref.put("PREF_SERVICE", false);
		 		ToastUtils.ToastShow(context, context.getString(R.string.not_commit_background));
		 	}
		}
	}
    
    /**
     * Keeps the aspect ratio: if the longer side (height when the sides are equal) exceeds
     * maxResolution, it is set to that limit and the other side is scaled by the same rate.
     * Example: 4000x3000 with 3240 gives rate 0.81 and 3240x2430. Images already within the limit
     * keep their size.
     */
    public Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
		  int width = source.getWidth();
		  int height = source.getHeight();
		  int newWidth = width;
		  int newHeight = height;
		  float rate = 0.0f;

		  if (width > height) {
		    if (maxResolution < width) {
		      rate = maxResolution / (float) width;
		      newHeight = (int) (height * rate);
		      newWidth = maxResolution;
		    }
		  } else {
		    if (maxResolution < height) {
		      rate = maxResolution / (float) height;
		      newWidth = (int) (width * rate);
		      newHeight = maxResolution;
		    }
		  }

		  return Bitmap.createScaledBitmap(
		      source, newWidth, newHeight, true);
	}
}
