/*
 * Runs the app under Robolectric outside the test suite. It places pictures, starts the album
 * server, follows SplashActivity to the main screen, prints the screen's title, both drawers and
 * the grid size, and saves a PNG screenshot. The system properties pictures, albums and screenshot
 * override the sample paths and the output file.
 */
package com.js.autochangers.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.activitys.SplashActivity;
import com.js.autochangers.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import picasastub.PicasaServer;

/**
 * The start: Android under Robolectric is the host. Places the pictures, serves the albums from the Picasa
 * stand-in, launches SplashActivity, follows it to the main screen, prints that screen and saves it as a PNG.
 * Run through the README's start command (-Dpictures, -Dalbums, -Dscreenshot are optional).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.placePictures(new File(System.getProperty("pictures", "stubs/sample/pictures")));
		PicasaServer server = PicasaServer.start(new File(System.getProperty("albums", "stubs/sample/picasa")));
		// The base URL is set before SplashActivity is built, so the app's first requests go to
		// this server.
		new PrefManager(RuntimeEnvironment.getApplication()).setPicasaBaseUrl(server.baseUrl());
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			final Activity main = Host.follow(splash, 20000);
			// The screen is printed only once the grid has an adapter.
			Host.waitFor("the picture grid", 20000, new Callable<Boolean>() {
				public Boolean call() {
					AbsListView grid = (AbsListView) main.findViewById(R.id.grid_view);
					return grid != null && grid.getAdapter() != null;
				}
			});
			System.out.println("Screen: " + main.getClass().getSimpleName() + " \"" + main.getActionBar().getTitle() + "\"");
			printRows("Albums (left drawer)", main.findViewById(R.id.left_slidermenu));
			printRows("Folders (right drawer)", main.findViewById(R.id.right_slidermenu));
			AbsListView grid = (AbsListView) main.findViewById(R.id.grid_view);
			System.out.println("Grid: " + grid.getAdapter().getCount() + " pictures");
			File png = new File(System.getProperty("screenshot", "target/start.png"));
			Host.screenshot(main, png);
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * A missing view, a non-list view or one without an adapter is skipped without printing.
	 */
	private static void printRows(String label, View view) {
		if (!(view instanceof AbsListView) || ((AbsListView) view).getAdapter() == null) {
			return;
		}
		AbsListView list = (AbsListView) view;
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder(label + ":");
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is printed as the first text found in a fresh row view, or "null" when it
			// has none.
			sb.append(" [").append(firstText(adapter.getView(i, null, list))).append("]");
		}
		System.out.println(sb);
	}

	/**
	 * The view tree is searched depth first in child order, and the first TextView found wins,
	 * even if its text is empty.
	 */
	private static CharSequence firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CharSequence text = firstText(((ViewGroup) v).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
