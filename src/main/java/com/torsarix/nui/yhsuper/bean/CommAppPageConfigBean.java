package com.torsarix.nui.yhsuper.bean;

/**
 * Home page module switches: 0 off, 1 on, 2 offered as new.
 */
public class CommAppPageConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int closed_state;
        private int header;
        private int slide_banner;
        private int side_banner;
        private int news;

        public int getClosed_state() {
            return closed_state;
        }

        public int getHeader() {
            return header;
        }

        public int getSlide_banner() {
            return slide_banner;
        }

        public int getSide_banner() {
            return side_banner;
        }

        public int getNews() {
            return news;
        }
    }
}
