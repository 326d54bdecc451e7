/*
 * A non-cancelable dialog with no title bar and a transparent window background that shows
 * circle_progress_dialog. Callers change its title text through setTitleText. The inflated layout
 * is passed to StringUtils.getCustomView before init looks up the title view.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

public class CustomCircleProgressDialog extends Dialog {
    TextView title;

    public void setTitleText(String string){
        // Appending "" makes a null argument show as the text null.
        title.setText(string+"");
    }

    public CustomCircleProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = View.inflate(context,
                R.layout.circle_progress_dialog, null);
        setContentView(v);
        setCancelable(false);

        StringUtils.getCustomView(context, v);
        init(context);
    }
    private void init(Context context){
        title = (TextView) findViewById(R.id.title);
    }
}
