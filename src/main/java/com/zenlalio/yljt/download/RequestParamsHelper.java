package com.zenlalio.yljt.download;

import android.content.Context;

import com.zenlalio.yljt.addgame.AdStatsHelper;
import com.zenlalio.yljt.addgame.GsonUtils;

import java.util.Map;

/**
 * 获取短信验证码的请求参数：用户公共参数加手机号与类型（1 注册，2 登录，3 找回密码，4 安全手机），转为 json
 */
public class RequestParamsHelper {

    private static final RequestParamsHelper INSTANCE = new RequestParamsHelper();

    public static RequestParamsHelper getInstance() {
        return INSTANCE;
    }

    public String buildPhoneMsgParams(String phone, int type, Context context) {
        Map<String, String> params = AdStatsHelper.buildUserParams(context);
        params.put("phone", phone);
        params.put("type", type + "");
        return GsonUtils.toJson2(params);
    }
}
