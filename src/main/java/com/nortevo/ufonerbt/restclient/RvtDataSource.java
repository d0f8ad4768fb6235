package com.nortevo.ufonerbt.restclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the cached replies of RestServiceClient
 *
 */
public class RvtDataSource {

	/**
	 * Time stamp of a request that was never stored, older than any real one
	 */
	private static final String NEVER = "0000-00-00 00:00:00";

	private final Context context;
	private SQLiteDatabase database;

	public RvtDataSource(Context context) {
		this.context = context;
	}

	public void open() {
		database = RvtSQLiteHelper.getInstance(context).getWritableDatabase();
	}

	public void add(int status, String request, String timeStamp, byte[] bytes) {
		ContentValues values = new ContentValues();
		values.put(RvtSQLiteHelper.COLUMN_REQUEST, request);
		values.put(RvtSQLiteHelper.COLUMN_STATUS, status);
		values.put(RvtSQLiteHelper.COLUMN_TIME_STAMP, timeStamp);
		values.put(RvtSQLiteHelper.COLUMN_MODEL, bytes);
		database.insertWithOnConflict(RvtSQLiteHelper.TABLE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the stored reply of the request, or null when it was never stored
	 */
	public byte[] getModel(String request) {
		Cursor cursor = query(RvtSQLiteHelper.COLUMN_MODEL, request);
		try {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		} finally {
			cursor.close();
		}
	}

	public String getTimeStamp(String request) {
		Cursor cursor = query(RvtSQLiteHelper.COLUMN_TIME_STAMP, request);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : NEVER;
		} finally {
			cursor.close();
		}
	}

	private Cursor query(String column, String request) {
		return database.query(RvtSQLiteHelper.TABLE_CACHE, new String[] { column },
				RvtSQLiteHelper.COLUMN_REQUEST + " = ?", new String[] { request }, null, null, null);
	}
}
