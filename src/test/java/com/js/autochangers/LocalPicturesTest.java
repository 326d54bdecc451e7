/*
 * Tests local pictures: the folder drawer and grid filled from placed pictures, the add, remove
 * and delete actions on a grid cell, the full-screen viewers, the saved backgrounds screen, and
 * the edit round trip. Saved backgrounds are rows in background_table, which saveThree and rows
 * read and write directly through Background_Table. grid and savedGrid wait until a grid shows a
 * given count before a test reads it. cell builds a fresh cell view from the adapter so its
 * buttons can be clicked. edit taps the edit action, runs FeatherActivity on the captured intent,
 * finds the resulting copy through the media store and hands the result back to the viewer.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.activitys.SaveBackgroundActivity;
import com.js.autochangers.activitys.SplashActivity;
import com.js.autochangers.activitys.detail.FileFullScreenViewActivity;
import com.js.autochangers.activitys.detail.SaveFileFullScreenViewActivity;
import com.js.autochangers.constructor.GetDB;
import com.js.autochangers.constructor.GetFile;
import com.js.autochangers.constructor.GetFolder;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.dialog.CustomQuestionDialog;
import com.js.autochangers.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Local pictures: folder drawer, file grid, full-screen viewers, saved backgrounds and the editor. */
@RunWith(RobolectricTestRunner.class)
public class LocalPicturesTest {

	@Test
	public void foldersAreListedSortedWithThumbnailsAndATapOpensThatFolder() throws Exception {
		// The sample pictures give two folders: Camera first with three pictures, and Screenshots
		// with two.
		Host.placePictures(new File("stubs/sample/pictures"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView folders = drawer(main);
		assertEquals(2, folders.getCount());
		GetFolder camera = (GetFolder) folders.getItemAtPosition(0);
		assertEquals("Camera", camera.getFolderName());
		// The folder thumbnail is a file inside that folder.
		assertTrue(new File(camera.getFolderThumnail()).getParent().equals(camera.getFolderPath()));
		assertEquals(3, grid(main, 3).getCount());

		// Position 1 switches the grid to Screenshots and puts that name in the action bar title.
		folders.performItemClick(null, 1, 1);
		GridView screenshots = grid(main, 2);
		assertTrue(((GetFile) screenshots.getItemAtPosition(0)).getFilePath().contains("/Screenshots/"));
		assertEquals("Screenshots", main.getActionBar().getTitle().toString());
	}

	@Test
	public void foldersDifferingOnlyInCaseShowOnceAndNamesSortIgnoringCase() throws Exception {
		File pic = new File("stubs/sample/pictures/Camera/IMG_0001.jpg");
		// The same picture is placed into four folders, two of which differ only in case.
		for (String folder : new String[] { "Zoo", "Banana", "apple", "banana" }) {
			Host.placePicture(pic, "Pictures/" + folder + "/");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView folders = drawer(main);
		// Banana and banana merge into one entry, leaving three folders. The check on the second
		// entry ignores case, so either spelling passes.
		assertEquals(3, folders.getCount());
		// The order ignores case: apple, banana, Zoo. By code point alone Zoo would sort first,
		// because 'Z' (90) comes before 'a' (97).
		assertEquals("apple", ((GetFolder) folders.getItemAtPosition(0)).getFolderName());
		assertTrue("banana".equalsIgnoreCase(((GetFolder) folders.getItemAtPosition(1)).getFolderName()));
		assertEquals("Zoo", ((GetFolder) folders.getItemAtPosition(2)).getFolderName());
	}

	@Test
	public void fileGridItemAddsOnceRemovesDeletesAfterAskingAndOpensFullScreen() throws Exception {
		Host.placePictures(new File("stubs/sample/pictures"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView g = grid(main, 3);
		// The path is read before any action, so it can still be used after the file is deleted.
		String path = ((GetFile) g.getItemAtPosition(0)).getFilePath();
		View cell = cell(g, 0);

		// Remove before add reports favorite_not_exist. Add twice reports favorite_same and still
		// leaves one row.
		cell.findViewById(R.id.remove).performClick();
		assertToast(main, R.string.favorite_not_exist);
		cell.findViewById(R.id.add).performClick();
		assertToast(main, R.string.favorite_add);
		cell.findViewById(R.id.add).performClick();
		assertToast(main, R.string.favorite_same);
		assertEquals(1, rows(path));
		cell.findViewById(R.id.remove).performClick();
		assertToast(main, R.string.favorite_del);
		assertEquals(0, rows(path));

		// The picture is added again, so the delete can be shown to remove both the file and its
		// row.
		cell.findViewById(R.id.add).performClick();
		// Delete asks first; the file is removed only after OK in the question dialog.
		cell.findViewById(R.id.delete).performClick();
		((CustomQuestionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
		assertFalse(new File(path).exists());
		assertEquals(0, rows(path));
		// The grid refreshes after the deletion, from three pictures to two.
		Host.waitFor("the grid to refresh", 10000, () -> g.getCount() == 2);

		// The thumbnail opens the full-screen viewer at the tapped position, passed in the
		// position extra.
		cell(g, 1).findViewById(R.id.thumbnail).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FileFullScreenViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", -1));
	}

	@Test
	public void twoQuickDeletesKeepTheGridUntilTheRefreshShowsThePictureLeft() throws Exception {
		Host.placePictures(new File("stubs/sample/pictures"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView g = grid(main, 3);
		// Both cells are built before any delete, as the user would see them.
		View[] cells = { cell(g, 0), cell(g, 1) };
		List<Runnable> tasks = new ArrayList<>();
		// Queuing background tasks holds back both refreshes until both dialogs are confirmed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		for (View c : cells) {
			c.findViewById(R.id.delete).performClick();
			((CustomQuestionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
		}
		// With nothing run yet, the grid still shows all three pictures.
		assertEquals(3, g.getAdapter().getCount());
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After the queued work runs, the grid shows the one picture left, not a state from
		// between the two deletions.
		assertEquals(1, g.getAdapter().getCount());
	}

	@Test
	public void aScanErrorShowsTheErrorAndStartsOverFromTheSplash() throws Exception {
		// Registers FailingMedia under the media authority, so the picture scan reads from it.
		Robolectric.buildContentProvider(FailingMedia.class).create("media");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// On the scan error the main screen finishes, shows msg_unknown_error and starts the
		// splash again.
		Host.waitFor("the restart", 10000, main::isFinishing);
		assertToast(main, R.string.msg_unknown_error);
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A media store with one picture row whose storage fails when the row is read. */
	public static class FailingMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Reading any string column throws, so the scan fails as storage would during a read.
			MatrixCursor c = new MatrixCursor(columns) {
				@Override
				public String getString(int column) {
					throw new SQLiteDiskIOException("disk I/O error");
				}
			};
			// One row is needed for the scan to reach getString; its value is never handed out,
			// because getString throws.
			c.addRow(new Object[] { "/sdcard/DCIM/Camera/a.jpg" });
			return c;
		}

		/**
		 * The remaining overrides return fixed values; the scan only goes through query.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void fileFullScreenPagesSetsWallpaperTogglesAndDropsAnUnchangedEdit() throws Exception {
		Host.placePictures(new File("stubs/sample/pictures"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView g = grid(main, 3);
		String second = ((GetFile) g.getItemAtPosition(1)).getFilePath();
		// The second picture is saved before the viewer opens, so pages 0 and 1 show different add
		// or remove labels.
		cell(g, 1).findViewById(R.id.add).performClick();
		cell(g, 0).findViewById(R.id.thumbnail).performClick();
		// The viewer opens at position 0 and shows db_add_wallpaper, because the first picture is
		// not saved.
		Activity viewer = Host.follow(main, 5000);
		TextView toggle = (TextView) viewer.findViewById(R.id.add_tv);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(viewer.getString(R.string.db_add_wallpaper), toggle.getText().toString());
		page(pager, 1);
		assertEquals(viewer.getString(R.string.db_remove_wallpaper), toggle.getText().toString());
		page(pager, 0);
		assertEquals(viewer.getString(R.string.db_add_wallpaper), toggle.getText().toString());
		page(pager, 1);

		// Setting the wallpaper on page 1 uses the second picture; comparing its width with the
		// decoded file shows which picture was set.
		viewer.findViewById(R.id.llSetWallpaper).performClick();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(BitmapFactory.decodeFile(second).getWidth(), wallpaper.getWidth());

		// On a saved picture the toggle removes the row and turns the label back to add; a second
		// tap adds the row again.
		viewer.findViewById(R.id.llAddWallpaper).performClick();
		assertEquals(0, rows(second));
		assertEquals(viewer.getString(R.string.db_add_wallpaper), toggle.getText().toString());
		viewer.findViewById(R.id.llAddWallpaper).performClick();
		assertEquals(1, rows(second));

		// An unchanged edit leaves no copy behind and keeps the source file.
		String copy = edit(viewer, false);
		assertFalse(new File(copy).exists());
		assertTrue(new File(second).exists());
	}

	@Test
	public void savedBackgroundsListNewestFirstRemoveDeleteClearAllAndOpenFullScreen() throws Exception {
		// Rows are inserted in file listing order, so paths[2] gets the highest _id; the grid
		// lists newest first, so paths[2] is first and paths[0] last.
		String[] paths = saveThree();
		SaveBackgroundActivity saved = Robolectric.buildActivity(SaveBackgroundActivity.class).setup().get();
		GridView g = savedGrid(saved, 3);
		assertEquals(paths[2], ((GetDB) g.getItemAtPosition(0)).getFilePath());
		assertEquals(paths[0], ((GetDB) g.getItemAtPosition(2)).getFilePath());

		cell(g, 0).findViewById(R.id.thumbnail).performClick();
		Intent open = shadowOf(saved).getNextStartedActivity();
		assertEquals(SaveFileFullScreenViewActivity.class.getName(), open.getComponent().getClassName());

		// Each action builds a fresh cell for position 0, which after each refresh holds the next
		// newest picture. Remove drops the row but keeps the file.
		cell(g, 0).findViewById(R.id.remove).performClick();
		assertTrue(new File(paths[2]).exists());
		savedGrid(saved, 2);
		// Delete, after OK, removes both the file and the row for paths[1], leaving only paths[0].
		cell(g, 0).findViewById(R.id.delete).performClick();
		((CustomQuestionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
		assertFalse(new File(paths[1]).exists());
		savedGrid(saved, 1);
		assertEquals(paths[0], ((GetDB) g.getItemAtPosition(0)).getFilePath());

		// The floating action button clears all rows after confirmation; pressed again with no
		// rows, it reports favorite_not_exist.
		View clearAll = saved.findViewById(R.id.button_floating_action);
		clearAll.performClick();
		((CustomQuestionDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
		// The empty grid and the favorite_del_all toast are awaited together, so the check passes
		// only once both have appeared.
		Host.waitFor("rows cleared", 10000, () -> savedGrid(saved, 0).getCount() == 0
				&& saved.getString(R.string.favorite_del_all).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(paths[0]));
		clearAll.performClick();
		assertToast(saved, R.string.favorite_not_exist);
	}

	@Test
	public void savedFileViewerTogglesPerPageAndShowsTheSuccessDialogForAChangedEdit() throws Exception {
		String[] paths = saveThree();
		SaveBackgroundActivity saved = Robolectric.buildActivity(SaveBackgroundActivity.class).setup().get();
		// The viewer opens at grid position 1, which is paths[1] because the grid lists newest
		// first.
		cell(savedGrid(saved, 3), 1).findViewById(R.id.thumbnail).performClick();
		Activity viewer = Host.follow(saved, 5000);
		TextView toggle = (TextView) viewer.findViewById(R.id.add_tv);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		// In this viewer the toggle starts as remove, so tapping it deletes the row for paths[1].
		viewer.findViewById(R.id.llAddWallpaper).performClick();
		assertEquals(0, rows(paths[1]));
		// The label follows each page's own row: page 0 (paths[2]) is still saved, page 1 no
		// longer is.
		page(pager, 0);
		assertEquals(viewer.getString(R.string.db_remove_wallpaper), toggle.getText().toString());
		page(pager, 1);
		assertEquals(viewer.getString(R.string.db_add_wallpaper), toggle.getText().toString());
		// Adding back stores the file name in _filename as well as the path in _imagepath.
		viewer.findViewById(R.id.llAddWallpaper).performClick();
		assertEquals(new File(paths[1]).getName(), DatabaseUtils.stringForQuery(new Background_Table(viewer).getReadableDatabase(),
				"SELECT _filename FROM background_table WHERE _imagepath=?", new String[] { paths[1] }));
		// A changed edit keeps the copy and shows a success dialog whose text begins with the
		// copy's path.
		String copy = edit(viewer, true);
		assertTrue(new File(copy).exists());
		TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertTrue(text.getText().toString().startsWith(copy));
		assertTrue(new File(paths[1]).exists());
	}

	/** Taps edit, runs the editor stand-in on the intent the viewer started and hands its result back. */
	private static String edit(Activity viewer, boolean changed) throws Exception {
		// The viewer starts the editor for a result, so the intent is taken from the for-result
		// queue.
		viewer.findViewById(R.id.llAviaryWallpaper).performClick();
		IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, started.intent).setup().get();
		// The editor finishes during setup and already holds its result.
		assertTrue(editor.isFinishing());
		Intent data = shadowOf(editor).getResultIntent();
		String copy;
		// The result data is a content URI; its DATA column gives the file path of the copy.
		try (Cursor c = viewer.getContentResolver().query(data.getData(),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			copy = c.getString(0);
		}
		assertTrue(new File(copy).exists());
		// The bitmap-changed extra marks the edit as changed; without it the viewer treats the
		// copy as unchanged and deletes it.
		if (changed) {
			data.putExtra("bitmap-changed", true);
		}
		// The result is delivered directly, as the system would when the editor returns; idling
		// then lets the viewer finish handling it.
		shadowOf(viewer).receiveResult(started.intent, shadowOf(editor).getResultCode(), data);
		shadowOf(Looper.getMainLooper()).idle();
		return copy;
	}

	private static String[] saveThree() throws Exception {
		String[] paths = new String[3];
		Background_Table table = new Background_Table(RuntimeEnvironment.getApplication());
		int i = 0;
		// The Camera sample holds three files, which fill paths exactly; the listFiles order
		// decides which path counts as oldest.
		for (File f : new File("stubs/sample/pictures/Camera").listFiles()) {
			paths[i] = Host.placePicture(f, "Pictures/Camera/");
			// Passing null lets SQLite assign the _id; the other two values are the path and its
			// file name.
			table.getWritableDatabase().execSQL("INSERT INTO background_table VALUES (null, ?, ?)",
					new Object[] { paths[i], new File(paths[i]).getName() });
			i++;
		}
		table.close();
		return paths;
	}

	/**
	 * Counts the rows for a path, which is 0 or 1 in these tests, using a new helper that is
	 * closed afterwards.
	 */
	private static int rows(String path) {
		Background_Table table = new Background_Table(RuntimeEnvironment.getApplication());
		try (Cursor c = table.getReadableDatabase().rawQuery(
				"SELECT _id FROM background_table WHERE _imagepath=?", new String[] { path })) {
			return c.getCount();
		} finally {
			table.close();
		}
	}

	private static void page(ViewPager pager, int item) {
		// Idling after the page change lets the viewer update the label for the new page.
		pager.setCurrentItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertToast(Activity a, int text) {
		assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private static View cell(GridView g, int position) {
		// Passing no view to reuse builds a new cell on each call, so the cell matches the
		// adapter's data at that moment.
		return g.getAdapter().getView(position, null, g);
	}

	private static ListView drawer(Activity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.left_slidermenu);
		// The drawer gets an adapter only once the folders have been scanned.
		Host.waitFor("the folder drawer", 10000, () -> list.getAdapter() != null);
		return list;
	}

	/** The grid of the folder fragment shown, once it lists count pictures. */
	private static GridView grid(Activity main, int count) throws Exception {
		GridView[] g = new GridView[1];
		Host.waitFor("a grid of " + count, 10000, () -> {
			Fragment f = main.getFragmentManager().findFragmentById(R.id.frame_container);
			// The fragment or its view may not exist yet while the screen is switching; that
			// counts as not ready.
			g[0] = f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.grid_view);
			// Visibility is checked too, so a grid that is not shown yet is never read.
			return g[0] != null && g[0].getAdapter() != null && g[0].getCount() == count
					&& g[0].getVisibility() == View.VISIBLE;
		});
		return g[0];
	}

	private static GridView savedGrid(Activity saved, int count) throws Exception {
		GridView g = (GridView) saved.findViewById(R.id.grid_view);
		// The saved grid is looked up once; the wait only watches its count.
		Host.waitFor("saved grid of " + count, 10000, () -> g.getAdapter() != null && g.getCount() == count);
		return g;
	}
}
