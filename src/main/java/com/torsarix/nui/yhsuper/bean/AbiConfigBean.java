/*
 * Models a response with an integer code, a message and a payload that lists packages in two
 * groups, one for 32-bit and one for 64-bit. Each group has a list of detailed package entries and
 * a list of plain package-name strings. Every getter and setter reads or writes its field
 * directly, with no validation or copying. toString nests the payload and its entries, so a whole
 * response can be printed as one string.
 */
package com.torsarix.nui.yhsuper.bean;

import java.util.List;

public class AbiConfigBean {

    private int code;
    private String msg;
    /**
     * Stays null when the payload is never set, so callers must check it before reading the
     * package lists.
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
     * The concatenation calls data.toString(), so printing the response prints every nested entry;
     * a null data prints as null.
     */
    @Override
    public String toString() {
        return "AbiConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * The 32-bit and 64-bit sides are parallel: each has a list of PkgBean entries and a list of
     * package names. Any of the four lists may be null if it was never set.
     */
    public static class DataBean {
        private List<PkgBean> pkg32List;
        private List<String> support32pkg;
        private List<PkgBean> pkg64List;
        private List<String> support64pkg;

        public List<PkgBean> getPkg32List() {
            return pkg32List;
        }

        public void setPkg32List(List<PkgBean> pkg32List) {
            this.pkg32List = pkg32List;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public void setSupport32pkg(List<String> support32pkg) {
            this.support32pkg = support32pkg;
        }

        public List<PkgBean> getPkg64List() {
            return pkg64List;
        }

        public void setPkg64List(List<PkgBean> pkg64List) {
            this.pkg64List = pkg64List;
        }

        public List<String> getSupport64pkg() {
            return support64pkg;
        }

        public void setSupport64pkg(List<String> support64pkg) {
            this.support64pkg = support64pkg;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "pkg32List=" + pkg32List +
                    ", support32pkg=" + support32pkg +
                    ", pkg64List=" + pkg64List +
                    ", support64pkg=" + support64pkg +
                    '}';
        }

        /**
         * Every field, including size and version, is held as a String, so numeric comparisons
         * need parsing by the caller. Unlike Pkg64ListBean.getVer in GlobalConfigBean, getVer here
         * returns the stored value unchanged, which may be null or empty.
         */
        public static class PkgBean {

            private String pkg;
            private String down_url;
            private String md5;
            private String size;
            private String ver;
            private String is_force;
            private String ui_force;
            private String ui_force_type;
            /**
             * Held as text; nothing here ties it to the 32-bit or 64-bit list that the entry sits
             * in.
             */
            private String bit;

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

            public String getVer() {
                return ver;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }

            public String getIs_force() {
                return is_force;
            }

            public void setIs_force(String is_force) {
                this.is_force = is_force;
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

            public String getBit() {
                return bit;
            }

            public void setBit(String bit) {
                this.bit = bit;
            }

            /**
             * Each value is wrapped in single quotes, and a null field prints as 'null'.
             */
            @Override
            public String toString() {
                return "PkgBean{" +
                        "pkg='" + pkg + '\'' +
                        ", down_url='" + down_url + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", size='" + size + '\'' +
                        ", ver='" + ver + '\'' +
                        ", is_force='" + is_force + '\'' +
                        ", ui_force='" + ui_force + '\'' +
                        ", ui_force_type='" + ui_force_type + '\'' +
                        ", bit='" + bit + '\'' +
                        '}';
            }
        }
    }
}
