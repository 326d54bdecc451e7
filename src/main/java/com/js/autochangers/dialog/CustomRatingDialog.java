/*
 * Builds a dialog with no title and a transparent background from the rating layout, applies the
 * app typeface, and exposes its three buttons through getters for callers to wire up.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

/**
 * Asks the user to rate the app. Callers attach the click handling: button1 rate, button2 later,
 * button3 exit.
 */
public class CustomRatingDialog extends Dialog {
	Button button1;
	Button button2;
	Button button3;

	public Button getButton1() {
		return button1;
	}

	public Button getButton2() {
		return button2;
	}

	public Button getButton3() {
		return button3;
	}

	public CustomRatingDialog(Context context) {
		super(context);
		// This has to run before setContentView, which is why the layout is inflated and set
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = View.inflate(context, R.layout.rating_dialog, null);
		setContentView(v);
		setCancelable(true);
		StringUtils.getCustomView(context, v);
		init();
	}

	/**
	 * Until a caller sets listeners the buttons do nothing, though the back key still cancels the
	 * dialog.
	 */
	private void init() {
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
	}
}
