/*
 * Grid adapter showing a list of apps followed by one trailing add tile, with drag reordering and
 * removal through DragGridAdapter. setData copies the apps into two parallel lists: mList serves
 * position lookups such as getAppInfo and removeItem, while mList2 supplies what each tile draws
 * and what a click reports. moveItem and removeItem change both lists in step so their positions
 * stay aligned. The drag host hides the dragged tile with setHiddenPosition. Removing an app also
 * drops its package name from a per-uid preference set, passes it to AppUninstallUtil and notifies
 * an optional OnDataChangedListener.
 */
package com.zenlalio.yljt.addgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrivAppAdapter extends BaseAdapter implements DragGridAdapter {

    private static final String TAG = "PrivSpacAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * mList and mList2 start as identical copies and are always changed together; a tile at
     * position p draws mList2[p], while removal acts on mList[p].
     */
    private List<AppInfo> mList = new ArrayList<>();
    private List<AppInfo> mList2 = new ArrayList<>();
    /**
     * Position drawn invisible while it is dragged; -1 shows every tile.
     */
    private int highlightPosition = -1;
    private OnAppClickListener itemClickListener;
    private OnAddClickListener addClickListener;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ADD = 2;

    public PrivAppAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra slot for the add tile at the end, so an empty list still shows a single add
        // tile.
        return mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    public AppInfo getAppInfo(int position) {
        Log.d("PrivSpacAdapter","getItem = " + position);
        // This also covers the add tile, whose position equals mList.size() and yields null.
        if (position<0 || position>= mList.size()){
            //位置越界时返回null
            return null;
        }
        return mList.get(position);
    }


    /**
     * Finds the app at position again in freshly loaded app lists for all users, matching both uid
     * and package name; returns null for the add tile or when no loaded entry matches.
     */
    public AppInfo findMatchingItem(int position) {
        AppInfo item = getAppInfo(position);

        if (item == null) {
            return null;
        }

        int UID = item.getUid();
        String  pkgName = item.getAppPackageName();
        // Reloads every user's list on each call, so the cost grows with the number of users and
        // apps.
        List<AppInfo> AppInfo = loadAllApps();
        for (int i=0 ; i<AppInfo.size() ; i++){

            if ( AppInfo.get(i).getUid() == UID && TextUtils.equals(AppInfo.get(i).getAppPackageName(),pkgName)){
                return AppInfo.get(i);
            }

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<AppInfo> loadAllApps() {
        List<AppInfo> allApps = new ArrayList<>();
        // Users are taken as ids 0 through the maximum id, inclusive, and each one's list is
        // fetched with cid -1.
        int user = UserUtils.getMaxUserId(context);

        for (int i = 0; i <= user; i++) {
            List<AppInfo> result = AppListManager.getInstance(context).loadAppListByCid(-1, i);
            allApps.addAll(result);
        }
        return allApps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type;
        // The last position is the add tile: with 3 apps, getCount is 4 and position 3 gets
        // TYPE_ADD.
        type = position == getCount() -1 ? TYPE_ADD : TYPE_ITEM;
        Log.d(TAG,"type = " + type +" position = "+  position);
        View view = null;

        switch (type) {
            case TYPE_ITEM:
                view = createItemView(position, convertView);
                break;
            case TYPE_ADD:
                view = createAddView(position);
                break;
        }

        return view;
    }

    private View createAddView(int position) {

        int add = ResourceUtil2.getLayoutId("grid_add_item", context);
        // Inflated fresh each time without using convertView, so the add tile never reuses an item
        // view.
        View view = inflater.inflate(add, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addClickListener != null) {
                    addClickListener.onAddClick();
                }
            }
        });

        return view;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View createItemView(final int position, View convertView) {
        ViewHolder holder;

        // Reuses convertView only when it carries a ViewHolder; a recycled add tile has no tag, so
        // a new item view is inflated instead.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder  ) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.drag_grid_item, null);

            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_text);

            convertView.setTag(holder);
        }

        Glide.with(context).load(mList2.get(position).getIconPath()).into(holder.icon);

        if (mList2.get(position).getUid() == 0){
            holder.title.setText(mList2.get(position).getAppName());
        }else {
            // For a non-zero uid the shown name gets uid + 1 appended, so uid 1 shows the name
            // followed by 2.
            holder.title.setText(mList2.get(position).getAppName() + (mList2.get(position).getUid() + 1));
        }

        // INVISIBLE rather than GONE keeps the slot's space, leaving a gap where the dragged tile
        // sits.
        if (position == highlightPosition) {
                convertView.setVisibility(View.INVISIBLE);
        } else {
                convertView.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "view:_" + (convertView.getVisibility() == View.VISIBLE));


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the app bound to this position in mList2 when the view was last
                    // drawn.
                    itemClickListener.onItemClick(mList2.get(position));
                }

            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Ignores out-of-range positions, including the add tile's position, which equals
        // mList2.size().
        if (oldPosition < 0 || oldPosition >= mList2.size()
                || newPosition < 0 || newPosition >= mList2.size()) {
            return;
        }

        // Moves by adjacent swaps so the items in between shift one step: moving 0 to 2 on [A,B,C]
        // gives [B,A,C] and then [B,C,A]. Nothing is redrawn here; the next notifyDataSetChanged,
        // such as the one in setHiddenPosition, shows the new order.
        if (oldPosition < newPosition) {

            for (int i = oldPosition; i < newPosition; i++) {

                //交换两个item的位置
                Collections.swap(mList2, i, (i + 1));
                Collections.swap(mList, i, (i + 1));
            }
        } else if (oldPosition > newPosition) {

            for (int i = oldPosition; i > newPosition; i--) {

                // 交换两个item的位置
                Collections.swap(mList2, i, (i - 1));
                Collections.swap(mList, i, (i - 1));
            }
        }
    }

    @Override
    public void setHiddenPosition(int position) {
        this.highlightPosition = position;
        // Redraws so that the hidden tile and any reordering from moveItem both appear.
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {


        AppInfo item = getAppInfo(position);
        Log.d(TAG,"appInfo:_" + (item == null ? null : item.getAppPackageName()));

        if (item == null) {
            return;
        }

        //从缓存的Set集合中移除(根据返回的实体类，进行移除)
        Set<String> stringSet = PrefsUtil.getStringSet2(context,""+item.getUid());
        Set<String> set = new HashSet<>();
        set.addAll(stringSet);

        if (set.contains(item.getAppPackageName())){
            set.remove(item.getAppPackageName());
            //修改后的set集合保存
            PrefsUtil.putStringSet(context,"" + item.getUid(), set);
        }

        // 从mlist列表移除时也应该卸载程序
        if (item != null){
            // Copies the AppInfo fields into the bean that AppUninstallUtil takes; the AppInfo
            // path goes into setApkPath.
            SkNativeInfoBean2 hiidoAppsInfoBean = new SkNativeInfoBean2();
            //赋值给要卸载的对象
            hiidoAppsInfoBean.setDownloadStatus(item.getDownloadStatus());
            hiidoAppsInfoBean.setFlag(item.getFlag());
            hiidoAppsInfoBean.setCid(item.getCid());
            hiidoAppsInfoBean.setGameId(item.getGameId());
            hiidoAppsInfoBean.setAdt(item.getAdt());
            hiidoAppsInfoBean.setAppPackageName(item.getAppPackageName());
            hiidoAppsInfoBean.setAppName(item.getAppName());
            hiidoAppsInfoBean.setIconPath(item.getIconPath());
            hiidoAppsInfoBean.setApkPath(item.getPath());
            hiidoAppsInfoBean.setUid(item.getUid());

            AppUninstallUtil.getInstance().setContext(context);
            AppUninstallUtil.getInstance().uninstallApp(hiidoAppsInfoBean);
        }

        // Both lists drop the same index so that they stay aligned.
        mList2.remove(position);
        mList.remove(position);

        // The listener runs before the grid redraws.
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the caller's list into both backing lists, so later changes to the passed list itself
     * do not reach the adapter.
     */
    public void setData(List<AppInfo> list) {
        mList.clear();
        mList.addAll(list);

        mList2.clear();
        mList2.addAll(list);

        Log.d(TAG, "mList:_" + mList2.size());

        notifyDataSetChanged();
    }

    private OnDataChangedListener dataChangedListener;

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public interface OnAppClickListener {
        void onItemClick(AppInfo item);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
