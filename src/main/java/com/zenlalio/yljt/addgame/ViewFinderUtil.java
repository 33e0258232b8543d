/*
 * Finds views by the string name of their id: Resources.getIdentifier turns the name into an id in
 * the app's package, and findViewById then looks for it under a parent view. findViewAndTag also
 * stores an int tag on the view it finds. A single instance is created lazily with double-checked
 * locking and keeps the first context passed.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

public class ViewFinderUtil {
    private static final String TAG = "FindViewUtil";
    private static ViewFinderUtil instance;

    private String packageName;

    private Context context;

    private ViewFinderUtil(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }


    public static ViewFinderUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ViewFinderUtil.class) {
                if (instance == null) {
                    instance = new ViewFinderUtil(context);
                }
            }
        }
        return instance;
    }


    public View findView(String viewId, View parentView) {
        View view = null;
        if (parentView != null) {
            Resources resources = parentView.getContext().getResources();
            // getIdentifier returns 0 when no id has that name. The package name comes from the
            // first context, while the resources come from the parent view's context.
            int resId = resources.getIdentifier(viewId, "id", packageName);
            Log.d(TAG, "resId:_" + resId);
            view = parentView.findViewById(resId);
        }
        return view;
    }

    public View findViewAndTag(View parentView, String viewId, int tag) {
        if (parentView == null) {
            return null;
        } else {
            View view = findView(viewId, parentView);
            if (view != null) {
                view.setTag(tag);
            }
            return view;
        }
    }

}
