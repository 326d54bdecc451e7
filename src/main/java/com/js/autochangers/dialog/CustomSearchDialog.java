/*
 * A cancelable input dialog from search_dialog on a transparent window, with one text field and
 * OK, cancel and help buttons. The class only finds these views; callers read the text through
 * getEdit and attach click handling to the buttons through the getters.
 */
package com.js.autochangers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.js.autochangers.R;
import com.js.autochangers.util.StringUtils;

public class CustomSearchDialog extends Dialog {
    EditText edit;
    Button button1;
    Button button2;
    Button help_button;

    Context context;

    public EditText getEdit(){
        return edit;
    }
    public Button getOkButton(){
        return button1;
    }
    public Button getCancelButton(){
        return button2;
    }
    public Button getHelpButton(){return help_button; }

    public CustomSearchDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = View.inflate(context,
                R.layout.search_dialog, null);
        setContentView(v);
        // Cancelable, so the back key can close it without any button being pressed. Callers that
        // must react in every case can use setOnDismissListener.
        setCancelable(true);

        StringUtils.getCustomView(context, v);
        init();
    }

    /**
     * Views are looked up after setContentView and getCustomView have run. A field stays null if
     * its id is missing from the layout.
     */
    private void init(){
        edit = (EditText) findViewById(R.id.edit);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        help_button = (Button) findViewById(R.id.help_button);
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
