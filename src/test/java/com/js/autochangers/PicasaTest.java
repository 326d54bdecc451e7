/*
 * Robolectric tests that drive the app's Picasa screens from start to end against a local HTTP
 * server. The server serves a root/USER/ALBUM/image folder tree, and the app's base-URL preference
 * is pointed at it. Each test starts SplashActivity, follows it to MainActivity and taps drawer
 * rows, grid items and full-screen buttons. It then checks toasts, the files in
 * AppConst.DEFAULT_IMAGE_PATH and the rows of background_table. The server field is shared: setUp
 * starts it, serveWith replaces it, and it must be replaced before startMain so the app sees the
 * new root. Waits go through Host.waitFor, which idles the main looper on each poll.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.activitys.SearchResultActivity;
import com.js.autochangers.activitys.SplashActivity;
import com.js.autochangers.activitys.detail.PicasaFullScreenViewActivity;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomSearchDialog;
import com.js.autochangers.host.Host;
import com.js.autochangers.picasa.model.Wallpaper;
import com.js.autochangers.util.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import picasastub.PicasaServer;

@RunWith(RobolectricTestRunner.class)
public class PicasaTest {

	/**
	 * The server the app currently talks to; serveWith stops the old one and stores its
	 * replacement here, so the teardown stops only the last one started.
	 */
	private PicasaServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// The sample tree gives the default user's albums, which the drawer shows after "Recently
		// added".
		serve(new File("stubs/sample/picasa"));
		// AppConst's folder outlives a test: start with no downloads in it
		File[] old = new File(AppConst.DEFAULT_IMAGE_PATH).listFiles();
		// listFiles returns null while the folder does not exist, so the null check lets a first
		// run pass with nothing to delete.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
	}

	private void serve(File root) throws Exception {
		server = PicasaServer.start(root);
		// The base URL ends in "/" and carries the free port that the server bound at start.
		new PrefManager(RuntimeEnvironment.getApplication()).setPicasaBaseUrl(server.baseUrl());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void albumTapShowsThatAlbumsGrid() throws Exception {
		Activity main = startMain();
		// Row 1 is the first real album after "Recently added"; the wait only ends once the grid
		// holds exactly 3 wallpapers.
		GridView grid = openAlbum(main, 1, 3);
		assertEquals("Landscapes", main.getActionBar().getTitle());
		for (int i = 0; i < 3; i++) {
			// The server builds each image URL as image/USER/FOLDER/FILE, so the album's folder
			// name shows up in every photo's URL.
			assertTrue(((Wallpaper) grid.getAdapter().getItem(i)).getUrl().contains("/Landscapes/"));
		}
		// "recently added" is every photo of the user
		openAlbum(main, 0, 5);
		assertEquals("Recently added", main.getActionBar().getTitle());
	}

	@Test
	public void gridItemAddDownloadsAndSavesSecondAddIsSameRemoveDeletesTapOpensFullScreen() throws Exception {
		Activity main = startMain();
		GridView grid = openAlbum(main, 1, 3);
		// A null convertView makes the adapter build a fresh view for item 0, whose buttons then
		// act on that item.
		View item = grid.getAdapter().getView(0, null, grid);
		final String name = ((Wallpaper) grid.getAdapter().getItem(0)).getPrimaryID() + ".png";
		item.findViewById(R.id.add).performClick();
		// The download runs off the main thread, so the row is polled for rather than read at
		// once.
		Host.waitFor("the added row", 20000, () -> saved().contains(name));
		assertEquals("Added.", ShadowToast.getTextOfLatestToast());
		// title "forest.jpg" less its extension, then the photo id
		assertTrue(name, name.matches("forest\\d+\\.png"));
		// Equal lengths show that the picture's bytes are stored as served, even though the file
		// is named ".png".
		assertEquals(new File("stubs/sample/picasa/autochangers/Landscapes/forest.jpg").length(),
				new File(AppConst.DEFAULT_IMAGE_PATH + name).length());

		// The second add finds the existing row and reports it without downloading again.
		item.findViewById(R.id.add).performClick();
		assertEquals("Already added.", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.remove).performClick();
		assertEquals("Removed.", ShadowToast.getTextOfLatestToast());
		// Remove deletes the row, so the table is empty again.
		assertTrue(saved().isEmpty());

		item.findViewById(R.id.thumbnail).performClick();
		// The started intent is only recorded here; the full-screen activity is not launched.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PicasaFullScreenViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("position", -1));
	}

	@Test
	public void fullScreenShowsTheEntryImageSetsWallpaperDownloadsAndAdds() throws Exception {
		Activity main = startMain();
		// Row 2 is the second album, which holds 2 photos; item 1 is the one opened.
		GridView grid = openAlbum(main, 2, 2);
		final String name = ((Wallpaper) grid.getAdapter().getItem(1)).getPrimaryID() + ".png";
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.thumbnail).performClick();
		final Activity full = Host.follow(main, 5000);
		final ViewGroup pager = (ViewGroup) full.findViewById(R.id.view_pager);
		// Volley's ImageLoader hands out images 100 ms after they arrive: let the host clock move
		Host.waitFor("both pages' images", 20000, () -> {
			// Each poll moves the looper clock on by 100 ms so that delayed image deliveries get
			// to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return pageWidths(pager).size() == 2;
		});
		// The widths are compared as sets because the pager's child order need not follow the page
		// order.
		assertEquals(new HashSet<Integer>(Arrays.asList(128, 120)), new HashSet<Integer>(pageWidths(pager)));

		final WallpaperManager wm = WallpaperManager.getInstance(full);
		full.findViewById(R.id.llSetWallpaper).performClick();
		Host.waitFor("the wallpaper", 20000, () -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		// Only one of the two page widths is accepted, which ties the wallpaper to a single page's
		// image.
		assertEquals(120, shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
		assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());

		final File file = new File(AppConst.DEFAULT_IMAGE_PATH + name);
		full.findViewById(R.id.llDownloadWallpaper).performClick();
		Host.waitFor("the downloaded file", 20000, () -> file.exists());
		// Once its download has finished, the download button is hidden.
		assertEquals(View.GONE, full.findViewById(R.id.llDownloadWallpaper).getVisibility());

		full.findViewById(R.id.llAddWallpaper).performClick();
		Host.waitFor("the added row", 20000, () -> saved().contains(name));
		assertEquals(View.GONE, full.findViewById(R.id.llAddWallpaper).getVisibility());
	}

	@Test
	public void searchForAnotherUserShowsTheirAlbums() throws Exception {
		// The fresh temp folder gets one copy of the sample picture per path, so each user has a
		// single album with one photo.
		serveWith(tmp.newFolder("picasa"), "autochangers/Landscapes/forest.jpg", "otheruser/Holiday/beach.jpg");
		Activity main = startMain();
		// A one-item grid is only possible from the new root, which confirms the app is talking to
		// the restarted server.
		openAlbum(main, 1, 1);
		Activity search = searchFor(main, "otheruser");
		// A successful search starts a new MainActivity, which is followed and built here.
		Activity main2 = Host.follow(search, 20000);
		assertTrue(main2 instanceof MainActivity);
		// The new drawer lists "Recently added" and then the other user's only album.
		assertEquals(Arrays.asList("Recently added", "Holiday"), rows(albumDrawer(main2)));
		GridView grid = openAlbum(main2, 1, 1);
		assertTrue(((Wallpaper) grid.getAdapter().getItem(0)).getUrl().endsWith("/otheruser/Holiday/beach.jpg"));
	}

	@Test
	public void searchForAnUnknownUserKeepsTheAlbumsAndShowsTheError() throws Exception {
		Activity main = startMain();
		openAlbum(main, 1, 3);
		final Activity search = searchFor(main, "nobody");
		// For an unknown user, the search activity finishes without starting another activity.
		Host.waitFor("the search to end", 20000, () -> search.isFinishing());
		assertEquals("Could not load the wallpapers. Check your network connection.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		PrefManager pref = new PrefManager(RuntimeEnvironment.getApplication());
		// After the failure, the stored user name and album list are still the earlier ones.
		assertEquals("autochangers", pref.getGoogleUserName());
		assertEquals("Patterns", pref.getCategories().get(1).getTitle());
	}

	@Test
	public void addWhileDownloadingIsIgnoredAndACancelledDownloadLeavesNoFileNorRow() throws Exception {
		Activity main = startMain();
		GridView grid = openAlbum(main, 1, 3);
		View item = grid.getAdapter().getView(0, null, grid);
		File file = new File(AppConst.DEFAULT_IMAGE_PATH
				+ ((Wallpaper) grid.getAdapter().getItem(0)).getPrimaryID() + ".png");
		PausedExecutorService downloads = new PausedExecutorService();
		// AsyncTask work is held in this executor until runAll, so the test can click while the
		// download is still pending.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		try {
			item.findViewById(R.id.add).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			item.findViewById(R.id.add).performClick();
			// A second add while the first is running opens no new dialog.
			assertEquals(progress, ShadowDialog.getLatestDialog());
			progress.findViewById(R.id.button2).performClick();
			// Exactly one task was queued, so the second click started no download.
			assertEquals(1, downloads.runAll());
			// The cancelled task leaves a partial file behind; only the main-looper work that
			// follows removes it.
			assertTrue(file.exists() && file.length() < 1000);
			// Idling runs the task's main-thread completion, which deletes the partial file and
			// adds no row.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(file.exists());
			assertTrue(saved().isEmpty());
			// the guard is lifted: the next add downloads again
			item.findViewById(R.id.add).performClick();
			assertNotEquals(progress, ShadowDialog.getLatestDialog());
		} finally {
			// Clearing the override returns later tests to the default executor, even when an
			// assertion above fails.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void aTitleShorterThanItsCutStillListsAndNamesThePhoto() throws Exception {
		// "sea" has no extension and is shorter than the cut taken from a title, so its id is
		// digits alone.
		serveWith(tmp.newFolder("picasa"), "autochangers/Sea/sea", "autochangers/Sea/waves.jpg");
		Activity main = startMain();
		GridView grid = openAlbum(main, 1, 2);
		assertTrue(((Wallpaper) grid.getAdapter().getItem(0)).getPrimaryID().matches("\\d+"));
		assertTrue(((Wallpaper) grid.getAdapter().getItem(1)).getPrimaryID().matches("waves\\d+"));
	}

	@Test
	public void aFailedDownloadFromTheGridOrTheFullScreenShowsTheFailureAndAddsNoRow() throws Exception {
		File root = tmp.newFolder("picasa");
		serveWith(root, "autochangers/Sea/waves.jpg");
		Activity main = startMain();
		GridView grid = openAlbum(main, 1, 1);
		File file = new File(AppConst.DEFAULT_IMAGE_PATH
				+ ((Wallpaper) grid.getAdapter().getItem(0)).getPrimaryID() + ".png");
		// the photo leaves the server once the grid shows it: its download gets a 404
		assertTrue(new File(root, "autochangers/Sea/waves.jpg").delete());
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(R.id.add).performClick();
		// The latest dialog is taken right after the click, so it is this download's progress
		// dialog.
		waitForTheDownload();
		assertEquals("Could not save.", ShadowToast.getTextOfLatestToast());
		assertTrue(saved().isEmpty());
		assertFalse(file.exists());

		item.findViewById(R.id.thumbnail).performClick();
		Activity full = Host.follow(main, 5000);
		// The reset keeps the grid's earlier "Could not save." toast from satisfying the check
		// below.
		ShadowToast.reset();
		full.findViewById(R.id.llAddWallpaper).performClick();
		waitForTheDownload();
		assertTrue(ShadowToast.showedToast("Could not save."));
		assertTrue(saved().isEmpty());
		assertFalse(file.exists());
		// After a failure the add button stays visible, so the user can try again.
		assertEquals(View.VISIBLE, full.findViewById(R.id.llAddWallpaper).getVisibility());
	}

	@Test
	public void aGridLeftBeforeItsFeedFailsShowsNothing() throws Exception {
		startMain();
		// A second MainActivity is built directly, and it is the one that will be torn down.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		// With the server stopped, the album feed request fails.
		server.stop();
		final boolean[] ended = new boolean[1];
		// The listener fires for every finished request, including failed ones, so it marks when
		// the failure has arrived.
		AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> ended[0] = true);
		ListView drawer = albumDrawer(left.get());
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		// Running the pending transactions commits the grid fragment before the activity is torn
		// down.
		left.get().getFragmentManager().executePendingTransactions();
		left.pause().stop().destroy();
		Host.waitFor("the failed feed", 20000, () -> ended[0]);
		// The failure arrives after the activity was destroyed, so no error toast may appear.
		assertFalse(ShadowToast.showedToast("Could not load the wallpapers. Check your network connection."));
	}

	/** Waits for the progress dialog that a download shows to close. */
	private static void waitForTheDownload() throws Exception {
		final Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitFor("the download", 20000, () -> !progress.isShowing());
	}

	/** Restarts the stand-in over root after copying a sample picture to each given USER/ALBUM/NAME. */
	private void serveWith(File root, String... pictures) throws Exception {
		for (String picture : pictures) {
			File to = new File(root, picture);
			to.getParentFile().mkdirs();
			// Files.copy throws if the target already exists, so each path must appear only once
			// per call.
			Files.copy(new File("stubs/sample/picasa/autochangers/Patterns/waves.jpg").toPath(), to.toPath());
		}
		// Stopping the old server first leaves only the new one, over the given root, in the
		// field.
		server.stop();
		serve(root);
	}

	private static Activity startMain() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen's next activity is built with the intent it started, as the system
		// would build it.
		Activity main = Host.follow(splash, 20000);
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Opens the bottom menu from the action bar, taps its search row, types user and presses OK. */
	private static Activity searchFor(Activity main, String user) {
		shadowOf(main).clickMenuItem(R.id.action_etc);
		// Child 1 of the first child of the bottom menu is the search row.
		ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_left_menu)).getChildAt(0);
		menu.getChildAt(1).performClick();
		CustomSearchDialog dialog = (CustomSearchDialog) ShadowDialog.getLatestDialog();
		dialog.getEdit().setText(user);
		dialog.getOkButton().performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is built into a SearchResultActivity here, because Robolectric does
		// not launch it.
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	/** Widths of the bitmaps the full-screen pages show so far. */
	private static List<Integer> pageWidths(ViewGroup pager) {
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			// A page's child 1 is its image; pages with no bitmap yet are skipped, so the list
			// size counts loaded pages.
			Drawable d = ((ImageView) page.getChildAt(1)).getDrawable();
			if (d instanceof BitmapDrawable) {
				widths.add(((BitmapDrawable) d).getBitmap().getWidth());
			}
		}
		return widths;
	}

	private static List<String> saved() {
		List<String> names = new ArrayList<String>();
		SQLiteDatabase db = new Background_Table(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT _filename FROM background_table", null)) {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			// The database is closed after each query, so every call opens a new connection.
			db.close();
		}
		return names;
	}

	private static ListView albumDrawer(Activity main) {
		return (ListView) main.findViewById(R.id.left_slidermenu);
	}

	/** Taps drawer row position and waits for a grid of count wallpapers. */
	private static GridView openAlbum(final Activity main, int position, final int count) throws Exception {
		ListView drawer = albumDrawer(main);
		// The row position is passed as the item id too.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		Host.waitFor("the album grid", 20000, () -> {
			GridView grid = (GridView) main.findViewById(R.id.grid_view);
			// The grid can be null before the fragment attaches; the count check also tells the
			// new album's grid apart from the previous one.
			return grid != null && grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == count;
		});
		return (GridView) main.findViewById(R.id.grid_view);
	}

	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText()
					.toString());
		}
		return titles;
	}
}
