/*
 * Hands every caller a DefaultConnectHandle built on the given context.
 */
package com.galtenor.staticslio.a;

import android.content.Context;

public class ConnectHandleFactory {
    public static BaseConnectHandle createHandle(Context context) {
        return new DefaultConnectHandle(context);
    }
}
