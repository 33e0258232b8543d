package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of an invite share: data.is 1 with the reward days.
 */
public class InviteShareSuccBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int is;
        private int day;

        public int getIs() {
            return is;
        }

        public int getDay() {
            return day;
        }
    }
}
