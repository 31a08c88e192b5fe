/*
 * Supplies the SQLite file name and schema version 1; both callbacks are empty because
 * TGDatabaseHelper creates the show_ad_times table itself.
 */
package com.ixderia.sgsdk.tgsdklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TGDatabaseOpenHelper extends SQLiteOpenHelper {

    public TGDatabaseOpenHelper(Context context) {
        super(context, "tgsdk.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
