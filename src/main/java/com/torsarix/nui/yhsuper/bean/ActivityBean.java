package com.torsarix.nui.yhsuper.bean;

/**
 * Activity banner of the main screen.
 */
public class ActivityBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String link_url;
        private String pic_url;

        public String getLink_url() {
            return link_url;
        }

        public String getPic_url() {
            return pic_url;
        }
    }
}
