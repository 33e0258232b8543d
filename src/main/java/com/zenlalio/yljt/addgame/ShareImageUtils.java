package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares pages and pictures from the web pages through the system share sheet, as text with the
 * link.
 */
public class ShareImageUtils {

    public static void share(Context context, String title, String iconUrl, String url, String desc) {
        send(context, title, (TextUtils.isEmpty(desc) ? title : desc) + " " + url);
    }

    public static void shareImage(Context context, String title, String imgUrl) {
        send(context, title, imgUrl);
    }

    public static void shareImageToFriend(Context context, int platform, String imgUrl, String content, String path) {
        send(context, content, (TextUtils.isEmpty(content) ? "" : content + " ") + imgUrl
                + (TextUtils.isEmpty(path) ? "" : " " + path));
    }

    private static void send(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
