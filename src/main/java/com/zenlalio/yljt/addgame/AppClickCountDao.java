/*
 * Keeps a local SQLite record of app launches, one row per launch holding a package name and an
 * open type in app_click_table. The rows can later be listed, checked for a package, or passed one
 * by one to AdStatsHelper for reporting. Each method opens its own database handle from the shared
 * helper and closes it before returning, so calls need no order and no connection is kept between
 * them.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppClickCountDao {

    private Context context;
    /**
     * Source of every database handle here; a method gets a writable database from it and closes
     * that handle again before it returns.
     */
    private final HandleUserDbHelper dbHelper;
    private String logTag = "AppTjClickCountDao";

    public AppClickCountDao(Context context) {
        this.context = context;
        //创建数据库
        dbHelper = new HandleUserDbHelper(context);
    }

    /**
     * Adds one row per call, so repeated clicks on the same package add repeated rows; a null
     * openType is stored as is and later reported as "0".
     */
    public void insertClick(String clickPackage, String openType) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("packageName", clickPackage);
        contentValues.put("openType", openType);
        database.insert("app_click_table", null, contentValues);
        contentValues.clear();
        database.close();
    }

    /**
     * Deletes the row whose _id equals id, passed as a bound argument; an id that matches no row
     * deletes nothing.
     */
    public void deleteClick(String id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete("app_click_table", "_id = ?", new String[]{id});
        database.close();
    }

    /**
     * Returns every stored packageName in cursor order, duplicates included, and an empty list
     * when the table has no rows.
     */
    public List<String> queryAllPackages() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select packageName from app_click_table", null);
        List<String> locationList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                locationList.add(cursor.getString(0));
            }
        }
        cursor.close();
        database.close();
        return locationList;
    }

    /**
     * True once the query yields a first matching row; further matches are not read.
     */
    public boolean hasPackage(String packageName) {
        boolean contain = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String selections = "packageName = ?";
        String[] selectionArgs = {packageName};
        Cursor cursor = database.query("app_click_table", new String[]{"packageName"}, selections, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            contain = true;
        }
        cursor.close();
        database.close();
        return contain;
    }

    /**
     * Reports each stored row through AdStatsHelper.reportAppOpen with its _id, package and open
     * type, but leaves the rows in the table. With no rows, moveToFirst is false and nothing is
     * reported.
     */
    public void uploadAllClicks() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query("app_click_table", null, null, null, null, null, null);
        if(cursor.moveToFirst()){
            do {
                String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String openType = cursor.getString(cursor.getColumnIndex("openType"));
                if (openType == null) openType = "0";
                Log.d(logTag, id + "");
                AdStatsHelper.reportAppOpen(true, context, packageName, id, openType);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
    }
}
