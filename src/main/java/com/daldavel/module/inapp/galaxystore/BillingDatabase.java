/*
 * Keeps Galaxy Store purchase records and pending log entries in a local SQLite database whose
 * name and column names all come from this package's Utility.getString. The constructor picks the
 * sandbox or regular database name from the current server state and opens it for writing at once,
 * which lets DatabaseHelper create both tables on first use. Purchases live in one table keyed by
 * an id with six more text columns. Log entries live in a second table whose single column is both
 * the data and the key. Each read and write method is synchronized on the instance, and close
 * releases the helper.
 */
package com.daldavel.module.inapp.galaxystore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {
	public SQLiteDatabase mDb;
	public DatabaseHelper mDatabaseHelper;
	
	public BillingDatabase(Context context) {
		String dbName = "";
		// Sandbox and regular server states use different database files, so records written under
		// one state are not seen under the other.
		if(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
			dbName = Utility.getString(Utility.STRING_SANDBOX_DATABASE_NAME);
		}
		else {
			dbName = Utility.getString(Utility.STRING_DATABASE_NAME);
		}
		
		mDatabaseHelper = new DatabaseHelper(context, dbName);
		// Opening for writing here runs onCreate on a fresh file, so both tables exist before any
		// method below runs; it throws if the database cannot be opened.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * Schema owner for the database; VERSION is the schema number that SQLiteOpenHelper compares
	 * with the one stored in the file.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final int VERSION = 1;
	
		public DatabaseHelper(Context context, String name) {
			super(context, name, null, VERSION);
		}
		/**
		 * Runs once, when the file has no schema yet.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);
		}
		/**
		 * Called when the stored schema number is lower than VERSION. IF NOT EXISTS adds any
		 * missing table without touching existing rows, so running it on a database that already
		 * has both tables changes nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " +  Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" + 
					Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " +
					Utility.getString(Utility.STRING_DATABASE_PID) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_UID) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TRANSACTION) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_CONSUME_RESULT) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_ADDITIONALINFO) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_VERIFY_RESULT) +" TEXT" +
					")");

			db.execSQL("CREATE TABLE IF NOT EXISTS " +  Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" +
					Utility.getString(Utility.STRING_DATABASE_LOG_DATA) +" TEXT PRIMARY KEY)");
		}

		
		/**
		 * Plain CREATE TABLE fails if the table already exists, which is why it is reached only
		 * from onCreate.
		 */
		private void createPurchaseTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " +  Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" + 
					Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " +
					Utility.getString(Utility.STRING_DATABASE_PID) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_UID) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_TRANSACTION) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_CONSUME_RESULT) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_ADDITIONALINFO) +" TEXT, " +
					Utility.getString(Utility.STRING_DATABASE_VERIFY_RESULT) +" TEXT" +
					")");

			db.execSQL("CREATE TABLE " +  Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" +
					Utility.getString(Utility.STRING_DATABASE_LOG_DATA) +" TEXT PRIMARY KEY)");

		}

	}
	
	/**
	 * Closes the underlying database, after which mDb is closed as well.
	 */
	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * replace performs INSERT OR REPLACE keyed by id, so a second call with the same id overwrites
	 * all seven columns and writes NULL for any null argument.
	 */
	public synchronized void updatePurchase(String id, String pid, String uid, String transaction, String consume, String additional, String verify) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_ID), id);
		values.put(Utility.getString(Utility.STRING_DATABASE_PID), pid);
		values.put(Utility.getString(Utility.STRING_DATABASE_UID), uid);
		values.put(Utility.getString(Utility.STRING_DATABASE_TRANSACTION), transaction);
		values.put(Utility.getString(Utility.STRING_DATABASE_CONSUME_RESULT), consume);
		values.put(Utility.getString(Utility.STRING_DATABASE_ADDITIONALINFO), additional);
		values.put(Utility.getString(Utility.STRING_DATABASE_VERIFY_RESULT), verify);
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
	}

	/**
	 * Deletes the purchase whose id equals data, passed as a bound argument; if no row matches,
	 * nothing is deleted.
	 */
	public synchronized void deletePurchase(String data) {
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), Utility.getString(Utility.STRING_DATABASE_ID) + "=?", new String[] {data});
	}

	/**
	 * The JSON text is itself the primary key, so storing the same text twice keeps only one row.
	 */
	public synchronized void updateLogData(String json) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), json);
		mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
	}

	public synchronized void deleteLogData(String data) {
		mDb.delete(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + "=?", new String[] {data});
	}

	/**
	 * Returns one single-element row per stored log entry, in the order the query yields them; an
	 * empty table gives a zero-length array.
	 */
	public synchronized String[][] getLogData() {
		String[] columns = { 
				Utility.getString(Utility.STRING_DATABASE_LOG_DATA),
		};
		Cursor c = mDb.query(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), columns, 
				null, null, null, null, null, null);
		if (c == null) {
			return null;
		}
		// The array is sized from getCount before iterating, so i never passes the last row.
		String[][] entries = new String[c.getCount()][columns.length];
		try {
			int i = 0;
			while(c.moveToNext()) {
				entries[i][0] = c.getString(0);
				++i;
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			if (c != null) {
				c.close();
			}
		}
		return entries;
	}
	
	/**
	 * Returns every purchase as a row of seven strings in the same order as the columns array; an
	 * empty table gives a zero-length array.
	 */
	public synchronized String[][] getPurchaseData() {
		String[] columns = { 
				Utility.getString(Utility.STRING_DATABASE_ID),
				Utility.getString(Utility.STRING_DATABASE_PID),
				Utility.getString(Utility.STRING_DATABASE_UID),
				Utility.getString(Utility.STRING_DATABASE_TRANSACTION),
				Utility.getString(Utility.STRING_DATABASE_CONSUME_RESULT),
				Utility.getString(Utility.STRING_DATABASE_ADDITIONALINFO),
				Utility.getString(Utility.STRING_DATABASE_VERIFY_RESULT),
		};
		Cursor c = mDb.query(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), columns, 
				null, null, null, null, null, null);
		if (c == null) {
			return null;
		}
		String[][] entries = new String[c.getCount()][columns.length];
		try {
			int i = 0;
			while(c.moveToNext()) {
				entries[i][0] = c.getString(0);
				entries[i][1] = c.getString(1);
				entries[i][2] = c.getString(2);
				entries[i][3] = c.getString(3);
				entries[i][4] = c.getString(4);
				entries[i][5] = c.getString(5);
				entries[i][6] = c.getString(6);
				++i;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return entries;
	}
	
}
