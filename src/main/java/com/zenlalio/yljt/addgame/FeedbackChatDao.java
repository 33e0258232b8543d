/*
 * Stores feedback chat messages as rows of six text columns in the feedback_chat table and reads
 * them all back as FbChatContentBean.DataBean objects. Column chatType is copied into the bean's
 * type, content into content, and receiverfvType into receiverfbType; the other columns keep their
 * names.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torsarix.nui.yhsuper.bean.FbChatContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Read and write access to the feedback_chat table. Each call opens the database and closes it
 * again before returning; the calls are synchronized, so one thread's close cannot cut into
 * another's insert or query on the same database.
 */
public class FeedbackChatDao {

    /**
     * Created once per DAO; each method asks it for a database and closes that database before
     * returning, so no connection is held between calls.
     */
    private final HandleUserDbHelper dbHelper;
    private Context context;
    private String TAG = "FeedBackChatDao";

    public FeedbackChatDao(Context context) {
        this.context = context;
        dbHelper = new HandleUserDbHelper(context);
    }

    /**
     * 插入数据
     */
    public synchronized void insertChat(String chatType, String chatContent, String time, String messageTime, String sendfbType, String receiverfvType) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("chatType", chatType);
        values.put("chatContent", chatContent);
        values.put("time", time);
        values.put("messageTime", messageTime);
        values.put("sendfbType", sendfbType);
        values.put("receiverfvType", receiverfvType);

        // SQLiteDatabase.insert catches SQL errors itself and returns -1 instead of the new row
        // id; that result is not read, so the caller cannot tell whether the row was stored.
        db.insert("feedback_chat", null, values);

        values.clear();
        db.close();
    }

    /**
     * 查询数据
     */
    public synchronized List<FbChatContentBean.DataBean> queryChats() {


        // Stays empty and is still returned when the table has no rows.
        List<FbChatContentBean.DataBean> feedBackChats = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Null columns, selection and order select every column of every row with no ORDER BY, so
        // rows come back in whatever order SQLite scans them.
        Cursor cursor = db.query("feedback_chat", null, null, null,
                null, null, null);
        // moveToFirst is false on an empty cursor, which skips the do-while; without this check
        // the first getString would fail.
        if (cursor.moveToFirst()) {
            do {
                String chatType = cursor.getString(cursor
                        .getColumnIndex("chatType"));
                String chatContent = cursor.getString(cursor
                        .getColumnIndex("chatContent"));
                String time = cursor.getString(cursor
                        .getColumnIndex("time"));
                String messageTime = cursor.getString(cursor
                        .getColumnIndex("messageTime"));
                String sendfbType = cursor.getString(cursor
                        .getColumnIndex("sendfbType"));
                String receiverfvType = cursor.getString(cursor
                        .getColumnIndex("receiverfvType"));

                FbChatContentBean.DataBean dataBean = new FbChatContentBean.DataBean();

                dataBean.setType(chatType);
                dataBean.setContent(chatContent);
                dataBean.setTime(time);
                dataBean.setMessageTime(messageTime);
                dataBean.setSendfbType(sendfbType);
                // The column is spelled receiverfvType while the setter says receiverfbType; both
                // sides must keep these exact names.
                dataBean.setReceiverfbType(receiverfvType);

                feedBackChats.add(dataBean);

            } while (cursor.moveToNext());
        }

        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return feedBackChats;
    }

}
