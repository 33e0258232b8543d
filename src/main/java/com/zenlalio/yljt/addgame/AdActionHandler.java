package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the target of an ad click: a web page in a dialog, or an app by package name, which is
 * offered for download when it is not installed.
 */
public class AdActionHandler {

    private Context context;

    public AdActionHandler(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(webView)
                .setNegativeButton("关闭", null)
                .show();
    }

    public void showDialogWithPkg(final String title, final String url, String pkgName) {
        Intent launch = pkgName == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (launch != null) {
            context.startActivity(launch);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("是否下载" + title + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle(title);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                    }
                })
                .show();
    }
}
