/*
 * Shows two agreement pages, each in its own WebView inside a frame layout, with radio buttons
 * switching which frame is visible. The two URLs arrive as intent extras and are loaded in
 * initData, where both views are configured the same way and given a shared client class. A load
 * error on either page stops it and shows a retry layout. Tapping that layout reloads both pages
 * and shows a progress dialog, which the client dismisses when a page finishes.
 */
package com.zenlalio.yljt.ui.addgame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.BaseActivity;
import com.zenlalio.yljt.addgame.WebJsInterface;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in createContentView and read in initViews, so the view must be created before the views
     * are looked up.
     */
    private View rootView;

    /**
     * 返回
     */
    private ImageView backButton;

    /**
     * 左侧协议页面
     */
    private WebView leftWebView;

    /**
     * 右侧协议页面
     */
    private WebView rightWebView;

    private FrameLayout leftLayout;

    private FrameLayout rightLayout;

    /**
     * 加载失败后点击重新加载的布局
     */
    private LinearLayout loadUrlLayout;

    /**
     * 进度条
     */
    private ProgressDialog loadingDialog;

    /**
     * 协议选择
     */
    private RadioGroup agreementGroup;

    private RadioButton leftRadio;

    private RadioButton rightRadio;

    private String leftUrl;

    private String rightUrl;

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_user_agreement, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        // Created only once, so calling initViews again reuses the same dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        backButton = rootView.findViewById(R.id.image_back);
        leftWebView = rootView.findViewById(R.id.webView_left);
        rightWebView = rootView.findViewById(R.id.webView_right);
        leftLayout = rootView.findViewById(R.id.fl_left_agreement);
        rightLayout = rootView.findViewById(R.id.fl_right_agreement);
        loadUrlLayout = rootView.findViewById(R.id.ll_web_loadUrl);
        agreementGroup = rootView.findViewById(R.id.rg_change_agreement);
        leftRadio = rootView.findViewById(R.id.rb_user_agreement_left);
        rightRadio = rootView.findViewById(R.id.rb_user_agreement_right);
        backButton.setOnClickListener(this);
        leftRadio.setOnClickListener(this);
        rightRadio.setOnClickListener(this);
        // Retry reloads both pages whichever one failed, and hides itself until another error
        // shows it again.
        loadUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重新加载webview
                leftWebView.reload();
                rightWebView.reload();
                // The dialog shown here is closed by AgreementWebViewClient.onPageFinished.
                loadingDialog.setMessage("正在加载中...");
                loadingDialog.show();
                loadUrlLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Extra keys "urlLeft" and "urlRight" must be supplied by the starting Intent.
        leftUrl = intent.getStringExtra("urlLeft");
        rightUrl = intent.getStringExtra("urlRight");
        leftWebView.loadUrl(leftUrl);
        rightWebView.loadUrl(rightUrl);

        leftWebView.getSettings().setJavaScriptEnabled(true);
        // Each page exposes its own WebJsInterface, bound to its own WebView, under the JavaScript
        // name "jsClazz".
        leftWebView.addJavascriptInterface(new WebJsInterface(mContext, this, leftWebView), "jsClazz");
        leftWebView.getSettings().setDefaultTextEncodingName("utf-8");
        leftWebView.getSettings().setSupportZoom(true);
        leftWebView.getSettings().setLoadWithOverviewMode(true);
        leftWebView.getSettings().setDomStorageEnabled(true);

        rightWebView.getSettings().setJavaScriptEnabled(true);
        rightWebView.addJavascriptInterface(new WebJsInterface(mContext, this, rightWebView), "jsClazz");
        rightWebView.getSettings().setDefaultTextEncodingName("utf-8");
        rightWebView.getSettings().setSupportZoom(true);
        rightWebView.getSettings().setLoadWithOverviewMode(true);
        rightWebView.getSettings().setDomStorageEnabled(true);

        leftWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        rightWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // setMixedContentMode exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= 21) {
            leftWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            rightWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // Separate client instances, but both share the activity's loading dialog and retry
        // layout.
        leftWebView.setWebViewClient(new AgreementWebViewClient());
        rightWebView.setWebViewClient(new AgreementWebViewClient());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;

            // Only one frame is visible at a time; the hidden page keeps its loaded state.
            case R.id.rb_user_agreement_left:
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);
                break;

            case R.id.rb_user_agreement_right:
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                break;
        }
    }


    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Either page may finish first, and on the first load the dialog was never shown, so
            // it is dismissed only while showing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stops and blanks the failed page before showing the retry layout over it.
            view.stopLoading();
            view.clearView();
            loadUrlLayout.setVisibility(View.VISIBLE);
        }
    }
}
