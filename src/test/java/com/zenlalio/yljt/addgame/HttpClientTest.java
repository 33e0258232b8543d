package com.zenlalio.yljt.addgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    private final HttpClient client = new HttpClient.Builder().setConnectTimeout(5000).setReadTimeout(5000).build();

    private volatile HttpResponse2 success;
    private volatile Exception failure;
    private volatile boolean onMainThread;

    /** Answers /status/N with code N; anything else with 200 and "METHOD|Content-Type|body". */
    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int code = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
                byte[] reply = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
                        + "|" + new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
                exchange.sendResponseHeaders(code, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getRunsInlineAndOnDispatcher() {
        RealCall call = client.newCall(new Request.Builder().setUrl(base + "/a").get().build());

        HttpResponse2 inline = call.executeInline();
        HttpResponse2 dispatched = call.execute();

        assertEquals(200, inline.getCode());
        assertEquals("GET|null|", inline.getBody().asString());
        assertEquals("GET|null|", dispatched.getBody().asString());
    }

    @Test
    public void formPostSendsEncodedFields() {
        FormBody body = new FormBody.FormBodyBuilder().add("name", "a b&c").build();

        HttpResponse2 response = client.newCall(new Request.Builder().setUrl(base + "/form").post(body).build()).executeInline();

        assertEquals("POST|application/x-www-form-urlencoded; charset=UTF-8|name=a+b%26c", response.getBody().asString());
    }

    @Test
    public void multipartPostSendsTextAndFileParts() throws IOException {
        File file = File.createTempFile("upload", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("file-bytes".getBytes("UTF-8"));
        out.close();
        MultipartBody body = new MultipartBody.Builder("BOUND").addPart("k", "v").addFile("text/plain", "f", file).build();

        String echo = client.newCall(new Request.Builder().setUrl(base + "/up").post(body).build()).executeInline().getBody().asString();

        assertEquals("POST|multipart/form-data; boundary=BOUND|"
                + "--BOUND\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"
                + "--BOUND\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\nfile-bytes\r\n--BOUND--\r\n", echo);
        file.delete();
    }

    @Test
    public void enqueueDeliversSuccessOnMainThread() throws InterruptedException {
        client.newCall(new Request.Builder().setUrl(base + "/async").get().build()).enqueue(callback());

        awaitCallback();

        assertTrue(onMainThread);
        assertEquals("GET|null|", success.getBody().asString());
    }

    @Test
    public void non2xxAndIoFailuresReachCallbackAsErrors() throws Exception {
        client.newCall(new Request.Builder().setUrl(base + "/status/404").get().build()).enqueue(callback());
        awaitCallback();
        assertNull(success);
        assertTrue(failure instanceof IOException);
        assertEquals("404", failure.getMessage());

        failure = null;
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        client.newCall(new Request.Builder().setUrl("http://127.0.0.1:" + port + "/").get().build()).enqueueDirect(callback());
        for (int i = 0; i < 500 && failure == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(failure instanceof IOException);
        assertNull(success);
    }

    @Test
    public void canceledCallReturnsMinusOneWithoutBody() {
        RealCall call = client.newCall(new Request.Builder().setUrl(base + "/c").get().build());
        call.setCanceled(true);

        HttpResponse2 response = call.execute();

        assertEquals(-1, response.getCode());
        assertNull(response.getBody());

        final RealCall reading = client.newCall(new Request.Builder().setUrl(base + "/slow").get().build());
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("part".getBytes("UTF-8"));
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                reading.setCanceled(true);
                exchange.getResponseBody().write("rest".getBytes("UTF-8"));
                exchange.close();
            }
        });
        assertEquals(-1, reading.executeInline().getCode());
    }

    @Test
    public void cacheHandsBackStoredResponse() {
        Request request = new Request.Builder().setUrl(base + "/cached").get().build();
        HttpResponse2 response = client.newCall(request).executeInline();
        MemoryCache cache = new MemoryCache();

        cache.deliver(request, response);

        assertSame(response, cache.execute(request));
    }

    private Callback2 callback() {
        return new Callback2() {
            @Override
            public void onSuccess(HttpResponse2 response) {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                success = response;
            }

            @Override
            public void onFailure(Request request, Exception cause) {
                failure = cause;
            }
        };
    }

    private void awaitCallback() throws InterruptedException {
        for (int i = 0; i < 500 && success == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
