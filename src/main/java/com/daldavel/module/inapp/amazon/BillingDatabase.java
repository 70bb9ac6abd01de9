/*
 * Stores in-app purchase state in a local SQLite database of three tables, each keyed by a text
 * primary key: purchases, data tracked as sent, and log contents keyed by path. Table and column
 * names come from Utility.getString indexes, and the database file name depends on whether InApp
 * reports the sandbox server. The constructor opens the writable database through the inner
 * DatabaseHelper, which creates or upgrades the schema; after that the update methods insert or
 * replace whole rows, the get methods return every row as string arrays, and the delete methods
 * remove a row by key. Every data method is synchronized on the instance, and close releases the
 * helper.
 */
package com.daldavel.module.inapp.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase
{
    public DatabaseHelper mDatabaseHelper;
    /**
     * Opened in the constructor and used by every query and write until close.
     */
    public SQLiteDatabase mDb;

    public BillingDatabase(Context context)
    {
        // Picks one of two names by server state, so sandbox data and other data live in separate
        // database files.
        String databaseName = Utility.getString( InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER ? 28 : 0);
        mDatabaseHelper = new DatabaseHelper(context, databaseName);
        // Opening writably here runs DatabaseHelper.onCreate or onUpgrade when the file is new or
        // at an older schema version, so the schema is ready before any other method runs.
        mDb = mDatabaseHelper.getWritableDatabase();
    }
    
    public void close()
    {
        // Closing the helper also closes mDb, so the object cannot be used for queries afterwards.
        mDatabaseHelper.close();
    }
    
    /**
     * Writes thirteen columns in the same order getSendedData reads them; because the first column
     * is the table's primary key, a second call with the same receiptId replaces the earlier row
     * instead of adding one.
     */
    public synchronized void updateSendedData(String receiptId, String syncState, String developerPayload,
            String inappProductId, String purchaseDate, String status, String quantity, String userId, String userName,
            String userMobile, String userEmail, String cps, String reserve1) {
        ContentValues values = new ContentValues();
        values.put(Utility.getString(9), receiptId);
        values.put(Utility.getString(20), syncState);
        values.put(Utility.getString(21), developerPayload);
        values.put(Utility.getString(22), inappProductId);
        values.put(Utility.getString(23), purchaseDate);
        values.put(Utility.getString(24), status);
        values.put(Utility.getString(25), quantity);
        values.put(Utility.getString(16), userId);
        values.put(Utility.getString(17), userName);
        values.put(Utility.getString(18), userMobile);
        values.put(Utility.getString(19), userEmail);
        values.put(Utility.getString(26), cps);
        values.put(Utility.getString(31), reserve1);
        // replace performs INSERT OR REPLACE and reports errors through its return value instead
        // of throwing.
        mDb.replace(Utility.getString(2), null, values);
    }
    
    /**
     * Same pattern for the purchase table with twelve columns, keyed by the column filled from
     * receiptId.
     */
    public synchronized void updatePurchase(String receiptId, String signature, String developerPayload,
            String orderId, String inappProductId, String purchaseDate, String userId, String userName,
            String userMobile, String userEmail, String cps, String reserve1) {
        ContentValues values = new ContentValues();
        values.put(Utility.getString(8), receiptId);
        values.put(Utility.getString(11), signature);
        values.put(Utility.getString(12), developerPayload);
        values.put(Utility.getString(13), orderId);
        values.put(Utility.getString(14), inappProductId);
        values.put(Utility.getString(15), purchaseDate);
        values.put(Utility.getString(16), userId);
        values.put(Utility.getString(17), userName);
        values.put(Utility.getString(18), userMobile);
        values.put(Utility.getString(19), userEmail);
        values.put(Utility.getString(26), cps);
        values.put(Utility.getString(31), reserve1);
        mDb.replace(Utility.getString(1), null, values);
    }
    
    /**
     * One row per path; writing the same path again overwrites its contents.
     */
    public synchronized void updateLogData(String path, String contents) {
        ContentValues values = new ContentValues();
        values.put(Utility.getString(10), path);
        values.put(Utility.getString(27), contents);
        mDb.replace(Utility.getString(3), null, values);
    }

    /**
     * Returns every row as String[rows][13] in the listed column order, for example three stored
     * rows give a 3 by 13 array and an empty table a zero-length array. The column list,
     * updateSendedData, the array width and the loop bound must stay in step.
     */
    public synchronized String[][] getSendedData() {
        String[] columns = new String[] { 
        		Utility.getString(9), Utility.getString(20), Utility.getString(21), Utility.getString(22),
                Utility.getString(23), Utility.getString(24), Utility.getString(25), Utility.getString(16),
                Utility.getString(17), Utility.getString(18), Utility.getString(19), Utility.getString(26),
                Utility.getString(31)};
        Cursor cursor = mDb.query(Utility.getString(2), columns, null, null, null, null, null, null);
        if (cursor == null) {
            return null;
        }

        // Sized from getCount before iterating, so row index i stays within the array.
        String[][] listSendedData = new String[cursor.getCount()][13];

        try {
            int i = 0;
            while (cursor.moveToNext()) {
                for (int j = 0; j <= 12; j++) {
                    listSendedData[i][j] = cursor.getString(j);
                }
                i++;
            }
        } finally {
            // Runs even when reading a column throws, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }

        return listSendedData;
    }
    
    /**
     * Same as getSendedData for the purchase table: String[rows][12], with column j read from
     * position j of the columns array.
     */
    public synchronized String[][] getPurchaseData() {
        String[] columns = new String[] {
        		Utility.getString(8), Utility.getString(11), Utility.getString(12), Utility.getString(13), Utility.getString(14), 
        		Utility.getString(15), Utility.getString(16), Utility.getString(17), Utility.getString(18), Utility.getString(19), 
        		Utility.getString(26), Utility.getString(31) };
        Cursor cursor = mDb.query(Utility.getString(1), columns, null, null, null, null, null, null);
        if (cursor == null) {
            return null;
        }

        String[][] listPurchaseData = new String[cursor.getCount()][12];

        try {
            int i = 0;
            while (cursor.moveToNext()) {
                for (int j = 0; j <= 11; j++) {
                    listPurchaseData[i][j] = cursor.getString(j);
                }
                i++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listPurchaseData;
    }
    
    /**
     * Each returned row is {path, contents}.
     */
    public synchronized String[][] getLogData() {
        String[] columns = new String[] {  Utility.getString(10), Utility.getString(27) };
        Cursor cursor = mDb.query(Utility.getString(3), columns, null, null, null, null, null, null);
        if (cursor == null) {
            return null;
        }

        String[][] listLogData = new String[cursor.getCount()][2];

        try {
            int i = 0;
            while (cursor.moveToNext()) {
                for (int j = 0; j <= 1; j++) {
                    listLogData[i][j] = cursor.getString(j);
                }
                i++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listLogData;
    }
    
    /**
     * Deletes by primary key through a bound argument; an unknown id deletes nothing.
     */
    public synchronized void deleteSendedData(String receiptId) {
        mDb.delete(Utility.getString(2), Utility.getString(9) + "=?", new String[] { receiptId });
    }
    
    /**
     * Matches against the same key column that updatePurchase fills from receiptId.
     */
    public synchronized void deletePurchase(String headerSigned) {
        mDb.delete( Utility.getString(1), Utility.getString(8) + "=?", new String[] { headerSigned });
    }

    public synchronized void deleteLogData(String path) {
        mDb.delete(Utility.getString(3), Utility.getString(10) + "=?", new String[] { path });
    }
    
    /**
     * Schema version 3 is passed to SQLiteOpenHelper; raising it sends existing databases through
     * onUpgrade with their stored version.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name) {
            super(context, name, null, 3);
        }

        /**
         * Creates all three tables with the full current column set, so a fresh database needs
         * none of the ALTER steps.
         */
        private void createPurchaseTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + Utility.getString(1) + "("
                    + Utility.getString(8)  + " TEXT PRIMARY KEY, "
                    + Utility.getString(11) + " TEXT, " + Utility.getString(12) + " TEXT, "
                    + Utility.getString(13) + " TEXT, " + Utility.getString(14) + " TEXT, "
                    + Utility.getString(15) + " TEXT, " + Utility.getString(16) + " TEXT, "
                    + Utility.getString(17) + " TEXT, " + Utility.getString(18) + " TEXT, "
                    + Utility.getString(19) + " TEXT, " + Utility.getString(26) + " TEXT, "
                    + Utility.getString(31) + " TEXT)");

            db.execSQL("CREATE TABLE " + Utility.getString(2) + "("
                    + Utility.getString(9)  + " TEXT PRIMARY KEY, "
                    + Utility.getString(20) + " TEXT, " + Utility.getString(21) + " TEXT, "
                    + Utility.getString(22) + " TEXT, " + Utility.getString(23) + " TEXT, "
                    + Utility.getString(24) + " TEXT, " + Utility.getString(25) + " TEXT, "
                    + Utility.getString(16) + " TEXT, " + Utility.getString(17) + " TEXT, "
                    + Utility.getString(18) + " TEXT, " + Utility.getString(19) + " TEXT, "
                    + Utility.getString(26) + " TEXT, " + Utility.getString(31) + " TEXT)");

            db.execSQL("CREATE TABLE " + Utility.getString(3)  + "("
                    + Utility.getString(10) + " TEXT PRIMARY KEY, "
                    + Utility.getString(27) + " TEXT )");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        /**
         * Brings older databases to version 3: the two tables are first created if absent in the
         * older layout, without the columns at indexes 26 and 31, so the ALTER statements below
         * can add those columns whether or not the table already existed.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            System.out.println("Upgrading database from version " + oldVersion + " to " + newVersion + ".");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(1)  + "("
                    + Utility.getString(8)  + " TEXT PRIMARY KEY, "
                    + Utility.getString(11) + " TEXT, " + Utility.getString(12) + " TEXT, "
                    + Utility.getString(13) + " TEXT, " + Utility.getString(14) + " TEXT, "
                    + Utility.getString(15) + " TEXT, " + Utility.getString(16) + " TEXT, "
                    + Utility.getString(17) + " TEXT, " + Utility.getString(18) + " TEXT, "
                    + Utility.getString(19) + " TEXT)");
            
            db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(2)  + "("
                    + Utility.getString(9)  + " TEXT PRIMARY KEY, "
                    + Utility.getString(20) + " TEXT, " + Utility.getString(21) + " TEXT, "
                    + Utility.getString(22) + " TEXT, " + Utility.getString(23) + " TEXT, "
                    + Utility.getString(24) + " TEXT, " + Utility.getString(25) + " TEXT, "
                    + Utility.getString(16) + " TEXT, " + Utility.getString(17) + " TEXT, "
                    + Utility.getString(18) + " TEXT, " + Utility.getString(19) + " TEXT)");
            
            // each step falls through so older databases receive every later column
            switch (oldVersion) {
                // From version 1 both cases run, adding the index 26 column and then the index 31
                // column to both tables; from version 2 only the index 31 column is added.
                case 1:
                    db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(26) + " TEXT");
                    db.execSQL("ALTER TABLE " + Utility.getString(2) + " ADD COLUMN " + Utility.getString(26) + " TEXT");                    
                case 2:
                    db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(31) + " TEXT");
                    db.execSQL("ALTER TABLE " + Utility.getString(2) + " ADD COLUMN " + Utility.getString(31) + " TEXT");
                // Version 3 is current, so nothing remains to add.
                case 3:
            }
        }
    }
}
