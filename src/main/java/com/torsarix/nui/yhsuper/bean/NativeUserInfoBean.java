package com.torsarix.nui.yhsuper.bean;

import com.google.gson.Gson;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.CacheManager;

/**
 * The logged-in user as kept on the device. Building it from the server's user data saves it to
 * the user cache under AppConfig.userInfo; cleanAll() empties it there again. Getters never
 * return null; an unknown grade reads "0".
 */
public class NativeUserInfoBean {
    private String accessToken;
    private String grade;
    private String userName;
    private String userType;
    private String platformFrom;

    public NativeUserInfoBean() {
    }

    public NativeUserInfoBean(UserBean.DataBean data) {
        accessToken = data.getAccess_token();
        grade = data.getGrade();
        userName = data.getUser_name();
        userType = data.getUser_type();
        platformFrom = data.getPlatformFrom();
        CacheManager.getInstance().put(AppConfig.userInfo, new Gson().toJson(this));
    }

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    public String getGrade() {
        return grade == null || grade.isEmpty() ? "0" : grade;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getUserType() {
        return userType == null ? "" : userType;
    }

    public String getPlatformFrom() {
        return platformFrom == null ? "" : platformFrom;
    }

    public void cleanAll() {
        accessToken = null;
        grade = null;
        userName = null;
        userType = null;
        platformFrom = null;
        CacheManager.getInstance().put(AppConfig.userInfo, "");
    }
}
