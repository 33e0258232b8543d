package com.telmeno.domultiple.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.domultiple.R;
import com.telmeno.domultiple.db.AppSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of clones, each with a switch; the checker tells each switch's state and the listener
 * hears each tap.
 */
public class PackageSwitchListAdapter extends BaseAdapter {

    public interface OnItemToggleListener {
        void onToggle(AppSetting app, boolean on);
    }

    public interface ItemChecker {
        boolean isItemChecked(AppSetting app);
    }

    private final Context context;
    private List<AppSetting> items = new ArrayList<>();
    private OnItemToggleListener toggleListener;
    private ItemChecker itemChecker;

    public PackageSwitchListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemToggleListener(OnItemToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setItemChecker(ItemChecker checker) {
        this.itemChecker = checker;
    }

    public void setItems(List<AppSetting> items) {
        this.items = items == null ? new ArrayList<AppSetting>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppSetting getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.package_switch_item, parent, false);
        final AppSetting app = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.package_switch_icon);
        TextView name = (TextView) row.findViewById(R.id.package_switch_name);
        final BlueSwitch toggle = (BlueSwitch) row.findViewById(R.id.package_switch_toggle);
        PackageManager pm = context.getPackageManager();
        CharSequence label = app.getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(app.getPackageName(), 0);
            label = pm.getApplicationLabel(info);
            icon.setImageDrawable(pm.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.default_icon);
        }
        // Clones in virtual user uid > 0 carry the number uid + 1 after the name.
        name.setText(app.getUserId() > 0 ? label + " " + (app.getUserId() + 1) : label);
        toggle.setChecked(itemChecker != null && itemChecker.isItemChecked(app));
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleListener != null) {
                    toggleListener.onToggle(app, toggle.isChecked());
                }
            }
        });
        return row;
    }
}
