package com.js.autochangers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for applist_table.db at schema version 1: the apps saved to the floating list, with the
 * icon as PNG bytes.
 */
public class AppList_Table extends SQLiteOpenHelper {

	public AppList_Table(Context context) {
		super(context, "applist_table.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE applist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, icon BLOB, packname TEXT, classname TEXT, appname TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS applist");
		onCreate(db);
	}
}
