/*
 * Sends blocking HTTP POST and GET requests with HttpURLConnection and returns the response body
 * as text. Each public method opens its own connection and writes a body if there is one. Only
 * status 200 counts as success, and the body is then read through readStream. Any other status and
 * any exception is logged and becomes a null return, so a caller cannot tell a network failure
 * from a rejected request. The connection is disconnected in finally on every path.
 */
package com.zenlalio.yljt.download;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    /**
     * Log tag for the methods below; some log calls pass the same text as a literal instead.
     */
    public static String TAG = "NetUtils";

    //发送JSON格式文件
    public static String postJson(String address, String data) {
        // Posts data unchanged as a JSON body with fixed timeouts of 5000 ms for reads and 10000
        // ms for connecting, and returns the body text or null.
        HttpURLConnection conn = null;
        try {
            //参数的问题一定要弄清楚,发送的是JSON不需要转换成键值对
            URL url = new URL(address);
            // The cast holds only for http or https addresses; any other scheme throws here, and
            // the catch turns that into null.
            conn = (HttpURLConnection) url.openConnection();
            //设置请求方式
            conn.setRequestMethod("POST");
            //设置缓存
            conn.setUseCaches(false);
            //设置读取网络延迟
            conn.setReadTimeout(5000);
            //设置连接网络延迟
            conn.setConnectTimeout(10000);
            //设置允许输出
            conn.setDoOutput(true);
            //设置请求类型
            conn.setRequestProperty("Content-Type","application/json");
            //请求
            OutputStream outputStream = conn.getOutputStream();
            // getOutputStream just above opens the connection, so every request setting must stay
            // before it; setting a request property after that throws IllegalStateException.
            Log.d(TAG,"data:_utils:_"+data);
            Log.d(TAG,"data:_getBytes:_"+data.getBytes());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
            //返回码
            int code = conn.getResponseCode();
            // Only exactly 200 succeeds; codes such as 201 or 204 go to the throw and end as null.
            if(code == 200){
                String response = readStream(conn.getInputStream());
                Log.d(TAG,"response:_"+response);
                return response;
            }
            else{
                // Thrown only to reach the catch below, which logs it and falls through to return
                // null.
                throw new NetworkErrorException("response status is "+code);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(conn != null){
                conn.disconnect();
            }

        }
        // Reached after any exception or non-200 status.
        return null;
    }

    /**
     * Passes 5000 as the read timeout and 10000 as the connect timeout; postWithTimeout takes the
     * read timeout first.
     */
    public static String postWithDefaultTimeout(String address, String str) {

        return postWithTimeout(address, str, 5000, 10000);
    }
    /**
     * Writes str as the raw POST body like postJson, but with caller-chosen timeouts in ms and no
     * Content-Type header set here.
     */
    public static String postWithTimeout(String address, String str,int readTimeout,int connectTimeout) {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setDoOutput(true);
            OutputStream out = urlConnection.getOutputStream();
            out.write(str.getBytes());
            out.flush();
            out.close();
            int code = urlConnection.getResponseCode();
            if (code == 200) {
                String response = readStream(urlConnection.getInputStream());
                Log.d(TAG, "post Response:_"+response);
                return response;
            } else {
                throw new NetworkErrorException("response status is " + code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * GET with a 5000 ms read timeout and a 10000 ms connect timeout.
     */
    public static String httpGet(String address) {

        return httpGet(address, 5000, 10000);
    }

    public static String httpGet(String address,int readTimeout,int connectTimeout) {
        HttpURLConnection urlConnection = null;

        try {
            Log.d(TAG,"get start");
            Log.d(TAG,"get try");
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            Log.d(TAG,"getResponseCode before");
            // No output is enabled, so getResponseCode itself connects and sends the GET.
            int responseCode = urlConnection.getResponseCode();
            Log.d("NetUtils", "responseCode:_"+responseCode);
            if (responseCode == 200) {
                Log.d("NetUtils", "responseCode:_responseCode:_"+responseCode);
                String response = readStream(urlConnection.getInputStream());
                Log.d("NetUtils", "response:_"+response);
                return response;

            } else {
                Log.d("NetUtils", "responseCode:_"+responseCode);
                throw new NetworkErrorException("response status is " + responseCode);
            }

        }catch (Exception e) {
            // On Android, a call from the main thread fails with NetworkOnMainThreadException,
            // which lands here and yields null, so callers must use a worker thread.
            Log.d("NetUtils","异常"+e);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Reads with the platform default charset and joins lines with "\n", so "a\r\nb" comes back as
     * "a\nb\n": any non-empty body ends with a newline, and an empty one gives "". A read error
     * stops the loop and returns the lines read so far. The stream is closed in every case.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        StringBuilder sb = new StringBuilder();
        // Counts lines only for the log at the end.
        int i = 0;
        try {
            while ((line = reader.readLine()) != null) {
                i++;
                sb.append(line + "\n");
            }
        } catch(IOException e){
            Log.d(TAG,"read exception");
            e.printStackTrace();
        }finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG,"read i:_"+i);
        return  sb.toString();
    }
}
