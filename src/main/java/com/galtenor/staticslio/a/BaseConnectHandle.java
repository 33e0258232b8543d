/*
 * Picks a statistics endpoint for an event id, optionally routes through a carrier or system HTTP
 * proxy, and prepares a POST connection that concrete subclasses then send with. send and sendData
 * both call openConnection first, which stores the configured HttpURLConnection in the protected
 * connection field, and only then hand over to the abstract transmitBean or transmitText. Endpoint
 * URLs are mutable statics, so the host setters change the target for every instance from then on.
 * buildPayload joins a chain of linked beans into one CRLF-separated body.
 */
package com.galtenor.staticslio.a;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.beans.StatisticBean;
import com.galtenor.staticslio.util.StatisticsUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * 数据发送的具体实现
 */
public abstract class BaseConnectHandle {
    private static final String LOG_TAG = "BaseConnectHandle";
    private static final int CONNECT_TIMEOUT = 30000;
    protected HttpURLConnection connection;
    /**
     * Set true for the debug basic-data endpoint, the user URL or new-behave beans; it is only
     * ever assigned true or OR-ed with true, so once set it stays set for later calls on the same
     * instance.
     */
    private boolean usingUserUrl = false;
    /**
     * 上下文
     */
    protected Context context;

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_PARAM = "";
    /**
     * 待发送
     */
    public static final int STATE_PENDING = 1;
    /**
     * 发送成功
     */
    public static final int STATE_SUCCESS = 0;
    /**
     *  发送失败
     */
    public static final int STATE_ERROR = 2;
    public static final int STATE_FAILED = 2;

    /**
     * The TEST_ addresses are chosen only in debug mode, while BEHAVE_COUNT_URL serves new-behave
     * beans in both modes.
     */
    public static String TEST_USER_DATA_URL = "http://10.0.0.117:8019/userdata.php";
    public static String USER_DATA_URL = "http://stats.example/userdata.php";
    public static String NEW_USER_URL = "http://stats.example/newuser.php";

    private static final String TEST_FUNCTION_DATA_URL = "http://10.0.0.117:8019/functiondata.php";
    public static String FUNCTION_DATA_URL = "http://stats.example/functiondata.php";

    public static String TEST_MULTI_ADD_URL = "http://10.0.0.95:8007/multiaddata.php";
    public static String MULTI_ADD_URL = "http://stats.example/multiaddata.php";
    public static String BEHAVE_COUNT_URL = "http://stats.example/daBehaveCount.php";

    public static final String HOST_NAME = "stats.example";

    public static String setFunctionHost(String hostname){
        FUNCTION_DATA_URL = "http://" + hostname + "/functiondata.php";
        return FUNCTION_DATA_URL;
    }

    public static String setUserHost(String hostname){
        USER_DATA_URL = "http://" + hostname + "/userdata.php";
        return USER_DATA_URL;
    }

    public static String setNewUserHost(String hostname){
        NEW_USER_URL = "http://" + hostname + "/newuser.php";
        return NEW_USER_URL;
    }

    public static String setMultiAddHost(String hostname){
        MULTI_ADD_URL = "http://" + hostname + "/multiaddata.php";
        return MULTI_ADD_URL;
    }

    public static String setBehaveCountHost(String hostname){
        BEHAVE_COUNT_URL = "http://" + hostname + "/daBehaveCount.php";
        return BEHAVE_COUNT_URL;
    }

    public BaseConnectHandle(Context context) {
        this.context = context;
    }

    public boolean isUsingUserUrl() {
        return usingUserUrl;
    }

    /**
     * Returns STATE_SUCCESS after storing a configured but not yet connected POST connection in
     * connection, STATE_ERROR when the URL cannot be built, and STATE_PENDING for any other
     * exception.
     */
    public int openConnection(int eventId, String data, StatisticBean statisticBean) {
        HttpURLConnection httpURLConnection = null;
        URL url = null;
        int ret = STATE_ERROR;
        try {
            String serACUrl = null;
            boolean isNewBehave = false;
            if (statisticBean != null) {
                isNewBehave = statisticBean.isNewBehave();
            }
            // 19: 基本数据, 18: 新用户, 1000: 行为统计分界
            if (StatisticsManager.getInstance(context).getDebugMode()) {//调试模式(不区分接口直接发都能用)
                // In debug mode event 19 goes to the test user URL, other ids below 1000 (18
                // included) to the test function URL, and ids above 1000 to the behave-count or
                // test multi-add URL.
                if (eventId == 19) {
                    serACUrl = TEST_USER_DATA_URL;//基本数据发送到user地址
                    usingUserUrl = true;
                } else if (eventId < 1000) {
                    serACUrl = TEST_FUNCTION_DATA_URL;
                } else if (eventId > 1000) {
                    //行为统计接口单独使用
                    if (isNewBehave) {
                        serACUrl = BEHAVE_COUNT_URL;
                    } else {
                        serACUrl = TEST_MULTI_ADD_URL;
                    }
                }
                if (StatisticsUtil.isDebugEnabled()) {
                    StatisticsUtil.logTagged(LOG_TAG, "debug build:" + serACUrl);
                }
            } else {//关闭调试模式， 不同接口走不同地址
                // Outside debug mode 18 and 19 go to the new-user and user URLs, other ids below
                // 1000 to the function URL, and ids above 1000 by the same new-behave test; id
                // 1000 matches no branch in either mode, leaving serACUrl null.
                if (eventId != 19 &&
                        eventId != 18) {//非基本协议走function地址(尽可能走这个接口)
                    if (eventId < 1000) {
                        serACUrl = FUNCTION_DATA_URL;
                        if (StatisticsUtil.isDebugEnabled()) {
                            StatisticsUtil.logTagged(LOG_TAG, "non-basic protocol:" + serACUrl);
                        }
                    } else if (eventId > 1000) {//行为统计接口走多加地址
                        if (isNewBehave) {
                            serACUrl = BEHAVE_COUNT_URL;
                        } else {
                            serACUrl = MULTI_ADD_URL;
                        }
                        if (StatisticsUtil.isDebugEnabled()) {
                            StatisticsUtil.logTagged(LOG_TAG, "av protocol:" + serACUrl);
                        }
                    }
                } else {
                    if (eventId == 18) {
                        serACUrl = NEW_USER_URL;
                    } else {
                        serACUrl = USER_DATA_URL;
                    }
                    if (StatisticsUtil.isDebugEnabled()) {
                        StatisticsUtil.logTagged(LOG_TAG, "basic protocol:" + serACUrl);
                    }
                }
            }
            Proxy proxy = null;

            // 运营商类型: 1 不使用代理, 2 使用系统默认代理
            boolean needProxy = StatisticsUtil.isUsingProxy(context) && StatisticsUtil.getSimCarrier(context) != 1;
            // A proxy is used only when StatisticsUtil reports one and the carrier type is not 1;
            // type 2 takes the system default host and port, any other type the host and port
            // StatisticsUtil supplies. An exception while building it is swallowed and proxy stays
            // null, so the request goes direct.
            if (needProxy) {
                try {
                    if (StatisticsUtil.getSimCarrier(context) == 2) {
                        String defaultHost = android.net.Proxy.getDefaultHost();
                        int defaultPort = android.net.Proxy.getDefaultPort();
                        proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(defaultHost, defaultPort));

                    } else {
                        String hostName = StatisticsUtil.getProxyHost(context);
                        int port = StatisticsUtil.getProxyPort(context);
                        proxy = new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(hostName, port));
                    }
                } catch (Exception e) {
                }
            }

            // Evaluated once the target is known: a match with the current USER_DATA_URL, or a
            // new-behave bean, also marks the instance as using the user URL, which picks
            // EMPTY_SUFFIX instead of EMPTY_PARAM below.
            usingUserUrl = usingUserUrl || TextUtils.equals(USER_DATA_URL, serACUrl) || isNewBehave;
            url = new URL(serACUrl + (isUsingUserUrl() ? EMPTY_SUFFIX : EMPTY_PARAM));
            StatisticsUtil.logTagged(LOG_TAG,url.toString() + "\t" + isUsingUserUrl() );


            if (proxy != null) {
                httpURLConnection = (HttpURLConnection) url.openConnection(proxy);
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }
            // POST with a form-encoded body, no caching, redirects followed, and 30-second connect
            // and read timeouts.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setConnectTimeout(30 * 1000);
            httpURLConnection.setReadTimeout(30 * 1000);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Assigned only after every setting succeeds, so a failure leaves connection holding
            // whatever an earlier call stored.
            connection = httpURLConnection;
            ret = STATE_SUCCESS;
        } catch (MalformedURLException e) {
            ret = STATE_ERROR;
        } catch (Exception e) {
            e.printStackTrace();
            // Non-URL failures report STATE_PENDING, which send and sendData do not treat as an
            // abort.
            ret = STATE_PENDING;
        }
        return ret;
    }

    /**
     * Called only after openConnection has returned something other than STATE_ERROR.
     */
    public abstract void transmitBean(BaseBean baseBean) throws Throwable;
    public abstract boolean transmitText(String payload) throws Throwable;


    /**
     * 发送数据
     */
    public void send(BaseBean baseBean) {
        // A StatisticBean is passed on so openConnection can check isNewBehave; other beans count
        // as not new-behave.
        String data = baseBean.getmData();
        int funId = baseBean.getmFunId();
        StatisticBean statisticBean = null;
        if (baseBean instanceof StatisticBean) {
            statisticBean = (StatisticBean) baseBean;
        }
        int i = openConnection(funId, data, statisticBean);
        // On STATE_ERROR the bean's state is left unchanged; only a throw from transmitBean marks
        // it STATE_ERROR.
        if (STATE_ERROR == i) {
            return;
        }
        try {
            transmitBean(baseBean);
        } catch (Throwable throwable) {
            baseBean.setmState(STATE_ERROR);
        }
    }

    /**
     * 直接发送缓存数据
     */
    public boolean sendData(int funId, String data) {
        // Cached text has no bean, so it is never routed as new-behave; returns false on a URL
        // error or any throw, otherwise transmitText's result.
        int i = openConnection(funId, data, null);
        if (STATE_ERROR == i) {
            return false;
        }
        try {
            return transmitText(data);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 将对象数据转换为string
     */
    public StringBuilder buildPayload(BaseBean baseBean) throws Throwable {
        // Starts from this bean's data and appends each linked bean's data after CRLF, stopping at
        // the first link that is null or has null data; for A, B, (null data), D the result is A
        // CRLF B and D is dropped.
        StringBuilder sb = new StringBuilder(baseBean.getmData());
        BaseBean next = baseBean.getmNext();
        while (next != null && next.getmData() != null) {
            sb.append("\r\n");
            sb.append(next.getmData());
            next = next.getmNext();
        }
        return sb;
    }

}
