package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of redeeming an invite code.
 */
public class DakaReceiveInviteBean {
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
        private String back_url;

        public String getBack_url() {
            return back_url;
        }
    }
}
