package com.torsarix.nui.yhsuper.bean;

/**
 * News partner access token; ret 0 is success.
 */
public class JrttAccessTokenBean {
    private int ret;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
