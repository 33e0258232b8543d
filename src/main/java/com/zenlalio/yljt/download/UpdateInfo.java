package com.zenlalio.yljt.download;

/**
 * 升级信息（chkversion 返回的 upl 节点）：包名、版本号、下载地址、md5、版本名、大小、弹窗方式、说明
 */
public class UpdateInfo {
    private String pkg;
    private String vc;
    private String url;
    private String md5;
    private String vn;
    private String sz;
    private String showDialog;
    private String content;

    public void setField1(String pkg) {
        this.pkg = pkg;
    }

    public void setField2(String vc) {
        this.vc = vc;
    }

    public void setField3(String url) {
        this.url = url;
    }

    public void setField4(String md5) {
        this.md5 = md5;
    }

    public void setField5(String vn) {
        this.vn = vn;
    }

    public void setField6(String sz) {
        this.sz = sz;
    }

    public void setField7(String showDialog) {
        this.showDialog = showDialog;
    }

    public void setField8(String content) {
        this.content = content;
    }

    public String getPkg() {
        return pkg;
    }

    public String getVc() {
        return vc;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getVn() {
        return vn;
    }

    public String getSz() {
        return sz;
    }

    public String getShowDialog() {
        return showDialog;
    }

    public String getContent() {
        return content;
    }
}
