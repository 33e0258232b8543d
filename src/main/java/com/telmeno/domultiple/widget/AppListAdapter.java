/*
 * Binds a list of AppInfo to rows showing the icon, the label and a selected or unselected check
 * image. When the repository returns a space id above zero for a package, the icon is replaced by
 * one built from the app icon and that id.
 */
package com.telmeno.domultiple.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeno.clone.CloneIconBuilder;
import com.telmeno.domultiple.R;

import io.AppRepository;

import java.util.List;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps;

    public AppListAdapter(Context context, List<AppInfo> appList) {
        this.context = context;
        this.apps = appList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        if(apps == null){
            return null;
        }
        // A null list or an out-of-range position returns null instead of throwing, and getView
        // then leaves that row unfilled.
        if(position >= apps.size() || position < 0){
            return null;
        }
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is built on every call; convertView is never reused.
        ViewGroup appLayout = new SelectAppCell(context);
        ImageView appIcon = (ImageView) appLayout.findViewById(R.id.app_icon);
        ImageView selectedImage = (ImageView)appLayout.findViewById(R.id.select_cb_img);
        TextView name = (TextView) appLayout.findViewById(R.id.app_name);
        AppInfo app = (AppInfo) getItem(position);
        if(app != null){
            int spaceId = AppRepository.getInstance(context).getSpaceId(app.packageName);
            // A space id of zero or below keeps the plain icon.
            if (spaceId > 0) {
                appIcon.setImageBitmap(CloneIconBuilder.buildIcon(context, app.icon, spaceId));
            } else {
                appIcon.setImageDrawable(app.icon);
            }
            name.setText(app.label);
            if (app.selected) {
                selectedImage.setImageResource(R.drawable.selectd);
            } else {
                selectedImage.setImageResource(R.drawable.not_select);
            }

        }
        // The tag carries the row's AppInfo, possibly null, so click handlers can read the app
        // from the view.
        appLayout.setTag(app);
        return appLayout;
    }


}
