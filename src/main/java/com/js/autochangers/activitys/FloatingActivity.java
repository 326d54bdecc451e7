package com.js.autochangers.activitys;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.js.autochangers.R;
import com.js.autochangers.activitys.fragment.PicasaGridFragment;
import com.js.autochangers.util.StringUtils;

/**
 * Wallpaper download screen opened from the floating button's popup: the recent Picasa wallpapers
 * with their add/download actions.
 */
public class FloatingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floating);
		StringUtils.getCustomView(this, getWindow().getDecorView());

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_bg)));
		getActionBar().setIcon(
				new ColorDrawable(getResources()
						.getColor(android.R.color.transparent)));
		getActionBar().setTitle(getString(R.string.floating_download));

		// A null album id makes the grid show the user's recent photos.
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, PicasaGridFragment.newInstance(null))
				.commit();
	}
}
