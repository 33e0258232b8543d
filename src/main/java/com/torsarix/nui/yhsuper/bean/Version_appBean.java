package com.torsarix.nui.yhsuper.bean;

/**
 * Self-update answer: version_code is numeric text, toggle "1" or "2".
 */
public class Version_appBean {
    private String version_code;
    private String toggle;
    private String app_url;
    private String app_desc;

    public String getVersion_code() {
        return version_code;
    }

    public String getToggle() {
        return toggle;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getApp_desc() {
        return app_desc;
    }
}
