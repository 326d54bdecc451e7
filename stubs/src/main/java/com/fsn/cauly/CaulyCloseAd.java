// Stand-in for the Cauly ad SDK (ad service, no network): the close ad is a plain dialog with a
// placeholder ad view that slides back and forth (Y.ax/Y.ay), the description text and two buttons.
package com.fsn.cauly;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fsn.cauly.Y.al;
import com.fsn.cauly.Y.am;
import com.fsn.cauly.Y.ax;

public class CaulyCloseAd {

	// Placeholder ad size and the span it slides over, in dp; one 5 dp step per delay.
	private static final int AD_WIDTH = 80;
	private static final int AD_HEIGHT = 40;
	private static final int SLIDE_RANGE = 160;
	private static final int SLIDE_DELAY = 50;

	private String leftText;
	private String rightText;
	private String description;
	private CaulyAdInfo adInfo;
	private CaulyCloseAdListener listener;
	private boolean moduleLoaded = false;

	public void setButtonText(String left, String right) {
		leftText = left;
		rightText = right;
	}

	public void setDescriptionText(String text) {
		description = text;
	}

	public void setAdInfo(CaulyAdInfo info) {
		adInfo = info;
	}

	public void setCloseAdListener(CaulyCloseAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the module; the placeholder ad needs nothing from the network, so it is ready at once.
	 */
	public void resume(Activity activity) {
		moduleLoaded = true;
		listener.onReceiveCloseAd(this, false);
	}

	public boolean isModuleLoaded() {
		return moduleLoaded;
	}

	public void show(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		al holder = new al(activity);

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = am.b(holder, 16);
		root.setPadding(pad, pad, pad, pad);

		// The placeholder ad slides inside a track as wide as its range plus itself.
		FrameLayout track = new FrameLayout(activity);
		View adView = new View(activity);
		adView.setBackgroundColor(Color.rgb(0xFF, 0x98, 0x00));
		adView.setContentDescription("ad " + adInfo.appCode);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
				am.b(holder, AD_WIDTH), am.b(holder, AD_HEIGHT));
		adView.setLayoutParams(adParams);
		track.addView(adView);
		root.addView(track, new LinearLayout.LayoutParams(
				am.b(holder, AD_WIDTH + SLIDE_RANGE), am.b(holder, AD_HEIGHT)));

		TextView text = new TextView(activity);
		text.setText(description);
		text.setPadding(0, pad, 0, pad);
		root.addView(text);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button left = new Button(activity);
		left.setText(leftText);
		Button right = new Button(activity);
		right.setText(rightText);
		buttons.addView(left, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(right, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		dialog.setContentView(root);

		final ax slider = new ax(holder, adView, 0, SLIDE_RANGE, SLIDE_DELAY);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onLeftClicked(CaulyCloseAd.this);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onRightClicked(CaulyCloseAd.this);
			}
		});
		// Any dismissal (buttons or back key) stops the slide.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				slider.stop();
			}
		});

		dialog.show();
		slider.start();
		listener.onShowedCloseAd(this, false);
	}
}
