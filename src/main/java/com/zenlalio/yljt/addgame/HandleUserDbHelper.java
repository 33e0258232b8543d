/*
 * Owns the schema of handle_user.db at version 6. A fresh database goes through onCreate, which
 * builds ad_click_table and app_click_table and then calls every per-version step method. An
 * existing database goes through onUpgrade, which jumps to the step for its old version and falls
 * through all later steps. Each step method is shared by both paths, so adding a version means
 * raising DB_VERSION, adding a case at the end of the switch and calling the new step from
 * onCreate as well.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HandleUserDbHelper extends SQLiteOpenHelper {

    private String tag = "HandleUserOpenHelper";

    private static final String DB_NAME = "handle_user.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 6;

    public HandleUserDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(tag, "没有数据库，第一次创建");
        // umengEvent ;ad_site_id; stay_time
        String userInfoSql = "create table ad_click_table " +
                "(_id integer primary key autoincrement, " +
                "umengEvent text," +
                "ad_site_id text," +
                "adId text," +
                "stay_time text," +
                "type text)";
        db.execSQL(userInfoSql);

        String installPkgSql = "create table app_click_table " +
                "(_id integer primary key autoincrement , " +
                "packageName text)";
        db.execSQL(installPkgSql);
        createFeedbackTables(db);

        createNewsTable(db);
        createNoteTable(db);
        createWebCollectTable(db);
        // Called last on create so that app_click_table gets openType through the same ALTER as on
        // upgrade.
        addOpenTypeColumn(db);
        Log.d(tag, "创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "数据库升级，oldVersion = " + oldVersion + ",newVersion = " + newVersion);
        // 升级不用break，从旧版本起逐级执行之后各版本的改动
        switch (oldVersion) {
            case 1:
                createFeedbackTables(db);
            case 2:
                createNewsTable(db);
            case 3:
                createNoteTable(db);
            case 4:
                createWebCollectTable(db);
            case 5:
                addOpenTypeColumn(db);
            default:
                break;
        }
    }


    /**
     * app_click_table 增加 openType 字段
     */
    private void addOpenTypeColumn(SQLiteDatabase db) {
        // SQLite rejects adding a column that already exists, so this must run exactly once per
        // database.
        String addApkPackages = "ALTER TABLE " + "app_click_table" + " ADD  openType text;";
        db.execSQL(addApkPackages);
    }

    private void createWebCollectTable(SQLiteDatabase db) {
        String webCollectInfo = "create table web_collect_info " +
                "(_id integer primary key autoincrement , " +
                "titles text," +
                "link_url text," +
                "descz text," +
                "icon_url text)";
        db.execSQL(webCollectInfo);
    }

    private void createNoteTable(SQLiteDatabase db) {
        String noteInfo = "create table note_info " +
                "(_id integer primary key autoincrement , " +
                "note_content text," +
                "create_time text)";
        db.execSQL(noteInfo);
    }

    private void createNewsTable(SQLiteDatabase db) {
        String sqlNewsInfo = "create table news_info " +
                "(_id integer primary key autoincrement , " +
                "app_recommend_id text," +
                "long_time text," +
                "appversion text," +
                "appchannel text," +
                "phoneMeid text)";
        db.execSQL(sqlNewsInfo);
    }

    /**
     * Creates feedback_chat seeded with one greeting row, plus the system_message table.
     */
    private void createFeedbackTables(SQLiteDatabase db) {
        String sql = "create table feedback_chat " +
                "(_id integer primary key autoincrement , " +
                "chatType text," + "sendfbType text," +"receiverfvType text,"  +
                "chatContent text," +
                "time text," +
                "messageTime text)";
        db.execSQL(sql);
        ContentValues cv = new ContentValues();
        cv.put("chatType", "0");
        cv.put("chatContent", "请问您在使用中遇到什么问题了吗？请详细描述您遇到的问题哦，感谢~");
        // Both timestamps come from DateUtils at the moment the database is created or upgraded.
        cv.put("messageTime", DateUtils.getMessageTime());
        cv.put("time", DateUtils.getCurrentTime());
        // The greeting row has chatType "0" and "-1" for both send and receive types.
        cv.put("sendfbType", "-1");
        cv.put("receiverfvType", "-1");
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed seed still
        // lets the table creation below run.
        db.insert("feedback_chat", null, cv);


        String messageSql = "create table system_message " +
                "(_id integer primary key autoincrement , " +
                "message text)";
        db.execSQL(messageSql);
    }





}
