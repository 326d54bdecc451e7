/*
 * Tests the floating button service: how the main screen and the app list stop and restart it, its
 * saved size, animation and position, its popup rows, and the app list screen that picks which
 * apps the popup can launch. Preferences are seeded through SharedPrefUtil before any screen
 * starts. Screens are driven through their lifecycle, so the service intents they send can be read
 * back. startService builds ServiceFloating from such an intent, keeps it in the service field and
 * returns the last window view as the button. tapRow clicks the button until its popup has the
 * expected row count, then taps a row. register adds launcher packages with 8-pixel bitmap icons
 * for the app list to show.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.js.autochangers.activitys.AppListActivity;
import com.js.autochangers.activitys.FloatingActivity;
import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.db.AppList_Table;
import com.js.autochangers.floating.service.ServiceFloating;
import com.js.autochangers.host.Host;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import picasastub.PicasaServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
public class FloatingTest {
	/**
	 * JUnit builds a new instance for each test and Robolectric a new application, so these fields
	 * start from empty preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefUtil pref = new SharedPrefUtil(app);

	@Test
	public void buttonFromMainKeepsSizeAnimationDragAndOpensTheDownloadScreen() throws Exception {
		PicasaServer server = PicasaServer.start(new File("stubs/sample/picasa"));
		try {
			new PrefManager(app).setPicasaBaseUrl(server.baseUrl());
			pref.put("PREF_FIRST_START", true);
			// The size, animation and position values are what the button is later checked
			// against: 60 px wide, a rotating child, and x 10, y 20.
			pref.put("PREF_FLOATING_SIZE", 1);
			pref.put("PREF_FLOATING_ANIM", 2);
			pref.put("PREF_FLOATING_X", 10);
			pref.put("PREF_FLOATING_Y", 20);
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			// The main screen stops the floating service while it is shown and starts it again
			// once destroyed, as the next intents show.
			assertService(shadowOf(app).getNextStoppedService());
			main.pause().stop().destroy();
			View button = startService(shadowOf(app).getNextStartedService());

			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
			assertEquals(60, lp.width); // 40 dp at hdpi
			assertEquals(10, lp.x);
			assertEquals(20, lp.y);
			assertTrue(((ViewGroup) button).getChildAt(0).getAnimation() instanceof RotateAnimation);

			// The drag moves 30 by 50 pixels, from 100,100 to 130,150. The saved position
			// therefore goes from 10,20 to 40,70, which shows the button stores the moved position
			// in preferences.
			long t = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 150, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 130, 150, 0));
			assertEquals(40, pref.getValue("PREF_FLOATING_X", 0));
			assertEquals(70, pref.getValue("PREF_FLOATING_Y", 0));

			// With no saved apps the popup has 4 rows. Row 2 opens the download screen from the
			// service context, which needs FLAG_ACTIVITY_NEW_TASK.
			tapRow(button, 4, 2);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(FloatingActivity.class.getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			FloatingActivity screen = Robolectric.buildActivity(FloatingActivity.class, next).setup().get();
			final GridView grid = (GridView) screen.findViewById(R.id.grid_view);
			// The grid becomes visible once the recent wallpapers arrive from the stub server; the
			// count of 5 comes from that stub data.
			Host.waitFor("the recent wallpapers", 20000, () -> grid.getVisibility() == View.VISIBLE);
			assertEquals(5, grid.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}

	@Test
	public void appListFiltersSavesRemovesAndThePopupLaunchesTheSavedApp() throws Exception {
		// Three launcher apps are registered. The app under test also appears, giving four entries
		// sorted without regard to case.
		register("com.example.calc", "Calculator");
		register("com.example.alarm", "alarm clock");
		register("com.example.browser", "Browser");
		ActivityController<AppListActivity> c = Robolectric.buildActivity(AppListActivity.class).setup();
		AppListActivity screen = c.get();
		// Opening the app list also stops the floating service.
		assertService(shadowOf(app).getNextStoppedService());
		final GridView installed = (GridView) screen.findViewById(R.id.installapp_list);
		final GridView saved = (GridView) screen.findViewById(R.id.select_list);
		Host.waitFor("the installed apps", 10000, () -> installed.getAdapter() != null && saved.getAdapter() != null);
		assertEquals("alarm clock|Browser|Calculator|Wallpaper Changer|", labels(installed));

		TextView search = (TextView) screen.findViewById(R.id.search);
		// The filter matches substrings without regard to case: AL matches alarm clock, Calculator
		// and Wallpaper Changer, but not Browser.
		search.setText("AL");
		assertEquals("alarm clock|Calculator|Wallpaper Changer|", labels(installed));
		// Position 1 of the filtered list is Calculator. A second tap on it is refused with
		// favorite_same instead of saving a duplicate.
		tap(installed, 1);
		assertEquals(app.getString(R.string.favorite_add), ShadowToast.getTextOfLatestToast());
		Host.waitFor("the saved app", 10000, () -> saved.getAdapter().getCount() == 1);
		tap(installed, 1);
		assertEquals(app.getString(R.string.favorite_same), ShadowToast.getTextOfLatestToast());

		// The eraser clears the text and brings back all four apps, so position 1 is now Browser.
		screen.findViewById(R.id.eraser_icon).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(4, installed.getAdapter().getCount());
		tap(installed, 1);
		Host.waitFor("the second saved app", 10000, () -> saved.getAdapter().getCount() == 2);
		// The saved list shows Browser before Calculator, not in the order they were added.
		assertEquals("Browser|Calculator|", labels(saved));
		// Tapping a saved entry removes it.
		tap(saved, 0);
		assertEquals(app.getString(R.string.favorite_del), ShadowToast.getTextOfLatestToast());
		assertEquals("Calculator|", labels(saved));
		// The database keeps one row per saved app, holding the package name and the icon as an
		// encoded bitmap. Its width of 8 matches the bitmap that register installed.
		Cursor row = new AppList_Table(app).getReadableDatabase().rawQuery("SELECT packname, icon FROM applist", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("com.example.calc", row.getString(0));
		byte[] icon = row.getBlob(1);
		assertEquals(8, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());

		c.pause().stop().destroy();
		// Once the app list closes, the service starts again. Its popup now has five rows, and the
		// fifth launches the saved Calculator by package.
		View button = startService(shadowOf(app).getNextStartedService());
		ListView popup = tapRow(button, 5, 4);
		assertEquals("Automatic change on/off|Hide floating button|Download wallpapers|Add apps|Calculator|",
				labels(popup));
		assertEquals("com.example.calc", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void appListTakesTypingBeforeTheLoadAndSavesADrawnIcon() {
		register("com.example.calc", "Calculator");
		// The icon is replaced with a 6 by 6 GradientDrawable, which is not a bitmap. The saved
		// width of 6 shows the icon was drawn into a bitmap at its own size.
		GradientDrawable round = new GradientDrawable();
		round.setSize(6, 6);
		shadowOf(app.getPackageManager()).addDrawableResolution("com.example.calc", 1, round);
		List<Runnable> tasks = new ArrayList<>();
		// Background tasks are queued instead of run, so the search text is typed before the
		// installed apps load.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.search)).setText("calc");
		// Running the queued load after typing shows that the filter still applies to the list
		// that arrives later.
		runAll(tasks);
		GridView installed = (GridView) screen.findViewById(R.id.installapp_list);
		assertEquals("Calculator|", labels(installed));
		tap(installed, 0);
		// The save also runs as a queued task, so the queue is drained before the saved list is
		// checked.
		runAll(tasks);
		assertEquals("Calculator|", labels((GridView) screen.findViewById(R.id.select_list)));
		Cursor row = new AppList_Table(app).getReadableDatabase().rawQuery("SELECT icon FROM applist", null);
		row.moveToFirst();
		assertEquals(6, BitmapFactory.decodeByteArray(row.getBlob(0), 0, row.getBlob(0).length).getWidth());
	}

	/**
	 * Runs tasks in queue order, including any task that another task queues, then idles the main
	 * looper so their results reach the views.
	 */
	private static void runAll(List<Runnable> tasks) {
		while (!tasks.isEmpty())
			tasks.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void popupRowsToggleTheServiceOpenTheAppListAndHide() throws Exception {
		// The alarm below expects 5 * 60 * 1000 = 300000 ms, so time 5 with unit 1 means five
		// minutes.
		pref.put("PREF_TIME_UNIT", 1);
		pref.put("PREF_TIME", 5);
		View button = startService(new Intent(app, ServiceFloating.class));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// Row 0 toggles the automatic change. The first tap sets PREF_SERVICE, schedules the
		// repeating alarm and shows start_toast; the second tap clears the flag, cancels the alarm
		// and shows stop_toast.
		tapRow(button, 4, 0);
		assertTrue(pref.getValue("PREF_SERVICE", false));
		assertEquals(5 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
		assertEquals(app.getString(R.string.start_toast), ShadowToast.getTextOfLatestToast());
		tapRow(button, 4, 0);
		assertFalse(pref.getValue("PREF_SERVICE", true));
		assertNull(shadowOf(am).getNextScheduledAlarm());
		assertEquals(app.getString(R.string.stop_toast), ShadowToast.getTextOfLatestToast());

		// Row 3 opens the app list as a new task.
		tapRow(button, 4, 3);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Row 1 hides the button: the service stops itself and leaves exactly one notification
		// behind.
		tapRow(button, 4, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void mainLeavesTheButtonOffWhenTheNotificationIsOff() {
		pref.put("PREF_FIRST_START", true);
		// With PREF_NOTIFY set to 1, destroying the main screen starts no service.
		pref.put("PREF_NOTIFY", 1);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Set by startService, so tests can check the service's own state, such as whether it stopped
	 * itself.
	 */
	private ServiceFloating service;

	private static void assertService(Intent intent) {
		assertEquals(ServiceFloating.class.getName(), intent.getComponent().getClassName());
	}

	/** Creates the service as the system would for intent and returns its floating window. */
	private View startService(Intent intent) {
		assertService(intent);
		service = Robolectric.buildService(ServiceFloating.class, intent).create().get();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
		// The button is the most recent view added to the window manager.
		return views.get(views.size() - 1);
	}

	/** Taps the button until its popup has rows (the saved apps load in the background), then taps row. */
	private ListView tapRow(final View button, final int rows, int row) throws Exception {
		// A one-element array lets the lambda pass the list back out.
		final ListView[] list = new ListView[1];
		Host.waitFor("the popup rows", 10000, () -> {
			// Each attempt clicks again, because a click before the saved apps load shows a popup
			// with too few rows.
			button.performClick();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			// A popup that is not showing counts as no list yet.
			list[0] = popup.isShowing() ? (ListView) popup.getContentView() : null;
			return list[0] != null && list[0].getAdapter().getCount() == rows;
		});
		tap(list[0], row);
		return list[0];
	}

	private static void tap(AdapterView<?> list, int row) {
		// The row index is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static String labels(AdapterView<?> list) {
		// Joins each row's main_name text with a trailing bar, so an empty list gives an empty
		// string.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.main_name)).getText())
					.append('|');
		}
		return s.toString();
	}

	/** Installs a package with one launcher activity and a bitmap icon, as a launcher app appears to the host. */
	private void register(String pkg, String label) {
		// The launcher activity is named after the package with .Main appended.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = pkg;
		ai.name = cn.getClassName();
		ai.nonLocalizedLabel = label;
		// Icon id 1 matches the drawable resolution registered below for this package.
		ai.icon = 1;
		ai.applicationInfo = new ApplicationInfo();
		ai.applicationInfo.packageName = pkg;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(pi);
		shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
		// The MAIN and LAUNCHER filter is what makes the package show up among launcher apps.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
		shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}
}
