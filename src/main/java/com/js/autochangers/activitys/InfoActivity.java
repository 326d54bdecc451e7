/*
 * Shows the about screen and reports it to analytics. The screen name is set on the tracker in
 * onCreate, which runs before onStart sends the app view, so the hit carries that name. onStop
 * closes the activity's session with EasyTracker. Both the back key and the action bar's home
 * button finish the screen with the same enter and leave animations.
 */
package com.js.autochangers.activitys;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.js.autochangers.AppController;
import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

/**
 * About screen: app name, version name and a short description.
 */
public class InfoActivity extends Activity {

	private static final String SCREEN_LABEL = "INFO_PAGE";

	@Override
	protected void onStart() {
		super.onStart();
		// A hit is sent on every onStart, so coming back to the screen counts as another view.
		AppController.getGaTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is called after the finish done by super so that the animations apply to the
		// closing transition.
		overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		// "&cd" is the screen name field
		AppController.getGaTracker().set("&cd", SCREEN_LABEL);

		StringUtils.getCustomView(this, getWindow().getDecorView());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.actionbar_bg)));
		getActionBar().setIcon(
				new ColorDrawable(getResources()
						.getColor(android.R.color.transparent)));
		getActionBar().setTitle(getString(R.string.menu_info));

		// The app name and description come from the layout; only the version is read here.
		TextView version = (TextView) findViewById(R.id.info_version);
		try {
			// Flags 0 ask for no extra package details, since only versionName is shown.
			version.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			// Our own package is always installed.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
			// Returning true marks the home tap as handled, so the default up handling does not
			// run as well.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
