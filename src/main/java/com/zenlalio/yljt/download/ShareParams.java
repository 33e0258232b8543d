/*
 * Mutable holder for one share request: title, body text, link, image link, target app name and
 * package, platform and an extra string. It has no logic; each field starts null and each setter
 * stores its argument as given, so readers must handle null or empty values.
 */
package com.zenlalio.yljt.download;

public class ShareParams {
    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String appName;
    private String packageName;
    private String platform;
    /**
     * Free-form extra value that nothing in this class parses or checks.
     */
    private String extra;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
