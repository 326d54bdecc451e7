package com.js.autochangers.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.picasa.model.Category;
import com.js.autochangers.util.PrefManager;
import com.js.autochangers.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the Google user's Picasa album list, stores it as the drawer categories and opens
 * MainActivity. SearchResultActivity reuses the loading for another user through
 * getAlbumUser() and the two result hooks.
 */
public class SplashActivity extends Activity {

	// JSON Node names
	private static final String TAG_FEED = "feed";
	private static final String TAG_ENTRY = "entry";
	private static final String TAG_ALBUM_ID = "gphoto$id";
	private static final String TAG_ALBUM_TITLE = "title";
	private static final String TAG_NUM_PHOTOS = "gphoto$numphotos";
	private static final String TAG_MEDIA_GROUP = "media$group";
	private static final String TAG_MEDIA_THUMBNAIL = "media$thumbnail";
	private static final String TAG_IMG_URL = "url";
	private static final String TAG_T = "$t";

	protected PrefManager prefManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		StringUtils.getCustomView(this, getWindow().getDecorView());

		prefManager = AppController.getInstance().getPrefManger();
		loadAlbums(getAlbumUser());
	}

	/**
	 * The Picasa user whose albums are loaded.
	 */
	protected String getAlbumUser() {
		return prefManager.getGoogleUserName();
	}

	/**
	 * Fetches the user's album feed; ends in onAlbumsLoaded or onAlbumsFailed on the main thread.
	 */
	protected void loadAlbums(final String user) {
		String url = prefManager.getPicasaBaseUrl() + "data/feed/api/user/"
				+ user + "?kind=album&alt=json";

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						List<Category> albums = new ArrayList<Category>();
						try {
							JSONArray entry = response.getJSONObject(TAG_FEED)
									.getJSONArray(TAG_ENTRY);

							for (int i = 0; i < entry.length(); i++) {
								JSONObject albumObj = (JSONObject) entry.get(i);
								String albumId = albumObj.getJSONObject(
										TAG_ALBUM_ID).getString(TAG_T);
								String albumTitle = albumObj.getJSONObject(
										TAG_ALBUM_TITLE).getString(TAG_T);
								String photoNo = albumObj.getJSONObject(
										TAG_NUM_PHOTOS).getString(TAG_T);
								String thumbnailUrl = albumObj
										.getJSONObject(TAG_MEDIA_GROUP)
										.getJSONArray(TAG_MEDIA_THUMBNAIL)
										.getJSONObject(0).getString(TAG_IMG_URL);
								albums.add(new Category(albumId, albumTitle,
										photoNo, thumbnailUrl));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onAlbumsFailed();
							return;
						}
						onAlbumsLoaded(user, albums);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onAlbumsFailed();
					}
				});

		// Always fetch the current album list rather than a cached copy.
		jsonObjReq.setShouldCache(false);
		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	protected void onAlbumsLoaded(String user, List<Category> albums) {
		prefManager.storeCategories(albums);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * MainActivity still opens, with whatever categories were stored before.
	 */
	protected void onAlbumsFailed() {
		Toast.makeText(this, getString(R.string.msg_wall_fetch_error),
				Toast.LENGTH_LONG).show();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
