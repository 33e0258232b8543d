package com.telmeno.domultiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAppMonitorTest {

    /** Engine calls through the proxy arrive at the host's Stub with their arguments in order. */
    @Test
    public void proxyCallsReachStub() throws RemoteException {
        final List<String> calls = new ArrayList<>();
        final IAppMonitor.Stub host = new IAppMonitor.Stub() {
            @Override
            public void onAppSwitchForeground(String pkg, int userid) {
                calls.add("fg " + pkg + " " + userid);
            }

            @Override
            public void onAppSwitchBackground(String pkg, int userid) {
                calls.add("bg " + pkg + " " + userid);
            }

            @Override
            public void onAppLock(String pkg, int userid) {
                calls.add("lock " + pkg + " " + userid);
            }

            @Override
            public void onAdsLaunch(String pkg, int userId, String data) {
                calls.add("ads " + pkg + " " + userId + " " + data);
            }
        };
        assertSame(host, IAppMonitor.Stub.asInterface(host));
        // A binder with no local interface, as a remote one looks, gets the proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return host.transact(code, data, reply, flags);
            }
        };
        IAppMonitor proxy = IAppMonitor.Stub.asInterface(remote);
        proxy.onAppSwitchForeground("com.example.chat", 1);
        proxy.onAppSwitchBackground("com.example.chat", 1);
        proxy.onAppLock("com.example.chat", 2);
        proxy.onAdsLaunch("com.example.chat", 0, "{\"slot\":1}");

        assertEquals("fg com.example.chat 1", calls.get(0));
        assertEquals("bg com.example.chat 1", calls.get(1));
        assertEquals("lock com.example.chat 2", calls.get(2));
        assertEquals("ads com.example.chat 0 {\"slot\":1}", calls.get(3));
    }
}
