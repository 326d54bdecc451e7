/*
 * Shows a cancelable, title-less dialog with a transparent window background, inflated from the
 * success_dialog layout with one text view and one button. The constructor binds both views
 * through init, so callers set the message with setTextView and wire the button from getOkButton.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

public class CustomSuccessDialog extends Dialog {
	Context context;
	TextView content;
	Button button;

	public Button getOkButton() {
		return button;
	}

	/**
	 * Appending "" turns a null argument into the text null, and the result is then parsed as
	 * HTML, so markup in the string is rendered.
	 */
	public void setTextView(String string) {
		content.setText(Html.fromHtml(string + ""));
	}

	public CustomSuccessDialog(Context context) {
		super(context);

		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View dialog = View.inflate(context, R.layout.success_dialog, null);
		setContentView(dialog);
		setCancelable(true);
		StringUtils.getCustomView(context, dialog);

		init();
	}

	/**
	 * Runs after setContentView, because the ids are looked up in the installed content.
	 */
	private void init() {
		this.content = (TextView) findViewById(R.id.content);
		this.button = (Button) findViewById(R.id.button);
	}

	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}
}
