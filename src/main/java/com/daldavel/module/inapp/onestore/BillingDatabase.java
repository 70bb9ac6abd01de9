/*
 * SQLite store with two tables: a purchase table with one row per pid, and a log table holding
 * only transaction ids. All table and column names come from Utility.getString indexes. The
 * database file name differs for the sandbox server, so sandbox and other data never share a file.
 * The constructor opens one writable connection that every method reuses until close. Data methods
 * are synchronized on the instance, so calls from several threads run one at a time. Reads scan a
 * whole table into a row-by-column String array.
 */
package com.daldavel.module.inapp.onestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {

	public DatabaseHelper mDatabaseHelper;		// SQLite Database Helper Class
	public SQLiteDatabase mDb;

	////////////////////////////////////////////////////////////////////// PUBLIC
	public BillingDatabase(Context ctx) {
		// Index 22 is used only for the sandbox server state and index 0 otherwise.
		String databaseName = Utility.getString(InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER ? 22 : 0);
		mDatabaseHelper = new DatabaseHelper(ctx, databaseName);
		// getWritableDatabase creates or upgrades the file through DatabaseHelper, so the first
		// construction may run onCreate or onUpgrade.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * mDb comes from the helper, so closing the helper ends it, and no method here reopens it.
	 */
	public void close() {
		mDatabaseHelper.close();
	}

	public synchronized void deleteLogData(String txid) {
		// A txid with no matching row deletes nothing.
		mDb.delete(Utility.getString(2), Utility.getString(19) + "=?", new String[] { txid });
	}

	public synchronized void updateLogData(String txid) {
		ContentValues values = new ContentValues();
		values.put(Utility.getString(19), txid);
		// Because txid is the primary key, replace overwrites an existing row with the same txid,
		// so repeating a txid still leaves one row.
		mDb.replace(Utility.getString(2), null, values);
	}

	public synchronized String[][] getLogData() {
		Cursor c = null;
		String data[][] = null;

		String[] columns = new String[] {
			Utility.getString(19)
		};
		c = mDb.query(Utility.getString(2), columns, null, null, null, null, null, null);
		// A null cursor gives a null result, while an empty table gives a zero-length array.
		if (c == null) return data;

		// The array is sized from getCount before reading, with one column per row.
		data = new String[c.getCount()][1];
		int index = 0;

		try {
			while(c.moveToNext()) {
				data[index][0] = c.getString(0);
				index++;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return data;
	}

	/**
	 * Deletes by pid, which is the purchase table's primary key.
	 */
	public synchronized void deletePurchase(String pid) {
		mDb.delete(Utility.getString(1), Utility.getString(9) + "=?", new String[] { pid });
	}

	public synchronized void updatePurchase(String pid, String purchasedAt, String productId, String modPosition, String purchaseId, String type, String price, String currency, String payload, String cid,
			String private_key) {
		ContentValues values = new ContentValues();

		values.put(Utility.getString(9),  pid);
		values.put(Utility.getString(10), purchasedAt);
		values.put(Utility.getString(11), productId);
		values.put(Utility.getString(12), modPosition);
		values.put(Utility.getString(13), purchaseId);
		values.put(Utility.getString(14), type);
		values.put(Utility.getString(15), price);
		values.put(Utility.getString(16), currency);
		values.put(Utility.getString(17), payload);
		values.put(Utility.getString(18), cid);
		values.put(Utility.getString(21), private_key);

		// replace keys on pid, so saving an existing pid swaps the whole earlier row for this one.
		mDb.replace(Utility.getString(1), null, values);
	}
    
	public synchronized String[][] getPurchaseData() {
		Cursor c = null;
		String data[][] = null;

		// This column order fixes the index order in each returned row: slot 0 is pid and slot 10
		// is private_key, matching the updatePurchase parameters.
		String[] columns = new String[] {
			Utility.getString(9), Utility.getString(10), Utility.getString(11), Utility.getString(12), Utility.getString(13), Utility.getString(14),
			Utility.getString(15), Utility.getString(16), Utility.getString(17), Utility.getString(18), Utility.getString(21)
		};
		c = mDb.query(Utility.getString(1), columns, null, null, null, null, null, null);
		if (c == null) return data;

		// Eleven slots per row, one for each requested column.
		data = new String[c.getCount()][11];
		int index = 0;

		try {
			while(c.moveToNext()) {
				data[index][0] = c.getString(0);
				data[index][1] = c.getString(1);
				data[index][2] = c.getString(2);
				data[index][3] = c.getString(3);
				data[index][4] = c.getString(4);
				data[index][5] = c.getString(5);
				data[index][6] = c.getString(6);
				data[index][7] = c.getString(7);
				data[index][8] = c.getString(8);
				data[index][9] = c.getString(9);
				data[index][10] = c.getString(10);
				index++;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return data;
	}

	public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade for existing files that carry
		 * a lower version.
		 */
		private static final int DATABASE_VERSION = 2;

		public DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		/**
		 * The log table created here has a single primary-key column.
		 */
		private void createPurchaseTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Utility.getString(1) + "(" +
				Utility.getString(9) + " TEXT PRIMARY KEY, " +
				Utility.getString(10) + " TEXT, " +
				Utility.getString(11) + " TEXT, " +
				Utility.getString(12) + " TEXT, " +
				Utility.getString(13) + " TEXT, " +
				Utility.getString(14) + " TEXT, " +
				Utility.getString(15) + " TEXT, " +
				Utility.getString(16) + " TEXT, " +
				Utility.getString(17) + " TEXT, " +
				Utility.getString(18) + " TEXT, " +
				Utility.getString(21) + " TEXT" + ")");

			db.execSQL("CREATE TABLE " + Utility.getString(2) + "(" +
				Utility.getString(19) + " TEXT PRIMARY KEY" + ")");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// IF NOT EXISTS lets the upgrade run on a file missing either table without failing on
			// tables that already exist.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(1) + "(" +
				Utility.getString(9) + " TEXT PRIMARY KEY, " +
				Utility.getString(10) + " TEXT, " +
				Utility.getString(11) + " TEXT, " +
				Utility.getString(12) + " TEXT, " +
				Utility.getString(13) + " TEXT, " +
				Utility.getString(14) + " TEXT, " +
				Utility.getString(15) + " TEXT, " +
				Utility.getString(16) + " TEXT, " +
				Utility.getString(17) + " TEXT, " +
				Utility.getString(18) + " TEXT" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(2) + "(" +
				Utility.getString(19) + " TEXT PRIMARY KEY" + ")");

			// Version 1 tables lack the column added in version 2
			if (oldV == 1) {
				db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(21) + " TEXT");
			}
		}
	}
}
