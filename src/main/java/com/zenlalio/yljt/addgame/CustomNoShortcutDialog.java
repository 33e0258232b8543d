/*
 * Shows a centered dialog with two tappable text views, built from a layout looked up by name. One
 * view closes the dialog and the other asks SettingsIntentHelper to open a settings screen. The
 * themed constructor does the setup in order: keep the context, resolve the layout and background
 * by name, style the window only when the background exists, inflate the layout, wire both
 * buttons, then install the view as content. Clicks come back to onClick, which picks the action
 * from the clicked view's tag.
 */
package com.zenlalio.yljt.addgame;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomNoShortcutDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView openButton;
    private TextView knownButton;
    private Context context;
    private final static String logTag = "CustomNoShorCutDialog";
    private final static String brandHuawei = "Huawei";
    private final static String brandMeizu = "Meizu";
    private final static String brandXiaomi = "Xiaomi";
    private final static String brandSony = "Sony";
    private final static String brandOppo = "OPPO";
    private final static String brandLg = "LG";
    private final static String brandVivo = "vivo";
    private final static String brandSamsung = "samsung";
    private final static String brandLetv = "Letv";
    private final static String brandZte = "ZTE";
    private final static String brandYulong = "YuLong";
    private final static String brandLenovo = "LENOVO";

    public CustomNoShortcutDialog(Context context) {
        super(context);
    }

    public CustomNoShortcutDialog(Context context, int theme) {
        super(context, theme);
        // Stored before initViews runs, because initViews passes this field to ViewFinderUtil.
        this.context = context;
        int contentViewId = ResourceUtil2.getLayoutId("custom_no_shortcut",getContext());
        // getIdentifier returns 0 when the app package has no drawable of that name, and the check
        // below relies on that.
        int pop_window_bgId = getContext().getResources().getIdentifier("custom_dialog_bg", "drawable", getContext().getPackageName());

        Log.d(logTag,"pop_window_bgId:_"+pop_window_bgId);
        // With no background found, the window keeps its theme's default background, gravity and
        // keyboard mode.
        if (pop_window_bgId != 0) {
            //设置窗口背景、软键盘模式并居中显示
            Window window = getWindow();
            window.setBackgroundDrawableResource(pop_window_bgId);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
        }
        // Inflated with no parent, so the layout_ attributes on the layout's root view are not
        // applied.
        contentView = LayoutInflater.from(context).inflate(contentViewId, null);
        Log.d(logTag,"mView:_"+contentView);
        initViews();
        // The buttons are looked up inside contentView itself, so wiring them before it becomes
        // the dialog's content works.
        setContentView(contentView);
    }

    private void initViews() {
        ViewFinderUtil viewFinder = ViewFinderUtil.getInstance(context);
        // onClick parses each button's tag as an integer, with case 0 dismissing and case 1
        // opening settings; the 0 and 1 passed here line up with those cases.
        knownButton = (TextView) viewFinder.findViewAndTag(contentView, "tv_Iknow",0);
        knownButton.setOnClickListener(this);
        openButton = (TextView) viewFinder.findViewAndTag(contentView,"tv_open",1);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Throws if the clicked view has no tag or its tag is not an integer. Integer tags other
        // than 0 and 1 do nothing.
        int id = Integer.parseInt(view.getTag().toString());
        switch (id){
            case 0:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case 1:
                try {
                    // The dialog stays open here. Any exception from opening settings is printed
                    // and dropped.
                    SettingsIntentHelper.openSettings(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
