/*
 * Stores purchases in the jrtt_pay table of zs_pay.db, one row per order id. SQLiteOpenHelper runs
 * onCreate on the first open and onUpgrade when DB_VERSION rises. The save and delete methods each
 * open a writable database, run one statement and close the database again.
 */
package com.lanvadex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite table of pending purchases, keyed by order.
 */
public class JrttPayDao extends SQLiteOpenHelper {
    private static final String DB_NAME = "zs_pay.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which deletes every stored row.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "jrtt_pay";

    public JrttPayDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (order_id TEXT PRIMARY KEY, good_des TEXT, good_name TEXT, "
                + "good_id TEXT, good_num INTEGER, pay_type TEXT, money INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all stored rows rather than migrating them to the new schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void saveJrttPayData(JrttPayBean bean) {
        ContentValues values = new ContentValues();
        values.put("order_id", bean.getOrderId());
        values.put("good_des", bean.getGoodDes());
        values.put("good_name", bean.getGoodName());
        values.put("good_id", bean.getGoodId());
        values.put("good_num", bean.getGoodNum());
        values.put("pay_type", bean.getPayType());
        values.put("money", bean.getMomey());
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE makes a repeated order id overwrite the old row instead of failing;
        // insertWithOnConflict's return value (-1 on error) is not checked.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The database is closed after each call, and the next call reopens it through
        // getWritableDatabase.
        db.close();
    }

    public void deleteJrttPayData(String order) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an order id that is not in the table removes nothing and raises no error.
        db.delete(TABLE, "order_id = ?", new String[]{order});
        db.close();
    }
}
