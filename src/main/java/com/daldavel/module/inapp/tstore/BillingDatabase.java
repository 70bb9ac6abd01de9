/*
 * Stores purchase records and log entries in an SQLite database on the device, taking every file,
 * table and column name from this package's Utility.getString. The constructor picks the file name
 * from InApp's server state and opens it through DatabaseHelper, which builds or upgrades the two
 * tables; the synchronized read, replace and delete methods then work on mDb until close is
 * called. Purchase rows are keyed by the ID column and log rows by their own text, so writing an
 * existing key replaces that row.
 */
package com.daldavel.module.inapp.tstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavel.module.inapp.InApp;
import com.daldavel.module.manager.ModuleManager;

public class BillingDatabase {
    public DatabaseHelper mDatabaseHelper;
    public SQLiteDatabase mDb;

    /**
     * Schema version 2: SQLiteOpenHelper runs onCreate for a new file and onUpgrade for a file
     * stored at version 1.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
    	
    	public DatabaseHelper(Context c, String name) {
                super(c, name, null, 2);
        }
        
        private void createPurchaseTable(SQLiteDatabase db) {
               // Purchase table: ID is the primary key and the ten other columns are TEXT,
               // ORDERVALUE last; getPurchaseData and updatePurchase rely on this set of eleven
               // columns.
               db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" +
                       Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " +
                       Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, " +
                       Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, " + 
                       Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, " +
                       Utility.getString(Utility.STRING_DATABASE_TRANSACTION) + " TEXT, " +
                       Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "+
                       Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "+
                       Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "+
                       Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, "+
                       Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT, " +
                       Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT)");
               
               // The log table's single column is also its primary key, so each distinct log
               // string can be stored only once.
               db.execSQL("CREATE TABLE " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" +
                       Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
                createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // IF NOT EXISTS leaves an existing table and its rows alone; this statement builds
                // the version 1 layout, without ORDERVALUE, only when the table is missing.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + "(" +
                        Utility.getString(Utility.STRING_DATABASE_ID) + " TEXT PRIMARY KEY, " +
                        Utility.getString(Utility.STRING_DATABASE_PID) + " TEXT, " +
                        Utility.getString(Utility.STRING_DATABASE_QUANTITY) + " TEXT, " +
                        Utility.getString(Utility.STRING_DATABASE_UID) + " TEXT, " +
                        Utility.getString(Utility.STRING_DATABASE_TRANSACTION) + " TEXT, " +
                        Utility.getString(Utility.STRING_DATABASE_RESULT) + " TEXT, "+
                        Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE) + " TEXT, "+
                        Utility.getString(Utility.STRING_DATABASE_ERROR_CODE) + " TEXT, "+
                        Utility.getString(Utility.STRING_DATABASE_ERROR_MSG) + " TEXT, "+
                        Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA) + " TEXT)");
                
                db.execSQL("CREATE TABLE IF NOT EXISTS " + Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME) + "(" +
                        Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + " TEXT PRIMARY KEY)");
       
                // version 1 tables lack the order value column
                if (oldVersion == 1) {
                	// The CREATE statements above never include ORDERVALUE, so this ALTER is what
                	// adds the column on an upgrade from 1 to 2; rows already present get NULL in
                	// it.
                	db.execSQL("ALTER table " + Utility.getString(Utility.STRING_DATABASE_TABLE_NAME) + " ADD column " +
                		Utility.getString(Utility.STRING_DATABASE_ORDERVALUE) + " TEXT");                	
                }
        }
    }

    public BillingDatabase(Context context) {
    	// The name is settled before the helper is built, because the helper keeps the one name it
    	// was given.
    	String dbName = Utility.getString(Utility.STRING_DATABASE_NAME);
		if (InApp.getServerState() == ModuleManager.SERVER_STATE.SANDBOX_SERVER)
			dbName = Utility.getString(Utility.STRING_SANDBOX_DATABASE_NAME);
		
        mDatabaseHelper = new DatabaseHelper(context, dbName);
        // Opening here runs onCreate or onUpgrade on the calling thread, so the constructor does
        // disk work and throws if the database cannot be opened.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closing the helper closes mDb too; mDb must not be used after this.
        mDatabaseHelper.close();
    }


    /**
     * Returns one String[11] per purchase row, in the order of the columns array below, or an
     * empty outer array when the table has no rows.
     */
    public synchronized String[][] getPurchaseData() {
        String table = Utility.getString(Utility.STRING_DATABASE_TABLE_NAME);
        final String[] columns = {
        	Utility.getString(Utility.STRING_DATABASE_ID),
        	Utility.getString(Utility.STRING_DATABASE_PID),
        	Utility.getString(Utility.STRING_DATABASE_QUANTITY),
        	Utility.getString(Utility.STRING_DATABASE_UID),
        	Utility.getString(Utility.STRING_DATABASE_TRANSACTION),
        	Utility.getString(Utility.STRING_DATABASE_RESULT),
        	Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE),
        	Utility.getString(Utility.STRING_DATABASE_ERROR_CODE),
        	Utility.getString(Utility.STRING_DATABASE_ERROR_MSG),
        	Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA),
        	Utility.getString(Utility.STRING_DATABASE_ORDERVALUE)
        };
        
        
        Cursor c = mDb.query(table, columns, null, null, null, null, null, null);
        // A null cursor yields null rather than an empty array, so callers must handle both
        // results.
        if (c == null) {
                return null;
        }
        
        // Sized from getCount before iterating; because these methods synchronize on this object,
        // writes through it cannot change the row count in between.
        String[][] data = new String[c.getCount()][columns.length];
        int i = 0;
        try {
                while (c.moveToNext()) {
                        // Cursor positions follow the columns array, so index 10 is ORDERVALUE; a
                        // NULL cell comes back as a null string.
                        data[i][0] = c.getString(0);
                        data[i][1] = c.getString(1);
                        data[i][2] = c.getString(2);
                        data[i][3] = c.getString(3);
                        data[i][4] = c.getString(4);
                        data[i][5] = c.getString(5);
                        data[i][6] = c.getString(6);
                        data[i][7] = c.getString(7);
                        data[i][8] = c.getString(8);
                        data[i][9] = c.getString(9);
                        data[i][10] = c.getString(10);
                        i++;
                }
        } finally {
                // The finally block closes the cursor even when a read throws.
                if (c != null) {
                        c.close();
                }
        }
        
        return data;
   }
    
   /**
    * Same steps as getPurchaseData with the single log column, so each inner array has length 1.
    */
   public synchronized String[][] getLogData() {
        String table = Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME);
        final String[] columns = {
	       	Utility.getString(Utility.STRING_DATABASE_LOG_DATA)
	    };
	
	    Cursor c = mDb.query(table, columns,  null, null, null, null, null, null);
	    if (c == null) {
	            return null;
	    }

	    String[][] data = new String[c.getCount()][columns.length];
	    int i = 0;
	    try {
	    	while (c.moveToNext()) {
	    	        data[i][0] = c.getString(0);
	    	        i++;
	    	}
	    } finally {
	    	if (c != null)
	    	    c.close();
	    }
	    
	    return data;
	}
    
    /**
     * replace acts as INSERT OR REPLACE on the ID primary key: an existing row with that id is
     * deleted and written again with all eleven given values, so a null argument stores NULL
     * rather than keeping the old value.
     */
    public synchronized void updatePurchase(String id, String pid, String quantity, String uid, String transaction, 
    		                                String result, String errorValue, String errorCode, String errorMsg, String receiveData, String orderValue) {
            ContentValues values = new ContentValues();
            values.put(Utility.getString(Utility.STRING_DATABASE_ID), id);
            values.put(Utility.getString(Utility.STRING_DATABASE_PID), pid);
            values.put(Utility.getString(Utility.STRING_DATABASE_QUANTITY), quantity);
            values.put(Utility.getString(Utility.STRING_DATABASE_UID), uid);
            values.put(Utility.getString(Utility.STRING_DATABASE_TRANSACTION), transaction);
            values.put(Utility.getString(Utility.STRING_DATABASE_RESULT), result);
            values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_VALUE), errorValue);
            values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_CODE), errorCode);
            values.put(Utility.getString(Utility.STRING_DATABASE_ERROR_MSG), errorMsg);
            values.put(Utility.getString(Utility.STRING_DATABASE_RECEIVE_DATA), receiveData);
            values.put(Utility.getString(Utility.STRING_DATABASE_ORDERVALUE), orderValue);
            mDb.replace(Utility.getString(Utility.STRING_DATABASE_TABLE_NAME), null, values);
    }
    
    public synchronized void updateLogData(String logdata) {
        ContentValues values = new ContentValues();
        values.put(Utility.getString(Utility.STRING_DATABASE_LOG_DATA), logdata);
        // The log text is the key, so storing a string already present replaces that row instead
        // of adding a second one.
        mDb.replace(Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME), null, values);
    }

     public synchronized void deletePurchase(String id) {
            String table = Utility.getString(Utility.STRING_DATABASE_TABLE_NAME);
            // The id is bound through the ? placeholder, not joined into the SQL; an id that
            // matches no row deletes nothing.
            String whereClause = Utility.getString(Utility.STRING_DATABASE_ID) + "=?";
            String[] whereArgs = new String[] {id};
            mDb.delete(table, whereClause, whereArgs);
    }
     

     public synchronized void deleteLogData(String logData) {
    	 String table = Utility.getString(Utility.STRING_DATABASE_SUBTABLE_NAME);
         String whereClause = Utility.getString(Utility.STRING_DATABASE_LOG_DATA) + "=?";
         String[] whereArgs = new String[] {logData};
         // Removes the log row whose text equals logData exactly; no match leaves the table
         // unchanged.
         mDb.delete(table, whereClause, whereArgs);
     }
    
}
