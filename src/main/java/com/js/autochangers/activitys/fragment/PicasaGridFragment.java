/*
 * Shows a grid of photos fetched from a Picasa JSON feed and, from the same screen, lets the user
 * switch a background wallpaper service on and off and edit its settings. onCreateView reads the
 * stored preferences, builds the feed URL (one user's photos or a single album), starts a Volley
 * request and sets up the grid. The response listener turns each feed entry into a Wallpaper and
 * appends it to the list the adapter already holds. The floating button and the settings dialog
 * both read and write the same SharedPrefUtil keys and hand the shared AlarmManager and
 * PendingIntent to AlarmManagerUtils, or cancel that PendingIntent.
 */
package com.js.autochangers.activitys.fragment;

import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.activitys.InfoActivity;
import com.js.autochangers.activitys.SaveBackgroundActivity;
import com.js.autochangers.activitys.SearchResultActivity;
import com.js.autochangers.adapter.GridViewAdapter;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.ChangeLogDialog;
import com.js.autochangers.dialog.CustomSearchDialog;
import com.js.autochangers.dialog.CustomSettingDialog;
import com.js.autochangers.picasa.model.Wallpaper;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.AlarmManagerUtils;
import com.js.autochangers.util.NotificationUtil;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.util.SharedPrefUtil;
import com.js.autochangers.util.StringUtils;
import com.js.autochangers.util.ToastUtils;
import com.js.autochangers.util.Utils;
import com.js.autochangers.view.BottomLeftMenu;
import com.js.autochangers.view.BottomLeftMenuItem;
import com.js.autochangers.view.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the bottom-left menu's click listener: onClick(BottomLeftMenuItem) picks an action
 * by the identifier each item was given in onCreateView.
 */
public class PicasaGridFragment extends Fragment implements
		BottomLeftMenuItem.OnBottomLeftMenuItemClickListener {

	// JSON Node names
	private static final String TAG_FEED = "feed";
	/**
	 * Keys read from the feed: feed.entry[i], then media$group.media$content[0] for url, width and
	 * height, and title, id and gphoto$id, each of which wraps its text under "$t".
	 */
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_ID = "id";
	private static final String TAG_PRIMARY_ID = "gphoto$id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_MEDIA_GROUP = "media$group";
	private static final String TAG_MEDIA_CONTENT = "media$content";
	private static final String TAG_IMG_URL = "url";
	private static final String TAG_IMG_WIDTH = "width";
	private static final String TAG_IMG_HEIGHT = "height";

	private static final String TAG_T = "$t";

	// Date Base
	Background_Table background_table;
	/**
	 * Opened and closed again inside each floating-button click; they hold nothing between clicks.
	 */
	SQLiteDatabase db;
	Cursor cursor;

	// AlarmManager
	AlarmManager am;
	/**
	 * Built once in onCreateView; the floating button and the settings dialog both use this one
	 * PendingIntent, so am.cancel(sender) matches the alarm they pass along.
	 */
	PendingIntent sender;

	// Pref
	private SharedPrefUtil prefs = null;
	/**
	 * In-memory copies of the stored preferences. The starting values are the defaults used when a
	 * key is missing, so a fresh install starts with PREF_TIME 60 and PREF_TIME_UNIT 2.
	 */
	boolean first = false;
	boolean service = false;
	int time = 60;
	int time_unit = 2;
	int foward = 0;
	int notify = 0;
	int floating_anim = 0;
	int floating_size = 0;

	private ProgressBar pbLoader;
	private GridView gridView;
	private BottomLeftMenu mMenu;
	private GridViewAdapter adapter;
	private FloatingActionButton floatingActionButton;

	// GridView image column width
	private int columnWidth;

	private Utils utils;

	/**
	 * The adapter is given this same list, so adding to it and then calling notifyDataSetChanged
	 * is enough to show new photos.
	 */
	private ArrayList<Wallpaper> photosList;

	// Bundle parameter
	private static final String bundleAlbumId = "albumId";
	/**
	 * Null means no album id was passed, and the feed then covers all of the user's photos.
	 */
	private String selectedAlbumId;
	private PrefManager pref;

	/**
	 * Passed to addMenuItem and matched again in onClick(BottomLeftMenuItem), so each value must
	 * stay distinct.
	 */
	private static final int _MENU_ID_SAVE = 0;
	private static final int _MENU_ID_SEARCH = 1;
	private static final int _MENU_ID_SETTINGS = 2;
	private static final int _MENU_ID_SHARE = 3;
	private static final int _MENU_ID_CHANGELOG = 4;
	private static final int _MENU_ID_ABOUT = 5;

	/**
	 * Stores the album id in the arguments bundle, so onCreateView can read it with
	 * getArguments(); a null id selects the user-wide feed.
	 */
	public static PicasaGridFragment newInstance(String albumId) {
		PicasaGridFragment f = new PicasaGridFragment();
		Bundle args = new Bundle();
		args.putString(bundleAlbumId, albumId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_grid, container,
				false);
		StringUtils.getCustomView(getActivity(), rootView);

		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity each time
		// the view is created, so an alarm set earlier can still be cancelled.
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		sender = PendingIntent.getBroadcast(getActivity(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Each getValue call passes the current field as the default, so a missing key leaves the
		// field's initial value.
		prefs = new SharedPrefUtil(getActivity());
		first = prefs.getValue("PREF_FIRST_START", first);
		service = prefs.getValue("PREF_SERVICE", service);
		time = prefs.getValue("PREF_TIME", time);
		time_unit = prefs.getValue("PREF_TIME_UNIT", time_unit);
		foward = prefs.getValue("PREF_FOWARD", foward);
		notify = prefs.getValue("PREF_NOTIFY", notify);
		floating_anim = prefs.getValue("PREF_FLOATING_ANIM",
				floating_anim);
		floating_size = prefs.getValue("PREF_FLOATING_SIZE",
				floating_size);

		// Date Base Class
		background_table = new Background_Table(getActivity());

		photosList = new ArrayList<Wallpaper>();
		pref = new PrefManager(getActivity());

		// Get album id from arguments
		if (getArguments().getString(bundleAlbumId) != null)
			selectedAlbumId = getArguments().getString(bundleAlbumId);
		else
			selectedAlbumId = null;

		String url;
		// Both branches replace the placeholders with the stored user name; the album branch also
		// fills in the album id.
		if (selectedAlbumId == null) {
			// fetching all images by user
			url = (pref.getPicasaBaseUrl() + "data/feed/api/user/_PICASA_USER_?kind=photo&alt=json").replace(
					"_PICASA_USER_",
					pref.getGoogleUserName());
		} else {
			// fetching all images from particular album
			url = (pref.getPicasaBaseUrl() + "data/feed/api/user/_PICASA_USER_/albumid/_ALBUM_ID_?alt=json")
					.replace("_PICASA_USER_",
							pref.getGoogleUserName())
					.replace("_ALBUM_ID_", selectedAlbumId);
		}

		// The grid stays hidden and the loader visible until a response has been parsed without
		// error.
		gridView = (GridView) rootView.findViewById(R.id.grid_view);
		gridView.setVisibility(View.GONE);

		pbLoader = (ProgressBar) rootView.findViewById(R.id.pbLoader);
		pbLoader.setVisibility(View.VISIBLE);

		mMenu = (BottomLeftMenu) rootView.findViewById(R.id.bottom_left_menu);
		mMenu.addMenuItem(R.drawable.ic_menu_save,
				R.string.menu_save, _MENU_ID_SAVE);
		mMenu.addMenuItem(R.drawable.ic_menu_search,
				R.string.menu_sdcard, _MENU_ID_SEARCH);
		mMenu.addMenuItem(R.drawable.ic_menu_pref,
				R.string.menu_setting, _MENU_ID_SETTINGS);
		mMenu.addMenuItem(R.drawable.ic_menu_share, 
				R.string.menu_share, _MENU_ID_SHARE);
		mMenu.addMenuItem(R.drawable.ic_menu_changelog,
				R.string.menu_changelog, _MENU_ID_CHANGELOG);
		mMenu.addMenuItem(R.drawable.ic_menu_info,
				R.string.menu_info, _MENU_ID_ABOUT);
		mMenu.setOnBottomLeftMenuItemClickListener(this);

		floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
		floatingActionButton.attachToListView(gridView);
		floatingActionButton.setShadow(true);

		// The icon is chosen from the stored flag rather than the field, which may still hold its
		// default.
		if (prefs.getValue("PREF_SERVICE", service)) {
			floatingActionButton.setBackgroundResource(R.drawable.ic_service_on);
		} else {
			floatingActionButton
					.setBackgroundResource(R.drawable.ic_service_off);
		}
		floatingActionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = null;
				// The loop keeps the last row's _id; if the table has no rows, id stays null and
				// the service cannot be started.
				db = background_table.getReadableDatabase();
				cursor = db
						.rawQuery(
								"SELECT _id FROM background_table", null);
				while (cursor.moveToNext()) {
					id = cursor.getString(0);
				}

				// Cursor and database are closed before the toggle runs, because nothing below
				// uses them.
				if (!cursor.isClosed()) {
					cursor.close();
				}

				if (db.isOpen()) {
					db.close();
				}

				if (id != null) {
					// The flag and interval are read again on each click so that changes saved by
					// the settings dialog are picked up.
					service = prefs.getValue(
							"PREF_SERVICE", service);
					time = prefs.getValue("PREF_TIME",
							time);
					// When the service is off: the flag is stored as true, the stored unit and
					// interval go to AlarmManagerUtils together with am and sender, and the icon
					// changes to on. When it is on: the flag is stored as false and sender is
					// cancelled.
					if (!service) {
						service = true;
						prefs.put("PREF_SERVICE",
								service);
						new AlarmManagerUtils(prefs.getValue(
								"PREF_TIME_UNIT", 0), time,
								prefs, am, sender);
						floatingActionButton
								.setBackgroundResource(R.drawable.ic_service_on);
						ToastUtils.ToastShow(getActivity(),
								getString(R.string.start_toast));
					} else {
						service = false;
						prefs.put("PREF_SERVICE",
								service);
						am.cancel(sender);
						floatingActionButton
								.setBackgroundResource(R.drawable.ic_service_off);
						ToastUtils.ToastShow(getActivity(),
								getString(R.string.stop_toast));
					}
				} else {
					ToastUtils.ToastShow(getActivity(),
							getString(R.string.not_pref));
				}
			}
		});

		utils = new Utils(getActivity());

		// Volley calls the listener on the main thread after onCreateView has returned, so adapter
		// is already assigned when onResponse uses it.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray entry = response.getJSONObject(TAG_FEED)
									.getJSONArray(TAG_ENTRY);

							// An entry with an empty media$content array adds nothing; a missing
							// key anywhere throws JSONException and ends the loop.
							for (int i = 0; i < entry.length(); i++) {
								JSONObject photoObj = (JSONObject) entry.get(i);
								JSONArray mediacontentArry = photoObj
										.getJSONObject(TAG_MEDIA_GROUP)
										.getJSONArray(TAG_MEDIA_CONTENT);

								if (mediacontentArry.length() > 0) {
									JSONObject mediaObj = (JSONObject) mediacontentArry
											.get(0);
									String url = mediaObj
											.getString(TAG_IMG_URL);
									String file = photoObj.getJSONObject(
											TAG_TITLE).getString(TAG_T);
									// Drops the last four characters of the title, e.g.
									// "beach.jpg" becomes "beach". A title of four characters
									// or fewer leaves nothing, and the gphoto$id alone names
									// the file.
									String filename = file.substring(0,
											Math.max(0, file.length() - 4));
									// photoJson is the entry's id text with "&imgmax=d" appended.
									String photoJson = photoObj.getJSONObject(
											TAG_ID).getString(TAG_T)
											+ "&imgmax=d";
									String primary_id = photoObj
											.getJSONObject(TAG_PRIMARY_ID)
											.getString(TAG_T);
									int width = mediaObj.getInt(TAG_IMG_WIDTH);
									int height = mediaObj
											.getInt(TAG_IMG_HEIGHT);
									// The last argument joins the trimmed title and the gphoto$id,
									// e.g. "beach" and "123" give "beach123".
									Wallpaper p = new Wallpaper(photoJson, url,
											width, height, filename+primary_id);
									// adding wallpaper to array
									photosList.add(p);
								}
							}

							// Only reached when every entry parsed; this is the single place the
							// grid is shown.
							adapter.notifyDataSetChanged();
							pbLoader.setVisibility(View.GONE);
							gridView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							// After a parse error the loader stays visible and the grid hidden,
							// even if some photos were already added. A fragment already left shows
							// nothing.
							if (isAdded())
								Toast.makeText(getActivity(),
										getString(R.string.msg_unknown_error),
										Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isAdded())
							Toast.makeText(getActivity(),
									getString(R.string.msg_wall_fetch_error),
									Toast.LENGTH_LONG).show();
					}
				});

		// The cached copy of this URL is removed and caching is turned off, so every new view
		// sends a fresh request.
		AppController.getInstance().getRequestQueue().getCache().remove(url);
		jsonObjReq.setShouldCache(false);
		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
		// Needs utils (created above) and must come before the adapter, which takes the
		// columnWidth computed here.
		InitilizeGridLayout();

		adapter = new GridViewAdapter(getActivity(), photosList, columnWidth);
		gridView.setAdapter(adapter);
		return rootView;
	}

	/**
	 * Method to decide optimum tile size according to screen size & orientation
	 * on grid view
	 * */
	private void InitilizeGridLayout() {
		// The 4dp gap is converted to pixels and used for the padding, the spacing and the width.
		// E.g. with a 1080px screen, 3px per dp and 3 columns: padding is 12, and (1080 - 4*12) /
		// 3 gives a width of 344.
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4.0F,
				getResources().getDisplayMetrics());
		columnWidth = (int) ((utils.getScreenWidth() - ((pref
				.getNoOfGridColumns() + 1) * padding)) / pref
				.getNoOfGridColumns());
		gridView.setNumColumns(pref.getNoOfGridColumns());
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the computed width instead of letting the grid spread out the leftover
		// pixels.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
				(int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}

	/**
	 * Opens the settings dialog. Each choice button writes its value only to a field. Nothing is
	 * stored until OK, and Cancel does not put the fields back, so a pick made before Cancel stays
	 * in memory and is stored by a later OK.
	 */
	public void settingDialog() {
		// Only the unit is read again from storage; foward, notify, floating_anim and
		// floating_size keep their in-memory values.
		time_unit = prefs.getValue("PREF_TIME_UNIT", time_unit);
		final CustomSettingDialog timeDialog = new CustomSettingDialog(
				getActivity());
		timeDialog.show();
		// The three unit buttons act as one group: the clicked one gets ic_apply, the other two
		// check_disable2, and time_unit becomes 0, 1 or 2.
		timeDialog.getCheckButton1().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(
						R.drawable.ic_apply);
				timeDialog.getCheckButton2().setBackgroundResource(
						R.drawable.check_disable2);
				timeDialog.getCheckButton3().setBackgroundResource(
						R.drawable.check_disable2);
				time_unit = 0;
				// The hint shows the stored interval, with 0 if none is stored.
				timeDialog.getEditText().setHint(
						prefs.getValue("PREF_TIME", 0) + "");
			}
		});
		timeDialog.getCheckButton2().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(
						R.drawable.check_disable2);
				timeDialog.getCheckButton2().setBackgroundResource(
						R.drawable.ic_apply);
				timeDialog.getCheckButton3().setBackgroundResource(
						R.drawable.check_disable2);
				time_unit = 1;
				timeDialog.getEditText().setHint(
						prefs.getValue("PREF_TIME", 0) + "");
			}
		});
		timeDialog.getCheckButton3().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.getCheckButton1().setBackgroundResource(
						R.drawable.check_disable2);
				timeDialog.getCheckButton2().setBackgroundResource(
						R.drawable.check_disable2);
				timeDialog.getCheckButton3().setBackgroundResource(
						R.drawable.ic_apply);
				time_unit = 2;
				timeDialog.getEditText().setHint(
						prefs.getValue("PREF_TIME", 0) + "");
			}
		});
		// The same one-of-three pattern, setting foward to 0, 1 or 2.
		timeDialog.getRandomButton1().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getRandomButton1().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getRandomButton2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getRandomButton3().setBackgroundResource(
								R.drawable.check_disable2);
						foward = 0;
					}
				});
		timeDialog.getRandomButton2().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getRandomButton1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getRandomButton2().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getRandomButton3().setBackgroundResource(
								R.drawable.check_disable2);
						foward = 1;
					}
				});
		timeDialog.getRandomButton3().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getRandomButton1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getRandomButton2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getRandomButton3().setBackgroundResource(
								R.drawable.ic_apply);
						foward = 2;
					}
				});
		// The same pattern for floating_anim, then for floating_size.
		timeDialog.getFloatingAnim1().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingAnim1().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getFloatingAnim2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingAnim3().setBackgroundResource(
								R.drawable.check_disable2);
						floating_anim = 0;
					}
				});
		timeDialog.getFloatingAnim2().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingAnim1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingAnim2().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getFloatingAnim3().setBackgroundResource(
								R.drawable.check_disable2);
						floating_anim = 1;
					}
				});
		timeDialog.getFloatingAnim3().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingAnim1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingAnim2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingAnim3().setBackgroundResource(
								R.drawable.ic_apply);
						floating_anim = 2;
					}
				});
		timeDialog.getFloatingSize1().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingSize1().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getFloatingSize2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingSize3().setBackgroundResource(
								R.drawable.check_disable2);
						floating_size = 0;
					}
				});
		timeDialog.getFloatingSize2().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingSize1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingSize2().setBackgroundResource(
								R.drawable.ic_apply);
						timeDialog.getFloatingSize3().setBackgroundResource(
								R.drawable.check_disable2);
						floating_size = 1;
					}
				});
		timeDialog.getFloatingSize3().setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						timeDialog.getFloatingSize1().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingSize2().setBackgroundResource(
								R.drawable.check_disable2);
						timeDialog.getFloatingSize3().setBackgroundResource(
								R.drawable.ic_apply);
						floating_size = 2;
					}
				});
		// A two-button group; notify 0 later asks NotificationUtil for true, 1 for false.
		timeDialog.getNotify1().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.getNotify1().setBackgroundResource(
						R.drawable.ic_apply);
				timeDialog.getNotify2().setBackgroundResource(
						R.drawable.check_disable2);
				notify = 0;
			}
		});
		timeDialog.getNotify2().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.getNotify1().setBackgroundResource(
						R.drawable.check_disable2);
				timeDialog.getNotify2().setBackgroundResource(
						R.drawable.ic_apply);
				notify = 1;
			}
		});

		timeDialog.getOkButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The text is checked against the unit chosen in the dialog: 0 is refused for
				// every unit; unit 0 allows up to 24; unit 1 allows up to 59; unit 2 allows 30 to
				// 59. E.g. unit 2 with 20 shows the second toast, unit 2 with 45 passes, and unit
				// 0 with 25 shows the first toast.
				if (!timeDialog.getEditText().getText().toString().equals("")) {
					int getTime = Integer.parseInt(timeDialog.getEditText()
							.getText().toString());

					if (getTime == 0) {
						ToastUtils.ToastShow(getActivity(),
								getString(R.string.setting_dialog_not));
					} else if (time_unit == 0 && getTime > 24) {
						ToastUtils.ToastShow(getActivity(),
								getString(R.string.setting_dialog_toast1));
					} else if (time_unit == 1 && getTime >= 60) {
						ToastUtils.ToastShow(getActivity(),
								getString(R.string.setting_dialog_toast1));
					} else if ((time_unit == 2 && getTime >= 60)
							|| (time_unit == 2 && getTime < 30)) {
						if (getTime < 30)
							ToastUtils.ToastShow(getActivity(),
									getString(R.string.setting_dialog_toast2));
						else
							ToastUtils.ToastShow(getActivity(),
									getString(R.string.setting_dialog_toast1));
					} else {
						// On valid input every setting is stored. If the service flag is set,
						// AlarmManagerUtils is handed the new unit and interval again and
						// NotificationUtil gets the notify choice.
						timeDialog.dismiss();
						time = Integer.parseInt(timeDialog.getEditText()
								.getText().toString());
						prefs.put("PREF_TIME", time);
						prefs.put("PREF_TIME_UNIT", time_unit);
						prefs.put("PREF_FOWARD", foward);
						prefs.put("PREF_NOTIFY", notify);
						prefs.put("PREF_FLOATING_ANIM",
								floating_anim);
						prefs.put("PREF_FLOATING_SIZE",
								floating_size);
						// Read back from storage, so the value passed on is the one just stored.
						time = prefs.getValue("PREF_TIME", time);
						if (prefs.getValue("PREF_SERVICE", service)) {
							new AlarmManagerUtils(prefs.getValue(
									"PREF_TIME_UNIT", 0), time,
									prefs, am, sender);
							if (notify == 0) {
								new NotificationUtil(getActivity(), true);
							} else {
								new NotificationUtil(getActivity(), false);
							}
						}
					}
				} else {
					// With an empty field the interval and unit are not stored, so a newly picked
					// unit is dropped; the other choices are stored and the stored interval is
					// passed on again.
					timeDialog.dismiss();
					prefs.put("PREF_FOWARD", foward);
					prefs.put("PREF_NOTIFY", notify);
					prefs.put("PREF_FLOATING_ANIM",
							floating_anim);
					prefs.put("PREF_FLOATING_SIZE", floating_size);
					time = prefs.getValue("PREF_TIME", time);
					if (prefs.getValue("PREF_SERVICE", service)) {
						new AlarmManagerUtils(prefs.getValue(
								"PREF_TIME_UNIT", 0), time,
								prefs, am, sender);
						if (notify == 0) {
							new NotificationUtil(getActivity(), true);
						} else {
							new NotificationUtil(getActivity(), false);
						}
					}
				}
			}
		});

		timeDialog.getCancelButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});

	}

	/**
	 * Inflates the shared action menu and hides the three items whose actions are reached through
	 * the bottom-left menu here.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_actions, menu);
		MenuItem item = menu.findItem(R.id.action_sdcard);
		item.setVisible(false);
		item = menu.findItem(R.id.action_save);
		item.setVisible(false);
		item = menu.findItem(R.id.action_settings);
		item.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Only action_etc is handled, and it toggles the bottom-left menu. The method always returns
	 * false, so other handlers still get the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case R.id.action_etc:
			if (mMenu.isOpened()) {
				mMenu.closeMenu();
			} else {
				mMenu.openMenu();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Dispatches on the identifier given to addMenuItem; an id not listed does nothing.
	 */
	@Override
	public void onClick(BottomLeftMenuItem item) {
		final int id = item.getIdentifier();
		if (id == _MENU_ID_SAVE) {
			Intent intent = new Intent(getActivity(),
					SaveBackgroundActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.animation_enter, R.anim.animation_leave);
		} else if (id == _MENU_ID_SEARCH) {
			// OK passes the typed text to SearchResultActivity under the extra "email_input";
			// Cancel and Help only close the dialog.
			final CustomSearchDialog searchDialog = new CustomSearchDialog(
					getActivity());
			searchDialog.show();
			searchDialog.getOkButton().setOnClickListener(
					new OnClickListener() {
						public void onClick(View arg0) {
							searchDialog.dismiss();
							Intent intent = new Intent(getActivity(),
									SearchResultActivity.class);
							intent.putExtra("email_input", searchDialog
									.getEdit().getText().toString());
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.animation_enter,
									R.anim.animation_leave);
						}
					});
			searchDialog.getCancelButton().setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							searchDialog.dismiss();
						}
					});
			searchDialog.getHelpButton().setOnClickListener(
					new OnClickListener() {
						public void onClick(View v) {
							searchDialog.dismiss();
						}
					});
		} else if (id == _MENU_ID_SETTINGS) {
			settingDialog();
		} else if (id == _MENU_ID_SHARE) {
			// A plain ACTION_SEND with text/plain content and no chooser, so the system decides
			// how to pick the target app.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,
					getActivity()
					.getString(R.string.app_share_text));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		} else if (id == _MENU_ID_CHANGELOG) {
			// The dialog is shown right away; no listeners are attached here.
			final ChangeLogDialog _ChangeLog = new ChangeLogDialog(
					getActivity());
			_ChangeLog.show();
		} else if (id == _MENU_ID_ABOUT) {
			Intent intent = new Intent(getActivity(), InfoActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.animation_enter, R.anim.animation_leave);
		}
	}

}
