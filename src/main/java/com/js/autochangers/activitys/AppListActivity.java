/*
 * Shows the device's launchable apps in one grid and the user's saved favorites in another, with
 * the favorites kept in the applist SQLite table. On create, two background loads start:
 * GetApp_AsyncTask hands the saved rows to onDBTaskComplete, and app_list_async asks the package
 * manager for launcher activities, sorts them by label and fills app_list. Typing in the search
 * box filters app_list into select_app_list, and searchState tells the click handler which of the
 * two lists a grid position refers to. Tapping an installed app saves it unless its package is
 * already stored, and tapping a saved app deletes it. The floating service is stopped while this
 * screen is resumed and started again when it is destroyed.
 */
package com.js.autochangers.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.adapter.AppListAdapter;
import com.js.autochangers.adapter.SaveAppListAdapter;
import com.js.autochangers.asynctask.GetApp_AsyncTask;
import com.js.autochangers.constructor.GetApp;
import com.js.autochangers.constructor.app_info;
import com.js.autochangers.db.AppList_Table;
import com.js.autochangers.floating.service.ServiceFloating;
import com.js.autochangers.interfaces.interf_GetApp;
import com.js.autochangers.util.SearchList;
import com.js.autochangers.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListActivity extends Activity implements interf_GetApp {
	/**
	 * Orders launchable apps by label with the default locale's Collator, so sorting follows
	 * language rules rather than raw character codes.
	 */
	private static final Comparator<app_info> myComparator = new Comparator<app_info>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(app_info object1, app_info object2) {
			return collator.compare(object1.getApp_label(),
					object2.getApp_label());
		}
	};

	/**
	 * Orders saved favorites by app name. It is applied after each load and insert, so positions
	 * in the saved grid line up with arr_db.
	 */
	private static final Comparator<GetApp> saveComparator = new Comparator<GetApp>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(GetApp object1, GetApp object2) {
			return collator.compare(object1.getAppName(), object2.getAppName());
		}
	};

	/**
	 * Filled on the background thread by app_list_async. The UI reads app_list, which is copied
	 * from it in onPostExecute.
	 */
	private ArrayList<app_info> app = new ArrayList<app_info>();
	private ArrayList<app_info> app_list = new ArrayList<app_info>();
	private ArrayList<app_info> select_app = new ArrayList<app_info>();
	/**
	 * Holds the current search matches while searchState is true. The installed grid is then built
	 * from it, so click positions index this list.
	 */
	private ArrayList<app_info> select_app_list = new ArrayList<app_info>();

	private AppListAdapter adapter;
	private SaveAppListAdapter adapter2;
	private AppList_Table appList_table;
	private SQLiteDatabase db = null;
	private GridView installapp_list, select_list;
	private Cursor cursor;
	/**
	 * Saved favorites in the order the saved grid shows them. A tapped position indexes straight
	 * into it, so every change must be followed by refreshSaveList.
	 */
	private ArrayList<GetApp> arr_db = new ArrayList<GetApp>();
	private ProgressBar pb;
	/**
	 * True while the search text is non-empty. The click handler uses it to choose between
	 * select_app_list and app_list.
	 */
	boolean searchState = false;
	private static final String SCREEN_LABEL = "APPLIST_PAGE";

	@Override
	protected void onStart() {
		super.onStart();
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

		stopService(new Intent(this, ServiceFloating.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (appList_table != null)
			appList_table.close();
		if (app != null)
			app.clear();
		if (app_list != null)
			app_list.clear();
		if (select_app != null)
			select_app.clear();
		if (select_app_list != null)
			select_app_list.clear();

		// Pairs with stopService in onResume, so the floating service runs only while this screen
		// is not in use.
		startService(new Intent(this, ServiceFloating.class));
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Leaving with Home or a similar action finishes the activity, which in turn restarts the
		// floating service through onDestroy.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_applist);

		AppController.getGaTracker().set("&cd", SCREEN_LABEL);

		StringUtils.getCustomView(
				AppListActivity.this,
				getWindow().getDecorView());

		appList_table = new AppList_Table(this);

		initView();

		// From Honeycomb on, plain execute() runs tasks one at a time. The thread pool executor
		// lets the saved-list query and the package scan run side by side.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new GetApp_AsyncTask(this, this, false)
					.execute();

			new app_list_async()
					.execute();
		} else {
			new GetApp_AsyncTask(this, this, false)
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
			new app_list_async()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initView() {
		installapp_list = (GridView) findViewById(R.id.installapp_list);
		final EditText search = (EditText) findViewById(R.id.search);
		search.setImeOptions(EditorInfo.IME_ACTION_DONE);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Both the label and the keyword are upper-cased before SearchList.matchString, so
				// matching ignores case. An empty box restores the full list.
				if (s.length() != 0) {
					searchState = true;

					select_app_list.clear();

					for (int a = 0; a < app_list.size(); a++) {
						String searchData = app_list.get(a).getApp_label()
								.toString().toUpperCase();
						String keyWord = s.toString().toUpperCase();

						boolean isData = SearchList.matchString(searchData,
								keyWord);
						if (isData) {
							// Each match is a new app_info with the same icon, class, package and
							// label as the original entry.
							app_info ai = new app_info(
									app_list.get(a).getIcon(), app_list.get(a)
											.getClassName(), app_list.get(a)
											.getPackageName(), app_list.get(a)
											.getApp_label(), true);
							select_app_list.add(ai);
						}
					}
					refreshAppList(select_app_list);
				} else {
					searchState = false;
					refreshAppList(app_list);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		ImageView eraser_icon = (ImageView) findViewById(R.id.eraser_icon);
		eraser_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires afterTextChanged with an empty value, which resets
				// searchState and shows app_list again.
				search.setText("");
			}
		});
	}

	@Override
	public void onDBTaskComplete(ArrayList<GetApp> result) {
		arr_db = result;

		// select_list is first assigned here, not in initView, so the saved grid can only be
		// refreshed after this callback has run.
		select_list = (GridView) findViewById(R.id.select_list);

		Collections.sort(arr_db, saveComparator);
		refreshSaveList(arr_db);

		select_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 삭제

				String packname = arr_db.get(position).getPackName();

				db = appList_table.getWritableDatabase();

				// Deletes by package name, so every row with that packname is removed. Only the
				// tapped entry is then removed from arr_db.
				db.execSQL("DELETE FROM applist WHERE packname=?;",
						new Object[] { packname });

				if (db.isOpen())
					db.close();

				arr_db.remove(position);

				Toast.makeText(AppListActivity.this,
						getString(R.string.favorite_del), Toast.LENGTH_SHORT)
						.show();

				refreshSaveList(arr_db);
			}
		});

		if (select_app != null)
			select_app.clear();
	}

	private void refreshSaveList(ArrayList<GetApp> arr) {
		adapter2 = new SaveAppListAdapter(this, arr.size(), arr);
		select_list.setAdapter(adapter2);
		adapter2.notifyDataSetChanged();
	}

	private void refreshAppList(ArrayList<app_info> arr) {
		adapter = new AppListAdapter(this, arr.size(), arr);
		installapp_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	class app_list_async extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// pb is assigned here, and InsertAppAsyncTask shows and hides this same view later.
			pb = (ProgressBar) findViewById(R.id.pb);
			pb.setVisibility(View.VISIBLE);
			if (app_list != null)
				app_list.clear();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				final PackageManager manager = getPackageManager();
				// Create a new Intent with the action MAIN
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				// Add the category LAUNCHER
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				final List<ResolveInfo> resolveInfos = manager
						.queryIntentActivities(mainIntent, 0);

				// Each resolved launcher activity becomes one app_info. Its ResolveInfo is kept so
				// the icon can be loaded later, when the app is saved.
				for (int i = 0, iend = resolveInfos.size(); i < iend; ++i) {
					final ResolveInfo ri = resolveInfos.get(i);
					final String pkgName = ri.activityInfo.applicationInfo.packageName;
					final String className = ri.activityInfo.name;
					final CharSequence title = ri.loadLabel(manager);
					final app_info ai = new app_info(ri, className,
							pkgName, title, true);

					app.add(ai);
				}

				Collections.sort(app, myComparator);
				return null;
			} catch (Exception e) {
				// If an exception is thrown, the entries already added to app remain unsorted, and
				// onPostExecute still copies them.
				return null;
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// app_list is filled here, on the UI thread that the search reads it from.
			for (int b = 0; b < app.size(); b++)
				app_list.add(app.get(b));

			// Typing during the load may already have set searchState; setting the same text again
			// matches the loaded apps, which keeps grid positions consistent with the click handler
			// below.
			if (searchState) {
				EditText search = (EditText) findViewById(R.id.search);
				search.setText(search.getText());
				search.setSelection(search.length());
			} else
				refreshAppList(app_list);

			// The click handler is set only once loading has finished, so taps before then do
			// nothing on this grid.
			installapp_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// db는 중복값 확인
					String db_getPackname = null;
					String packname;

					if (searchState) {
						packname = select_app_list.get(position)
								.getPackageName();
					} else {
						packname = app_list.get(position).getPackageName();
					}

					db = appList_table.getReadableDatabase();

					// Checks whether the package is already saved. db_getPackname stays null when
					// no row matches.
					cursor = db.rawQuery(
							"SELECT " + "packname"
									+ " FROM applist WHERE packname=? ",
							new String[] { packname });

					while (cursor.moveToNext()) {
						db_getPackname = cursor.getString(0);
					}

					if (!cursor.isClosed())
						cursor.close();

					if (db.isOpen())
						db.close();

					db = appList_table.getWritableDatabase();

					// The insert task is given the list that matches what the grid shows, along
					// with the tapped position. The "added" toast appears right away, before the
					// insert has finished.
					if (db_getPackname == null) {
						if (searchState)
							new InsertAppAsyncTask(select_app_list, position)
									.execute();
						else
							new InsertAppAsyncTask(app_list, position)
									.execute();

						Toast.makeText(AppListActivity.this,
								getString(R.string.favorite_add),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(AppListActivity.this,
								getString(R.string.favorite_same),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			pb.setVisibility(View.GONE);
		}
	}

	class InsertAppAsyncTask extends AsyncTask<String, String, ArrayList<GetApp>> {
		private app_info info;
		private GetApp ga;

		InsertAppAsyncTask(ArrayList<app_info> app_list, int position) {
			// The entry is read on the UI thread when the task is built, so later search changes
			// cannot alter which app is saved.
			info = app_list.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Saved items cannot be tapped for deletion, nor installed apps saved again, until the
			// insert finishes and the list is redrawn.
			select_list.setEnabled(false);
			installapp_list.setEnabled(false);
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<GetApp> doInBackground(String... params) {

			String packname = info.getPackageName();
			String classname = info.getClassName();
			String appname = (String) info.getApp_label();

			PackageManager manager = getPackageManager();
			// The icon is loaded from the ResolveInfo kept during the package scan, through its
			// activityInfo.
			Drawable iconDrawable = info.getIcon().activityInfo
					.loadIcon(manager);

			Bitmap bitmap;
			if (iconDrawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) iconDrawable).getBitmap();
			} else {
				// Adaptive and vector icons are drawn onto a bitmap of their own size.
				bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(),
						iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				iconDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				iconDrawable.draw(new Canvas(bitmap));
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. The bytes become the
			// icon column of the new row.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			ContentValues values = new ContentValues();
			values.put("icon", bitmapdata);
			values.put("packname", packname);
			values.put("classname", classname);
			values.put("appname", appname);

			// A helper of its own, closed after the insert, leaves the activity's helper and db field
			// to the UI thread.
			AppList_Table table = new AppList_Table(AppListActivity.this);
			table.getWritableDatabase().insert("applist", null, values);
			table.close();

			// Built from the same values as the inserted row, so the saved grid can show the new
			// entry without querying the table again.
			ga = new GetApp(bitmapdata, packname, classname, appname);

			// Returns the activity's arr_db field. The parameter of onPostExecute has the same
			// name and refers to that same list.
			return arr_db;
		}

		@Override
		protected void onPostExecute(ArrayList<GetApp> arr_db) {
			super.onPostExecute(arr_db);

			if (arr_db != null) {
				// Added here, on the UI thread, as the saved grid's adapter reads arr_db.
				arr_db.add(ga);

				if (arr_db.size() > 0) {
					// The list is sorted again, so the new entry lands in its alphabetical place
					// and the delete handler's positions stay correct.
					Collections.sort(arr_db, saveComparator);
					refreshSaveList(arr_db);

					if (select_app != null)
						select_app.clear();

				} else {
					Toast.makeText(AppListActivity.this,
							getString(R.string.not_save), Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Re-enables both grids, which were disabled in onPreExecute, now that the saved list
			// has been redrawn.
			select_list.setEnabled(true);
			installapp_list.setEnabled(true);
			pb.setVisibility(View.GONE);
		}
	}
}
