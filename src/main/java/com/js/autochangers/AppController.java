/*
 * Application subclass holding the services shared by the whole process. onCreate stores a static
 * self reference, the preference manager and the analytics tracker, so getInstance and
 * getGaTracker return null until it has run. The Volley request queue and image loader are built
 * lazily on first use, and getImageLoader goes through getRequestQueue, so both share one queue.
 */
package com.js.autochangers;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.js.autochangers.util.PrefManager;

public class AppController extends Application {

	private static AppController mInstance;
	private static Tracker mTracker;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private PrefManager pref;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		pref = new PrefManager(this);
		mTracker = EasyTracker.getInstance(this);
	}

	public static AppController getInstance() {
		return mInstance;
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}

	public PrefManager getPrefManger() {
		return pref;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The application context is used so the long-lived queue keeps no reference to an
			// activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	/**
	 * In-memory bitmap cache for the Volley ImageLoader, sized to an eighth of the heap in KB.
	 */
	private static class LruBitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		LruBitmapCache() {
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are in KB to match the budget: a 1080x1920 ARGB_8888 bitmap has 4320 row bytes
			// times 1920 rows, which is 8,294,400 bytes or 8100 KB. With a 64 MB heap the budget
			// is 8192 KB, so about one such bitmap fits. Integer division makes bitmaps under 1 KB
			// count as 0.
			return value.getRowBytes() * value.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
