package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Replies to the device's feedback in one category.
 */
public class FeedBackReplyBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private String create_time;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
