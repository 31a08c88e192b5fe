/*
 * Keeps counter requests in a FIFO queue stored in SQLite and capped at a configured length. init
 * must run before getInstance returns anything but null. The constructor reads the cap, opens the
 * database, creates counter_queue and caches the row count in queueCount. enqueue appends a
 * payload row, first evicting the oldest row through dequeue when the queue is full. dequeue reads
 * the lowest id, rebuilds the request from its JSON and deletes the row. If setup fails, dbHelper
 * stays null and both methods do nothing.
 */
package com.ixderia.sgsdk.tgsdklib.counter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.request.CounterRequest;

import org.json.JSONException;

public final class RequestPool
{
	// 单例对象
	private static RequestPool instance = null;

	// 数据读写
	private CounterDbHelper dbHelper = null;
	/**
	 * This is shared by enqueue and dequeue. It is set to null together with dbHelper when setup
	 * fails.
	 */
	private SQLiteDatabase database = null;

	// 队列长度
	private int queueCount = 0;

	// 队列长度限制
	private static int queueLimit = 100;

	/**
	 * 初始化单例
	 */
	public static synchronized void init(Context context)
	{
		if (instance == null)
		{
			instance = new RequestPool(context);
		}
	}

	/**
	 * 获取当前队列单例
	 */
	public static synchronized RequestPool getInstance()
	{
		return instance;
	}

	/**
	 * 私有构造函数
	 */
	private RequestPool(Context context)
	{
		// A missing or non-numeric counterLimit setting falls back to a cap of 100.
		String countlimit = TGSDK.getSDKConfig("counterLimit");
		if (countlimit != null && countlimit.length() > 0)
		{
			try
			{
				queueLimit = Integer.parseInt(countlimit);
			} catch (NumberFormatException e)
			{
				e.printStackTrace();
				queueLimit = 100;
			}
		} else
		{
			queueLimit = 100;
		}
		Cursor c = null;
		try
		{
			if (dbHelper == null)
			{
				dbHelper = new CounterDbHelper(context);
				database = dbHelper.getWritableDatabase();
				database.execSQL("CREATE TABLE IF NOT EXISTS counter_queue (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT);");
			}
			
			// 队列长度
			database.beginTransaction();
			// Loads every row only to count them; queueCount is then kept in step by enqueue and
			// dequeue.
			c = database.rawQuery("SELECT * FROM counter_queue", null);
			if (c != null)
			{
				queueCount = c.getCount();
			}
			database.setTransactionSuccessful();
			database.endTransaction();
			
			TGSDKUtil.debug("counter_queue count : " + String.valueOf(queueCount));
			if (queueCount == 0) {
				// With an empty table, removing the sqlite_sequence entry makes AUTOINCREMENT ids
				// start again from 1.
				database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'counter_queue'");
			}
		}
		catch (Exception e)
		{
			// Any setup failure leaves the pool disabled and makes both queue operations no-ops.
			dbHelper = null;
			database = null;
			queueCount = 0;
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * 压入请求，尾部入队
	 */
	public final void enqueue(CounterRequest request)
	{
		if (dbHelper == null)
			return;
		if (!request.enabled)
			return;
		try
		{
			// At the cap, the oldest row is removed first. With a cap of 100 and 100 stored rows,
			// the next insert drops the lowest id.
			if (queueCount >= queueLimit)
				dequeue();

			database.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("content", request.getPayload());
			// The new row id, or -1 if the insert fails, is stored in timeMillis; dequeue likewise
			// puts the row id there.
			request.timeMillis = database.insert("counter_queue", null, cv);
			database.setTransactionSuccessful();
			database.endTransaction();

			queueCount++;
		}
		catch (Exception e)
		{
			// Empty
		}
	}

	/**
	 * 拉出请求，头部出队
	 */
	public final CounterRequest dequeue()
	{
		if (dbHelper == null)
			return null;
		
		CounterRequest request = null;
		Cursor c = null;
		try
		{
			database.beginTransaction();
			// Ascending id order returns the oldest row first.
			c = database.rawQuery("SELECT * FROM counter_queue ORDER BY id ASC LIMIT ?", new String[] { "1" });
			database.setTransactionSuccessful();
			database.endTransaction();
			
			if (c != null && c.getCount() > 0 && c.moveToNext())
			{
				int _id = c.getInt(c.getColumnIndex("id"));
				String _content = c.getString(c.getColumnIndex("content"));
				try
				{
					// The stored content must parse as a CounterRequest. On a JSONException the
					// row is not deleted and null is returned.
					request = CounterRequest.fromJson(_content);
					request.enabled = true;
					request.timeMillis = _id;
					
					database.beginTransaction();
					database.execSQL("DELETE FROM counter_queue WHERE id = " + String.valueOf(_id));
					database.setTransactionSuccessful();
					database.endTransaction();
					
					// The guard keeps the cached count from dropping below zero.
					if (queueCount > 0)
						queueCount--;
				} catch (JSONException e)
				{
					e.printStackTrace();
					request = null;
				}
			}
		}
		catch (Exception e)
		{
			// Empty
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return request;
	}
}
