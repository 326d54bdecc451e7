/*
 * Drives the bottom menu that the etc action toggles, first over the folder grid and then over the
 * Picasa grid reached by tapping the first drawer row. The test places local pictures and starts a
 * Picasa server from stub folders, stores the server's URL in preferences, and follows the splash
 * screen into the main screen. driveBottomMenu checks the options menu and toggles the menu. It
 * then uses tapRow to reopen the menu and tap each of its six rows, checking the screen, dialog or
 * share intent each row produces. assertStarted consumes each started intent and resets the
 * pending transition, so the next check only sees new values.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.js.autochangers.activitys.InfoActivity;
import com.js.autochangers.activitys.SaveBackgroundActivity;
import com.js.autochangers.activitys.SearchResultActivity;
import com.js.autochangers.activitys.SplashActivity;
import com.js.autochangers.activitys.fragment.FileGridFragment;
import com.js.autochangers.activitys.fragment.PicasaGridFragment;
import com.js.autochangers.dialog.ChangeLogDialog;
import com.js.autochangers.dialog.CustomSearchDialog;
import com.js.autochangers.dialog.CustomSettingDialog;
import com.js.autochangers.host.Host;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.view.BottomLeftMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import picasastub.PicasaServer;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {

	@Test
	public void etcOpensTheBottomMenuWhoseRowsOpenEachScreenInBothGrids() throws Exception {
		// Pictures are placed before the splash starts, so the folder grid has content to show.
		Host.placePictures(new File("stubs/sample/pictures"));
		PicasaServer server = PicasaServer.start(new File("stubs/sample/picasa"));
		try {
			// The base URL is stored before any screen starts, so the Picasa grid reached later
			// talks to the local server.
			new PrefManager(RuntimeEnvironment.getApplication()).setPicasaBaseUrl(server.baseUrl());
			// The activity returned by Host.follow is treated as the main screen for the rest of
			// the test.
			final Activity main = Host.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
			// The adapter check keeps the menu checks from running before the folder grid has
			// loaded.
			Host.waitFor("the folder grid", 20000, () -> grid(main) instanceof FileGridFragment
					&& ((AbsListView) main.findViewById(R.id.grid_view)).getAdapter() != null);
			driveBottomMenu(main, false);

			// Tapping drawer row 0 swaps the fragment in frame_container for the Picasa grid, so
			// the same menu is checked a second time there.
			ListView albums = (ListView) main.findViewById(R.id.left_slidermenu);
			albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
			Host.waitFor("the Picasa grid", 20000, () -> grid(main) instanceof PicasaGridFragment);
			// Passing true makes the info screen close through its home button rather than back,
			// so both ways out are covered across the two grids.
			driveBottomMenu(main, true);
		} finally {
			// Stopped in finally, so a failing assertion does not leave the server running.
			server.stop();
		}
	}

	/**
	 * The fragment currently in frame_container; it is null before one is attached.
	 */
	private static Fragment grid(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Opens and closes the menu with etc, then taps each row (reopening the menu first, as a user must). */
	private static void driveBottomMenu(Activity main, boolean leaveInfoByHome) throws Exception {
		// The wait covers the time before the options menu holds the etc item after a grid is
		// shown.
		ShadowActivity shadow = shadowOf(main);
		Host.waitFor("the options menu", 5000, () -> shadow.getOptionsMenu() != null
				&& shadow.getOptionsMenu().findItem(R.id.action_etc) != null);
		Menu menu = shadow.getOptionsMenu();
		// Only etc is visible; sdcard, save and settings stay hidden in both grids.
		assertTrue(menu.findItem(R.id.action_etc).isVisible());
		assertFalse(menu.findItem(R.id.action_sdcard).isVisible());
		assertFalse(menu.findItem(R.id.action_save).isVisible());
		assertFalse(menu.findItem(R.id.action_settings).isVisible());

		// The menu view lives in the current grid fragment's layout, so it is looked up again for
		// each grid.
		BottomLeftMenu bottom = (BottomLeftMenu) grid(main).getView().findViewById(R.id.bottom_left_menu);
		// Two taps check that etc toggles the menu: open, then closed.
		shadow.clickMenuItem(R.id.action_etc);
		assertTrue(bottom.isOpened());
		shadow.clickMenuItem(R.id.action_etc);
		assertFalse(bottom.isOpened());

		// Row 0 opens the saved backgrounds screen.
		tapRow(main, bottom, 0);
		assertStarted(main, SaveBackgroundActivity.class);

		tapRow(main, bottom, 1);
		// Row 1 shows the search dialog; OK with text closes it and passes the text on as the
		// email_input extra.
		CustomSearchDialog search = (CustomSearchDialog) ShadowDialog.getLatestDialog();
		search.getEdit().setText("someone");
		search.getOkButton().performClick();
		assertFalse(search.isShowing());
		assertEquals("someone", assertStarted(main, SearchResultActivity.class).getStringExtra("email_input"));
		// Pass 0 taps cancel and pass 1 taps help; each closes the dialog without starting a
		// screen.
		for (int button = 0; button < 2; button++) {
			tapRow(main, bottom, 1);
			search = (CustomSearchDialog) ShadowDialog.getLatestDialog();
			(button == 0 ? search.getCancelButton() : search.getHelpButton()).performClick();
			assertFalse(search.isShowing());
			assertEquals(null, shadow.getNextStartedActivity());
		}

		// Row 2 shows the settings dialog, which is closed with cancel so it does not stay over
		// the later rows.
		tapRow(main, bottom, 2);
		CustomSettingDialog settings = (CustomSettingDialog) ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		settings.getCancelButton().performClick();

		// Row 3 starts a plain-text send intent carrying app_share_text.
		tapRow(main, bottom, 3);
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(main.getString(R.string.app_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

		// Row 4 shows the change log, which its button closes.
		tapRow(main, bottom, 4);
		Dialog changeLog = ShadowDialog.getLatestDialog();
		assertTrue(changeLog instanceof ChangeLogDialog && changeLog.isShowing());
		changeLog.findViewById(R.id.button).performClick();
		assertFalse(changeLog.isShowing());

		// Row 5 starts InfoActivity; that screen is then built from the captured intent to check
		// that it leaves with the same enter and leave animations.
		tapRow(main, bottom, 5);
		Intent about = assertStarted(main, InfoActivity.class);
		Activity info = Robolectric.buildActivity(InfoActivity.class, about).setup().get();
		if (leaveInfoByHome) {
			shadowOf(info).clickMenuItem(android.R.id.home);
		} else {
			info.onBackPressed();
		}
		assertTrue(info.isFinishing());
		assertEquals(R.anim.animation_enter, shadowOf(info).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.animation_leave, shadowOf(info).getPendingTransitionExitAnimationResourceId());
	}

	/**
	 * Each tap has to reopen the menu first. The rows are the children of the menu's first child,
	 * and tapping one must close the menu again.
	 */
	private static void tapRow(Activity main, BottomLeftMenu bottom, int row) {
		shadowOf(main).clickMenuItem(R.id.action_etc);
		ViewGroup rows = (ViewGroup) bottom.getChildAt(0);
		rows.getChildAt(row).performClick();
		assertFalse(bottom.isOpened());
	}

	/** The next started screen, opened with the enter/leave animation (reset after each check). */
	private static Intent assertStarted(Activity main, Class<?> screen) {
		// Takes the next started intent off the queue, so later checks only see newer ones.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.animation_enter, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.animation_leave, shadowOf(main).getPendingTransitionExitAnimationResourceId());
		// Resetting the transition to 0, 0 means the next assertStarted only passes on a fresh
		// override, not this one.
		main.overridePendingTransition(0, 0);
		return next;
	}
}
