/*
 * Names the note_info table and its id, content and creation-time columns.
 */
package com.zenlalio.yljt.addgame;

public interface NoteColumns  {
    String TABLE_NAME = "note_info";
    String NOTE_CONTENT = "note_content"; //笔记内容
    String CREATE_TIME = "create_time"; // 笔记的创建时间
    String ID = "_id";
}
