/*
 * Keeps billing records in a local SQLite database with three tables, whose table and column names
 * all come from Utility.getString by index. The constructor picks the database name from the
 * module's server state and opens it for writing at once, which runs DatabaseHelper.onCreate or
 * onUpgrade as needed. Each table has a get method that reads every row into a String[][], a
 * delete method that removes a row by its primary key, and an update method that inserts or
 * overwrites a row by that key. The public methods are synchronized on the instance, so they take
 * turns on the shared mDb, and close should be the last call.
 */
package com.daldavel.module.inapp.plasma;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {
    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade
     * with the stored version as oldVersion, so any new column needs a matching case there as well
     * as in createPurchaseTable.
     */
    private static final int DB_VERSION = 3;

    /**
     * An inner, non-static class, so each instance needs an enclosing BillingDatabase. It creates
     * and migrates the three tables.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String dbname) {
            super(context, dbname, null, DB_VERSION);
        }

        /**
         * Builds the full current schema. The first table has 17 TEXT columns keyed by the string
         * at index 8, the second has a single key column, and the third has four columns keyed by
         * the string at index 9. The column order here must match getPurchaseData and
         * updatePurchase.
         */
        private void createPurchaseTable(SQLiteDatabase db) {
            String query_pu = "CREATE TABLE " + Utility.getString(1) + "(" +
                  Utility.getString(8) + " TEXT PRIMARY KEY, " +
                  Utility.getString(9) + " TEXT, " +
                  Utility.getString(10) + " TEXT, " +
                  Utility.getString(11) + " TEXT, " +
                  Utility.getString(12) + " TEXT, " +
                  Utility.getString(13) + " TEXT, " +
                  Utility.getString(14) + " TEXT, " +
                  Utility.getString(15) + " TEXT, " +
                  Utility.getString(16) + " TEXT, " +
                  Utility.getString(17) + " TEXT, " +
                  Utility.getString(23) + " TEXT, " +
                  Utility.getString(24) + " TEXT, " +
                  Utility.getString(25) + " TEXT, " +
                  Utility.getString(26) + " TEXT, " +
                  Utility.getString(27) + " TEXT, " +
                  Utility.getString(28) + " TEXT, " +
                  Utility.getString(29) + " TEXT)";
            // Plain CREATE TABLE, so this fails if a table of that name exists. That is why it
            // runs only from onCreate, on a database with no schema yet.
            db.execSQL(query_pu);

            String query_tu = "CREATE TABLE " + Utility.getString(2) + "(" +
                  Utility.getString(18) + " TEXT PRIMARY KEY)";
            db.execSQL(query_tu);

            String query_iu = "CREATE TABLE " + Utility.getString(3) + "(" +
                  Utility.getString(9) + " TEXT PRIMARY KEY, " +
                  Utility.getString(20) + " TEXT, " +
                  Utility.getString(21) + " TEXT, " +
                  Utility.getString(22) + " TEXT)";

            db.execSQL(query_iu);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only for a database with no stored version, so new installs get every column
            // directly and skip the ALTER steps in onUpgrade.
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // First recreates any missing table with the ten original purchase columns, so the
            // ALTER statements below have a table to act on. Tables that already exist keep their
            // columns and rows.
            String query_pu = "CREATE TABLE IF NOT EXISTS " + Utility.getString(1) + "(" +
                  Utility.getString(8) + " TEXT PRIMARY KEY, " +
                  Utility.getString(9) + " TEXT, " +
                  Utility.getString(10) + " TEXT, " +
                  Utility.getString(11) + " TEXT, " +
                  Utility.getString(12) + " TEXT, " +
                  Utility.getString(13) + " TEXT, " +
                  Utility.getString(14) + " TEXT, " +
                  Utility.getString(15) + " TEXT, " +
                  Utility.getString(16) + " TEXT, " +
                  Utility.getString(17) + " TEXT)";
            db.execSQL(query_pu);

            String query_tu = "CREATE TABLE IF NOT EXISTS " + Utility.getString(2) + "(" +
                  Utility.getString(18) + " TEXT PRIMARY KEY)";
            db.execSQL(query_tu);

            String query_iu = "CREATE TABLE IF NOT EXISTS " + Utility.getString(3) + "(" +
                  Utility.getString(9) + " TEXT PRIMARY KEY, " +
                  Utility.getString(20) + " TEXT, " +
                  Utility.getString(21) + " TEXT, " +
                  Utility.getString(22) + " TEXT)";

            db.execSQL(query_iu);

            // Each case falls through so older versions receive every later column.
            switch (oldVersion) {
            // Worked path: from version 1, this case adds one column and then falls into case 2,
            // which adds six more, giving 17 in total. From version 2, only those six are added.
            // From version 3 or later, nothing changes.
            case 1:
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(23) + " TEXT");

            case 2:
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(24) + " TEXT");
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(25) + " TEXT");
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(26) + " TEXT");
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(27) + " TEXT");
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(28) + " TEXT");
                db.execSQL("ALTER TABLE " + Utility.getString(1) + " ADD COLUMN " + Utility.getString(29) + " TEXT");

            default:
                break;
            }
        }
    }

    /**
     * Both fields are set once in the constructor. mDb is the handle that every query and write
     * below uses.
     */
    public DatabaseHelper mDatabaseHelper;
    public SQLiteDatabase mDb;

    public BillingDatabase(Context context) {
        int server;
        // The sandbox server state takes the name string at index 30, and every other state takes
        // the one at index 0.
        if (ModuleManager.getInstance().getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER) {
            server = 30;
        } else {
            server = 0;
        }

        mDatabaseHelper = new DatabaseHelper(context, Utility.getString(server));
        // Opening here runs onCreate or onUpgrade on the calling thread and touches disk, so
        // construction can be slow. It throws SQLiteException if the file cannot be opened.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database the helper opened, which is mDb. Call this only after the last read
        // or write through this object.
        mDatabaseHelper.close();
    }

    /**
     * Returns every purchase row as one String[17], in the column order listed below. The result
     * is an empty array when the table has no rows, and null only if the query returns no cursor.
     */
    public synchronized String[][] getPurchaseData() {
        String[][] ret = null;
        String[] columns = { Utility.getString(8),
                Utility.getString(9),
                Utility.getString(10),
                Utility.getString(11),
                Utility.getString(12),
                Utility.getString(13),
                Utility.getString(14),
                Utility.getString(15),
                Utility.getString(16),
                Utility.getString(17),
                Utility.getString(23),
                Utility.getString(24),
                Utility.getString(25),
                Utility.getString(26),
                Utility.getString(27),
                Utility.getString(28),
                Utility.getString(29),
        };

        Cursor cs = mDb.query(Utility.getString(1), columns, null, null, null, null, null, null);
        if (cs == null) {
            return ret;
        }

        // The array is sized from getCount before reading, and i advances once for each
        // moveToNext, so each row lands at its cursor position.
        ret = new String[cs.getCount()][17];
        int i = 0;
        try {
            while (cs.moveToNext()) {
                ret[i][0] = cs.getString(0);
                ret[i][1] = cs.getString(1);
                ret[i][2] = cs.getString(2);
                ret[i][3] = cs.getString(3);
                ret[i][4] = cs.getString(4);
                ret[i][5] = cs.getString(5);
                ret[i][6] = cs.getString(6);
                ret[i][7] = cs.getString(7);
                ret[i][8] = cs.getString(8);
                ret[i][9] = cs.getString(9);
                ret[i][10] = cs.getString(10);
                ret[i][11] = cs.getString(11);
                ret[i][12] = cs.getString(12);
                ret[i][13] = cs.getString(13);
                ret[i][14] = cs.getString(14);
                ret[i][15] = cs.getString(15);
                ret[i][16] = cs.getString(16);
                i++;
            }
        } finally {
            // The finally block closes the cursor even if a read throws.
            if (cs != null) {
                cs.close();
            }
        }
        return ret;
    }

    /**
     * Follows the same pattern for the single-column table: one String[1] per row, and an empty
     * array when there are no rows.
     */
    public synchronized String[][] getLogData() {
        String[][] ret = null;
        String[] columns = { Utility.getString(18) };

        Cursor cs = mDb.query(Utility.getString(2), columns, null, null, null, null, null, null);
        if (cs == null) {
            return ret;
        }

        ret = new String[cs.getCount()][1];
        int i = 0;
        try {
            while (cs.moveToNext()) {
                ret[i][0] = cs.getString(0);
                i++;
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return ret;
    }

    /**
     * Reads the four-column table. Element 0 of each row is the key column, and the rest follow
     * the order of updateItemListData's other parameters.
     */
    public synchronized String[][] getItemListData() {
        String[][] ret = null;

        String[] columns = {
                Utility.getString(9),
                Utility.getString(20),
                Utility.getString(21),
                Utility.getString(22)
        };
        Cursor cs = mDb.query(Utility.getString(3), columns, null, null, null, null, null, null);
        if (cs == null) {
            return ret;
        }

        ret = new String[cs.getCount()][4];

        int i = 0;
        try {
            while (cs.moveToNext()) {
                ret[i][0] = cs.getString(0);
                ret[i][1] = cs.getString(1);
                ret[i][2] = cs.getString(2);
                ret[i][3] = cs.getString(3);
                i++;
            }
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

        return ret;
    }

    /**
     * Deletes the purchase row whose key column equals key, passed as a bound argument. If nothing
     * matches, nothing is deleted.
     */
    public synchronized void deletePurchase(String key) {
        mDb.delete(Utility.getString(1), Utility.getString(8) + "=?", new String[] {
                key
        });
    }

    /**
     * Deletes the log row equal to key. The table's only column is its key, so this removes at
     * most one row.
     */
    public synchronized void deleteLogData(String key) {
        mDb.delete(Utility.getString(2), Utility.getString(18) + "=?", new String[] {
                key
        });
    }

    /**
     * Deletes the item-list row whose key column equals key. If nothing matches, nothing changes.
     */
    public synchronized void deleteItemListData(String key) {
        mDb.delete(Utility.getString(3), Utility.getString(9) + "=?", new String[] {
                key
        });
    }

    /**
     * Writes one purchase row with SQLiteDatabase.replace. Any row with the same nonce in the key
     * column is deleted and this one inserted, so every column is overwritten, and a null argument
     * stores SQL NULL.
     */
    public synchronized void updatePurchase(String nonce, String packageName, String productId,
            String purchaseQuantity, String uid, String transaction_id, String result, String errorValue,
            String errorCode, String errorMsg,
            String channel, String country, String currency, String price, String userId,
            String communication, String eventMessage) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Utility.getString(8), nonce);
        initialValues.put(Utility.getString(9), packageName);
        initialValues.put(Utility.getString(10), productId);
        initialValues.put(Utility.getString(11), purchaseQuantity);
        initialValues.put(Utility.getString(12), uid);
        initialValues.put(Utility.getString(13), transaction_id);
        initialValues.put(Utility.getString(14), result);
        initialValues.put(Utility.getString(15), errorValue);
        initialValues.put(Utility.getString(16), errorCode);
        initialValues.put(Utility.getString(17), errorMsg);
        initialValues.put(Utility.getString(23), channel);
        initialValues.put(Utility.getString(24), country);
        initialValues.put(Utility.getString(25), currency);
        initialValues.put(Utility.getString(26), price);
        initialValues.put(Utility.getString(27), userId);
        initialValues.put(Utility.getString(28), communication);
        initialValues.put(Utility.getString(29), eventMessage);

        mDb.replace(Utility.getString(1), null, initialValues);
    }

    /**
     * The table's only column is its key, so writing a string that is already stored still leaves
     * one copy of it.
     */
    public synchronized void updateLogData(String recv_data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Utility.getString(18), recv_data);
        mDb.replace(Utility.getString(2), null, initialValues);
    }

    /**
     * Replaces the row keyed by packageName, so each package keeps only its latest result,
     * signature and history.
     */
    public synchronized void updateItemListData(String packageName, String result,
            String signature, String history) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Utility.getString(9), packageName);
        initialValues.put(Utility.getString(20), result);
        initialValues.put(Utility.getString(21), signature);
        initialValues.put(Utility.getString(22), history);
        mDb.replace(Utility.getString(3), null, initialValues);
    }
}
