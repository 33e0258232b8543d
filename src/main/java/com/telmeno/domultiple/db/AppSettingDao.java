package com.telmeno.domultiple.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the per-clone notification settings in the table app_setting; a clone with no row is
 * enabled.
 */
public class AppSettingDao {
    private static final String TABLE = "app_setting";

    public static synchronized void update(Context context, AppSetting app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("user_id", app.getUserId());
        values.put("enabled", app.isEnabled() ? 1 : 0);
        Helper helper = new Helper(context.getApplicationContext());
        try {
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    public static synchronized boolean isEnabled(Context context, String packageName, int userId) {
        Helper helper = new Helper(context.getApplicationContext());
        try {
            Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"enabled"}, "package_name=? AND user_id=?",
                    new String[]{packageName, String.valueOf(userId)}, null, null, null);
            try {
                return !c.moveToFirst() || c.getInt(0) != 0;
            } finally {
                c.close();
            }
        } finally {
            helper.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "telmeno_settings.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT NOT NULL, user_id INTEGER NOT NULL, "
                    + "enabled INTEGER NOT NULL, PRIMARY KEY (package_name, user_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
