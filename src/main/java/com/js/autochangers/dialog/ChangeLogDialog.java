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
 * Shows the change log from resources; its one button closes it.
 */
public class ChangeLogDialog extends Dialog {
	Button button;

	public ChangeLogDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = View.inflate(context, R.layout.changelog_dialog, null);
		setContentView(v);
		setCancelable(true);
		StringUtils.getCustomView(context, v);
		init();
	}

	private void init() {
		// The title and the change log text come from the layout.
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
