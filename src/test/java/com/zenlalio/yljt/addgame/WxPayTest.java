package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WxPayTest {

    private static final String DATA = "{\"appid\":\"wx0123\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx-prepay-1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (WxPayManager.instance != null) {
            WxPayManager.instance.startPayment();
        }
    }

    /** WeChat answers the pay as it does: through <package>.wxapi.WXPayEntryActivity. */
    private void deliver(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay-1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=wx0123";
        MMessageActV2.send(app, args);
        // The WeChat app marks what it delivers with its token.
        Intent delivered = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        ResolveInfo target = app.getPackageManager().resolveActivity(delivered, 0);
        assertEquals(WxPayEntryActivity.class.getName(), target.activityInfo.targetActivity);
        assertTrue(target.activityInfo.exported);
        WxPayEntryActivity entry = Robolectric.buildActivity(WxPayEntryActivity.class,
                new Intent(delivered).setClass(app, WxPayEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page's pay: without WeChat nothing reports it paid; WeChat's PayResp reaches the page's callback. */
    @Test
    public void payResultComesBackToTheCallback() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("data", DATA);
        int ret = WxPayManager.getInstance(page).pay(page, map, new com.zenlalio.yljt.download.StatusListener() {
            @Override
            public void onStatus(int type, int status, String id) {
                results.add(type + "/" + status + "/" + id);
            }
        });
        assertEquals(0, ret);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        deliver(-2);
        assertEquals("2/1/wx-prepay-1", results.get(0));
        deliver(0);
        assertEquals("2/0/wx-prepay-1", results.get(1));
    }

    /** Pay data missing from the map: nothing is sent and -1 comes back. */
    @Test
    public void payWithoutDataIsRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-1, WxPayManager.getInstance(page).pay(page, new HashMap<String, Object>(), null));
    }
}
