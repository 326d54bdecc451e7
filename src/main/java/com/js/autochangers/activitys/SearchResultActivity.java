package com.js.autochangers.activitys;

import android.content.Intent;
import android.widget.Toast;

import com.js.autochangers.R;
import com.js.autochangers.picasa.model.Category;

import java.util.List;

/**
 * Loads the albums of the user typed in the search dialog. On success that user and the albums
 * replace the stored ones and MainActivity is recreated; on error nothing stored changes.
 */
public class SearchResultActivity extends SplashActivity {

	@Override
	protected String getAlbumUser() {
		return getIntent().getStringExtra("email_input");
	}

	@Override
	protected void onAlbumsLoaded(String user, List<Category> albums) {
		prefManager.setGoogleUserName(user);
		prefManager.storeCategories(albums);
		// Clears the MainActivity below so it is created again with the new categories.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onAlbumsFailed() {
		Toast.makeText(this, getString(R.string.msg_wall_fetch_error),
				Toast.LENGTH_LONG).show();
		finish();
	}
}
