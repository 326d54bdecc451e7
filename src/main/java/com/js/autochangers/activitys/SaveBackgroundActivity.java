/*
 * Shows the images recorded in the background_table SQLite table as a grid of square thumbnails,
 * and lets the user delete them. onCreate sets up the action bar, wires the floating button, loads
 * the settings, sizes the grid and then starts GetDB_AsyncTask. That task hands its list back
 * through onDBTaskComplete, which replaces db_file and the adapter. The floating button empties
 * the whole table through DB_clear after a confirm dialog. In each cell, the delete icon removes
 * the row and the file on disk, the remove icon removes only the row, and both then reload the
 * list; tapping a thumbnail opens the full-screen viewer.
 */
package com.js.autochangers.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.activitys.detail.SaveFileFullScreenViewActivity;
import com.js.autochangers.asynctask.GetDB_AsyncTask;
import com.js.autochangers.constructor.GetDB;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomQuestionDialog;
import com.js.autochangers.interfaces.interf_GetDB;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.ImageLoaderUtils;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.ToastUtils;
import com.js.autochangers.util.Utils;
import com.js.autochangers.view.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 저장된 백그라운드 이미지를 보여주기 위한 
 */
public class SaveBackgroundActivity extends Activity implements
		interf_GetDB {
	
	/**
	 * Database helper that DB_clear writes through; it is closed when the user leaves with the
	 * back key.
	 */
	Background_Table background_table;
	Cursor cursor;
	SQLiteDatabase db;
	/**
	 * Built in init as a broadcast to AlarmReceiver with request code 0 and FLAG_UPDATE_CURRENT,
	 * so a matching existing PendingIntent is reused with its extras updated.
	 */
	AlarmManager am;
	PendingIntent sender;

	private Utils utils;

	private GridView gridView;
	private FloatingActionButton floatingActionButton;


	/**
	 * Side length in pixels of each thumbnail, computed in InitilizeGridLayout and passed to every
	 * adapter; it stays 0 until then.
	 */
	private int columnWidth = 0;
	private PrefManager prefs;
	private ProgressBar pbLoader;
	/**
	 * List behind the grid; onDBTaskComplete replaces it with the task's result, and the thumbnail
	 * click sends it to the viewer.
	 */
	ArrayList<GetDB> db_file = new ArrayList<GetDB>();
	private DbGridViewAdapter adapter;
	private SharedPrefUtil pref = null;
	/**
	 * Setting values; shared() reads them from preferences, using these initial values as
	 * defaults.
	 */
	boolean first = false;
	boolean service = false;
	int time = 60;
	int time_unit = 2;
	int foward = 0;

	private static final String SCREEN_LABEL = "SAVE_PAGE";

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already set "&cd" to SCREEN_LABEL, so this app-view hit is reported under
		// that screen name.
		AppController.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if(background_table!=null){
			background_table.close();
		}
		// Called after super.onBackPressed so that the custom exit animation replaces the default
		// one.
		overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savebackgroundactivity);

		// "&cd" is the screen name field
		AppController.getGaTracker().set("&cd", SCREEN_LABEL);

		StringUtils.getCustomView(this, getWindow().getDecorView());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// ActionBar properties
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_bg)));
		// A transparent drawable hides the app icon, while the Up affordance enabled above stays
		// visible.
		getActionBar().setIcon(
				new ColorDrawable(getResources()
						.getColor(android.R.color.transparent)));
		getActionBar().setTitle(getString(R.string.savebackground_title));
		// Order matters: init finds gridView and creates pref; prefs and utils must exist before
		// InitilizeGridLayout reads them; the load starts last so the grid is already sized when
		// the adapter arrives.
		init();
		prefs = new PrefManager(this);
		utils = new Utils(this);

		InitilizeGridLayout();
		shared();
		DB_Refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			finish();
			// Uses the same transition as the back key, so both ways out of the screen look alike.
			overridePendingTransition(R.anim.animation_enter,R.anim.animation_leave);

			result = true;

			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	public void init() {
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent in = new Intent(this, AlarmReceiver.class);
		sender = PendingIntent.getBroadcast(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

		pref = new SharedPrefUtil(SaveBackgroundActivity.this);
		background_table = new Background_Table(this);
        
		pbLoader = (ProgressBar) findViewById(R.id.pbLoader);

		gridView = (GridView) findViewById(R.id.grid_view);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.button_floating_action);
	
		floatingActionButton.attachToListView(gridView);
		floatingActionButton.setShadow(true);
		floatingActionButton.setBackgroundResource(R.drawable.btn_select_delete);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					//clear DB//
				if(db_file != null){
					// With an empty list a toast is shown instead of the dialog, so DB_clear only
					// runs when the grid has items.
					if (db_file.size() > 0) {

						final CustomQuestionDialog questionDialog = new CustomQuestionDialog(
								SaveBackgroundActivity.this);
						questionDialog.show();
						
						questionDialog.getOkButton().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										questionDialog.dismiss();
										// The table is cleared only after the user confirms with
										// OK.
										new DB_clear().execute();
									}
								});

						questionDialog.getCancelButton().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										questionDialog.dismiss();
									}
								});

					} else {
						ToastUtils.ToastShow(
								SaveBackgroundActivity.this,
								SaveBackgroundActivity.this
										.getString(R.string.favorite_not_exist));
					}
				}
					
			}
		});
	}

	/**
	 * Ignores the title it is given and always sets savebackground_title, so any setTitle call
	 * leaves the fixed title in place.
	 */
	@Override
	public void setTitle(CharSequence title) {
		getActionBar().setTitle(getString(R.string.savebackground_title));
	}


	/**
	 * Loads five settings. When PREF_FIRST_START is still false, it writes the defaults time 60,
	 * time_unit 2 and foward 0, and marks the first start done; PREF_SERVICE is only read here.
	 */
	public void shared() {
		first = pref.getValue("PREF_FIRST_START", first);
		service = pref.getValue("PREF_SERVICE", service);
		time = pref.getValue("PREF_TIME", time);
		time_unit = pref.getValue("PREF_TIME_UNIT", time_unit);
		foward = pref.getValue("PREF_FOWARD", foward);

		if (first != true) {
			first = true;
			time = 60;
			time_unit = 2;
			foward = 0;
			pref.put("PREF_FIRST_START", first);
			pref.put("PREF_TIME", time);
			pref.put("PREF_TIME_UNIT", time_unit);
			pref.put("PREF_FOWARD", foward);

		}

	}

	private void InitilizeGridLayout() {
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				4.0F,
				getResources().getDisplayMetrics());

		// The width left after padding on both sides and the spacing between columns is split
		// evenly. For example, a 1080 px screen with 3 columns and 4dp = 12 px at density 3 gives
		// (1080 - 4*12) / 3 = 344 px.
		columnWidth = (int) ((utils.getScreenWidth() - ((prefs.getNoOfGridColumns() + 1) * padding)) / prefs.getNoOfGridColumns());

		gridView.setNumColumns(prefs.getNoOfGridColumns());
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps columns at the computed width, so they match the square imageWidth
		// given to the adapter.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
	
	/*################# DB Method #######################*/
	public void DB_Refresh() {
		// Before Honeycomb, execute() is used. From Honeycomb on, execute() runs tasks one at a
		// time, so the thread pool executor is used to let this load run alongside other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 

			new GetDB_AsyncTask(this, this).execute();
		} else {
			new GetDB_AsyncTask(this, this).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * Callback from GetDB_AsyncTask. A non-null result becomes db_file itself, so the adapter and
	 * the viewer intent share that list; on a null result the old list is emptied while the
	 * adapter and progress bar are left unchanged.
	 */
	@Override
	public void onDBTaskComplete(ArrayList<GetDB> result) {

		if (db_file != null) {
			db_file.clear();
		}
		if (result != null) {
			db_file = result;
			adapter = new DbGridViewAdapter(this, db_file, columnWidth);
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
			pbLoader.setVisibility(View.GONE);
		}

	}	
	
	/**
	 * Clears every saved row. The spinner is shown on the UI thread, the delete runs in the
	 * background, and then the UI thread empties the list and rebinds the grid.
	 */
	private class DB_clear extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoader.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			db = background_table.getWritableDatabase();

			// With a null where clause, SQLiteDatabase.delete removes all rows of the table.
			db.delete("background_table", null, null);

			if (db.isOpen()) {
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (db_file != null) {
				db_file.clear();
			}
			
			// Rebinds the grid to the list that was just emptied instead of reloading from the
			// database, since the table is now empty.
			adapter = new DbGridViewAdapter(SaveBackgroundActivity.this,
					db_file, columnWidth);
			adapter.notifyDataSetChanged();
			gridView.setAdapter(adapter);
			
			ToastUtils.ToastShow(SaveBackgroundActivity.this,
					SaveBackgroundActivity.this
							.getString(R.string.favorite_del_all));


			pbLoader.setVisibility(View.GONE);
		}
	}

	/* ################### Adapter ###################### */
	/**
	 * Grid View Adapter
	 */
	public class DbGridViewAdapter extends BaseAdapter {

		/**
		 * Each adapter makes its own helper, and its own db and cursor fields hide the activity's
		 * fields of the same names inside this class.
		 */
		Background_Table background_table;

		Cursor cursor;
		SQLiteDatabase db;

		/**
		 * Replaced in the constructor by the loader that ImageLoaderUtils.initImageLoader returns.
		 */
		ImageLoader imageLoader = ImageLoader.getInstance();

		private Activity _activity;
		private LayoutInflater inflater;

		private List<GetDB> wallpapersList = new ArrayList<GetDB>();
		private int imageWidth;

		public DbGridViewAdapter(Activity activity,
				List<GetDB> wallpapersList, int imageWidth) {
			this._activity = activity;
			// Keeps the caller's list object, so clearing db_file also empties this adapter.
			this.wallpapersList = wallpapersList;
			this.imageWidth = imageWidth;

			imageLoader = ImageLoaderUtils.initImageLoader(_activity,
					imageLoader);
			background_table = new Background_Table(SaveBackgroundActivity.this);

		}

		@Override
		public int getCount() {
			return this.wallpapersList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.wallpapersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; no database key is used here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (inflater == null)
				inflater = (LayoutInflater) _activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses a recycled cell when there is one. Listeners are set again on every call, so
			// a recycled cell acts on the item at its current position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_photo_file,
						null);
			}

			ImageView thumbNail = (ImageView) convertView
					.findViewById(R.id.thumbnail);

			ImageView add_alarm = (ImageView) convertView
					.findViewById(R.id.add);
			ImageView del_alarm = (ImageView) convertView
					.findViewById(R.id.remove);
			ImageView delete = (ImageView) convertView
					.findViewById(R.id.delete);

			
			// This screen hides the add icon, leaving only the remove and delete actions.
			add_alarm.setVisibility(View.GONE);
			final GetDB item = wallpapersList.get(position);

			thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Square layout of imageWidth pixels, matching columnWidth.
			thumbNail.setLayoutParams(new RelativeLayout.LayoutParams(
					imageWidth, imageWidth));

			imageLoader.displayImage("file://" + item.getFilePath(), thumbNail);

			//item delete
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					final CustomQuestionDialog questionDialog = new CustomQuestionDialog(
							_activity);
					questionDialog.show();
				
					// Set dialog textview
					questionDialog.setTextView(_activity
							.getString(R.string.file_delete_question)
							+ "<br>"
							+ "<font color='#ff0000'>"
							+ _activity
									.getString(R.string.file_delete_question2)
							+ "</font>");

					questionDialog.getOkButton().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									questionDialog.dismiss();

									
									// Looks up the row for this path; the loop keeps the last
									// matching _id, and id stays null when no row matches.
									String id = null;

									db = background_table.getReadableDatabase();
									// 검색 데이터
									cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=?",
											new String[] { String.valueOf(item.getFilePath()) });

									while (cursor.moveToNext()) {
										id = cursor.getString(0);
									}

									// Cursor, database and helper are closed before a writable
									// database is reopened for the delete.
									if (!cursor.isClosed()) {
										cursor.close();
									}
									if (db.isOpen()) {
										db.close();
									}
									if (background_table != null) {
										background_table.close();
									}

									if(id!=null){
										db = background_table
												.getWritableDatabase();
										db.execSQL("DELETE FROM background_table WHERE _imagepath=?;",
												new Object[] { String.valueOf(item.getFilePath()) });
										if (db.isOpen()) {
											db.close();
										}
										if (background_table != null) {
											background_table.close();
										}
									}

									// The file is deleted from disk whether or not a row was
									// found; File.delete just returns false if there is nothing to
									// remove.
									File fdelete = new File(
											item.getFilePath());
									fdelete.delete();
									
									Toast.makeText(
											_activity,
											_activity
													.getString(R.string.file_delete),
											Toast.LENGTH_SHORT).show();
									
									// Reloads the list so that onDBTaskComplete rebuilds the grid
									// without the deleted item.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
										new GetDB_AsyncTask(SaveBackgroundActivity.this,
												SaveBackgroundActivity.this).execute();
									} else {
										new GetDB_AsyncTask(SaveBackgroundActivity.this,
												SaveBackgroundActivity.this)
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
								}
							});

					questionDialog.getCancelButton().setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									questionDialog.dismiss();
								}
							});
				}
			});
			
			
			// thumbNail image click listener 
			thumbNail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					 Intent i = new Intent(_activity,
					 SaveFileFullScreenViewActivity.class);
					 // Sends the whole list with the tapped position, so the viewer can start at
					 // that image; putParcelableArrayListExtra requires GetDB to be Parcelable.
					 i.putParcelableArrayListExtra("db_file",	db_file);
					 i.putExtra("position", position);
					 _activity.startActivity(i);

				}
			});

			// delete imageview
			del_alarm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Same lookup as in the delete dialog, but it removes only the database row
					// and leaves the image file on disk.
					String id = null;

					db = background_table.getReadableDatabase();
					// 검색 데이터
					cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=?",
							new String[] { String.valueOf(item.getFilePath()) });

					while (cursor.moveToNext()) {
						id = cursor.getString(0);
					}

					if (!cursor.isClosed()) {
						cursor.close();
					}
					if (db.isOpen()) {
						db.close();
					}
					if (background_table != null) {
						background_table.close();
					}

					if (id != null) {
						db = background_table.getWritableDatabase();
						db.execSQL("DELETE FROM background_table WHERE _imagepath=?;",
								new Object[] { String.valueOf(item.getFilePath()) });

						if (db.isOpen()) {
							db.close();
						}
						if (background_table != null) {
							background_table.close();
						}
						// The toast tells whether a row was actually removed or none existed for
						// this path.
						Toast.makeText(
								_activity,
								_activity
										.getString(R.string.favorite_del),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								_activity,
								_activity
										.getString(R.string.favorite_not_exist),
								Toast.LENGTH_SHORT).show();
					}


					// The list is reloaded in both cases, so the grid always reflects the table
					// after the click.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new GetDB_AsyncTask(SaveBackgroundActivity.this,
								SaveBackgroundActivity.this).execute();
					} else {
						new GetDB_AsyncTask(SaveBackgroundActivity.this,
								SaveBackgroundActivity.this)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}

			});
			return convertView;
		}



	}

}
