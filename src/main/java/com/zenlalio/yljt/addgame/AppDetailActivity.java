package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.ImageLoader2;

import java.io.File;
import java.util.List;

/**
 * Opens a clone the engine has not got ready: shows the app, installs it into the engine while
 * the detail ad (slot "4") runs, then launches it.
 */
public class AppDetailActivity extends BaseActivity {

    private static final int MSG_COUNTDOWN = 1;
    private static SkNativeInfoBean2 appInfo;

    private View rootView;
    private ImageView adImage;
    private FrameLayout adContainer;
    private TextView skipView;
    private WebView webView;
    private AdActionHandler adHandler;
    private String packageName;
    private String path;
    private int uid;
    private int countdown;
    private boolean launched;

    public static void setAppInfo(SkNativeInfoBean2 info) {
        appInfo = info;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                skipView.setText("跳过 " + countdown + "S");
                if (countdown <= 0) {
                    skipAd();
                } else {
                    countdown--;
                    sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }
            }
        }
    };

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_app_detail, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        packageName = intent.getStringExtra("packageName");
        path = intent.getStringExtra("path");
        uid = intent.getIntExtra("uid", 0);
        ((TextView) rootView.findViewById(R.id.tv_app_detail_name)).setText(intent.getStringExtra("appName"));
        String iconPath = intent.getStringExtra("iconpath");
        if (!TextUtils.isEmpty(iconPath) && new File(iconPath).exists()) {
            ((ImageView) rootView.findViewById(R.id.iv_app_detail_icon)).setImageBitmap(BitmapFactory.decodeFile(iconPath));
        }
        adImage = rootView.findViewById(R.id.iv_app_detail_ad);
        adContainer = rootView.findViewById(R.id.fl_app_detail_ad);
        skipView = rootView.findViewById(R.id.tv_app_detail_skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeMessages(MSG_COUNTDOWN);
                skipAd();
            }
        });
    }

    @Override
    protected void initData() {
        if (appInfo != null && TextUtils.equals(appInfo.getAppPackageName(), packageName) && TextUtils.isEmpty(path)) {
            path = appInfo.getApkPath();
        }
        UserUtils.getInstance().installApk(mContext, path, false, uid);
        new AdPresenter(mContext, this).loadAd("4", "SPKEY_AD_SHOWTYPE4", "SPKEY_ADLIST_POSITION4", "SPKEY_AD_SHOW_COUNT4");
    }

    private void startCountdown(String stayTime) {
        countdown = Integer.parseInt(stayTime);
        skipView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /** Ad types 2 to 5: a picture whose tap opens the ad's target the way the splash does. */
    public void showAdByType(List<ADBean.DataBean.ListBean> list, final int type, int position) {
        final ADBean.DataBean.ListBean ad = list.get(position);
        adImage.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(mContext, ad.getPic(), adImage);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    ArticleActivity.startArticle(mContext, ad.getLink());
                } else if (type == 3) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                } else {
                    if (adHandler == null) {
                        adHandler = new AdActionHandler(mContext);
                    }
                    if (type == 4) {
                        adHandler.showDialog(ad.getTitle(), ad.getLink());
                    } else {
                        adHandler.showDialogWithPkg(ad.getTitle(), ad.getLink(), ad.getPkg_name());
                    }
                }
            }
        });
        startCountdown(ad.getStay_time());
    }

    /** Ad type 6: a web page. */
    public void showWebAd(List<ADBean.DataBean.ListBean> list, int position) {
        ADBean.DataBean.ListBean ad = list.get(position);
        webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        adContainer.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(ad.getLink());
        startCountdown(ad.getStay_time());
    }

    /** Ad type 1: the GDT splash ad; the app opens when it ends or fails. */
    public void showGdtAd(ADBean.DataBean.ListBean ad) {
        new SplashAD(this, "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {
                skipAd();
            }

            @Override
            public void onNoAD(AdError adError) {
                skipAd();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long l) {
            }
        }).fetchAndShowIn(adContainer);
    }

    /** Ends the ad: launches the clone once and closes this screen. */
    public void skipAd() {
        if (launched) {
            return;
        }
        launched = true;
        UserUtils.getInstance().launchApp(mContext, path, packageName, uid);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_COUNTDOWN);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
