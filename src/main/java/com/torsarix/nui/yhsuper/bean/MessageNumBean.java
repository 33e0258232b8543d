package com.torsarix.nui.yhsuper.bean;

/**
 * Unread message count.
 */
public class MessageNumBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String num;

        public String getNum() {
            return num;
        }
    }
}
