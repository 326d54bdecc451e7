/*
 * Robolectric tests of the auto-change feature: the floating button that turns the service and
 * alarm on and off, the settings dialog's validation and rescheduling, the alarm receiver choosing
 * the next saved picture as wallpaper, restoring after boot, and the ongoing notification. Each
 * test seeds SharedPrefUtil keys and rows inserted straight into background_table, acts through
 * real views, broadcasts or the receiver, then checks the shadowed AlarmManager,
 * NotificationManager, WallpaperManager and toasts. Helpers open MainActivity once a placed Camera
 * picture shows in its grid, reach settings through the bottom menu, and wait for the wallpaper
 * bitmap to change.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.floating.service.ServiceFloating;
import com.js.autochangers.host.Host;
import com.js.autochangers.receiver.AlarmReceiver;
import com.js.autochangers.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 9-12 and 18: the auto-change toggle, the settings dialog, the alarm tick, the boot restore, the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ImplicitServiceIntents.class) // AlarmReceiver starts its service by action (targetSdk 19)
public class AutoChangeTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences, alarms and started services
	 * begin empty.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPrefUtil pref = new SharedPrefUtil(app);
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Sample pictures, relative to the test working directory.
	 */
	private static final String CAMERA = "stubs/sample/pictures/Camera/";

	@Test
	public void toggleNeedsASavedRowThenStartsAndCancelsTheAlarm() throws Exception {
		Activity main = openGrid();
		View fab = main.findViewById(R.id.button_floating_action);
		// With no saved row the toggle only toasts not_pref; no alarm is set and PREF_SERVICE
		// stays false.
		fab.performClick();
		assertEquals(app.getString(R.string.not_pref), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertFalse(pref.getValue("PREF_SERVICE", false));

		GridView grid = (GridView) main.findViewById(R.id.grid_view);
		// The first cell's add view saves that picture as a row, which the toggle needs.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.add).performClick();
		fab.performClick();
		assertEquals(app.getString(R.string.start_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(pref.getValue("PREF_SERVICE", false));
		assertEquals(60_000, onlyAlarm().interval); // first start: 60, seconds
		// The button's background resource shows the service state.
		assertEquals(R.drawable.ic_service_on, shadowOf(fab.getBackground()).getCreatedFromResId());

		fab.performClick();
		assertEquals(app.getString(R.string.stop_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		assertEquals(R.drawable.ic_service_off, shadowOf(fab.getBackground()).getCreatedFromResId());
	}

	@Test
	public void settingsShowTheStoredChoicesAndRescheduleARunningService() throws Exception {
		// Service on, 5 in unit 1, which the dialog below reads as minutes.
		stored(true, 5, 1);
		// Stored choices are 0-based while the icons are numbered from 1: unit 1 lights
		// check_img2, forward 2 random_img3, anim 1 anim_img2, size 2 size_img3, and the default
		// notify 0 notify_img1.
		pref.put("PREF_FOWARD", 2);
		pref.put("PREF_FLOATING_ANIM", 1);
		pref.put("PREF_FLOATING_SIZE", 2);
		Activity main = openGrid();
		assertNotNull(notification()); // notify 0: MainActivity posts it
		Dialog d = openSettings(main);
		for (int id : new int[] { R.id.check_img2, R.id.random_img3, R.id.anim_img2, R.id.size_img3, R.id.notify_img1 }) {
			assertEquals(R.drawable.ic_apply, shadowOf(d.findViewById(id).getBackground()).getCreatedFromResId());
		}
		assertEquals(R.drawable.check_disable2,
				shadowOf(d.findViewById(R.id.check_img1).getBackground()).getCreatedFromResId());
		assertEquals("Change every : 5 minutes", ((TextView) d.findViewById(R.id.content)).getText().toString());

		// notify_img2 stores PREF_NOTIFY 1, which takes the notification away.
		d.findViewById(R.id.notify_img2).performClick();
		ok(d, R.id.check_img1, "2");
		assertFalse(d.isShowing());
		assertEquals(2, pref.getValue("PREF_TIME", 0));
		assertEquals(0, pref.getValue("PREF_TIME_UNIT", -1));
		assertEquals(1, pref.getValue("PREF_NOTIFY", 0));
		assertEquals(2, pref.getValue("PREF_FOWARD", 0));
		// 2 × 3,600,000 ms, so unit 0 is hours; the service was on, so the alarm is replaced, not
		// added.
		assertEquals(2 * 3_600_000L, onlyAlarm().interval);
		assertNull(notification());
	}

	@Test
	public void alarmTickSetsTheNextSavedPictureAndStartsTheAutochangersService() throws Exception {
		saveRows("IMG_0001.jpg", "IMG_0002.jpg");
		// Rows in insert order are 0001, 0002; newest first is [0002, 0001], so position 0
		// advances to 1, the 160 px 0001.
		assertEquals(160, tick(new Intent(app, AlarmReceiver.class))); // newest first: [0002, 0001], 0 -> 1
		assertEquals(1, pref.getValue("PREF_POSITION", -1));
		Intent started = shadowOf(app).getNextStartedService();
		// The service is started by action alone; the class-level shadow lets the package manager
		// resolve it to ServiceFloating.
		assertEquals("autochangers", started.getAction());
		assertEquals(ServiceFloating.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
	}

	@Test
	public void bootRestoresTheServiceAndAlarmOnlyWhenTheServiceWasOn() throws Exception {
		// Service stored off: a boot starts nothing and schedules nothing.
		stored(false, 10, 1);
		boot();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

		stored(true, 10, 1);
		boot();
		assertEquals(ServiceFloating.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		ScheduledAlarm alarm = onlyAlarm();
		// 10 minutes is 600,000 ms.
		assertEquals(600_000, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationIsOngoingAndItsTapStartsTheFloatingService() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Notification n = notification();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(app.getString(R.string.notification_text), n.tickerText.toString());
		// Drops the service started during setup, so the next one comes from the notification tap.
		shadowOf(app).clearStartedServices();
		n.contentIntent.send();
		assertEquals(ServiceFloating.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	// ---- the rules

	@Test
	public void settingsRefuseEachOutOfRangeTimeAndAnEmptyTimeKeepsTimeAndUnit() throws Exception {
		stored(false, 5, 1);
		Dialog d = openSettings(openGrid());
		// Each row: unit button, typed time, expected toast. With the units test these bound the
		// accepted times: hours up to 24, minutes up to 59, seconds from 30 and below 60, and 0
		// refused.
		Object[][] refused = { { R.id.check_img3, "0", R.string.setting_dialog_not },
				{ R.id.check_img1, "25", R.string.setting_dialog_toast1 },
				{ R.id.check_img2, "60", R.string.setting_dialog_toast1 },
				{ R.id.check_img3, "29", R.string.setting_dialog_toast2 },
				{ R.id.check_img3, "60", R.string.setting_dialog_toast1 } };
		for (Object[] r : refused) {
			ok(d, (Integer) r[0], (String) r[1]);
			// Prefixing the input names the failing row in the assertion message.
			assertEquals(r[1] + "", app.getString((Integer) r[2]), ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
			assertEquals(5, pref.getValue("PREF_TIME", 0));
		}
		// Picks forward 1, then confirms an empty time under a different unit: the dialog closes
		// and saves the forward choice, but time 5 and unit 1 stay.
		d.findViewById(R.id.random_img2).performClick();
		ok(d, R.id.check_img3, "");
		assertFalse(d.isShowing());
		assertEquals(5, pref.getValue("PREF_TIME", 0));
		assertEquals(1, pref.getValue("PREF_TIME_UNIT", -1));
		assertEquals(1, pref.getValue("PREF_FOWARD", 0));
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty()); // service off: nothing scheduled
	}

	@Test
	public void eachUnitGivesItsIntervalUpToItsLimit() throws Exception {
		stored(true, 5, 1);
		Activity main = openGrid();
		// 24 h = 86,400,000 ms, 59 min = 3,540,000 ms, 30 s = 30,000 ms.
		Object[][] units = { { R.id.check_img1, "24", 86_400_000L }, { R.id.check_img2, "59", 3_540_000L },
				{ R.id.check_img3, "30", 30_000L } };
		for (Object[] u : units) {
			// A new dialog each round, because ok closes the last one.
			ok(openSettings(main), (Integer) u[0], (String) u[1]);
			assertEquals(u[1] + "", (long) (Long) u[2], onlyAlarm().interval);
		}
	}

	@Test
	public void tickFollowsTheStoredOrderAndWraps() throws Exception {
		saveRows("IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg"); // 160, 120, 112 wide
		Intent alarm = new Intent(app, AlarmReceiver.class);
		// Newest first is [0003, 0002, 0001]: position 0 goes to 1 (0002, 120), 2 (0001, 160),
		// then wraps to 0 (0003, 112).
		for (int width : new int[] { 120, 160, 112 }) { // newest first from position 0: 2nd, 3rd, wrap to 1st
			assertEquals(width, tick(alarm));
		}
		// Oldest first is [0001, 0002, 0003]: from 0 to 1 (0002, 120), then 2 (0003, 112).
		pref.put("PREF_FOWARD", 1); // oldest first, position 0 again
		assertEquals(120, tick(alarm));
		assertEquals(112, tick(alarm));
		pref.put("PREF_FOWARD", 2); // random: still one of the rows
		assertTrue(List.of(160, 120, 112).contains(tick(alarm)));
		assertEquals(0, pref.getValue("PREF_POSITION", -1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a gone file gives no bitmap
	public void tickScalesALargePhotoDownAndARowWhoseFileIsGoneKeepsTheWallpaper() throws Exception {
		// Runs each AsyncTask inline, so the wallpaper is settled when onReceive returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each tick's task is done when onReceive returns
		// Overwrites the placed 0001 with a 4000 × 3000 JPEG.
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(saveRows("IMG_0001.jpg"))); // a camera photo
		new File(saveRows("IMG_0002.jpg")).delete(); // newest first: [gone, photo]
		Intent alarm = new Intent(app, AlarmReceiver.class);
		assertEquals(960, tick(alarm)); // 0 -> 1: three widths of the 320px screen
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Called directly rather than through tick, because tick waits for a change that must not
		// happen here.
		new AlarmReceiver().onReceive(app, alarm); // 1 -> 0, the gone file
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The very same bitmap instance shows the wallpaper was left alone.
		assertSame(wallpaper, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals(960, tick(alarm)); // 0 -> 1
	}

	// ---- helpers

	private void stored(boolean service, int time, int unit) {
		// Seeds the keys the app reads for service state and interval.
		pref.put("PREF_FIRST_START", true);
		pref.put("PREF_SERVICE", service);
		pref.put("PREF_TIME", time);
		pref.put("PREF_TIME_UNIT", unit);
	}

	/** MainActivity on a placed Camera folder, showing that folder's grid. */
	private Activity openGrid() throws Exception {
		// Placed before the activity starts, so its grid lists this one picture.
		Host.placePicture(new File(CAMERA + "IMG_0001.jpg"), "Pictures/Camera/");
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the adapter holds exactly the one placed picture.
		Host.waitFor("the grid", 20000, () -> {
			GridView g = (GridView) main.findViewById(R.id.grid_view);
			return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 1;
		});
		return main;
	}

	/** Action bar "etc", then the bottom menu's settings row. */
	private Dialog openSettings(Activity main) {
		shadowOf(main).clickMenuItem(R.id.action_etc);
		// The settings entry is the third row; child 1 of a BottomLeftMenuItem is its label, after
		// the icon.
		ViewGroup rows = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_left_menu)).getChildAt(0);
		assertEquals(app.getString(R.string.menu_setting),
				((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).getText().toString());
		rows.getChildAt(2).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Chooses a unit, types a time and presses the dialog's button1.
	 */
	private static void ok(Dialog d, int unitButton, String time) {
		d.findViewById(unitButton).performClick();
		((EditText) d.findViewById(R.id.input)).setText(time);
		d.findViewById(R.id.button1).performClick();
	}

	/**
	 * Exactly one alarm must exist, so any rescheduling has to replace the old one.
	 */
	private ScheduledAlarm onlyAlarm() {
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		return alarms.get(0);
	}

	private Notification notification() {
		// The app's notifications are looked up under id 2018.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2018);
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the queued boot broadcast delivery before checking.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Returns the last picture's path. */
	private String saveRows(String... names) throws Exception {
		Background_Table table = new Background_Table(app);
		String path = null;
		for (String name : names) {
			path = Host.placePicture(new File(CAMERA + name), "Pictures/Camera/");
			table.getWritableDatabase().execSQL("INSERT INTO background_table VALUES (null, ?, ?)",
					new Object[] { path, name });
		}
		table.close();
		return path;
	}

	/** Delivers the alarm's broadcast to a new receiver, as the system does, and returns the new wallpaper's width. */
	private int tick(Intent alarm) throws Exception {
		final WallpaperManager wm = WallpaperManager.getInstance(app);
		final Bitmap before = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
		new AlarmReceiver().onReceive(app, alarm);
		// Ends only once a different bitmap object is set, so a tick that changes nothing never
		// completes the wait.
		Host.waitFor("the wallpaper", 20000, () -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != before);
		return shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
	}
}
