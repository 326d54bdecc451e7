/*
 * Checks the app's first start: pictures are placed in the media store and the server serves the
 * sample albums. SplashActivity is then followed to MainActivity. The folder drawer must list the
 * picture folders, with the first one as the action-bar title. The album drawer must list
 * "Recently added" and the two sample albums.
 */
package com.js.autochangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.js.autochangers.activitys.MainActivity;
import com.js.autochangers.activitys.SplashActivity;
import com.js.autochangers.host.Host;
import com.js.autochangers.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import picasastub.PicasaServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLoadsTheAlbumsAndEndsOnMainWithThePictureFoldersInTheDrawer() throws Exception {
		// The media rows must exist before the splash starts, so that the folder drawer can list
		// them.
		Host.placePictures(new File("stubs/sample/pictures"));
		PicasaServer server = PicasaServer.start(new File("stubs/sample/picasa"));
		try {
			new PrefManager(RuntimeEnvironment.getApplication()).setPicasaBaseUrl(server.baseUrl());
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			final Activity main = Host.follow(splash, 20000);
			assertTrue(main instanceof MainActivity);
			final ListView folders = (ListView) main.findViewById(R.id.right_slidermenu);
			// The folder drawer's adapter is set after MainActivity appears, so the test polls for
			// it.
			Host.waitFor("the folder drawer", 20000, () -> folders.getAdapter() != null);
			assertEquals(2, folders.getAdapter().getCount());
			assertEquals("Camera", rowTitle(folders, 0));
			assertEquals("Screenshots", rowTitle(folders, 1));
			assertEquals("Camera", main.getActionBar().getTitle().toString());
			ListView albums = (ListView) main.findViewById(R.id.left_slidermenu);
			assertEquals(3, albums.getAdapter().getCount());
			assertEquals("Recently added", rowTitle(albums, 0));
			assertEquals("Landscapes", rowTitle(albums, 1));
			assertEquals("Patterns", rowTitle(albums, 2));
		} finally {
			// The server is stopped in finally, even when an assertion fails.
			server.stop();
		}
	}

	private static String rowTitle(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText()
				.toString();
	}
}
