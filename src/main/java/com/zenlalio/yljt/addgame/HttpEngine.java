/*
 * Runs one request over HttpURLConnection and turns the reply into an HttpResponse2. execute
 * checks the call's cancel flag, opens the connection through ConnectionOpener, copies headers,
 * writes any body, reads the status and, for 2xx and 3xx codes, wraps the input stream in
 * ResponseData. Any other status, and any exception, ends in a thrown exception after the stream
 * is closed and the connection is disconnected.
 */
package com.zenlalio.yljt.addgame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpEngine implements Engine {

    @Override
    public HttpResponse2 execute(RealCall executeCallable) throws Exception {

        int code;
        HttpResponse2 response = null;
        InputStream inputStream = null;

        // A call canceled before starting returns code -1 without touching the network. Body and
        // message stay null, which the builder logs.
        if (executeCallable.isCanceled()) {
            return new HttpResponse2.HttpResponseBuilder().setCode(-1).build();
        }

        Logger.logDebug(Logger.requestInfoTag, executeCallable.request);

        long startTime = System.currentTimeMillis();

        HttpURLConnection httpURLConnection = ConnectionOpener.open(executeCallable);


        // Headers must be set before the body is written or the connection opened, since
        // HttpURLConnection refuses request properties once connected.
        if (!executeCallable.request.headers.isEmpty()) {
            addHeaders(httpURLConnection, executeCallable.request);
        }

        try {
        if (executeCallable.request.body != null) {
            writeBody(httpURLConnection, executeCallable.request.body);
        }

        // When a body was written, getOutputStream in writeBody has already connected, so the
        // explicit connect is only needed without output.
        if (!(httpURLConnection.getDoOutput())) {
            httpURLConnection.connect();
        }

        Logger.logDebug(Logger.requestLiveTag, "connect");

        code = httpURLConnection.getResponseCode();

        // Only 200–399 produce a response. For example, a 404 leaves response null and ends in
        // IOException("404") below.
        if (code >= 200 && code < 400) {

            inputStream = httpURLConnection.getInputStream();

            // A cancellation during the exchange is reported as code -1 even though the reply was
            // read.
            response = new HttpResponse2.HttpResponseBuilder().
                    setBody(new ResponseData(inputStream, executeCallable)).
                    setCode(executeCallable.isCanceled() ? -1 : code).
                    setMessage(httpURLConnection.getResponseMessage()).build();

            // The stream is closed right after ResponseData is built, so ResponseData must take
            // what it needs from it in its constructor.
            IoUtil.close(inputStream);
        }
        } catch (Exception e) {
            // On failure the stream and connection are released before rethrowing, so the caller
            // sees the original exception.
            IoUtil.close(inputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw e;
        }

        Logger.logElapsed(startTime);
        Logger.logDebug(Logger.requestLiveTag, "disconnect" + " " + code + "\t" + executeCallable.isCanceled());
        Logger.logDebug(Logger.responseInfoTag, response);

        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        if (response == null) {
            throw new IOException(String.valueOf(code));
        }

        return response;
    }

    /**
     * Closes the output stream even when the body write fails; writeTo may already have closed it,
     * and this close runs regardless.
     */
    private void writeBody(HttpURLConnection httpURLConnection, RequestBody body) throws IOException {

        OutputStream outputStream = httpURLConnection.getOutputStream();

        try {
            body.writeTo(outputStream);
        } finally {
            IoUtil.close(outputStream);
        }
    }

    /**
     * Uses addRequestProperty, so values are added alongside any the connection already holds for
     * the same key instead of replacing them.
     */
    private void addHeaders(HttpURLConnection httpURLConnection, Request request) {
        for (String headKey : request.headers.keySet()) {
            httpURLConnection.addRequestProperty(headKey, request.headers.get(headKey));
        }
    }
}
