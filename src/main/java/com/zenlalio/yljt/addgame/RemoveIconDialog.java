/*
 * Shows a confirmation dialog with an icon loaded by Glide from a URL and two text buttons. The
 * buttons are found by resource name through getIdentifier against the app's own package, tagged 1
 * or 2, and routed to onClick. There, tag 1 calls the listener's onRemove and then dismisses,
 * while tag 2 only dismisses. The listener comes from setListener and may be left unset.
 */
package com.zenlalio.yljt.addgame;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenlalio.game.R;

public class RemoveIconDialog extends Dialog implements View.OnClickListener {
    private static final String logTag = "CustomRemoveIconDialog";
    private Context context = null;
    // 布局视图
    private View contentView = null;
    // 布局中包含的视图
    private TextView cancelButton;
    private TextView sureButton;
    private ImageView iconView;


    private RemoveIconListener listener;

    private String packageName;


    /**
     * Order matters: packageName and contentView must be set before loadIcon, because
     * findViewByName reads both.
     */
    public RemoveIconDialog(Context context, int theme,String icon_url) {
        super(context, theme);
        this.context = context;
        packageName = context.getPackageName();
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.custom_dialog_remove_app, null);
        loadIcon(icon_url);
        setContentView(contentView);

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(packageName+"");

    }

    /**
     * 绑定布局资源
     */
    private void loadIcon(String icon_url) {
        // Besides loading the icon, this method binds the two buttons below.
        iconView = (ImageView) findViewByName("iv_remove_icon");

        Glide.with(context).load(icon_url).into(iconView);



        // The numbers 1 and 2 are the codes onClick switches on.
        sureButton = (TextView) bindClickView("tv_sure",1);
        cancelButton = (TextView) bindClickView("tv_cancel",2);
    }

    /**
     * 绑定资源事件
     * @param name
     * @return
     */
    private View bindClickView(String name,int position) {
        // A missing view gets no tag and no listener, and null is returned to the caller.
        View view = findViewByName(name);
        if (null != view){
            view.setTag(position);
            view.setOnClickListener(this);
        }
        return view;
    }

    /**
     * 去find下该资源
     * @param name
     * @return
     */
    private View findViewByName(String name) {
        View view = null;
        if (null != contentView){
            // getIdentifier returns 0 when packageName has no id of that name; the logged value
            // shows whether the lookup worked.
            int resId = this.context.getResources().getIdentifier(name, "id", packageName);
            Log.d(logTag, "resId:_" + resId);
            view = contentView.findViewById(resId);
        }
        return view;
    }

    /**
     * 当点击时候  执行该方法
     * @param v 显示的View对象
     */
    @Override
    public void onClick(View v) {

        // The tag was stored as an Integer by bindClickView, so its string form parses back to 1
        // or 2; only tagged views are given this listener.
        int minion = Integer.parseInt(v.getTag().toString());
        switch (minion){

            case 1:
                // onRemove runs before dismiss, and a null listener is simply skipped.
                if (listener!=null){
                    listener.onRemove();
                }
                if (isShowing()){
                    dismiss();
                }
                break;
            case 2:
                if (isShowing()){
                    dismiss();
                }
                break;

            default:break;
        }
    }

    public void setListener(RemoveIconListener listener) {
        this.listener = listener;
    }
}
