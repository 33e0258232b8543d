/*
 * Shows a news list for the category id passed to newInstance, fetched with Retrofit.
 * onViewCreated builds a nonce and a SHA-1 signature once, then either asks for an access token
 * when none is stored in prefs or goes straight to requestNews. A successful token callback stores
 * the token and starts requestNews(true). Each news request sends device details, the nonce,
 * signature and token, and time bounds kept in two lists that refresh and load-more calls update.
 * A reply whose ret is not 0 triggers a new token request, and retryCount caps how many are made.
 */
package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarix.nui.yhsuper.bean.JrttAccessTokenBean;
import com.torsarix.nui.yhsuper.bean.JrttNewsItemBean;
import com.zenlalio.game.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JrttListFragment extends BaseFragment {
    private static final String TAG = "JrttListFragment";
    /**
     * appKey goes into the signature, and partner is sent with both request types. tokenPrefKey is
     * the prefs key under which the access token persists between fragment instances.
     */
    public static String appKey = "YOUR_JRTT_APP_KEY";
    public static String partner = "YOUR_JRTT_PARTNER";
    public static String tokenPrefKey = "spkeyJrttToken";
    /**
     * Bundle key written by newInstance and read in onCreateView; creating the fragment without
     * newInstance leaves getArguments null.
     */
    private static String ARG_CATEGORY_ID = "CategoryId";
    private RecyclerView recyclerView;
    private JrttNewsAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * 分类 id
     */
    private String category;
    private boolean initialLoad = true;
    /**
     * A timestamp string computed once in onViewCreated and sent as both nonce and timestamp, so
     * every request from this fragment carries the same value.
     */
    private String nonce;
    private String signature;
    /**
     * Counts token requests over the fragment's lifetime. requestToken proceeds while the count is
     * 0 to 5 and returns once it reaches 6, so at most six token requests are made.
     */
    private int retryCount = 0;
    /**
     * 请求最新和更多的时间小记本
     */
    private ArrayList<String> minBehotTimes = new ArrayList<>();
    /**
     * Cleared and reseeded on each refresh and appended on each load-more; the last entry is the
     * max_behot_time sent next.
     */
    private ArrayList<String> maxBehotTimes = new ArrayList<>();
    public static JrttListFragment newInstance(String categoryId) {
        JrttListFragment fragment = new JrttListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_jrtt_list, null);
        category = getArguments().getString(ARG_CATEGORY_ID);
        return parent;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new JrttNewsAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // Must be set before the signature and before either request, since all of them use it.
        nonce = TimeUtils.getTimestamp();
        ArrayList<String> signatures = new ArrayList<>();
        signatures.add(appKey);                    // [1]加入需要验证的值
        signatures.add(nonce);                     // [2]加入签名nonce
        signatures.add(nonce);                     // [3]加入请求参数timestamp
        Collections.sort(signatures);              // [4]按照字典排序
        try {
            // nonce appears twice in the list, so sorting only decides whether appKey goes first
            // or last. For example, with appKey "b" and nonce "a" the sorted list is a, a, b and
            // the hashed input is "aab". If SHA1 is unavailable, signature stays null.
            signature = sha1(signatures.get(0) + signatures.get(1) + signatures.get(2));  // [5]拼装后按照sha1算法获得结果
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String token = PrefsUtil.getString(context, tokenPrefKey);
        // Without a stored token, the token request runs first and starts the news refresh itself
        // once it succeeds; otherwise the stored token is reused.
        if (token == null || TextUtils.isEmpty(token)) {
            requestToken();
        } else {
            requestNews(true);
        }
    }

    private boolean hidden;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }


    /**
     * Sends device details and the signed parameters. Only a successful HTTP response can lead to
     * a retry: ret 0 with data stores the token and refreshes the news, any other body calls this
     * method again, and a network failure is only logged.
     */
    private void requestToken() {
        if (retryCount > 5) {
            return;
        }
        retryCount++;
        Map<String, String> map = new HashMap<>();
        String imei = DeviceInfo.getMainApkImei(context);
        String uuid = DeviceInfo.getUuid(context);
        // The cast requires this fragment's context to be an Activity, as in requestNews.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        map.put("udid", imei);
        map.put("openudid", uuid);
        map.put("os", "Android");
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("os_api", Build.VERSION.SDK_INT + "");
        map.put("device_model", Build.BRAND);
        map.put("language", "simplified");
        // Written as height then width, for example "1920*1080".
        map.put("resolution", display.getHeight() + "*" + display.getWidth());
        map.put("mc", PhoneInfoUtils.getMac(context));
        map.put("nonce", nonce);
        map.put("timestamp", nonce);//时间戳，与 nonce 相同
        map.put("signature", signature);// 由 appKey 和 nonce 排序拼接后通过 sha1 运算所得
        map.put("partner", partner);
        Log.d(TAG, "initData: " + map.keySet());

        Call<JrttAccessTokenBean> call = RetrofitClient.getServiceApi().requestJrttToken(map);
        call.enqueue(new Callback<JrttAccessTokenBean>() {
            @Override
            public void onResponse(Call<JrttAccessTokenBean> call, Response<JrttAccessTokenBean> response) {
                if (response.isSuccessful()) {
                    JrttAccessTokenBean info = response.body();
                    JrttAccessTokenBean.DataBean data = info.getData();
                    if (info.getRet() == 0 && data != null) {
                        String token = data.getAccess_token();
                        PrefsUtil.putString(context, tokenPrefKey, token);
                        requestNews(true);
                    } else {
                        // Retries at once. The retryCount check at the top ends the chain.
                        requestToken();
                    }
                }
            }

            @Override
            public void onFailure(Call<JrttAccessTokenBean> call, Throwable t) {
                Log.d(TAG, "onFailure: ");
            }
        });
    }

    /**
     * isRefresh true fetches the newest items and false loads more. The token is read from prefs
     * at call time, so a token stored by requestToken just before is used.
     */
    private void requestNews(final boolean isRefresh) {
        String token = PrefsUtil.getString(context, tokenPrefKey);
        Map<String, String> map = new HashMap<>();
        String imei = DeviceInfo.getMainApkImei(context);
        String imsi = DeviceInfo.getSubscriberId2(context);
        String uuid = DeviceInfo.getUuid(context);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        String netWorkType = NetworkUtil.getNetworkType(context);
        // Missing identifiers are sent as empty strings instead of null values.
        if (imsi == null) {
            imsi = "";
        }
        if (imei == null) {
            imei = "";
        }
        if (uuid == null) {
            uuid = "";
        }
        // Maps the network type to the ac value: 2G becomes "mobile", 3G "3g", 4G "4g" and WIFI
        // "wifi". Any other type keeps "unknow".
        String actionSet = "unknow";
        map.put("category", category);      //类型

        map.put("imei", imei);
        map.put("dt", Build.MODEL);
        map.put("language", "simplified");
        switch (netWorkType) {
            case "2G":
                actionSet = "mobile";
                break;
            case "3G":
                actionSet = "3g";
                break;
            case "4G":
                actionSet = "4g";
                break;
            case "WIFI":
                actionSet = "wifi";
                break;
            default:
                break;
        }
        map.put("ac", actionSet);
        map.put("ip", PhoneInfoUtils.getIpAddress());
        map.put("uuid", uuid);
        map.put("openudid", uuid);

        map.put("imsi", imsi);
        map.put("type", "1");
        map.put("os", "Android");                   //操作系统
        map.put("os_version", Build.VERSION.RELEASE);
        map.put("device_brand", Build.BRAND);
        // Latitude and longitude are sent only when a location is available.
        if (PhoneInfoUtils.getLocation(context) != null) {
            map.put("latitude", PhoneInfoUtils.getLocation(context).getLatitude() + "");
            map.put("longitude", PhoneInfoUtils.getLocation(context).getLongitude() + "");
        }
        map.put("resolution", display.getHeight() + "*" + display.getWidth());
        map.put("nonce", nonce);
        map.put("timestamp", nonce);        //时间戳，与 nonce 相同
        map.put("signature", signature);        // 由 appKey 和 nonce 排序拼接后通过 sha1 运算所得
        map.put("partner", partner);
        map.put("access_token", token);
        if (isRefresh) {                                        //在刷新的时候请求参数为min_behot_time
            // On the first refresh the min bound is now minus 10, and on later refreshes it is
            // now. For example, at time 1000 the first refresh sends min 990 and max 1000, and
            // maxBehotTimes becomes just "1000".
            long minTime = Long.parseLong(TimeUtils.getTimestamp());     //刷新最小时间 减10秒
            if (minBehotTimes.size() <= 0) {
                minBehotTimes.add((minTime - 10 )+ "");
            } else {
                minBehotTimes.add(minTime + "");
            }
            map.put("min_behot_time", minBehotTimes.get(minBehotTimes.size() - 1));    //请求最新的新闻时，可填入上次拉取的最小时间
            map.put("max_behot_time", minTime + "");        //最大行为时间
            maxBehotTimes.clear();
            maxBehotTimes.add(minTime + "");
        } else {                                                 //加载更多
            // Load-more reuses the min bound from the last refresh. For max it sends the last
            // recorded time, then records the current one. After a refresh at 1000, a load-more at
            // 1050 sends max 1000 and appends 1050, so the next load-more sends 1050. If the list
            // was empty, the current time is both sent and added twice.
            map.put("min_behot_time", minBehotTimes.get(minBehotTimes.size() - 1));
            String time = TimeUtils.getTimestamp();                   //当前时间
            if (maxBehotTimes.size() <= 0) {
                maxBehotTimes.add(time);
            }
            map.put("max_behot_time", maxBehotTimes.get(maxBehotTimes.size() - 1));    //最大行为时间
            if (maxBehotTimes.size() > 0) {
                maxBehotTimes.add(time);
            }

        }
        Log.d(TAG, "requestNewsListData: map = " + map.keySet());
        Call<JrttNewsItemBean> call = RetrofitClient.getServiceApi().requestJrttNews(map);
        call.enqueue(new Callback<JrttNewsItemBean>() {
            @Override
            public void onResponse(Call<JrttNewsItemBean> call,
                                   Response<JrttNewsItemBean> response) {
                if (response.isSuccessful()) {
                    JrttNewsItemBean info = response.body();
                    // A ret other than 0 is handled as a token problem. The new token request ends
                    // in requestNews(true), so a failed load-more is followed by a refresh.
                    if (info != null && info.getRet() == 0) {
                        List<JrttNewsItemBean.DataBean> data = info.getData();
                        adapter.setData(data, isRefresh);
                    } else {
                        requestToken();
                    }
                }
                // Runs after every response, whether successful or not, and also on network
                // failure.
                onRequestFinished(isRefresh);
            }

            @Override
            public void onFailure(Call<JrttNewsItemBean> call, Throwable t) {
                onRequestFinished(isRefresh);
            }
        });
    }
    /**
     * SHA1 摘要
     *
     * @param str
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String sha1(String str) throws NoSuchAlgorithmException {
        MessageDigest messageDigest;
        messageDigest = MessageDigest.getInstance("SHA1");
        // getBytes uses the platform default charset.
        byte[] byteArray = messageDigest.digest(str.getBytes());
        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Adding 256 makes every byte print as three hex digits, and substring(1) keeps the
            // low two, so leading zeros survive. For example, 0x0A gives 266, which is "10a" and
            // becomes "0a". The 20 digest bytes give 40 hex characters.
            md5StrBuff.append(Integer.toString((byteArray[i] & 0xFF) + 256, 16).substring(1));
        }
        return md5StrBuff.toString();
    }
    private void onRequestFinished(boolean isRefresh) {
    }
}
