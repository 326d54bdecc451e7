/*
 * Builds a dialog with no title and a transparent window background from the ad layout, and
 * applies the app typeface. It then looks up the picture and three buttons and hands them out
 * through getters. The dialog is cancelable, so the back key dismisses it without any button
 * handler running.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

/**
 * Promotes another app. Callers attach the click handling: the picture and button1 open it,
 * button2 closes the dialog, button3 exits.
 */
public class CustomADDialog extends Dialog {
	ImageView back_img;
	Button button1;
	Button button2;
	Button button3;

	public ImageView getBackIMG() {
		return back_img;
	}

	public Button getButton1() {
		return button1;
	}

	public Button getButton2() {
		return button2;
	}

	public Button getButton3() {
		return button3;
	}

	public CustomADDialog(Context context) {
		super(context);
		// This must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = View.inflate(context, R.layout.ad_dialog, null);
		setContentView(v);
		setCancelable(true);
		StringUtils.getCustomView(context, v);
		init();
	}

	/**
	 * The lookups search the content set above, so init has to run after setContentView.
	 */
	private void init() {
		back_img = (ImageView) findViewById(R.id.back_img);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
	}
}
