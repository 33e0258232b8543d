package com.galtenor.staticslio.daoimpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenor.staticslio.beans.AdvCtrlBean;
import com.galtenor.staticslio.dao.AdvDaoSupport;
import com.galtenor.staticslio.schema.StatisticsSchema;

import java.util.Hashtable;
import java.util.Map;

/**
 * 行为统计控制信息的存取(control_adv_info 表), 键为 "statId,appid"
 */
public class AdvCtrolImpl {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + StatisticsSchema.CONTROL_ADV_INFO_TABLE + " ("
            + StatisticsSchema.APP_ID_KEY + " INTEGER, "
            + StatisticsSchema.STAT_ID_KEY + " INTEGER, "
            + StatisticsSchema.BEHAVE_FLAG_KEY + " INTEGER, "
            + StatisticsSchema.UPLOAD_CYCLE_KEY + " INTEGER, "
            + StatisticsSchema.VALID_TIME_KEY + " INTEGER)";

    private final Context mContext;

    public AdvCtrolImpl(Context context) {
        mContext = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = AdvDaoSupport.getDatabase(mContext);
        db.execSQL(CREATE_TABLE);
        return db;
    }

    public void deleteAll() {
        open().delete(StatisticsSchema.CONTROL_ADV_INFO_TABLE, null, null);
    }

    public void insertMapToDB(Map<String, AdvCtrlBean> map) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            for (AdvCtrlBean bean : map.values()) {
                ContentValues values = new ContentValues();
                values.put(StatisticsSchema.APP_ID_KEY, bean.getAppId());
                values.put(StatisticsSchema.STAT_ID_KEY, bean.getStatId());
                values.put(StatisticsSchema.BEHAVE_FLAG_KEY, bean.getBehaveFlag());
                values.put(StatisticsSchema.UPLOAD_CYCLE_KEY, bean.getUploadCycle());
                values.put(StatisticsSchema.VALID_TIME_KEY, bean.getValidTime());
                db.insert(StatisticsSchema.CONTROL_ADV_INFO_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 没有存储的控制信息时返回 null
     */
    public Map<String, AdvCtrlBean> queryDBToMap() {
        Cursor cursor = open().query(StatisticsSchema.CONTROL_ADV_INFO_TABLE, null, null, null, null, null, null);
        Map<String, AdvCtrlBean> map = new Hashtable<>();
        try {
            while (cursor.moveToNext()) {
                AdvCtrlBean bean = new AdvCtrlBean(
                        cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.APP_ID_KEY)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.STAT_ID_KEY)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.BEHAVE_FLAG_KEY)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(StatisticsSchema.UPLOAD_CYCLE_KEY)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(StatisticsSchema.VALID_TIME_KEY)));
                map.put(bean.getStatId() + "," + bean.getAppId(), bean);
            }
        } finally {
            cursor.close();
        }
        return map.isEmpty() ? null : map;
    }
}
