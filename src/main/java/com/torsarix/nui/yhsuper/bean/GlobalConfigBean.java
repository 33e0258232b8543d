/*
 * Models a global configuration response: an integer code, a message and a payload of switches and
 * package lists. The payload groups a list of activity packages, an alert with two strings,
 * lock-screen settings, several integer flags, a list of 64-bit package entries, and lists of
 * 32-bit and pre-started package names. The accessors read and write their fields directly. The
 * one exception is Pkg64ListBean.getVer, which replaces a null or empty version with "0" and
 * stores that back. The @SerializedName annotation shows Gson maps this class, so JSON keys must
 * match field names except where annotated.
 */
package com.torsarix.nui.yhsuper.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GlobalConfigBean {


    private int code;
    private String msg;
    /**
     * Null until set; every nested bean below can likewise be null when its key is absent.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Nests data.toString(), which in turn calls each entry's toString, including the getVer side
     * effect in Pkg64ListBean.
     */
    @Override
    public String toString() {
        return "GlobalConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The int fields default to 0 when not set, so 0 is what a reader sees for a missing flag.
     */
    public static class DataBean {

        private ActivityAppBean activityApp;
        private AlertAbBean alertAb;
        private int deleteAppCache;
        private LockScreenBean lockScreen;
        private int showDataAndMemory;
        private int bz1show;
        private int isUploadLog;
        /**
         * Holds full entries, while support32pkg and preStartPkgs hold only package-name strings.
         */
        private List<Pkg64ListBean> pkg64List;
        private List<String> support32pkg;
        private List<String> preStartPkgs;
        /**
         * Initialised to 0 explicitly; Gson uses the class's no-argument constructor, so a
         * response without this key leaves it at 0.
         */
        private int forbidAddApp = 0;

        /**
         * Prints ten fields; forbidAddApp is not included, so it never appears in logged output.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "activityApp=" + activityApp +
                    ", alertAb=" + alertAb +
                    ", deleteAppCache=" + deleteAppCache +
                    ", lockScreen=" + lockScreen +
                    ", showDataAndMemory=" + showDataAndMemory +
                    ", bz1show=" + bz1show +
                    ", isUploadLog=" + isUploadLog +
                    ", pkg64List=" + pkg64List +
                    ", support32pkg=" + support32pkg +
                    ", preStartPkgs=" + preStartPkgs +
                    '}';
        }

        public int getForbidAddApp() {
            return forbidAddApp;
        }

        public void setForbidAddApp(int forbidAddApp) {
            this.forbidAddApp = forbidAddApp;
        }

        public ActivityAppBean getActivityApp() {
            return activityApp;
        }

        public void setActivityApp(ActivityAppBean activityApp) {
            this.activityApp = activityApp;
        }

        public AlertAbBean getAlertAb() {
            return alertAb;
        }

        public void setAlertAb(AlertAbBean alertAb) {
            this.alertAb = alertAb;
        }

        public int getDeleteAppCache() {
            return deleteAppCache;
        }

        public void setDeleteAppCache(int deleteAppCache) {
            this.deleteAppCache = deleteAppCache;
        }

        public LockScreenBean getLockScreen() {
            return lockScreen;
        }

        public void setLockScreen(LockScreenBean lockScreen) {
            this.lockScreen = lockScreen;
        }

        public int getShowDataAndMemory() {
            return showDataAndMemory;
        }

        public void setShowDataAndMemory(int showDataAndMemory) {
            this.showDataAndMemory = showDataAndMemory;
        }

        public int getBz1show() {
            return bz1show;
        }

        public void setBz1show(int bz1show) {
            this.bz1show = bz1show;
        }

        public int getIsUploadLog() {
            return isUploadLog;
        }

        public void setIsUploadLog(int isUploadLog) {
            this.isUploadLog = isUploadLog;
        }

        public List<Pkg64ListBean> getPkg64List() {
            return pkg64List;
        }

        public void setPkg64List(List<Pkg64ListBean> pkg64List) {
            this.pkg64List = pkg64List;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public void setSupport32pkg(List<String> support32pkg) {
            this.support32pkg = support32pkg;
        }

        public List<String> getPreStartPkgs() {
            return preStartPkgs;
        }

        public void setPreStartPkgs(List<String> preStartPkgs) {
            this.preStartPkgs = preStartPkgs;
        }

        /**
         * Holds one list of package names, which is null if it was never set.
         */
        public static class ActivityAppBean {

            private List<String> pkgList;

            public List<String> getPkgList() {
                return pkgList;
            }

            public void setPkgList(List<String> pkgList) {
                this.pkgList = pkgList;
            }

            @Override
            public String toString() {
                return "ActivityAppBean{" +
                        "pkgList=" + pkgList +
                        '}';
            }
        }

        /**
         * Two free strings, with no format imposed by this class.
         */
        public static class AlertAbBean {

            private String ab;
            private String info;

            @Override
            public String toString() {
                return "AlertAbBean{" +
                        "ab='" + ab + '\'' +
                        ", info='" + info + '\'' +
                        '}';
            }

            public String getAb() {
                return ab;
            }

            public void setAb(String ab) {
                this.ab = ab;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }

        public static class LockScreenBean {

            /**
             * time, switchX and day are all ints, so an absent key and an explicit 0 read the
             * same.
             */
            private int time;
            /**
             * switch is a Java keyword and cannot name a field, so the annotation maps the JSON
             * key "switch" to switchX for both reading and writing.
             */
            @SerializedName("switch")
            private int switchX;
            private int day;

            /**
             * Prints switchX under its field name, not under the JSON key "switch".
             */
            @Override
            public String toString() {
                return "LockScreenBean{" +
                        "time=" + time +
                        ", switchX=" + switchX +
                        ", day=" + day +
                        '}';
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getSwitchX() {
                return switchX;
            }

            public void setSwitchX(int switchX) {
                this.switchX = switchX;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }
        }

        /**
         * Same shape as AbiConfigBean.DataBean.PkgBean, but without bit and with an extra
         * ui_force_content string; every field is a String.
         */
        public static class Pkg64ListBean {


            private String pkg;
            private String down_url;
            private String md5;
            private String size;
            private String ver;
            private String is_force;
            private String ui_force;
            private String ui_force_type;
            private String ui_force_content;

            @Override
            public String toString() {
                // Reads the version through getVer(), so printing an entry whose ver is null or
                // empty changes the stored field to "0" as a side effect.
                return "Pkg64ListBean{" +
                        "pkg='" + pkg + '\'' +
                        ", down_url='" + down_url + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", size='" + size + '\'' +
                        ", ver='" + getVer() + '\'' +
                        ", is_force='" + is_force + '\'' +
                        ", ui_force='" + ui_force + '\'' +
                        ", ui_force_type='" + ui_force_type + '\'' +
                        ", ui_force_content='" + ui_force_content + '\'' +
                        '}';
            }

            public String getUi_force_content() {
                return ui_force_content;
            }

            public void setUi_force_content(String ui_force_content) {
                this.ui_force_content = ui_force_content;
            }

            public String getUi_force() {
                return ui_force;
            }

            public void setUi_force(String ui_force) {
                this.ui_force = ui_force;
            }

            public String getUi_force_type() {
                return ui_force_type;
            }

            public void setUi_force_type(String ui_force_type) {
                this.ui_force_type = ui_force_type;
            }

            public String getPkg() {
                return pkg;
            }

            public void setPkg(String pkg) {
                this.pkg = pkg;
            }

            public String getDown_url() {
                return down_url;
            }

            public void setDown_url(String down_url) {
                this.down_url = down_url;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            /**
             * TextUtils.isEmpty is true for null and for "", so both become "0" and are written
             * back to the field; later reads and toString then see "0". A version of " " is not
             * empty and is returned as is.
             */
            public String getVer() {
                if (TextUtils.isEmpty(ver)) {
                    ver="0";
                }
                return ver;
            }

            /**
             * Stores the value as given, including null or empty; the "0" substitution only
             * happens on the next getVer call.
             */
            public void setVer(String ver) {
                this.ver = ver;
            }

            public String getIs_force() {
                return is_force;
            }

            public void setIs_force(String is_force) {
                this.is_force = is_force;
            }
        }

    }

}
