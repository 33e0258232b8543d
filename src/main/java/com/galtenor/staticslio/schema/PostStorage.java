package com.galtenor.staticslio.schema;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenor.staticslio.beans.CtrlBean;
import com.galtenor.staticslio.beans.PostBean;
import com.galtenor.staticslio.dao.AdvDaoSupport;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

/**
 * 功能统计数据(功能id小于1000)的发送库及功能控制信息的存储
 */
public class PostStorage {

    private static final String POST_TABLE = "post_info";
    private static final String CTRL_TABLE = "control_info";

    private static final String CREATE_POST_TABLE = "CREATE TABLE IF NOT EXISTS " + POST_TABLE + " ("
            + StatisticsSchema.ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + StatisticsSchema.FUN_ID_COLUMN + " INTEGER, "
            + StatisticsSchema.DATA_COLUMN + " TEXT, "
            + StatisticsSchema.OPCODE_COLUMN + " INTEGER, "
            + StatisticsSchema.TIME_COLUMN + " INTEGER, "
            + StatisticsSchema.IS_OLD_COLUMN + " INTEGER, "
            + StatisticsSchema.NETWORK_COLUMN + " INTEGER)";
    private static final String CREATE_CTRL_TABLE = "CREATE TABLE IF NOT EXISTS " + CTRL_TABLE + " ("
            + StatisticsSchema.FUN_ID_COLUMN + " INTEGER, "
            + StatisticsSchema.INTERVAL_TIME_COLUMN + " INTEGER)";

    private final Context context;
    /** 控制信息缓存, null 表示需从库中重新读取 */
    private Map<String, CtrlBean> ctrlCache;

    public PostStorage(Context context) {
        this.context = context;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = AdvDaoSupport.getDatabase(context);
        db.execSQL(CREATE_POST_TABLE);
        db.execSQL(CREATE_CTRL_TABLE);
        return db;
    }

    /**
     * 删除超过有效天数仍未发出的数据
     */
    public void flush() {
        long expired = System.currentTimeMillis() - StatisticsUtil.EXPIRE_DAYS * 24L * 60 * 60 * 1000;
        open().delete(POST_TABLE, StatisticsSchema.TIME_COLUMN + " < ?", new String[]{String.valueOf(expired)});
    }

    /**
     * 控制信息已变化, 下次读取时从库中重新加载
     */
    public synchronized void notifyChanged() {
        ctrlCache = null;
    }

    public synchronized void clearCtrlCache() {
        ctrlCache = null;
        open().delete(CTRL_TABLE, null, null);
    }

    public synchronized void saveCtrlMap(Map<String, CtrlBean> map) {
        SQLiteDatabase db = open();
        db.beginTransaction();
        try {
            db.delete(CTRL_TABLE, null, null);
            for (CtrlBean bean : map.values()) {
                ContentValues values = new ContentValues();
                values.put(StatisticsSchema.FUN_ID_COLUMN, bean.getFunID());
                values.put(StatisticsSchema.INTERVAL_TIME_COLUMN, bean.getIntervalTime());
                db.insert(CTRL_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        ctrlCache = new Hashtable<>(map);
    }

    public synchronized Map<String, CtrlBean> loadCtrlMap() {
        if (ctrlCache == null) {
            Map<String, CtrlBean> map = new Hashtable<>();
            Cursor cursor = open().query(CTRL_TABLE, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    CtrlBean bean = new CtrlBean(cursor.getInt(0), cursor.getLong(1));
                    map.put(String.valueOf(bean.getFunID()), bean);
                }
            } finally {
                cursor.close();
            }
            ctrlCache = map;
        }
        return new Hashtable<>(ctrlCache);
    }

    private LinkedList<PostBean> queryPosts(String where, String[] args) {
        LinkedList<PostBean> list = new LinkedList<>();
        Cursor cursor = open().query(POST_TABLE, null, where, args, null, null, StatisticsSchema.ID_COLUMN);
        try {
            while (cursor.moveToNext()) {
                PostBean bean = new PostBean(cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.FUN_ID_COLUMN)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StatisticsSchema.DATA_COLUMN)));
                bean.mId = cursor.getLong(cursor.getColumnIndexOrThrow(StatisticsSchema.ID_COLUMN));
                bean.setmDataOption(cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.OPCODE_COLUMN)));
                bean.mTime = cursor.getLong(cursor.getColumnIndexOrThrow(StatisticsSchema.TIME_COLUMN));
                bean.mIsOld = cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.IS_OLD_COLUMN)) != 0;
                bean.mNetwork = cursor.getInt(cursor.getColumnIndexOrThrow(StatisticsSchema.NETWORK_COLUMN));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String inList(String column, int count, boolean not) {
        StringBuilder sb = new StringBuilder(column).append(not ? " NOT IN (" : " IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * key 为逗号分隔的功能id
     */
    public LinkedList<PostBean> findPostsByKey(String key) {
        String[] ids = key.split(",");
        return queryPosts(inList(StatisticsSchema.FUN_ID_COLUMN, ids.length, false), ids);
    }

    public PostBean findPostBean(String key) {
        LinkedList<PostBean> list = queryPosts(StatisticsSchema.FUN_ID_COLUMN + " = ?", new String[]{key});
        return list.isEmpty() ? null : list.getFirst();
    }

    public LinkedList<PostBean> queryAllPosts() {
        return queryPosts(null, null);
    }

    /**
     * 功能id不在 funIds 中的数据
     */
    public LinkedList<PostBean> findPostsExcluding(HashSet<String> funIds) {
        if (funIds == null || funIds.isEmpty()) {
            return queryAllPosts();
        }
        return queryPosts(inList(StatisticsSchema.FUN_ID_COLUMN, funIds.size(), true), funIds.toArray(new String[0]));
    }

    /**
     * 发送失败过、留待重发的数据
     */
    public LinkedList<PostBean> queryStalePosts() {
        return queryPosts(StatisticsSchema.IS_OLD_COLUMN + " = 1", null);
    }

    private static ContentValues valuesOf(PostBean bean) {
        ContentValues values = new ContentValues();
        values.put(StatisticsSchema.FUN_ID_COLUMN, bean.getmFunId());
        values.put(StatisticsSchema.DATA_COLUMN, bean.getmData());
        values.put(StatisticsSchema.OPCODE_COLUMN, bean.getmDataOption());
        values.put(StatisticsSchema.TIME_COLUMN, bean.mTime);
        values.put(StatisticsSchema.IS_OLD_COLUMN, bean.mIsOld ? 1 : 0);
        values.put(StatisticsSchema.NETWORK_COLUMN, bean.mNetwork);
        return values;
    }

    /**
     * 新数据插入, 已存的数据按行id更新
     */
    public synchronized void savePost(PostBean bean) {
        if (bean.mId == 0 || updatePost(bean) == 0) {
            bean.mId = open().insert(POST_TABLE, null, valuesOf(bean));
        }
    }

    public synchronized int updatePost(PostBean bean) {
        return open().update(POST_TABLE, valuesOf(bean), StatisticsSchema.ID_COLUMN + " = ?",
                new String[]{String.valueOf(bean.mId)});
    }

    public synchronized void deletePost(PostBean bean) {
        open().delete(POST_TABLE, StatisticsSchema.ID_COLUMN + " = ?", new String[]{String.valueOf(bean.mId)});
    }
}
