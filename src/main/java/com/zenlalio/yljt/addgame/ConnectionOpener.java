package com.zenlalio.yljt.addgame;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the connection of a call with the client's timeouts and the request's method.
 */
public class ConnectionOpener {

    public static HttpURLConnection open(RealCall call) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(call.request.url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
        }
        connection.setConnectTimeout(call.options.connectTimeout);
        connection.setReadTimeout(call.options.readTimeout);
        connection.setRequestMethod(call.request.method.value);
        connection.setDoInput(true);
        connection.setDoOutput(call.request.body != null);
        return connection;
    }
}
