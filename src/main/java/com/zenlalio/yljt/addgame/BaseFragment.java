package com.zenlalio.yljt.addgame;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the main screen's fragments. The context fields and the broadcast action prefix (the
 * package name) are set when the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    protected Context mContext;
    protected String actionPrefix;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
        this.mContext = context;
        this.actionPrefix = context.getPackageName();
    }

    protected void showToast(String msg) {
        ToastUtils.show(context, msg);
    }
}
