package com.zenlalio.yljt.addgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torsarix.nui.yhsuper.bean.LoginConfigBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.UserBean;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/** Shared steps of the account tests: fresh phone numbers, server-side accounts, waiting. */
final class AccountTestSupport {

    private static final Random random = new Random();

    private AccountTestSupport() {
    }

    /** A phone number the server has not seen yet in this run. */
    static String newPhone() {
        return "139" + String.format("%08d", random.nextInt(100000000));
    }

    /** Registers phone/pwd with the server the way the app does (password RSA-encrypted with its key). */
    static void registerOnServer(String phone, String pwd) throws Exception {
        LoginConfigBean config = RetrofitClient.getServiceApi().gainConfigToLogin().execute().body();
        RetrofitClient.getServiceApi().registerNumber(phone, RsaUtil.encrypt(pwd, config.getData().getPublic_key())).execute();
    }

    /** Logs phone/pwd in on the server and returns its user data. */
    static UserBean.DataBean loginOnServer(String phone, String pwd) throws Exception {
        LoginConfigBean config = RetrofitClient.getServiceApi().gainConfigToLogin().execute().body();
        return RetrofitClient.getServiceApi().pwdLoginSK(phone, RsaUtil.encrypt(pwd, config.getData().getPublic_key()),
                "1", "", "").execute().body().getData();
    }

    /** Logs a new account in on the server and stores it as the app's user, from the given platform. */
    static String logIn(Context context, String platformFrom) throws Exception {
        String phone = newPhone();
        registerOnServer(phone, "abc123");
        UserBean.DataBean data = loginOnServer(phone, "abc123");
        data.setPlatformFrom(platformFrom);
        new NativeUserInfoBean(data);
        PrefsUtil.putBoolean(context, "SPKEY_ISLONGIN", true);
        return phone;
    }

    /** Runs the main looper, without moving its clock on, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
