package com.torsarix.nui.yhsuper.bean;

/**
 * Account answer of login, register-login and account info: code 200 with the user in data, else error.
 */
public class UserBean {
    private int code;
    private String error;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;
        private String grade;
        private String user_name;
        private String user_type;
        private String tip_type;
        private String vip_expire_time;
        private String platformFrom;

        public String getAccess_token() {
            return access_token;
        }

        public String getGrade() {
            return grade;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_type() {
            return user_type;
        }

        public String getTip_type() {
            return tip_type;
        }

        public String getVip_expire_time() {
            return vip_expire_time;
        }

        public String getPlatformFrom() {
            return platformFrom;
        }

        public void setPlatformFrom(String platformFrom) {
            this.platformFrom = platformFrom;
        }
    }
}
