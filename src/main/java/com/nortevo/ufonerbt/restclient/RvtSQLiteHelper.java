/*
 * Opens the cache database of stored replies. It has one table keyed by the request string,
 * holding a status, a time stamp and the reply bytes. getInstance hands out one shared helper for
 * the whole app.
 */
package com.nortevo.ufonerbt.restclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of cached replies, keyed by request
 *
 */
public class RvtSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_CACHE = "cache";
	public static final String COLUMN_REQUEST = "request";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_TIME_STAMP = "time_stamp";
	public static final String COLUMN_MODEL = "model";

	private static final String DATABASE_NAME = "rvt_cache.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created on the first getInstance call and reused after, so every caller shares one helper.
	 */
	private static RvtSQLiteHelper instance;

	private RvtSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized RvtSQLiteHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the shared helper does not hold on to whichever
			// activity asked first.
			instance = new RvtSQLiteHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// request is the primary key, so storing the same request again with conflict replace
		// overwrites its row instead of adding another.
		db.execSQL("CREATE TABLE " + TABLE_CACHE + " (" + COLUMN_REQUEST + " TEXT PRIMARY KEY, "
				+ COLUMN_STATUS + " INTEGER, " + COLUMN_TIME_STAMP + " TEXT, " + COLUMN_MODEL + " BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On a version change the table is dropped and recreated, losing every stored reply.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
		onCreate(db);
	}
}
