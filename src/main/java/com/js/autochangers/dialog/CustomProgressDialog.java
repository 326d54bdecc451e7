/*
 * A non-cancelable progress dialog drawn from progress_dialog on a transparent window, with a bar,
 * one button and a title that starts as the loading string. Callers update the progress and the
 * texts through the setters and attach behavior to the button obtained from getButton. The back
 * key does not close it, so code must dismiss it.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

public class CustomProgressDialog extends Dialog {
    ProgressBar pb;
    Button button;
    TextView title;

    public void setTitleText(String string){
        title.setText(string+"");
    }
    public void setButtonText(String string){
        button.setText(string+"");
    }
    public void setProgress(int i){
        pb.setProgress(i);
    }
    public Button getButton(){
        return button;
    }

    public CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = View.inflate(context,
                R.layout.progress_dialog, null);
        setContentView(v);
        setCancelable(false);

        StringUtils.getCustomView(context, v);
        init(context);
    }
    private void init(Context context){
        pb = (ProgressBar) findViewById(R.id.pb);
        // The bar runs from 0 to 100, so setProgress takes a percentage; it starts empty.
        pb.setProgressDrawable(context.getResources().getDrawable(R.drawable.custom_progress));
        pb.setProgress(0);
        pb.setMax(100);
        button = (Button) findViewById(R.id.button2);
        title = (TextView) findViewById(R.id.title);
        title.setText(context.getString(R.string.progress_dialog_loading));
    }
}
