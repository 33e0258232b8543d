package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * News partner items; ret 0 is success.
 */
public class JrttNewsItemBean {
    private int ret;
    private List<DataBean> data;

    public int getRet() {
        return ret;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String article_url;

        public String getTitle() {
            return title;
        }

        public String getArticle_url() {
            return article_url;
        }
    }
}
