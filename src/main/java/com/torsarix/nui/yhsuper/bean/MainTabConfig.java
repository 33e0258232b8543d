package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Configuration of the main screen's tabs; ids "1".."4".
 */
public class MainTabConfig {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String link;
        private String open_type;
        private String image;
        private String light_image;
        private int red_flag;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getOpen_type() {
            return open_type;
        }

        public String getImage() {
            return image;
        }

        public String getLight_image() {
            return light_image;
        }

        public int getRed_flag() {
            return red_flag;
        }
    }
}
