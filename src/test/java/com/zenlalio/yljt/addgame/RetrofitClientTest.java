package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsarix.nui.yhsuper.bean.ADBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    @BeforeClass
    public static void pointAtServer() {
        System.setProperty("app.server", AppServer.hostPort());
    }

    /** An ad request reaches the replacement server; its answer is parsed and handed over on the main thread. */
    @Test
    public void adConfigCallReachesServerAndParsesOnMainThread() throws Exception {
        final AtomicReference<ADBean> body = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        RetrofitClient.getServiceApi()
                .getAdShowConfig("", "5", "0", "1", "0", "test", "", "1")
                .enqueue(new Callback<ADBean>() {
                    @Override
                    public void onResponse(Call<ADBean> call, Response<ADBean> response) {
                        looper.set(Looper.myLooper());
                        body.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<ADBean> call, Throwable t) {
                        throw new AssertionError(t);
                    }
                });
        for (int i = 0; i < 500 && body.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertSame(Looper.getMainLooper(), looper.get());
        ADBean.DataBean data = body.get().getData();
        assertEquals("2", data.getType());
        ADBean.DataBean.ListBean ad = data.getList().get(0);
        assertEquals("501", ad.getId());
        assertEquals(3, Integer.parseInt(ad.getStay_time()));
        assertTrue(ad.getPic().startsWith(AppServer.start()));
    }
}
