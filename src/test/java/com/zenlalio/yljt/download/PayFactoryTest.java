package com.zenlalio.yljt.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zenlalio.yljt.addgame.WxPayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat pay is the one the factory hands out; Alipay has no instance here. */
    @Test
    public void factoryGivesWeChatPay() {
        PayBase pay = PayFactory.getPayInstance(app, PayFactory.PAY_TYPE_WX);
        assertTrue(pay instanceof WxPayManager);
        assertNull(PayFactory.getPayInstance(app, PayFactory.PAY_TYPE_ALI));
        pay.startPayment();
    }

    /** The request code: version, channels, device key, base62 uid, fixed "i", rid 0, package, random; at most 64 chars. */
    @Test
    public void requestCodeFields() {
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("uid", "100").commit();
        String code = PayRequestUtil.buildRequestCode(app, "com.tencent.mm");
        String[] parts = code.split("_");
        assertEquals("A1", parts[0]);
        assertEquals("1", parts[1]);
        assertEquals("1", parts[2]);
        assertTrue(code, code.contains("_1C_i_0_com.tencent.mm_"));
        assertTrue(code.length() <= 64);
        assertEquals(64, PayRequestUtil.buildRequestCode(app, "com.example.a.very.long.package.name.that.goes.on").length());
    }
}
