package com.js.autochangers.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The host's part of a run under Robolectric: places pictures as the media scanner would, waits for the
 * app's background work, follows the activities it starts and saves what the screen shows.
 */
public final class Host {

	private Host() {
	}

	/** Copies every picture under dir (one level of folders) to Pictures/FOLDER/ and registers it. */
	public static void placePictures(File dir) throws Exception {
		for (File folder : dir.listFiles()) {
			if (folder.isDirectory()) {
				for (File f : folder.listFiles()) {
					placePicture(f, "Pictures/" + folder.getName() + "/");
				}
			}
		}
	}

	/** Registers a media row for src under relativePath and writes its bytes where the row says; returns its path. */
	public static String placePicture(File src, String relativePath) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, src.getName());
		values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
		values.put(MediaStore.Images.Media.MIME_TYPE,
				src.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = cr.openOutputStream(uri)) {
			out.write(Files.readAllBytes(src.toPath()));
		}
		try (Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** Runs the main looper until done is true, or fails after ms milliseconds. */
	public static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one and starts that one as the system would. */
	public static Activity follow(final Activity from, long ms) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), ms, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next[0]).setup().get();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Android's own rule for startService with an implicit intent: refused only for apps targeting 21 or later
	 * (older targets get a log warning). The host's ContextImpl refuses every implicit intent; a test whose app
	 * code starts a service by action uses this with @Config(shadows = Host.ImplicitServiceIntents.class).
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}
	}
}
