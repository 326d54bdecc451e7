/*
 * Shows the image files found under a folder path as a grid and lets the user delete each file or
 * add and remove its path in background_table, the table of chosen backgrounds. The folder walk
 * runs off the UI thread in file_list. Its result is copied into list_file, which the grid
 * adapter, the full-screen viewer and later refreshes all share. A floating button turns the
 * background service on or off. It stores PREF_SERVICE and schedules or cancels the alarm through
 * am and sender, which the settings dialog also uses to reschedule. A bottom menu opens saving,
 * search, settings, sharing, the change log and the info screen. onCreateView must create utils
 * and prefs before the grid layout is sized, and must size it before the first walk finishes.
 */
package com.js.autochangers.activitys.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.js.autochangers.R;
import com.js.autochangers.activitys.InfoActivity;
import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.activitys.SaveBackgroundActivity;
import com.js.autochangers.activitys.SearchResultActivity;
import com.js.autochangers.activitys.detail.FileFullScreenViewActivity;
import com.js.autochangers.constructor.GetFile;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.ChangeLogDialog;
import com.js.autochangers.dialog.CustomQuestionDialog;
import com.js.autochangers.dialog.CustomSearchDialog;
import com.js.autochangers.dialog.CustomSettingDialog;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.AlarmManagerUtils;
import com.js.autochangers.util.ImageLoaderUtils;
import com.js.autochangers.util.NotificationUtil;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.ToastUtils;
import com.js.autochangers.util.Utils;
import com.js.autochangers.view.BottomLeftMenu;
import com.js.autochangers.view.BottomLeftMenuItem;
import com.js.autochangers.view.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also receives taps from the bottom menu through onClick(BottomLeftMenuItem), which tells items
 * apart by the identifiers given to addMenuItem.
 */
public class FileGridFragment extends Fragment implements BottomLeftMenuItem.OnBottomLeftMenuItemClickListener {
	
	/**
	 * These identifiers are handed to addMenuItem and compared in onClick, so each must stay
	 * distinct or two menu items would run the same branch.
	 */
	private static final int _MENU_ID_SAVE = 0;
	private static final int _MENU_ID_SEARCH = 1;
	private static final int _MENU_ID_SETTINGS = 2;
	private static final int _MENU_ID_SHARE = 3;
	private static final int _MENU_ID_CHANGELOG = 4;
	private static final int _MENU_ID_ABOUT = 5;
	/**
	 * The same key is written by newInstance and read in onCreateView, so the two must agree.
	 */
	private static final String bundlePath = "path";
	
	private String getPath;
	/**
	 * The one list behind the grid. The adapter holds this same object, the full-screen intent
	 * sends it, and file_list clears and refills it in place rather than replacing it.
	 */
	private ArrayList<GetFile> list_file = new ArrayList<GetFile>();
	private FileGridViewAdapter adapter;
	private GridView gridView;
	/**
	 * Pixel width of one square cell, set by InitilizeGridLayout and passed to each new adapter as
	 * the thumbnail size.
	 */
	private int columnWidth;
	private Utils utils;
	private ProgressBar pbLoader;
	private BottomLeftMenu mMenu;
	private FloatingActionButton floatingActionButton;
	
	private SharedPrefUtil pref = null;
	boolean first = false;
	boolean service = false;
	/**
	 * These starting values are only fallbacks, used when the matching preference has never been
	 * stored.
	 */
	int time = 60;
	int time_unit = 2;
	int foward = 0;
	int notify = 0;
	int floating_anim = 0;
	int floating_size = 0;
	private PrefManager prefs;
	
	
	/**
	 * Stores the folder path in the arguments bundle, so onCreateView can read it back.
	 */
	public static FileGridFragment newInstance(String path) {
		FileGridFragment f = new FileGridFragment();
		Bundle args = new Bundle();
		args.putString(bundlePath, path);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * am and sender are shared by the service toggle and the settings dialog. Using the same
	 * PendingIntent lets am.cancel(sender) remove exactly the alarm that was scheduled with it.
	 */
	AlarmManager am;
	PendingIntent sender;
	Background_Table background_table;
	/**
	 * Reused by the floating-button handler for its query. The adapter keeps its own db and cursor
	 * fields, so these are separate from the ones the cells use.
	 */
	Cursor cursor;
	SQLiteDatabase db;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// Without this call the system never calls onCreateOptionsMenu or onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
		final View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
		
		prefs = new PrefManager(getActivity());
		StringUtils.getCustomView(getActivity(), rootView);
		
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time the
		// view is created, so a later cancel still matches an alarm set from an earlier view.
		sender = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// ☆  Shared Preference Util 설정
		{
			pref = new SharedPrefUtil(getActivity());
			// Each lookup falls back to the field's current value, so a key that was never stored
			// keeps the starting value declared above.
			first = pref.getValue("PREF_FIRST_START", first);
			service = pref.getValue("PREF_SERVICE", service);
			time = pref.getValue("PREF_TIME", time);
			time_unit = pref.getValue("PREF_TIME_UNIT", time_unit);
			foward = pref.getValue("PREF_FOWARD", foward);
			notify = pref.getValue("PREF_NOTIFY", notify);
			floating_anim = pref.getValue("PREF_FLOATING_ANIM", floating_anim);
			floating_size = pref.getValue("PREF_FLOATING_SIZE", floating_size);
		}
		
		// ☆ background_table 객체 설정
		background_table = new Background_Table(getActivity());
		
		// 	☆ onCreateView 의 getArguments 로 인수를 받음.
		if ( getArguments().getString(bundlePath) != null ) { 
			// getArguments() is null unless the fragment came from newInstance or had arguments
			// set, so creating it another way would fail here.
			getPath = getArguments().getString(bundlePath);
		} else{
			getPath = null;
		}
		
		// 	☆ onCreate- GridView 설정
		{
			gridView = (GridView) rootView.findViewById(R.id.grid_view);
			// The grid stays hidden behind the progress bar until file_list.onPostExecute swaps
			// their visibility.
			gridView.setVisibility(View.GONE);
			pbLoader = (ProgressBar) rootView.findViewById(R.id.pbLoader);
			pbLoader.setVisibility(View.VISIBLE);
		}
		
		// ☆ BottomLeftMenu 메뉴 설정
		{
			mMenu = (BottomLeftMenu) rootView.findViewById(R.id.bottom_left_menu);
			// The third argument is the identifier that onClick later receives from
			// item.getIdentifier().
			mMenu.addMenuItem(R.drawable.ic_menu_save, R.string.menu_save, _MENU_ID_SAVE);
			mMenu.addMenuItem(R.drawable.ic_menu_search, R.string.menu_sdcard, _MENU_ID_SEARCH);
			mMenu.addMenuItem(R.drawable.ic_menu_pref, R.string.menu_setting, _MENU_ID_SETTINGS);
			mMenu.addMenuItem(R.drawable.ic_menu_share, R.string.menu_share, _MENU_ID_SHARE);
			mMenu.addMenuItem(R.drawable.ic_menu_changelog, R.string.menu_changelog, _MENU_ID_CHANGELOG);
			mMenu.addMenuItem(R.drawable.ic_menu_info, R.string.menu_info, _MENU_ID_ABOUT);
			mMenu.setOnBottomLeftMenuItemClickListener(this);
		}
			
		// 	☆ floatingActionButton 설정
		{
			floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
            floatingActionButton.attachToListView(gridView);
            floatingActionButton.setShadow(true);
            // pref 에 따른 floatingActionButton 조건 값 이벤트
            if ( pref.getValue("PREF_SERVICE", service) ) { 
				// The first icon follows the stored PREF_SERVICE, so a service that is already
				// running shows as on when the screen opens.
				floatingActionButton.setBackgroundResource(R.drawable.ic_service_on);
			}else{
				floatingActionButton.setBackgroundResource(R.drawable.ic_service_off);
	        }
            // floatingActionButton 클릭 이벤트
            floatingActionButton.setOnClickListener(new OnClickListener() {
            	@Override
				public void onClick(View v) {
            		
            		String id = null;
        			
        			// The toggle only needs to know whether the table has at least one row, so it
        			// reads every _id and keeps the last.
        			db = background_table.getReadableDatabase();
        			cursor = db.rawQuery("SELECT _id FROM background_table", null);
        			
        			// After the loop, id is non-null exactly when at least one row came back. For
        			// an empty table it stays null and the else branch below runs.
        			while(cursor.moveToNext()) {
        				id = cursor.getString(0);
        			}
        			
        			if (!cursor.isClosed()) {
        				cursor.close();
        			}
        			if (db.isOpen()) {
        				db.close();
        			}
            		
            		// ☆ 등록된 이미지가 1개 이상이면 서비스 on/off 전환
        			if ( id != null ) 
        			{
        				// Reading from preferences again makes the button flip the stored state,
        				// even if the settings dialog changed it after the view was built.
        				service = pref.getValue("PREF_SERVICE", service);
						time = pref.getValue("PREF_TIME", time);
						
						if ( !service ) { // service == false
							service = true;
							
							pref.put("PREF_SERVICE", service);
							// The object is not kept. The constructor call is the only use, with
							// the stored unit (0 if none), the interval and the shared am and
							// sender.
							new AlarmManagerUtils(pref.getValue("PREF_TIME_UNIT", 0), time, pref, am, sender);
							
							// 버튼 아이콘 바꾸기( On 으로 )
							floatingActionButton.setBackgroundResource(R.drawable.ic_service_on);
							
							// 토스트 셋팅 - 서비스 시작
							Toast.makeText(getActivity(), getString(R.string.start_toast), Toast.LENGTH_SHORT).show();					
						} else  { 
							service = false;
							
							pref.put("PREF_SERVICE", service);
							// Cancels with the same sender, so the alarm scheduled above is the
							// one removed.
							am.cancel(sender);
							
							// 버튼 아이콘 바꾸기(Off 으로)
							floatingActionButton.setBackgroundResource(R.drawable.ic_service_off);
							
							// 토스트 셋팅 - 서비스 종료
							Toast.makeText(getActivity(), getString(R.string.stop_toast), Toast.LENGTH_SHORT).show();
						}
        			}else
        			{
        				// With no stored backgrounds, the service state is left as it is and only
        				// a message is shown.
        				Toast.makeText(getActivity(), getString(R.string.not_pref), Toast.LENGTH_SHORT).show();
        			}
            	}
            });
		}
		
		// 	☆ gridView Setting
		{
			utils = new Utils(getActivity());
			// Uses utils and prefs, created just before and at the top of onCreateView. It must
			// run before file_list posts, since the new adapter reads columnWidth.
			InitilizeGridLayout();
			
			// Before Honeycomb, execute() already runs tasks in parallel. From Honeycomb on, it
			// runs them one at a time, so the thread pool is asked for explicitly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// ☆ 그리드 뷰
				new file_list().execute(getPath, "0");
			}
			else
			{	
				// The second parameter "0" tells onPostExecute to build and attach a new adapter
				// rather than just refresh one.
				new file_list().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPath, "0");
			}
			
		}
		
		return rootView;
	}

	
	// ☆ gridView Adapter
	public class FileGridViewAdapter extends BaseAdapter {

		private Activity _activity;
		/**
		 * These fields shadow the fragment's db, cursor and background_table, so cell handlers and
		 * the floating button never share a connection.
		 */
		SQLiteDatabase db; 
		Cursor cursor;
		private LayoutInflater inflater;
		private int imageWidth;
		Background_Table background_table;

		ImageLoader imageLoader = ImageLoader.getInstance();
  		/**
  		 * The constructor replaces this empty list with the caller's list, which is the same
  		 * object and not a copy. Changes made to list_file show up here.
  		 */
  		private List<GetFile> wallpapersList = new ArrayList<GetFile>();

		public FileGridViewAdapter(Activity activity, List<GetFile> wallpapersList, int imageWidth) {
			this._activity = activity;
			this.wallpapersList = wallpapersList;
			this.imageWidth = imageWidth;
			
			// Whatever initImageLoader returns replaces the singleton fetched above.
			imageLoader = ImageLoaderUtils.initImageLoader(_activity, imageLoader);
			background_table = new Background_Table(_activity);
		}

		@Override
		public int getCount() {
			// Always matches list_file's current size, because it is the same list.
			return this.wallpapersList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.wallpapersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids carry no meaning beyond order in the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (inflater == null) {
				inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			}
			
			// Only inflates when no recycled view is offered. A recycled view keeps its old
			// children, and the code below rebinds all of them.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_item_photo_file, null);
			}
			final ImageView thumbNail = (ImageView) convertView.findViewById(R.id.thumbnail);
			ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
			ImageView add = (ImageView) convertView.findViewById(R.id.add);
			ImageView remove = (ImageView) convertView.findViewById(R.id.remove);
			
			
			// Every listener below is set again on each bind and captures this p and position, so
			// a recycled cell always acts on the item it currently shows.
			final GetFile p = wallpapersList.get(position);
			// imageView 설정 - width, height
			thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Sets the cell to a square of imageWidth pixels, the columnWidth worked out in
			// InitilizeGridLayout.
			thumbNail.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));

			imageLoader.displayImage("file://" + p.getFilePath(), thumbNail);
			
			delete.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View arg0) {
	        		// The dialog is shown before its text and buttons are set up.
	        		final CustomQuestionDialog questionDialog = new CustomQuestionDialog(_activity);
	        		questionDialog.show();
	        		questionDialog.setTextView(_activity.getString(R.string.file_delete_question) + "<br>" + "<font color='#ff0000'>" +
							_activity.getString(R.string.file_delete_question2) + "</font>");
	        		questionDialog.getOkButton().setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				// Removes the favourite row only when the file is deleted, so the table
	        				// neither points at a removed image nor loses a picture that stays.
	        				questionDialog.dismiss();
	        				
	        				// ☆ 해당 파일의 db 조회
	    	        		String id = null;
		        			
		        			// The favourite lookup happens before the file is removed, while the
		        			// path still matches any stored row.
		        			db = background_table.getReadableDatabase();
		        			cursor = db.rawQuery("SELECT _id FROM background_table WHERE _imagepath=? ", new String[] { p.getFilePath() });
		        			
		        			while(cursor.moveToNext()) {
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
		        			
		        			File f = new File(p.getFilePath());
		        			// File.delete returns false when the file could not be removed, and
		        			// that outcome alone picks the toast and gates the row removal.
		        			boolean deleted = f.delete();

		        			// ☆ db 조회해서 존재하면 삭제하기
		        			if ( id != null && deleted )
		        			{
		        				db = background_table.getWritableDatabase();
		        				db.execSQL("DELETE FROM background_table WHERE _imagepath=?;", new Object[] { p.getFilePath() });
		        				
		        				if (db.isOpen()) {
		        					db.close();
		        				}
		        				if (background_table != null) {
		        					background_table.close();
		        				}
		        			}
	        			
			          		// For example, a delete that fails leaves the row and the file in
			          		// place and shows the unknown-error text.
			          		Toast.makeText(_activity, _activity.getString(deleted ? R.string.file_delete : R.string.msg_unknown_error), Toast.LENGTH_SHORT).show();
			          		
			            	// Mode "1" reuses the adapter already attached by the first walk and
			            	// only notifies it after list_file is refilled.
			            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
							{
								// ☆ 그리드 뷰 리스트 업데이트
								new file_list().execute(getPath, "1");
							}
							else
							{
								new file_list().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getPath, "1");
							}
	        			}
	        		});
	        		questionDialog.getCancelButton().setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				questionDialog.dismiss();
	        			}
	        		});
	        		
	        	}
	        });
			
			// 이미지 터치 이벤트 - 풀스크린 뷰
			thumbNail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(_activity, FileFullScreenViewActivity.class);
					// Sends the whole shared list with this cell's position. Because the adapter
					// shows list_file in the same order, after the reverse, the position points to
					// the same image in the viewer.
					i.putParcelableArrayListExtra("list_file", list_file);
					i.putExtra("position", position);
					_activity.startActivity(i);
				}
			});
			
			add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String id = null;
        			
        			// Checks for an existing row with this path first, so one image is never
        			// stored twice.
        			db = background_table.getReadableDatabase();
        			cursor = db.rawQuery(
        				"SELECT _id FROM background_table WHERE _imagepath=? ", new String[] { p.getFilePath() });
        			
        			while(cursor.moveToNext()) {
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
			
        			// 해당하는 _id 값이 없으면 db 값 추가
        			if ( id == null ) 
        			{
        				db = background_table.getWritableDatabase();
        				// The statement gives values by position: null, the path and the name. The
        				// table's columns must keep this count and order.
        				db.execSQL("INSERT INTO background_table VALUES (null, ?, ?);", new Object[] { p.getFilePath(), p.getFileName() });
    					
    					if (!cursor.isClosed()) {
            				cursor.close();
            			}
    					if (db.isOpen()) {
    						db.close();
    					}
    					if (background_table != null) {
    						background_table.close();
    					}
    					
    					// Reached only after a new row was written. A path already present gets
    					// the favorite_same message instead.
    					Toast.makeText(_activity, _activity.getString(R.string.favorite_add), Toast.LENGTH_SHORT).show();
        			}else{
        				Toast.makeText(_activity, _activity.getString(R.string.favorite_same), Toast.LENGTH_SHORT).show();
        			}
                    }
			});
			
			remove.setOnClickListener(new OnClickListener() {
	        	@Override
				public void onClick(View arg0) {
					String id = null;
        			
        			// Removes by path, so every row with this path goes together.
        			db = background_table.getReadableDatabase();
        			cursor = db.rawQuery(
        				"SELECT _id FROM background_table WHERE _imagepath=? ", new String[] { p.getFilePath() });
        			
        			while(cursor.moveToNext()) {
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
			
        			// 해당하는 _id 값이 있으면 db 값 삭제
        			if ( id != null ) 
        			{
        				db = background_table.getWritableDatabase();
        				db.execSQL("DELETE FROM background_table WHERE _imagepath=?;", new Object[] { p.getFilePath() });
        				
        				if (db.isOpen()) {
        					db.close();
        				}
        				if (background_table != null) {
        					background_table.close();
        				}
        				
        				// Shown only when a row existed. Otherwise the table is left as it was and
        				// favorite_not_exist is shown.
        				Toast.makeText(_activity, _activity.getString(R.string.favorite_del), Toast.LENGTH_SHORT).show();
        			}else{
        				Toast.makeText(_activity, _activity.getString(R.string.favorite_not_exist), Toast.LENGTH_SHORT).show();
        			}
	        	}
			});
			return convertView;
		}
	}
	
	
	/*
	 * 폴더(File) 전체 리스트 가져오기
	 */
	public ArrayList<GetFile> FileExploerer(String path, ArrayList<GetFile> list_file) {
		
		// path must not be null, since new File(null) throws NullPointerException. listFiles
		// returns null for a path that is not a readable folder, and then nothing is added.
		File f = new File(path);
		File[] fs = f.listFiles();
		
		if (fs != null) 
		{
			for (int i = 0; i < fs.length; i++)
			{
				// The directory test comes before the hidden check, so hidden folders are still
				// walked. Only hidden files are skipped.
				if (fs[i].isDirectory()) 
				{
					// The recursive call's return value is not needed. Every level appends to the
					// same list_file list, so one call gathers images from the whole tree under
					// path.
					FileExploerer(fs[i].getPath(), list_file);
				}else
				{
					// ☆ 숨긴 파일 처리하기 - 리스트에 포함 하지 않음.
					if( fs[i].isHidden() ){
					}else{
						// endsWith is case-sensitive. For example, photo.JPG or image.PNG is not
						// listed, and .gif or .webp files are never included.
						if ( fs[i].getName().endsWith(".png") || 
							 fs[i].getName().endsWith(".jpeg") || 
							 fs[i].getName().endsWith(".jpg") )
						{
							// The trimmed path is what later goes to the image loader, the file
							// delete and the background_table queries.
							String path1 = fs[i].getPath().trim();
							String name = fs[i].getName().trim();
							
							GetFile gl = new GetFile(path1, name);
							list_file.add(gl);
						}
					}
				}
			}
		}
		return list_file;
	}

	private void InitilizeGridLayout() {
		// 4 dp converted to pixels for this screen's density. The same gap is used for the padding
		// and the spacing, which the width sum below relies on.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
						
		// The width is split among n columns after taking out n+1 gaps. For example, with a 1080
		// px screen, a 12 px gap and 3 columns: (1080 - 4*12) / 3 = 344 px per cell.
		columnWidth = (int) ((utils.getScreenWidth() - ((prefs.getNoOfGridColumns() + 1) * padding)) / prefs.getNoOfGridColumns());
				
		gridView.setNumColumns(prefs.getNoOfGridColumns());
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps cells at exactly columnWidth, matching the square thumbnails the
		// adapter sizes with it.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
	
	/**
	 * Takes two parameters, the folder path and a mode string "0" or "1", and hands the mode
	 * through to onPostExecute unchanged.
	 */
	private class file_list extends AsyncTask<String, String, String> {
		// The walk fills this list of the task's own, so the list the adapter shows changes only on
		// the UI thread, and two refreshes never fill the same list.
		private ArrayList<GetFile> found = new ArrayList<GetFile>();

		@Override
		protected String doInBackground(String... params) {
			// Runs the whole recursive walk on the background thread. found is only read
			// afterwards in onPostExecute.
			FileExploerer(params[0], found);
			return params[1];
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (list_file != null) {
				// Refills list_file itself, so an adapter built from it earlier still sees the
				// refilled list. This is why mode "1" can refresh with notifyDataSetChanged alone.
				list_file.clear();
				list_file.addAll(found);
			}

			// Reverses the list in place after refilling it, so the grid shows the walk order
			// backwards. Positions sent to the full-screen viewer follow this reversed order.
			Collections.reverse(list_file);
			
			// Mode "1" assumes adapter is already set, which only happens after an earlier mode
			// "0" run has finished.
			if (result.equals("1")) {
				adapter.notifyDataSetChanged();
			} else {
				// The adapter gets list_file itself, so later mode "1" refreshes reach it without
				// building a new one.
				adapter = new FileGridViewAdapter(getActivity(), list_file, columnWidth);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			
			// Shown in both modes. For a refresh, the grid was already visible and the loader
			// already hidden.
			gridView.setVisibility(View.VISIBLE);
			pbLoader.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ☆ Setting Dialog
	 */
	public void settingDialog() {
		
		// Starts from the stored unit, so the range checks on OK use it unless one of the three
		// unit buttons is tapped.
		time_unit = pref.getValue("PREF_TIME_UNIT", time_unit);
		
		final CustomSettingDialog timeDialog = new CustomSettingDialog(getActivity());
		timeDialog.show();
		
		timeDialog.getCheckButton1().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getCheckButton2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getCheckButton3().setBackgroundResource(R.drawable.check_disable2);
				// Only changes the field. The unit is stored when OK is pressed with a number
				// entered.
				time_unit =0;
				// The hint shows the stored interval, or 0 when none is stored. The unary plus
				// does not change the value.
				timeDialog.getEditText().setHint(String.valueOf(
						+ pref.getValue("PREF_TIME", 0)
						));
			}
		});
		
		timeDialog.getCheckButton2().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getCheckButton2().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getCheckButton3().setBackgroundResource(R.drawable.check_disable2);
				time_unit =1;
				timeDialog.getEditText().setHint(String.valueOf(
						+ pref.getValue("PREF_TIME", 0)
						));
			}
		});

		timeDialog.getCheckButton3().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getCheckButton2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getCheckButton3().setBackgroundResource(R.drawable.ic_apply);
				time_unit =2;
				timeDialog.getEditText().setHint(String.valueOf(
						+ pref.getValue("PREF_TIME", 0)
						));
			}
		});
		
		timeDialog.getRandomButton1().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getRandomButton1().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getRandomButton2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getRandomButton3().setBackgroundResource(R.drawable.check_disable2);
				// Like the other choice buttons, this only updates the field. The stored value
				// changes when OK is pressed.
				foward=0;
			}
		});
		
		timeDialog.getRandomButton2().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getRandomButton1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getRandomButton2().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getRandomButton3().setBackgroundResource(R.drawable.check_disable2);
				foward=1;
			}
		});

		timeDialog.getRandomButton3().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getRandomButton1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getRandomButton2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getRandomButton3().setBackgroundResource(R.drawable.ic_apply);
				foward=2;
			}
		});
		
		timeDialog.getFloatingAnim1().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingAnim1().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getFloatingAnim2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingAnim3().setBackgroundResource(R.drawable.check_disable2);
				floating_anim=0;
			}
		});
		
		timeDialog.getFloatingAnim2().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingAnim1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingAnim2().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getFloatingAnim3().setBackgroundResource(R.drawable.check_disable2);
				floating_anim=1;
			}
		});

		timeDialog.getFloatingAnim3().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingAnim1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingAnim2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingAnim3().setBackgroundResource(R.drawable.ic_apply);
				floating_anim=2;
			}
		});
		
		timeDialog.getFloatingSize1().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingSize1().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getFloatingSize2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingSize3().setBackgroundResource(R.drawable.check_disable2);
				floating_size=0;
			}
		});
		
		timeDialog.getFloatingSize2().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingSize1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingSize2().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getFloatingSize3().setBackgroundResource(R.drawable.check_disable2);
				floating_size=1;
			}
		});

		timeDialog.getFloatingSize3().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getFloatingSize1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingSize2().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getFloatingSize3().setBackgroundResource(R.drawable.ic_apply);
				floating_size=2;
			}
		});
		
		timeDialog.getNotify1().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getNotify1().setBackgroundResource(R.drawable.ic_apply);
				timeDialog.getNotify2().setBackgroundResource(R.drawable.check_disable2);
				// 0 is later turned into new NotificationUtil(getActivity(), true) and 1 into
				// false, and only while the service is on.
				notify=0;
			}
		});
		
		timeDialog.getNotify2().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.getNotify1().setBackgroundResource(R.drawable.check_disable2);
				timeDialog.getNotify2().setBackgroundResource(R.drawable.ic_apply);
				notify=1;
			}
		});
		
		timeDialog.getOkButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field means keeping the stored interval and unit. Any other text is
				// parsed and range-checked by unit first.
				if ( !timeDialog.getEditText().getText().toString().equals("") ) {
					// ☆ 입력된 문자열을 int 형으로 변환
					int getTime = Integer.parseInt(timeDialog.getEditText().getText().toString());
					
					// Zero is refused for every unit before the per-unit limits are checked.
					if ( getTime == 0 ) {
						ToastUtils.ToastShow(getActivity(), getString(R.string.setting_dialog_not));
						// ☆ 시간 설정이 24시간 넘는 경우
					} else if ( time_unit == 0 && getTime > 24 ) { 
						ToastUtils.ToastShow(getActivity(), getString(R.string.setting_dialog_toast1));
						// ☆ 시간 설정이 60분 이상인 경우
					} else if ( time_unit == 1 && getTime >= 60 ) { 
						ToastUtils.ToastShow(getActivity(), getString(R.string.setting_dialog_toast1));
						// ☆ 초 단위 설정이 30~59초 범위를 벗어난 경우
					} else if ( time_unit == 2 && getTime >= 60 || time_unit == 2 && getTime < 30 ) { 
						// ☆ 시간 설정이 30초 미만인 경우
						if ( getTime < 30 ) { 
							ToastUtils.ToastShow(getActivity(), getString(R.string.setting_dialog_toast2));
						}else{
							ToastUtils.ToastShow(getActivity(), getString(R.string.setting_dialog_toast1));
						} 
					}else{
						// The dialog only closes once the value passes every check. A refused
						// value leaves it open for another try.
						timeDialog.dismiss();
						
						// ☆ 입력된 문자열을 int 형으로 변환
						time = Integer.parseInt(timeDialog.getEditText().getText().toString());
						pref.put("PREF_TIME", time);
						pref.put("PREF_TIME_UNIT", time_unit);
						pref.put("PREF_FOWARD", foward);
						pref.put("PREF_NOTIFY", notify);
						pref.put("PREF_FLOATING_ANIM", floating_anim);
						pref.put("PREF_FLOATING_SIZE", floating_size);
						
						// Reads back the value just stored, so time and PREF_TIME agree before
						// rescheduling.
						time = pref.getValue("PREF_TIME", time);
						
						// ☆ 해당 시간 설정대로 서비스 시작(동작 중일때만)
						if ( pref.getValue("PREF_SERVICE", service) ) { 
							// The new interval and unit only reach the alarm if the service is
							// already on. Otherwise they are simply stored for the next time the
							// floating button starts it.
							new AlarmManagerUtils(pref.getValue("PREF_TIME_UNIT", 0), time, pref, am, sender);
							
							// ☆ nofify 설정하기
							if ( notify == 0 ) {
								new NotificationUtil(getActivity(), true);
							}else{
								new NotificationUtil(getActivity(), false);
							}
						}
					}
					// ☆ 아무런 시간을 입력 안했을때 
				} else { 
					// This branch stores the direction, notification and button choices but not
					// PREF_TIME or PREF_TIME_UNIT. A unit tapped without entering a number stays
					// only in the field.
					timeDialog.dismiss();
					pref.put("PREF_FOWARD", foward);
					pref.put("PREF_NOTIFY", notify);
					pref.put("PREF_FLOATING_ANIM", floating_anim);
					pref.put("PREF_FLOATING_SIZE", floating_size);
					
					// ★ 이미 등록된 알람에서 시간 입력만 안한 경우
					time = pref.getValue("PREF_TIME", time);
					
					if ( pref.getValue("PREF_SERVICE", service) ) {
						new AlarmManagerUtils(pref.getValue("PREF_TIME_UNIT", 0), time, pref, am, sender);
						
						// ☆ nofify 설정하기
						if ( notify == 0 ) {
							new NotificationUtil(getActivity(), true);
						}else{
							new NotificationUtil(getActivity(), false);
						}
					}
				}
			}
			
		});
		/* Cancel Button Click Listener */
		timeDialog.getCancelButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stores nothing, but choices tapped before it stay in this fragment's
				// fields until the next dialog changes them.
				timeDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Inflates the shared action menu and hides three of its items. Those actions are offered
		// through the bottom menu instead.
		inflater.inflate(R.menu.main_actions, menu);
		menu.findItem(R.id.action_sdcard).setVisible(false);
		menu.findItem(R.id.action_save).setVisible(false);
		menu.findItem(R.id.action_settings).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// 하단 메뉴 열기/닫기
		switch (item.getItemId()) {
		case R.id.action_etc:
			// The drawer is reached through a static field on MainActivity and may be null, so it
			// is checked before closing.
			if ( MainActivity.mDrawerLayout != null ) {
				MainActivity.mDrawerLayout.closeDrawers();
			}
			if ( mMenu.isOpened() ) {
				mMenu.closeMenu();
			}else{
				mMenu.openMenu();
			}
			break;
		default: break;
		}
		// Returning false leaves the item unconsumed, even for action_etc, so other handlers still
		// get the event.
		return false;
	}

	@Override
	public void onClick(BottomLeftMenuItem item) {
		
		// The identifier is the third argument given to addMenuItem in onCreateView.
		int id = item.getIdentifier();
			
		if ( id == _MENU_ID_SAVE ) {
			Intent intent = new Intent(getActivity(), SaveBackgroundActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
		} else if ( id == _MENU_ID_SEARCH ) {
			
			final CustomSearchDialog searchDialog = new CustomSearchDialog(getActivity());
			searchDialog.show();

			searchDialog.getOkButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					searchDialog.dismiss();
					
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					// The entered text is passed under the extra key email_input, which
					// SearchResultActivity must read with the same key.
					intent.putExtra("email_input", searchDialog.getEdit().getText().toString());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
				}
			});

			searchDialog.getCancelButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchDialog.dismiss();
				}
			});

			searchDialog.getHelpButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help button only closes the dialog, the same as cancel.
					searchDialog.dismiss();
				}
			});
		}else if ( id == _MENU_ID_SETTINGS ) {
			
			// ☆ Setting Dialog
			settingDialog();
			
		} else if ( id == _MENU_ID_SHARE ) {
			Intent sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.app_share_text));
	        sendIntent.setType("text/plain");
	        // Starts the send intent directly with plain text, so the system decides which apps
	        // are offered.
	        startActivity(sendIntent);
		} else if ( id == _MENU_ID_CHANGELOG ) {
			
			// The dialog is created for the current activity and shown at once. Nothing else here
			// reacts to it.
			ChangeLogDialog _ChangeLog = new ChangeLogDialog(getActivity());
			_ChangeLog.show();
			
		} else if ( id == _MENU_ID_ABOUT ) {
			Intent intent = new Intent(getActivity(), InfoActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
		}
	}
}
