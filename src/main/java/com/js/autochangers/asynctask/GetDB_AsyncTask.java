/*
 * Reads every row of background_table on a background thread, newest _id first, into GetDB objects
 * of id, image path and file name. The list is delivered to an interf_GetDB callback on the main
 * thread. The cursor and database are closed before the list is returned.
 */
package com.js.autochangers.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.js.autochangers.constructor.GetDB;
import com.js.autochangers.db.Background_Table;
import com.js.autochangers.interfaces.interf_GetDB;

import java.util.ArrayList;

public class GetDB_AsyncTask extends AsyncTask<String, Void, ArrayList<GetDB> > {
    private interf_GetDB complete = null;
    private Context context = null;
    Background_Table background_table;
    Cursor cursor = null;
    SQLiteDatabase db = null;

    public GetDB_AsyncTask(interf_GetDB complete, Context context){
        this.complete = complete;
        this.context = context;
    }
    @Override
    protected ArrayList<GetDB> doInBackground(String... params) {
        ArrayList<GetDB> arr_db = new ArrayList<GetDB>();
        background_table = new Background_Table(context);
        db = background_table.getReadableDatabase();
        // The column order fixes the indexes used below: 0 is _id, read as a string, 1 is the
        // image path and 2 is the file name.
        cursor = db.rawQuery("SELECT _id, _imagepath, _filename FROM background_table order by _id DESC", null);

        String id=null, _imagepath=null, _filename=null;
        if (arr_db != null) {
            arr_db.clear();
        }
        while(cursor.moveToNext()){
            id= cursor.getString(0);
            _imagepath = cursor.getString(1);
            _filename = cursor.getString(2);

            GetDB gt = new GetDB(id, _imagepath, _filename);
            arr_db.add(gt);
        }
        if(!cursor.isClosed()){
            cursor.close();
        }
        if(db.isOpen()){
            db.close();
        }
        return arr_db;
    }
    /**
     * Runs on the main thread. An empty table yields an empty list, which is still passed to the
     * callback.
     */
    protected void onPostExecute(ArrayList<GetDB> result) {
        super.onPostExecute(result);
        if(result != null) {
            complete.onDBTaskComplete(result);
        }
    }
}
