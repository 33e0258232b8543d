/*
 * Reads and writes rows of the "note_info" table, with columns _id, note_content and create_time,
 * through HandleUserDbHelper. Each method opens the database, runs one insert, delete, update or
 * full query, and closes it before returning, so no connection is held between calls. queryNotes
 * maps every row, in the order the query returns them, to a NoteMessageBean whose id is a string.
 */
package com.zenlalio.yljt.addgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torsarix.nui.yhsuper.bean.NoteMessageBean;

import java.util.ArrayList;
import java.util.List;

public class NoteInfoDao {

    private Context context;
    private final HandleUserDbHelper dbHelper;
    private String TAG = "NoteInfoDao";

    public NoteInfoDao(Context context) {
        this.context = context;
        dbHelper = new HandleUserDbHelper(context);
    }

    /**
     * create_time comes from DateUtils.getCurrentTime at insert time. _id is not set here and is
     * expected to be assigned by the table.
     */
    public void insertNote(String content) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("note_content", content);
        cv.put("create_time", DateUtils.getCurrentTime());
        db.insert("note_info", null, cv);
        cv.clear();
        db.close();
    }

    /**
     * Deletes by _id; an id with no matching row removes nothing.
     */
    public void deleteNote(String noteId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("note_info", "_id = ?", new String[]{noteId});
        db.close();

    }

    /**
     * Replaces the content and stamps create_time with the current time, so the stored time
     * reflects the last edit rather than creation; an unknown id updates no row.
     */
    public void updateNote(String noteId, String content) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", noteId);
        cv.put("note_content", content);
        cv.put("create_time", DateUtils.getCurrentTime());
        db.update("note_info", cv, "_id = ?", new String[]{noteId});
        db.close();
    }

    public List<NoteMessageBean> queryNotes() {
        List<NoteMessageBean> list = new ArrayList<>();
        // The query runs on the writable handle; a table with no rows gives an empty list.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteDatabase readableDatabase = db;
        Cursor cursor = readableDatabase.query("note_info", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String noteContent = cursor.getString(cursor.getColumnIndex("note_content"));
                Log.d(TAG, id + "");
                NoteMessageBean bean = new NoteMessageBean();
                bean.set_id(id + "");
                bean.setCreateTime(createTime);
                bean.setNoteContent(noteContent);
                list.add(bean);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return list;
    }
}
