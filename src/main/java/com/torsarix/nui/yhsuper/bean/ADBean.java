package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Ads of one ad site: data.type and the list the app rotates through.
 */
public class ADBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String day_shield_count;
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public String getDay_shield_count() {
            return day_shield_count;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String type;
            private String title;
            private String describe;
            private String pic;
            private String icon_pic;
            private String link;
            private String back_url;
            private String pkg_name;
            private String umeng_event;
            private String stay_time;
            private String is_unad;
            private String max_show_count;
            private int badge_count;
            private String badge_text;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getDescribe() {
                return describe;
            }

            public String getPic() {
                return pic;
            }

            public String getIcon_pic() {
                return icon_pic;
            }

            public String getLink() {
                return link;
            }

            public String getBack_url() {
                return back_url;
            }

            public String getPkg_name() {
                return pkg_name;
            }

            public String getUmeng_event() {
                return umeng_event;
            }

            public String getStay_time() {
                return stay_time;
            }

            public String getIs_unad() {
                return is_unad;
            }

            public String getMax_show_count() {
                return max_show_count;
            }

            public int getBadge_count() {
                return badge_count;
            }

            public String getBadge_text() {
                return badge_text;
            }
        }
    }
}
