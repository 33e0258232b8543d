package com.torsarix.nui.yhsuper.bean;

/**
 * SMS code answer: code 200 with the sent code in data.code; 1000-1003 and others refuse.
 */
public class PhoneMsgBean {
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
        private String code;

        public String getCode() {
            return code;
        }
    }
}
