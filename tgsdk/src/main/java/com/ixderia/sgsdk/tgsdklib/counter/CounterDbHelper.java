/*
 * Opens the SQLite file tgsdk_counter.db at schema version 1. Its create and upgrade hooks are
 * empty, so it builds no tables; RequestPool creates counter_queue itself after opening.
 */
package com.ixderia.sgsdk.tgsdklib.counter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CounterDbHelper extends SQLiteOpenHelper
{
	public CounterDbHelper(Context context)
	{
		super(context, "tgsdk_counter.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Empty
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Empty
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}
}
