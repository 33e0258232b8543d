package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息表：每行保存一次消息接口返回的原始JSON
 */
public class SystemMessageDao {
    private final HandleUserDbHelper dbHelper;

    public SystemMessageDao(Context context) {
        dbHelper = new HandleUserDbHelper(context);
    }

    /**
     * 插入一条消息JSON
     */
    public void insertMessage(String message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MessageKeys.messageKey, message);
        db.insert(MessageKeys.systemMessageKey, null, values);
        db.close();
    }

    /**
     * 按插入顺序查询全部消息JSON
     */
    public List<String> getMessages() {
        List<String> messages = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(MessageKeys.systemMessageKey, new String[]{MessageKeys.messageKey},
                null, null, null, null, MessageKeys.idKey);
        while (cursor.moveToNext()) {
            messages.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return messages;
    }
}
