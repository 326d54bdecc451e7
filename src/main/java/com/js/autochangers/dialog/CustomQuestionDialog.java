/*
 * A cancelable two-button dialog from question_dialog shown on a transparent window. Its message
 * is parsed as HTML: init shows a default text with a red second line, and setTextView replaces
 * it. The buttons get no listeners here; callers fetch them with getOkButton and getCancelButton
 * and attach their own.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

public class CustomQuestionDialog extends Dialog {
    TextView content;
    Button button1;
    Button button2;
    /**
     * Kept for init, which reads string resources without taking a Context argument.
     */
    Context context;

    public Button getOkButton(){
        return button1;
    }
    public Button getCancelButton(){
        return button2;
    }
    public void setTextView(String str){
        // The string is parsed as HTML, so tags such as font or br take effect and a literal <
        // must be escaped. A null argument shows as the text null.
        content.setText(Html.fromHtml(str + ""));
    }

    public CustomQuestionDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = View.inflate(context,
                R.layout.question_dialog, null);
        setContentView(v);
        setCancelable(true);

        StringUtils.getCustomView(context, v);
        init();
    }

    private void init(){
        content = (TextView) findViewById(R.id.content);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
            content.setText(Html.fromHtml(context.getString(R.string.question_dialog_content)+ "<br>"
                            +"<font color='#ff0000'>"+context.getString(R.string.question_dialog_content2)+"</font>"));
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
