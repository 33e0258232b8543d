/*
 * Feeds a draggable grid whose cells come in a fixed order: recommended apps, then ads, then an
 * optional collect entry, then the add-app entry, then blank fillers. getCount works out how many
 * fillers are needed and stores that in paddingCount. resolveViewType and getView use that count
 * and the list sizes to map a grid position to a cell kind and to an index within that kind's own
 * list. Dragging works through moveItem, setHiddenPosition and removeItem, which reorder or drop
 * entries in appList. Removal also rewrites saved preferences and the stored info list, and starts
 * an uninstall.
 */
package com.zenlalio.yljt.download.addgame;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torsarix.nui.yhsuper.bean.ADBean;
import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.zenlalio.yljt.addgame.DataCache;
import com.zenlalio.yljt.addgame.DragGridAdapter;
import com.zenlalio.yljt.addgame.OnDataChangedListener;
import com.zenlalio.yljt.addgame.AppConfig;
import com.zenlalio.yljt.addgame.AdStatsHelper;
import com.zenlalio.yljt.addgame.PrefsUtil;
import com.zenlalio.yljt.addgame.DateUtils;
import com.zenlalio.yljt.addgame.AppUninstallUtil;
import com.zenlalio.yljt.addgame.CommUtils;
import com.zenlalio.yljt.addgame.CommonAppFragment;
import com.zenlalio.yljt.addgame.SkInfoUtils;

/**
 * 描述：可拖拽网格的适配器
 */
public class DragAdapter extends BaseAdapter implements DragGridAdapter {

    private static final String TAG = "DragAdapter";

    /**
     * VIEW_TYPE_APP 推荐应用
     * VIEW_TYPE_AD 广告
     * VIEW_TYPE_ADD 添加应用入口
     */
    public static final int VIEW_TYPE_APP = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int VIEW_TYPE_ADD = 3;
    private static final int VIEW_TYPE_COLLECT = 4;
    private static final int VIEW_TYPE_BLANK = 5;
    private CommonAppFragment addAppListener;

    /**
     * 推荐应用列表
     */
    private List<SkNativeInfoBean2> appList = new ArrayList<>();
    /**
     * 广告列表
     */
    private List<ADBean.DataBean.ListBean> adList = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    /**
     * Set as a side effect of getCount, so it is only current after getCount has run;
     * resolveViewType calls getCount first for this reason.
     */
    private int paddingCount;
    private OnAppClickListener itemClickListener;
    private OnDataChangedListener removeCallback;
    /**
     * Zero means no collect cell is shown; setCollectCount turns it on.
     */
    private int collectCount = 0;
    /**
     * One add-app cell is always placed after the ads and the collect cell.
     */
    private int addCount = 1;
    /**
     * Position of the cell being dragged; INVALID_POSITION means every app cell is drawn visible.
     */
    private int hiddenPosition = AdapterView.INVALID_POSITION;
    private final NativeUserInfoBean userInfo = (NativeUserInfoBean) DataCache.getInstance()
            .getObject(AppConfig.userInfo, NativeUserInfoBean.class);

    public DragAdapter(Context context, CommonAppFragment addAppListener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.addAppListener = addAppListener;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for ad, collect, add and blank positions, because only app positions map to
        // an entry.
        return getAppInfo(position);
    }

    @Override
    public int getCount() {
        // The grid shows at least 8 cells and otherwise rounds up to full rows of 4. Example: 3
        // apps, 2 ads, no collect and 1 add gives 6, so 2 fillers and a count of 8. 11 apps, 1 ad
        // and 1 add gives 13, so 3 fillers and a count of 16. 12 real cells need no fillers.
        if (appList.size() + adList.size() + collectCount + addCount <= 8) {
            paddingCount = 8 - (appList.size() + adList.size() + collectCount + addCount);
            return 8;
        } else {
            if ((appList.size() + adList.size() + collectCount + addCount) % 4 == 0) {
                paddingCount = 0;
                return appList.size() + adList.size() + collectCount + addCount;
            } else {
                paddingCount = 4 - (appList.size() + adList.size() + collectCount + addCount) % 4;
                return appList.size() + adList.size() + collectCount + addCount + paddingCount;
            }
        }
    }

    public SkNativeInfoBean2 getAppInfo(int position) {
        Log.d(TAG, "getItem = " + position);
        if(position < appList.size()){
            return appList.get(position);
        }
        return null;
    }

    /**
     * 找出与position处SkNativeInfoBean2的uid以及packageName一致的AppInfo
     */
    public AppInfo findSameApp(int position) {
        // Positions outside appList yield null here, so non-app cells never match.
        SkNativeInfoBean2 skApp = getAppInfo(position);
        if(skApp == null){
            return null;
        }
        int uid = skApp.getUid();
        String packageName = skApp.getAppPackageName();
        List<AppInfo> allUserApps = getAllUserApps();
        // Both uid and package name must match, because the same package can be installed under
        // several users.
        for (int i = 0; i < allUserApps.size(); i++) {
            boolean sameUser = allUserApps.get(i).getUid() == uid;
            boolean samePackabeName = TextUtils.equals(allUserApps.get(i).getAppPackageName(), packageName);
            if(sameUser && samePackabeName){
                return allUserApps.get(i);
            }
        }
        return null;
    }

    public List<AppInfo> getAllUserApps() {
        List<AppInfo> appList = new ArrayList<>();
        // Walks every user id from 0 up to the highest one, including it, and merges each user's
        // app list into one list.
        int userId = UserUtils.getMaxUserId(context);
        for (int i = 0; i <= userId; i++) {
            List<AppInfo> currUserAppList = AppListManager.getInstance(context).loadAppListByCid(-1, i);
            appList.addAll(currUserAppList);
        }
        return appList;
    }

    public List<SkNativeInfoBean2> getAppList() {
        // Returns the live list, not a copy; changes made by a caller show up in the grid after
        // the next notify.
        return appList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Each branch subtracts the sizes of the sections before it, so the builder gets an index
        // within its own section. Example: with 5 apps and 2 ads, position 6 is ad index 1.
        switch (resolveViewType(position)) {
            case VIEW_TYPE_APP:
                view = getAppView(position, convertView);
                break;
            case VIEW_TYPE_AD:
                view = getAdView(position - appList.size(), convertView);
                break;
            case VIEW_TYPE_ADD:
                view = getAddAppView(position - appList.size() - adList.size() - collectCount, convertView);
                break;
            case VIEW_TYPE_COLLECT:
                view = getCollectView(position - appList.size() - adList.size(), convertView);
                break;
            case VIEW_TYPE_BLANK:
                view = getBlankView(position - appList.size() - adList.size() - collectCount - addCount, convertView);
                break;
            default:
                break;
        }
        return view;
    }

    public int resolveViewType(int position) {
        // The right-hand side reduces to appList.size(), so the first appList.size() positions are
        // app cells.
        if (position < getCount() - paddingCount - addCount - collectCount - adList.size()) {
            return VIEW_TYPE_APP;
        } else if (position >= appList.size()
                && position < getCount() - paddingCount - addCount - collectCount) {
            // Ads fill the positions from appList.size() up to appList.size() + adList.size(), not
            // including the end.
            return VIEW_TYPE_AD;
        } else if (collectCount != 0 && position == appList.size() + adList.size()) {
            // The collect cell takes only the single slot right after the ads.
            return VIEW_TYPE_COLLECT;
        } else if (addCount != 0 && position == appList.size() + adList.size() + collectCount) {
            return VIEW_TYPE_ADD;
        } else {
            // Every remaining position is a filler.
            return VIEW_TYPE_BLANK;
        }
    }

    private View getCollectView(int position, View convertView) {
        CollectHolder holder;
        // A recycled view is reused only if its tag is a CollectHolder; the add-app cell uses the
        // same holder and layout, so views can pass between the two kinds. Icon, title and
        // listener are therefore all reset below.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof CollectHolder)) {
            convertView = inflater.inflate(R.layout.grid_add_item, null);
            holder = new CollectHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_text);
            convertView.setTag(holder);
        } else {
            holder = (CollectHolder) convertView.getTag();
        }
        holder.icon.setImageResource(R.drawable.icon_gridview_collect);
        holder.title.setText("我的收藏");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CollectActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private View getBlankView(int position, View convertView) {
        // Filler cells carry no data, so a new view is inflated each time instead of reusing
        // convertView.
        View blankView = inflater.inflate(R.layout.grid_white_item, null);
        return blankView;
    }

    public int getPaddingCount() {
        return paddingCount;
    }

    public int getAddCount() {
        return addCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    private View getAddAppView(int position, View convertView) {
        CollectHolder holder;
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof CollectHolder)) {
            convertView = inflater.inflate(R.layout.grid_add_item, null);
            holder = new CollectHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_text);
            convertView.setTag(holder);
        } else {
            holder = (CollectHolder) convertView.getTag();
        }
        holder.icon.setImageResource(R.drawable.add_app_more);
        holder.title.setText("添加应用");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAppListener.openAddAppPage();
            }
        });
        return convertView;
    }

    private View getAdView(int position, View convertView) {
        AdHolder holder;
        // Reuse is limited to views tagged with AdHolder, because the ad layout has extra views
        // that the other holders lack.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof AdHolder)) {
            convertView = inflater.inflate(R.layout.drag_grid_item_ad, null);
            holder = new AdHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_text);
            holder.adTypeIcon = (ImageView) convertView.findViewById(R.id.iv_ad_type);
            holder.hintNum = (TextView) convertView.findViewById(R.id.tv_hint_num);
            convertView.setTag(holder);
        } else {
            holder = (AdHolder) convertView.getTag();
        }
        // position here is already relative to adList, because getView subtracted the app count.
        final ADBean.DataBean.ListBean ad = adList.get(position);
        // The ad type is parsed from a string; an empty or non-numeric type leaves it at 0.
        int ad_type = 0;
        try {
            ad_type = Integer.parseInt(ad.getType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.title.setText(ad.getTitle());
        // The small type icon and the main picture load separately; only the main picture has a
        // fallback drawable for load failure.
        Glide.with(context)
                .load(ad.getIcon_pic())
                .into(holder.adTypeIcon);
        ((RequestBuilder) Glide.with(context)
                .load(ad.getPic())
                .error(R.drawable.icon_ad_load_error))
                .into(holder.icon);
        holder.title.setText(ad.getTitle());
        //广告小红点
        AdStatsHelper.updateAdBadge(context, ad, holder.hintNum, "7");
        final AdHolder finalHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) {
                    CommUtils clickHelper = new CommUtils();
                    // The badge view is passed along with the ad, so the click handler can reach
                    // the same badge that updateAdBadge set up.
                    clickHelper.handleAdClick(context, ad, "we_ad_4", "7", finalHolder.hintNum);
                }
            }
        });
        return convertView;
    }

    public int getAppCount() {
        return appList.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View getAppView(final int position, View convertView) {
        AppHolder holder;
        // Reuse is limited to views tagged with AppHolder; other kinds are replaced by a freshly
        // inflated app cell.
        if (convertView == null || convertView.getTag() == null
                || !(convertView.getTag() instanceof AppHolder)) {
            convertView = inflater.inflate(R.layout.drag_grid_item, null);
            holder = new AppHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_text);
            holder.redDotIcon = (ImageView) convertView.findViewById(R.id.iv_make_red);
            holder.hintNum = (TextView) convertView.findViewById(R.id.tv_hint_num);
            convertView.setTag(holder);
        } else {
            holder = (AppHolder) convertView.getTag();
        }

        SkNativeInfoBean2 appInfo = appList.get(position);
        // Icon sources are tried in order: the saved icon file, then Glide on the same path when
        // external storage is available, then the installed package's own icon from
        // PackageManager.
        Bitmap bitmap=loadBitmap(appInfo.getIconPath());
        Log.d(TAG, "getUseAppView: bitmap="+bitmap+", "+appInfo);
        if (bitmap!=null) {
            holder.icon.setImageBitmap(bitmap);
        } else {
            /***
             * 如果有SD卡可读写权限，从SD卡中获取图标
             * 如果没有SD卡可读写权限，通过PackageManager获取app的icon
             */
            if (ChannelInfo.hasExternalStorage(context)){
                Glide.with(context)
                        .load(appInfo.getIconPath())
                        .into(holder.icon);
            } else {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = null;
                Drawable drawable;
                try {
                    // If the package is not installed, the exception is caught and the icon keeps
                    // whatever the recycled view showed before.
                    packageInfo = packageManager.getPackageInfo(appInfo.getAppPackageName(), 0);
                    if (packageInfo!=null){
                        drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                        Glide.with(context)
                                .load(ChannelInfo.drawableToBitmap(drawable))
                                .into(holder.icon);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        holder.title.setText(appInfo.getAppName());

        // Both branches set the visibility, because a recycled view may still show the previous
        // app's dot.
        if (appInfo.isHasShowRedDot()) {
            holder.redDotIcon.setVisibility(View.VISIBLE);
        } else {
            holder.redDotIcon.setVisibility(View.GONE);
        }
        if (appInfo.getMessageBadge() > 0) {
            holder.hintNum.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the display: 150 shows "99+", 5 shows "5", and 0 or
            // less hides the badge.
            if (appInfo.getMessageBadge() > 99) {
                holder.hintNum.setText("99+");
            } else {
                holder.hintNum.setText("" + appInfo.getMessageBadge());
            }
        } else {
            holder.hintNum.setVisibility(View.GONE);
        }


        // Only the first app cell can get the guide animation, and only when both preference flags
        // are true; otherwise a leftover animation on a recycled view is cleared.
        if (position == 0) {
            boolean isGuide = PrefsUtil.getBoolean2(context, "SPKEY_GUIDE_ANIM");
            boolean isClick = PrefsUtil.getBooleanDefaultFalse(context, "SPKEY_ISCLICK_SKAPP");
            if (isGuide && isClick) {
                // Swings from -15 to 15 degrees around the horizontal centre of the icon's bottom
                // edge, one second per swing, reversing back and forth without a practical end.
                RotateAnimation rotateAnimation = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);
                rotateAnimation.setInterpolator(new OvershootInterpolator());
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
                rotateAnimation.setRepeatMode(Animation.REVERSE);
                holder.icon.startAnimation(rotateAnimation);
            } else {
                holder.icon.clearAnimation();
            }
        }

        // The cell being dragged is kept invisible while it is under the finger. Every other cell
        // is made visible again here.
        if (position == hiddenPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "view:_" + (convertView.getVisibility() == View.VISIBLE));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The listener receives the live list, so the position indexes straight into
                    // it.
                    itemClickListener.onAppClick(position, appList);
                }

            }
        });
        return convertView;
    }

    /**
     * Decodes in RGB_565 to use less memory than ARGB_8888. A missing or unreadable file returns
     * null, which sends the caller to its fallback icon sources. The stream is closed here.
     */
    public static Bitmap loadBitmap(String imgpath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgpath);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig=Bitmap.Config.RGB_565;
            opt.inPurgeable=true;
            opt.inInputShareable=true;
            return BitmapFactory.decodeStream(fis, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setItemClickListener(OnAppClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void moveItem(int startPosition, int endPosition) {
        // Adjacent swaps move one item and shift the ones in between by one place. Example: moving
        // 1 to 4 in [A,B,C,D,E] swaps (1,2), (2,3), (3,4) and gives [A,C,D,E,B]. Equal positions
        // change nothing. No notify happens here; the grid is redrawn when setHiddenPosition or a
        // setter notifies.
        if (startPosition < endPosition) {
            for (int i = startPosition; i < endPosition; i++) {
                Collections.swap(appList, i, i + 1);
            }
        } else if (startPosition > endPosition) {
            for (int i = startPosition; i > endPosition; i--) {
                Collections.swap(appList, i, i - 1);
            }
        }
    }

    @Override
    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        // Redraws at once, so the dragged cell disappears or comes back straight away.
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int position) {
        // Non-app positions return null, so clicks to remove an ad or filler do nothing.
        SkNativeInfoBean2 removeApp = getAppInfo(position);
        if (removeApp == null) {
            return;
        }
        int uid = removeApp.getUid();
        Set<String> appSet = PrefsUtil.getStringSet2(context, uid + "");
        // The package is removed from a new set instead of from the set returned by PrefsUtil, and
        // only written back if it was present.
        Set<String> newAppSet = new HashSet<>();
        newAppSet.addAll(appSet);
        if(newAppSet.contains(removeApp.getAppPackageName())){
            newAppSet.remove(removeApp.getAppPackageName());
            PrefsUtil.putStringSet(context, uid + "", newAppSet);
        }
        List<SkNativeInfoBean2> skInfoList = SkInfoUtils.loadInfoList();
        // Removes by the same index as appList, so the stored list and the adapter list must be in
        // the same order for the right entry to go.
        skInfoList.remove(position);
        SkInfoUtils.saveInfo(skInfoList, false);

        SkNativeInfoBean2 SkInfoBean = removeApp;
        if(SkInfoBean != null){
            AppUninstallUtil.getInstance().setContext(context);
            AppUninstallUtil.getInstance().uninstallApp(SkInfoBean);
        }

        // The adapter entry is dropped after the stored data is updated, then listeners are told
        // so dependent views can refresh.
        appList.remove(position);
        notifyDataSetChanged();
        if (removeCallback != null) {
            removeCallback.onDataChanged();
        }
    }

    public void setAppList(List<SkNativeInfoBean2> appList) {
        // Keeps the caller's list itself, so moveItem and removeItem change that list too.
        this.appList = appList;
        Log.d(TAG, "mList:_"+this.appList.size());
        notifyDataSetChanged();
    }

    public void setAdList(List<ADBean.DataBean.ListBean> list) {
        adList.clear();
        // Copies the entries into the adapter's own list, then reports one show event per ad.
        adList.addAll(list);
        for (int i = 0; i < adList.size(); i++) {
            AdStatsHelper.reportAdClick(
                    false,
                    context,
                    "we_ad_show_count_4",
                    "7",
                    adList.get(i).getId(),
                    "0",
                    "0",
                    -1
            );
        }
        notifyDataSetChanged();
    }

    /**
     * 清空广告列表数据
     */
    public void clearAdList(int minutes) {
        adList.clear();
        // The fragment is asked to refresh its empty state before the grid redraws without ads.
        addAppListener.updateEmptyView();
        notifyDataSetChanged();
        String currentTime = DateUtils.getCurrentTime();
        // Stores the removal time under a preference key as the current-time string from
        // DateUtils.
        PrefsUtil.putString(context, "SPKEY_REMOVE_AD_ITEM_TIME", currentTime);
    }

    public int getAdCount() {
        return adList.size();
    }

    public void setRemoveCallback(OnDataChangedListener removeCallback) {
        this.removeCallback = removeCallback;
    }

    /**
     * 描述：处理推荐应用的点击事件
     */
    public interface OnAppClickListener {
        /**
         * position is the index in appList, and appList is the adapter's live list, not a copy.
         */
        void onAppClick(int position, List<SkNativeInfoBean2> appList);
    }

    /**
     * Shared by the collect cell and the add-app cell, which use the same layout.
     */
    class CollectHolder {
        ImageView icon;
        TextView title;
    }

    class AdHolder {
        ImageView icon;
        TextView title;
        ImageView adTypeIcon;
        TextView hintNum;
    }

    class AppHolder {
        ImageView icon;
        TextView title;
        ImageView redDotIcon;
        TextView hintNum;
    }

}
