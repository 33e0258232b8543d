package com.zenlalio.yljt.download;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one listed task. Setters accept any value, including null, without checks.
 */
public class TaskItem {

    /**
     * @Fields icon : icon
     */
    private Drawable icon;
    /**
     * @Fields name : 名称
     */
    private String name;
    /**
     * @Fields packName : 包名
     */
    private String packName;
    /**
     * @Fields memsize : 内存
     */

    private float memSize;
    /**
     * Selection state, kept only in memory like the other fields.
     */
    private boolean checked;

    /**
     * False until setUser(true) is called.
     */
    private boolean user;

    /**
     * Zero until setProcessId is called.
     */
    private int processId;

    /**
     * @return the isuser
     */
    public boolean isUser() {
        return user;
    }

    /**
     * @param isuser the isuser to set
     */
    public void setUser(boolean isuser) {
        user = isuser;
    }

    /**
     * The text is labeled BackTaskInfo and leaves out processId.
     */
    @Override
    public String toString() {
        return "BackTaskInfo [isuser= " + user + "," + "icon=" + icon + ", name="
                + name + ", packName=" + packName + ", memsize=" + memSize
                + ", checked=" + checked + "]";
    }

    /**
     * @return the icon
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the packName
     */
    public String getPackName() {
        return packName;
    }

    /**
     * @param packName the packName to set
     */
    public void setPackName(String packName) {
        this.packName = packName;
    }

    /**
     * @return the memsize
     */
    public float getMemSize() {
        return memSize;
    }

    /**
     * @param memSize the memsize to set
     */
    public void setMemSize(float memSize) {
        this.memSize = memSize;
    }

    /**
     * @return the checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checked the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * @return the processId
     */
    public int getProcessId() {
        return processId;
    }

    /**
     * @param processId the processId to set
     */
    public void setProcessId(int processId) {
        this.processId = processId;
    }

}
