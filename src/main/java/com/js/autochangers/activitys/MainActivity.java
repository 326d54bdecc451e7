/*
 * Main screen that lists image folders found on the device in a navigation drawer and shows the
 * chosen folder, or a stored album, as a grid fragment in frame_container. When stored album
 * categories exist, a left drawer lists them and the folders move to a right drawer. Listloader
 * opens a MediaStore cursor in onCreate and runs a Worker from onResume; onPause cancels and joins
 * it, and onDestroy closes the cursor. When the cursor runs out, the worker posts to ui_handler,
 * which de-duplicates and sorts the folders, fills the drawer and opens the first one. onCreate
 * also seeds preferences on first start, the floating service is stopped while the screen is
 * visible, and the back key randomly shows a rating dialog, a promotion dialog or a close prompt.
 */
package com.js.autochangers.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppConst;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.activitys.fragment.FileGridFragment;
import com.js.autochangers.activitys.fragment.PicasaGridFragment;
import com.js.autochangers.adapter.FolderAdapter;
import com.js.autochangers.adapter.PicasaListAdapter;
import com.js.autochangers.constructor.DirInfo;
import com.js.autochangers.constructor.GetDB;
import com.js.autochangers.constructor.GetFile;
import com.js.autochangers.constructor.GetFolder;
import com.js.autochangers.constructor.NavDrawerItem;
import com.js.autochangers.dialog.CustomADDialog;
import com.js.autochangers.dialog.CustomRatingDialog;
import com.js.autochangers.floating.service.ServiceFloating;
import com.js.autochangers.picasa.model.Category;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.DisplayUtil;
import com.js.autochangers.util.FileToBitmapUtil;
import com.js.autochangers.util.NotificationUtil;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.WorkerBase;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

/**
 * Registered as the listener of the close ad in init(); only onRightClicked acts, by finishing the
 * activity.
 */
public class MainActivity extends Activity implements CaulyCloseAdListener {

	/**
	 * Passed to CaulyAdInfoBuilder in init() to build the close ad's configuration.
	 */
	private static final String APP_CODE = "YOUR_CAULY_APP_CODE";
	private CaulyCloseAd mCloseAd;

	/**
	 * Static, so it is shared by every instance of this activity; onDestroy sets it back to null.
	 */
	public static DrawerLayout mDrawerLayout;
	private ListView mDrawerList, mDrawerList2;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Built on the UI thread only after the scan has finished, and then set on mDrawerList2.
	 */
	FolderAdapter folder_adapter;

	// nav drawer title
	private CharSequence mDrawerTitle;
	// used to store app title
	private CharSequence mTitle;
	// slide menu items
	private ArrayList<NavDrawerItem> navDrawerItems;
	/**
	 * Backs mDrawerList; positions in that list index albumsList directly, since both come from
	 * the same loop in onCreate.
	 */
	private PicasaListAdapter adapter;
	/**
	 * Holds the stored categories with a "recently added" entry inserted at index 0 in onCreate.
	 */
	private List<Category> albumsList;

	/**
	 * De-duplicated, collator-sorted folders backing the folder drawer; a click position in that
	 * drawer is used as an index into this list.
	 */
	ArrayList<GetFolder> clean_arr_folder = new ArrayList<GetFolder>();
	/**
	 * Raw folders added by the worker thread, one for each directory seen for the first time.
	 */
	ArrayList<GetFolder> arr_folder = new ArrayList<GetFolder>();
	/**
	 * Every FileExploerer call, including the recursive ones, appends to this same list.
	 */
	ArrayList<GetFile> list_file = new ArrayList<GetFile>();
	ArrayList<GetDB> db_file = new ArrayList<GetDB>();
	private SharedPrefUtil pref = null;

	/**
	 * These defaults are replaced by stored values in shared(), and rewritten on first start.
	 */
	boolean first = false, service = false;
	int time = 60, time_unit = 2, foward = 0,notify = 0, floating_anim = 0, floating_size = 0, floating_x = 0,floating_y = 0;

	/**
	 * Created in onCreate on the main thread, so runnables posted from the worker run on the UI
	 * thread.
	 */
	Handler ui_handler;
	/**
	 * am and sender are prepared in init(), with sender wrapping a broadcast to AlarmReceiver.
	 */
	AlarmManager am;
	Listloader list_loader;
	PendingIntent sender;

	/**
	 * Sent as the screen name ("&cd") on the analytics tracker in onCreate.
	 */
	private static final String SCREEN_LABEL = "HOME_PAGE"; // 추적 라벨

	@Override
	protected void onStart() {
		super.onStart();

		// Sends one app-view hit on each start, with the screen name set in onCreate.
		AppController.getGaTracker()
				.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mCloseAd is created in init() at the end of onCreate; the null check covers the case
		// where it was not created.
		if (mCloseAd != null) {
			mCloseAd.resume(this);
		}
		// Starts a worker only while the scan is unfinished and none is running, so once the scan
		// completes this does nothing.
		list_loader.resume();

		// The floating service is stopped while this screen is in front; onDestroy may start it
		// again.
		stopService(new Intent(this, ServiceFloating.class));
	}

	@Override
	protected void onPause() {
		super.onPause();

		list_loader.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause runs before onDestroy and has already joined the worker, so the cursor is not in
		// use when it is closed here.
		list_loader.close();

		// Same rule as in shared(): PREF_NOTIFY equal to 0 turns the floating service and
		// notification on.
		if (pref.getValue("PREF_NOTIFY", 0) == 0) {
			startService(new Intent(this, ServiceFloating.class));
		}

		System.gc();
		if (mDrawerLayout != null) {
			mDrawerLayout = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without stored categories only one drawer exists, the folder list at left_slidermenu,
		// and mDrawerList stays null. Every later use of mDrawerList is therefore guarded by the
		// same getCategories() != null check.
		if (AppController.getInstance().getPrefManger().getCategories() == null) {
			setContentView(R.layout.search_result_main);
			StringUtils.getCustomView(MainActivity.this, getWindow()
					.getDecorView());
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			mDrawerList2 = (ListView) findViewById(R.id.left_slidermenu);
		} else {
			setContentView(R.layout.activity_main);
			StringUtils.getCustomView(MainActivity.this, getWindow()
					.getDecorView());
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerList = (ListView) findViewById(R.id.left_slidermenu);

			mDrawerList2 = (ListView) findViewById(R.id.right_slidermenu);
		}

		AppController.getGaTracker().set("&cd", SCREEN_LABEL); // 화면명

		// Both titles start as the activity title; the drawer toggle switches the action bar
		// between them.
		mTitle = mDrawerTitle = getTitle();

		File f = new File(AppConst.DEFAULT_FLOATING_PATH + "floating.png");

		// Writes the default floating image to DEFAULT_FLOATING_PATH only when that file is
		// missing.
		if (!f.exists()){
			new FileToBitmapUtil(BitmapFactory.decodeResource(getResources(),
					R.drawable.floating), AppConst.DEFAULT_FLOATING_PATH,
					"floating.png");
		}
		ui_handler = new Handler();

		if (list_loader != null) {
			list_loader.close();
			list_loader = null;
		}
		list_loader = new Listloader();

		// open() runs the MediaStore query on the UI thread; the scanning itself waits for
		// onResume.
		list_loader.open();

		if (AppController.getInstance().getPrefManger().getCategories() != null) {

			albumsList = AppController.getInstance().getPrefManger()
					.getCategories();

			navDrawerItems = new ArrayList<NavDrawerItem>();
			Category recentAlbum = new Category(null,
					getString(R.string.nav_drawer_recently_added), null, null);
			// The entry at index 0 has a null id, so displayView maps position 0 to
			// PicasaGridFragment.newInstance(null).
			albumsList.add(0, recentAlbum);

			for (Category category : albumsList) {
				navDrawerItems.add(new NavDrawerItem(category.getId(), category
						.getTitle()));
			}

			mDrawerList.setOnItemClickListener(new PicasaSlideMenuClickListener());

			adapter = new PicasaListAdapter(getApplicationContext(),
					navDrawerItems);
			mDrawerList.setAdapter(adapter);
		}
		// Attached in both layouts, because the folder drawer exists in each one.
		mDrawerList2.setOnItemClickListener(new FileSlideMenuClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_bg)));
		getActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);

				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// init() must come first: shared() reads through pref, which init() creates.
		init();
		shared();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes taps on the home button; any other item returns false and is left
		// unhandled here.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			if (AppController.getInstance().getPrefManger().getCategories() != null) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends clicks in the album drawer to displayView in mode 0, then closes the drawers.
	 */
	private class PicasaSlideMenuClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(0, position);

			if (AppController.getInstance().getPrefManger().getCategories() != null) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			mDrawerLayout.closeDrawer(mDrawerList2);

		}
	}

	/**
	 * Sends clicks in the folder drawer to displayView in mode 1, then closes the drawers.
	 */
	private class FileSlideMenuClickListener implements
			ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(1, position);

			if (AppController.getInstance().getPrefManger().getCategories() != null) {
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			mDrawerLayout.closeDrawer(mDrawerList2);
		}

	}

	/**
	 * Mode 0 indexes albumsList and mode 1 indexes clean_arr_folder. For example, album position 0
	 * loads the recently-added grid, while album position 3 loads
	 * PicasaGridFragment.newInstance(albumsList.get(3).getId()). In mode 0 nothing happens unless
	 * categories are stored.
	 */
	private void displayView(int listviewclick_state, int position) {
		Fragment fragment = null;
		if (listviewclick_state == 0) {

			if (AppController.getInstance().getPrefManger().getCategories() != null) {
				switch (position) {
				case 0:
					fragment = PicasaGridFragment.newInstance(null);
					break;
				default:
					String albumId = albumsList.get(position).getId();
					fragment = PicasaGridFragment.newInstance(albumId);
					break;
				}

				if (fragment != null) {
					FragmentManager fragmentManager = getFragmentManager();
					// replace() removes whatever fragment frame_container held, so only one grid
					// is shown at a time.
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();

					// update selected item and title, then close the drawer
					mDrawerList.setItemChecked(position, true);
					mDrawerList.setSelection(position);
					setTitle(albumsList.get(position).getTitle());
					mDrawerLayout.closeDrawer(mDrawerList);
				}
			}
		} else {
			// The drawer position must be within clean_arr_folder, which is the list the folder
			// adapter was built from.
			String path = clean_arr_folder.get(position).getFolderPath();
			fragment = FileGridFragment.newInstance(path);

			if (fragment != null) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();

				// update selected item and title, then close the drawer
				mDrawerList2.setItemChecked(position, true);
				mDrawerList2.setSelection(position);
				setTitle(clean_arr_folder.get(position).getFolderName());
				mDrawerLayout.closeDrawer(mDrawerList2);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeping mTitle lets onDrawerClosed restore this title after the drawer title was shown.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Owns the image cursor, the set of directories seen so far and the running worker. Calls go
	 * open(), then any number of resume()/pause() pairs, then close(). Because the cursor keeps
	 * its position, a resumed scan continues where the paused one stopped.
	 */
	class Listloader {

		/**
		 * Set when open() finds no rows or when the worker reaches the last row; after that
		 * resume() starts no more workers.
		 */
		boolean bComplete;
		Cursor cur;
		/**
		 * The keys compare without regard to case, so "/a/Pics" and "/a/pics" count as one
		 * directory and only the first one met becomes a folder.
		 */
		TreeMap<String, DirInfo> dir_map;
		int idx_data;
		Worker worker;

		void open() {

			dir_map = new TreeMap<String, DirInfo>(
					new Comparator<String>() {

						@Override
						public int compare(String lhs, String rhs) {
							return lhs.compareToIgnoreCase(rhs);
						}
					});

			// Asks only for the DATA column, the file path, with no filter and no sort order.
			cur = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);

			// moveToFirst leaves the cursor on the first row for the worker. An empty or null
			// result marks the scan complete at once, so no worker is ever started.
			if (cur != null && cur.moveToFirst())
				idx_data = cur.getColumnIndex(MediaStore.Images.Media.DATA);
			else {
				if (cur != null)
					cur.close();
				cur = null;
				bComplete = true;
			}

		}

		void close() {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		void pause() {
			if (worker != null) {
				// stop the running worker and wait for it, so resume() does not start a second one
				// on the same cursor and close() does not close the cursor under it
				worker.cancel();
				try {
					// Blocks the UI thread until the worker finishes its current row and sees
					// bCancelled.
					worker.join();
				} catch (InterruptedException e) {
				}
				// Clearing the field lets the next resume() create a new worker on the same
				// cursor.
				worker = null;
			}
		}

		void resume() {
			if (!bComplete && worker == null) {
				worker = new Worker();
				worker.start();
			}
		}

		class Worker extends WorkerBase {

			/**
			 * volatile so that the write made by cancel() on the UI thread is seen by the worker's
			 * loop.
			 */
			volatile boolean bCancelled = false;

			@Override
			public void cancel() {
				bCancelled = true;
			}

			@Override
			public void run() {

				try {

					// Each pass handles one row. The cursor moves only at the bottom of the loop,
					// so a cancelled worker leaves it on the next row not yet handled.
					while (!bCancelled && !bComplete) {

						String path = cur.getString(idx_data);
						if (path != null && path.length() != 0) {

							// Example: "/sdcard/DCIM/Camera/a.jpg" gives dirname
							// "/sdcard/DCIM/Camera" and folder_name "Camera". A path with no '/'
							// is skipped.
							int end = path.lastIndexOf('/');

							if (end != -1) {
								final String dirname = path.substring(0, end);

								DirInfo d = dir_map.get(dirname);
								// The first time a directory appears, getImageFile lists it on
								// this worker thread to choose a thumbnail path, which may be
								// null.
								if (d == null) {
									DirInfo d1 = new DirInfo();

									String folder_name = (String) dirname
											.subSequence(
													dirname.lastIndexOf("/") + 1,
													dirname.length());

									GetFolder gf = new GetFolder(
											getImageFile(dirname), dirname,
											folder_name);

									arr_folder.add(gf);

									d1.name = dirname;
									// DirInfo is stored only so that later rows from the same
									// directory are skipped.
									dir_map.put(dirname, d1);
								}

							}
						}

						// The last row has been read: mark the scan complete and move the rest of
						// the work to the UI thread, where views may be changed.
						if (!cur.moveToNext()) {

							bComplete = true;
							ui_handler.post(new Runnable() {

								public void run() {
									// Skips all view updates if the activity is already finishing.
									if (MainActivity.this.isFinishing())
										return;

									// The HashSet drops entries that GetFolder's equals treats as
									// duplicates; its iteration order is unspecified, which is why
									// the list is sorted next.
									HashSet<GetFolder> hs = new HashSet<GetFolder>(
											arr_folder);
									for (GetFolder gd : hs) {
										clean_arr_folder.add(gd);
									}

									// Collator orders the names by the rules of the default
									// locale, not by raw character codes.
									Comparator<GetFolder> comparator = new Comparator<GetFolder>() {
										Collator collator = Collator
												.getInstance();

										public int compare(GetFolder object1,
												GetFolder object2) {
											String source = object1.getFolderName();
											String target = object2.getFolderName();

											return collator.compare(source,
													target);
										}
									};

									Collections.sort(clean_arr_folder,
											comparator);

									folder_adapter = new FolderAdapter(
											MainActivity.this,
											clean_arr_folder.size(),
											clean_arr_folder);
									mDrawerList2.setAdapter(folder_adapter);

									// Opens the folder that sorts first and marks it as selected
									// in the drawer.
									String path = clean_arr_folder.get(0)
											.getFolderPath();
									Fragment fragment;
									fragment = FileGridFragment
											.newInstance(path);

									if (fragment != null) {
										FragmentManager fragmentManager = getFragmentManager();
										fragmentManager
												.beginTransaction()
												.replace(R.id.frame_container,
														fragment).commit();

										// update selected item and title, then
										// close the drawer
										mDrawerList2.setItemChecked(0, true);
										mDrawerList2.setSelection(0);
										setTitle(clean_arr_folder.get(0)
												.getFolderName());
										mDrawerLayout
												.closeDrawer(mDrawerList2);
									}

									displayView(1, 0);

								}
							});

						}
					}
				} catch (Exception e) {
					// Any exception ends the scan. Recovery shows a toast, starts SplashActivity
					// and finishes this activity.
					e.printStackTrace();
					// The toast needs the UI thread's looper, so the recovery runs there.
					ui_handler.post(new Runnable() {
						public void run() {
							Toast.makeText(
									MainActivity.this,
									getString(R.string.msg_unknown_error),
									Toast.LENGTH_SHORT).show();
							MainActivity.this.startActivity(new Intent(
									MainActivity.this, SplashActivity.class));
							MainActivity.this.finish();
						}
					});
				}
			}

		}
	}

	/**
	 * Walks path recursively, collecting non-hidden files whose names end in ".png", ".jpeg" or
	 * ".jpg". The match is case-sensitive, so "A.JPG" is not collected. It returns list_file
	 * itself, which holds everything added so far.
	 */
	public ArrayList<GetFile> FileExploerer(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {

				if (files[i].isDirectory()) {
					FileExploerer(files[i].getPath());

				} else if (!files[i].isHidden()) {
					if (files[i].getName().endsWith(".png")
							|| files[i].getName().endsWith(".jpeg")
							|| files[i].getName().endsWith(".jpg")) {
						GetFile dd = new GetFile(files[i].getPath(),
								files[i].getName());
						list_file.add(dd);
					}
				}
			}
		}
		return list_file;
	}

	/**
	 * Returns the path of the last matching image directly inside path, in listFiles order. It
	 * returns null if there is no such image or the directory cannot be listed. Subdirectories are
	 * passed to FileExploerer, which adds to list_file but does not change the result.
	 */
	public String getImageFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		String imagepath = null;

		if (files != null) {
			for (int i = 0; i < files.length; i++) {

				if (files[i].isDirectory()) {
					FileExploerer(files[i].getPath());

				} else if (!files[i].isHidden()) {

					if (files[i].getName().endsWith(".png")
							|| files[i].getName().endsWith(".jpeg")
							|| files[i].getName().endsWith(".jpg")) {
						imagepath = files[i].getPath();
					}
				}
			}
			return imagepath;
		}

		return imagepath;
	}

	public void init() {

		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and updates
		// its extras.
		sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		CaulyAdInfo closeAdInfo = new CaulyAdInfoBuilder(APP_CODE).build();

		mCloseAd = new CaulyCloseAd();
		mCloseAd.setButtonText(getString(R.string.cancel_message),
				getString(R.string.close_message));
		mCloseAd.setDescriptionText(getString(R.string.close_question));
		mCloseAd.setAdInfo(closeAdInfo);
		mCloseAd.setCloseAdListener(this);

		// pref must exist before shared() and onDestroy read it.
		pref = new SharedPrefUtil(this);
	}

	/**
	 * Loads each setting from preferences, using the current field value as the default when no
	 * key is stored.
	 */
	public void shared() {

		first = pref.getValue("PREF_FIRST_START", first);
		service = pref.getValue("PREF_SERVICE", service);
		time = pref.getValue("PREF_TIME", time);
		time_unit = pref.getValue("PREF_TIME_UNIT", time_unit);
		foward = pref.getValue("PREF_FOWARD", foward);
		notify = pref.getValue("PREF_NOTIFY", notify);

		floating_anim = pref.getValue("PREF_FLOATING_ANIM", floating_anim);
		floating_size = pref.getValue("PREF_FLOATING_SIZE", floating_size);
		
		// A stored notify of 0, which is also the default when nothing is stored, passes true to
		// NotificationUtil.
		if (notify == 0) {
			new NotificationUtil(this, true);
		} else {
			new NotificationUtil(this, false);
		}

		// On first start this writes the floating image, stores the default settings and records
		// the screen size, and sets PREF_FIRST_START so the block runs once.
		if (!first) {
			new FileToBitmapUtil(BitmapFactory.decodeResource(getResources(),
					R.drawable.floating), AppConst.DEFAULT_FLOATING_PATH,
					"floating.png");

			first = true;
			time = 60;
			time_unit = 2;
			foward = 0;
			floating_anim = 0;
			floating_size = 2;
			floating_x = 50;
			floating_y = 50;

			pref.put("PREF_FIRST_START", first);
			pref.put("PREF_TIME", time);
			pref.put("PREF_TIME_UNIT", time_unit);
			pref.put("PREF_FOWARD", foward);
			pref.put("PREF_FLOATING_ANIM", floating_anim);
			pref.put("PREF_FLOATING_SIZE", floating_size);
			pref.put("PREF_FLOATING_X", floating_x);
			pref.put("PREF_FLOATING_Y", floating_y);
			pref.put("PREF_FLOATING_SCREEN_WIDTH",
					DisplayUtil.getDisplayWidth(this));
			pref.put("PREF_FLOATING_SCREEN_HEIGHT",
					DisplayUtil.getDisplayHeight(this));
		}

	}

	// ///////////////////////////////CaulyAd///////////////////////////////////////
	@Override
	public void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode,
			String errMsg) {

	}

	@Override
	public void onLeaveCloseAd(CaulyCloseAd ad) {

	}

	@Override
	public void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargable) {

	}

	@Override
	public void onShowedCloseAd(CaulyCloseAd ad, boolean isChargable) {

	}

	@Override
	public void onLeftClicked(CaulyCloseAd ad) {

	}

	/**
	 * The other close-ad callbacks do nothing; this one closes the activity.
	 */
	@Override
	public void onRightClicked(CaulyCloseAd ad) {
		finish();

	}

	/**
	 * nextInt(30) returns 0 to 29. Values 1 and 2 show the rating dialog (2 in 30). Values 3 to 6
	 * show the promotion dialog (4 in 30). The other 24 values show the close ad if it is loaded,
	 * otherwise the default close popup. Returning true consumes the back press, so the activity
	 * closes only through these dialogs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Random ran = new Random();
			int ran_back = ran.nextInt(30);

			switch (ran_back) {
			case 1:
				RATE_dialog();
				break;
			case 2:
				RATE_dialog();
				break;
			case 3:
				AD_dialog();
				break;
			case 4:
				AD_dialog();
				break;
			case 5:
				AD_dialog();
				break;
			case 6:
				AD_dialog();
				break;
			default:
				if (mCloseAd != null && mCloseAd.isModuleLoaded() == true) {
					mCloseAd.show(MainActivity.this);
				} else {
					showDefaultClosePopup();
				}
				break;
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first button dismisses the dialog and opens a store page in a viewer, the second only
	 * dismisses it, and the third dismisses it and finishes the activity.
	 */
	private void RATE_dialog() {

		final CustomRatingDialog ratingDialog = new CustomRatingDialog(this);
		ratingDialog.show();

		ratingDialog.getButton1().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						ratingDialog.dismiss();

						Uri uri = Uri
								.parse("http://play.google.com/store/apps/details?id=com.js.autochangers");
						android.content.Intent it = new android.content.Intent(
								android.content.Intent.ACTION_VIEW, uri);
						startActivity(it);

					}
				});

		ratingDialog.getButton2().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						ratingDialog.dismiss();
					}
				});

		ratingDialog.getButton3().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						ratingDialog.dismiss();
						finish();
					}
				});
	}

	/**
	 * The image and the first button both open the same store page; the second button only
	 * dismisses the dialog, and the third dismisses it and finishes the activity.
	 */
	private void AD_dialog() {

		final CustomADDialog adDialog = new CustomADDialog(this);
		adDialog.show();

		adDialog.getBackIMG().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						adDialog.dismiss();
						Uri uri = Uri
								.parse("http://play.google.com/store/apps/details?id=com.js.neongsigngs");
						android.content.Intent it = new android.content.Intent(
								android.content.Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
		
		adDialog.getButton1().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						adDialog.dismiss();

						Uri uri = Uri
								.parse("http://play.google.com/store/apps/details?id=com.js.neongsigngs");
						android.content.Intent it = new android.content.Intent(
								android.content.Intent.ACTION_VIEW, uri);
						startActivity(it);

					}
				});

		adDialog.getButton2().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						adDialog.dismiss();
					}
				});

		adDialog.getButton3().setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View view) {
						adDialog.dismiss();
						finish();
					}
				});
	}

	/**
	 * Shown when the close ad is not loaded. The positive button finishes the activity; the
	 * negative button has a null listener, so it just dismisses the dialog.
	 */
	private void showDefaultClosePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setMessage(getString(R.string.close_question))
				.setPositiveButton(getString(R.string.close_message),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.this.finish();
							}
						})
				.setNegativeButton(getString(R.string.cancel_message), null)
				.show();
	}

}
