/*
 * Creates and versions a SQLite database with two tables: history for individual purchase records
 * and purchased for quantities per id.
 */
package com.obtevo.shogilive.sub2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// 課金履歴DB
public final class PurchaseDatabase extends SQLiteOpenHelper {
    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        paramSQLiteDatabase.execSQL("CREATE TABLE history(_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, developerPayload TEXT, purchaseTime INTEGER)");
        paramSQLiteDatabase.execSQL("CREATE TABLE purchased(_id TEXT PRIMARY KEY, quantity INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2) {
        // Moving to any version other than 1 drops both tables and recreates them empty, so stored
        // purchase rows are lost; an upgrade whose target is 1 changes nothing.
        if (paramInt2 != 1) {
            Log.w("PurchaseDatabase", "Database upgrade from old: " + paramInt1 + " to: " + paramInt2);
            paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
            paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS purchased");
            onCreate(paramSQLiteDatabase);
        }
    }

    /**
     * The database name, cursor factory and version come from the caller and are passed straight
     * to SQLiteOpenHelper.
     */
    public PurchaseDatabase(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt) {
        super(paramContext, paramString, paramCursorFactory, paramInt);
    }
}
