/*
 * Stores ad click records in ad_click_table of the helper's SQLite database and later replays them
 * for reporting. insertClick and deleteClick each open the writable database, make one change and
 * close it again. uploadAllClicks walks every stored row and hands its five values and its integer
 * _id to AdStatsHelper.reportAdClick with true as the first argument. deleteClick takes that same
 * _id, as a string, to remove a single row.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AdClickDao {

    private Context context;

    private String tag = "AdTjClickCountDao";

    private final HandleUserDbHelper dbHelper;

    public AdClickDao(Context context) {
        this.context = context;
        dbHelper = new HandleUserDbHelper(context);
    }


    /**
     * All five values are stored as text; _id is filled in by the table's autoincrement key.
     */
    public void insertClick(String umengEvent, String ad_site_id, String adId, String stay_time, String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("umengEvent", umengEvent);
        values.put("ad_site_id", ad_site_id);
        values.put("adId", adId);
        values.put("stay_time", stay_time);
        values.put("type", type);
        db.insert("ad_click_table", null, values);
        values.clear();
        db.close();
    }

    public void deleteClick(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The string id is bound against the integer _id key; an id that matches no row deletes
        // nothing.
        db.delete("ad_click_table", "_id = ?", new String[]{id});
        db.close();
    }


    public void uploadAllClicks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("ad_click_table", null, null, null,
                null, null, null);
        // moveToFirst returns false on an empty table, so nothing is reported and the cursor is
        // just closed.
        if (cursor.moveToFirst()) {
            do {

                String umengEvent = cursor.getString(cursor.getColumnIndex("umengEvent"));
                String ad_site_id = cursor.getString(cursor.getColumnIndex("ad_site_id"));
                String adId = cursor.getString(cursor.getColumnIndex("adId"));
                String stay_time = cursor.getString(cursor.getColumnIndex("stay_time"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                // getColumnIndex gives -1 for a column the table lacks, so these names must match
                // the schema in HandleUserDbHelper.
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                // 广告补漏统计上传
                AdStatsHelper.reportAdClick(true,context,umengEvent,ad_site_id,adId,stay_time,type,_id);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
