package com.torsarix.nui.yhsuper.bean;

/**
 * A note kept on the device.
 */
public class NoteMessageBean {
    private String _id;
    private String createTime;
    private String noteContent;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }
}
