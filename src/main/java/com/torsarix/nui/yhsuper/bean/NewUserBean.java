package com.torsarix.nui.yhsuper.bean;

import java.util.List;

/**
 * Answer of the device-user registration.
 */
public class NewUserBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String create_time;
        private String is_new_user;
        private List<String> jpush_tag;
        private String jpush_alias;

        public String getCreate_time() {
            return create_time;
        }

        public String getIs_new_user() {
            return is_new_user;
        }

        public List<String> getJpush_tag() {
            return jpush_tag;
        }

        public String getJpush_alias() {
            return jpush_alias;
        }
    }
}
