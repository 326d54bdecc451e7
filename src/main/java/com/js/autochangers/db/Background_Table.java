/*
 * Opens the SQLite file background_table.db, creating it on first use. The file holds one table of
 * image paths and file names keyed by an autoincrementing _id.
 */
package com.js.autochangers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Background_Table extends SQLiteOpenHelper {

        public Background_Table(Context context) {
                super(context, "background_table.db", null, 1);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE background_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _imagepath TEXT, _filename TEXT);");
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Any version change drops the table and recreates it empty, so every stored row
                // is lost.
                db.execSQL("DROP TABLE IF EXISTS background_table");
                onCreate(db);
        }
}
