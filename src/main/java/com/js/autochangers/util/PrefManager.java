package com.js.autochangers.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.js.autochangers.AppConst;
import com.js.autochangers.picasa.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picasa settings: the Google user, the server address and that user's albums (categories),
 * kept as a JSON array in their own shared-preferences file.
 */
public class PrefManager {

	private static final String PREF_NAME = "AutoChangersPicasa";
	private static final String KEY_GOOGLE_USERNAME = "google_username";
	private static final String KEY_PICASA_BASE_URL = "picasa_base_url";
	private static final String KEY_ALBUMS = "albums";
	private static final int NO_OF_GRID_COLUMNS = 3;

	private SharedPreferences pref;

	public PrefManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getGoogleUserName() {
		return pref.getString(KEY_GOOGLE_USERNAME, AppConst.DEFAULT_GOOGLE_USERNAME);
	}

	public void setGoogleUserName(String userName) {
		pref.edit().putString(KEY_GOOGLE_USERNAME, userName).commit();
	}

	public String getPicasaBaseUrl() {
		return pref.getString(KEY_PICASA_BASE_URL, AppConst.PICASA_BASE_URL);
	}

	public void setPicasaBaseUrl(String url) {
		pref.edit().putString(KEY_PICASA_BASE_URL, url).commit();
	}

	public int getNoOfGridColumns() {
		return NO_OF_GRID_COLUMNS;
	}

	public void storeCategories(List<Category> albums) {
		JSONArray array = new JSONArray();
		try {
			for (Category album : albums) {
				// A null value leaves its key out, and reads back as null.
				JSONObject obj = new JSONObject();
				obj.put("id", album.getId());
				obj.put("title", album.getTitle());
				obj.put("photoNo", album.getPhotoNo());
				obj.put("thumbnailUrl", album.getThumbnailUrl());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pref.edit().putString(KEY_ALBUMS, array.toString()).commit();
	}

	/**
	 * A new list on each call, so callers may change it; null when no albums were stored.
	 */
	public List<Category> getCategories() {
		String json = pref.getString(KEY_ALBUMS, null);
		if (json == null) {
			return null;
		}
		List<Category> albums = new ArrayList<Category>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				albums.add(new Category(read(obj, "id"), read(obj, "title"),
						read(obj, "photoNo"), read(obj, "thumbnailUrl")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return albums;
	}

	private static String read(JSONObject obj, String key) throws JSONException {
		return obj.has(key) ? obj.getString(key) : null;
	}
}
