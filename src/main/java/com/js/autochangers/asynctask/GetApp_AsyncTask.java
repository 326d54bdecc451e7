/*
 * Builds a list of app entries on a background thread and passes it to an interf_GetApp callback.
 * When floatingState is true, four fixed entries made from drawable and string resources come
 * first, and every row of the applist table follows them, newest _id first. Each entry is a GetApp
 * holding icon bytes, a package name, a class name and a label. The database and cursor are opened
 * and closed inside doInBackground.
 */
package com.js.autochangers.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.js.autochangers.R;
import com.js.autochangers.constructor.GetApp;
import com.js.autochangers.db.AppList_Table;
import com.js.autochangers.interfaces.interf_GetApp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GetApp_AsyncTask extends AsyncTask<String, Void, ArrayList<GetApp> > {
    private interf_GetApp complete = null;
    private Context context = null;
    AppList_Table appList_table;
    Cursor cursor = null;
    SQLiteDatabase db = null;
    ArrayList<GetApp> arr_db = new ArrayList<GetApp>();
    boolean floatingState = false;

    public GetApp_AsyncTask(interf_GetApp complete, Context context, boolean floatingState){
        this.complete = complete;
        this.context = context;
        this.floatingState = floatingState;
    }
    @Override
    protected ArrayList<GetApp> doInBackground(String... params) {
        if(floatingState){
            Bitmap bitmap = null;
            String appname = null;
            // Each pass picks one icon and label by index. For example, i = 2 gives the download
            // icon and the floating_download label. These fixed entries get empty package and
            // class names.
            for(int i=0; i<4; i++){
                switch (i){
                    case 0 :
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_service_onoff);
                        appname = context.getString(R.string.floating_list_onoff);
                        break;
                    case 1 :
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_service_onoff);
                        appname = context.getString(R.string.floating_hidden);
                        break;
                    case 2 :
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_download);
                        appname = context.getString(R.string.floating_download);
                        break;
                    case 3 :
                        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_appadd);
                        appname = context.getString(R.string.floating_add);
                        break;
                }
                // The Bitmap is encoded as PNG bytes so fixed entries hold their icons in the same
                // byte-array form as the blob column read below. PNG is lossless, so the quality
                // value of 100 does not change the output.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                GetApp ga = new GetApp(bitmapdata, "", "", appname);
                arr_db.add(ga);
            }
        }

        appList_table = new AppList_Table(context);
        db = appList_table.getReadableDatabase();
        // The column order here is what the indexes 0 to 3 used below rely on.
        cursor = db.rawQuery("SELECT icon, packname, classname, appname FROM applist order by _id DESC", null);

        byte[] icon = null;
        CharSequence appname = null;
        String packname = null;
        String classname = null;
        while(cursor.moveToNext()){
            icon = cursor.getBlob(0);
            packname = cursor.getString(1);
            classname = cursor.getString(2);
            appname = cursor.getString(3);

            GetApp gt = new GetApp(icon, packname, classname, appname);
            arr_db.add(gt);
        }
        // The list holds only values already read out, so it stays usable after the cursor and
        // database are closed.
        if(!cursor.isClosed()){
            cursor.close();
        }
        if(db.isOpen()){
            db.close();
        }
        return arr_db;
    }
    /**
     * Runs on the main thread. doInBackground always returns a list, possibly empty, so the
     * callback is reached whenever the task finishes normally.
     */
    protected void onPostExecute(ArrayList<GetApp> result) {
        super.onPostExecute(result);
        if(result != null) {
            complete.onDBTaskComplete(result);
        }
    }
}
