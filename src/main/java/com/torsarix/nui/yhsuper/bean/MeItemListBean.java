package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Menu entries of the "me" page.
 */
public class MeItemListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String image;
        private String link;
        private String open_type;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getOpen_type() {
            return open_type;
        }
    }
}
