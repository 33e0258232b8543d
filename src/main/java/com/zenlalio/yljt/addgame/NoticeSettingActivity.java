/*
 * Lets the user switch notifications on or off for each entry of the list kept by SkInfoUtils.
 * initData loads that list, splits it into an on group and an off group, expands both and blocks
 * collapsing. Tapping a child in the off group switches it on at once; tapping one in the on group
 * first asks for confirmation in a dialog. Either way CacheCleaner.updateAppFlag is called with
 * flag 33554432L first, and only if it succeeds is the matching entry changed, the whole list
 * saved, and initData run again to rebuild the groups.
 */
package com.zenlalio.yljt.addgame;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.CacheCleaner;

import java.util.ArrayList;
import java.util.List;

public class NoticeSettingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "NoticeSettingActivity";
    private ImageView backButton;
    private TextView toolbarTitle;
    private ExpandableListView expandableListView;
    private NoticeAdapter adapter;
    private LinearLayout noAppLayout;

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_notice_setting, null);
        return contentView;
    }

    @Override
    protected void initViews() {
        // Views are looked up on the activity itself, since createContentView keeps no reference
        // to the inflated view.
        toolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        toolbarTitle.setText("通知管理");
        expandableListView = (ExpandableListView) findViewById(R.id.elv_view);
        noAppLayout = (LinearLayout) findViewById(R.id.ll_no_app);
    }

    @Override
    protected void initData() {
        // Final so the listeners below can capture it; they change entries of this list and save
        // it whole.
        final ArrayList<SkNativeInfoBean2> notices = SkInfoUtils.loadInfoList();
        if (notices==null || notices.size() <= 0) {
            expandableListView.setVisibility(View.GONE);
            noAppLayout.setVisibility(View.VISIBLE);
        } else {
            expandableListView.setVisibility(View.VISIBLE);
            noAppLayout.setVisibility(View.GONE);
            // Holds one or two lists, the on group first, so group 0 is the off group when no
            // entry is on.
            final List<List<SkNativeInfoBean2>> groups = groupNotices(notices);
            // The adapter is created once; later calls from the click handlers only hand it the
            // new groups.
            if (adapter == null) {
                adapter = new NoticeAdapter();
                expandableListView.setAdapter(adapter);
            }
            adapter.setGroups(groups);
            // All groups are expanded on every call, since groups rebuilt after a switch would
            // otherwise show collapsed.
            for (int i = 0; i < groups.size(); i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the group click, so the user cannot collapse a
                    // group.
                    return true;
                }
            });
            // Set again on every initData call, replacing the listener that captured the previous
            // list and groups.
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    SkNativeInfoBean2 bean = groups.get(groupPosition).get(childPosition);
                    // Holds the entry's current state: true means notifications are on now, so the
                    // dialog is shown with the new state false.
                    final boolean closeNotice = bean.isOpenNotice();
                    if (closeNotice) {
                        showCloseNoticeDialog(notices, bean, !closeNotice);
                    } else {
                        // Turning on needs no confirmation; the flag is updated with true right
                        // away.
                        boolean isUserd = CacheCleaner.getInstance().updateAppFlag(bean.getUid(), bean.getAppPackageName(), 33554432L, !closeNotice);
                        if (!isUserd) {
                            showToast("更新失败");
                            // On failure the stored list and the view are left unchanged.
                            return true;
                        }
                        for (int i=0; i<notices.size(); i++) {
                            // Entries are matched by uid and package name; only the first match is
                            // changed, and the whole list is saved with add false, replacing the
                            // cached copy.
                            if (notices.get(i).getUid() == bean.getUid() && notices.get(i).getAppPackageName().equals(bean.getAppPackageName())) {
                                notices.get(i).setOpenNotice(!closeNotice);
                                SkInfoUtils.saveInfo(notices, false);
                                break;
                            }
                        }
                        // Reloads from the cache and regroups, so the tapped entry moves into the
                        // other group.
                        initData();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * closeNotice here is the state to store, which the child listener passes as false.
     */
    private void showCloseNoticeDialog(final ArrayList<SkNativeInfoBean2> notices, final SkNativeInfoBean2 bean, final boolean closeNotice) {
        final AlertDialog dialog = DialogUtil.createDialog(mContext, R.layout.dialog_basic_view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        ((TextView)dialog.findViewById(R.id.tv_basic_dialog_desc)).setText("关闭后，您将不再收到\n该双开应用的消息通知");
        dialog.findViewById(R.id.tv_basic_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_basic_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag value as when switching on, with the new state passed as the last
                // argument.
                boolean isUserd = CacheCleaner.getInstance().updateAppFlag(bean.getUid(), bean.getAppPackageName(), 33554432L, closeNotice);
                if (!isUserd) {
                    showToast("更新失败");
                } else {
                    for (int i=0; i<notices.size(); i++) {
                        if (notices.get(i).getUid() == bean.getUid() && notices.get(i).getAppPackageName().equals(bean.getAppPackageName())) {
                            notices.get(i).setOpenNotice(closeNotice);
                            SkInfoUtils.saveInfo(notices, false);
                            break;
                        }
                    }
                    initData();
                }
                // The dialog closes whether the update succeeded or not.
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps the input order inside each group and leaves out an empty group; for example [A on, B
     * off, C on] gives [[A, C], [B]].
     */
    private List<List<SkNativeInfoBean2>> groupNotices(ArrayList<SkNativeInfoBean2> notices) {
        List<SkNativeInfoBean2> openNotices = new ArrayList<>();
        List<SkNativeInfoBean2> closeNotices = new ArrayList<>();
        List<List<SkNativeInfoBean2>> groups = new ArrayList<>();
        for (int i=0; i<notices.size(); i++) {
            SkNativeInfoBean2 infoBean2 = notices.get(i);
            if (infoBean2.isOpenNotice()) {
                openNotices.add(infoBean2);
            } else {
                closeNotices.add(infoBean2);
            }
        }
        if (openNotices.size() > 0) groups.add(openNotices);
        if (closeNotices.size() > 0) groups.add(closeNotices);
        return groups;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Groups are the lists built by groupNotices; ids are plain positions, so hasStableIds reports
     * false.
     */
    class NoticeAdapter extends BaseExpandableListAdapter {
        private List<List<SkNativeInfoBean2>> groups;

        public void setGroups(List<List<SkNativeInfoBean2>> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Called only after setGroups, so groups is not null here.
            return groups.get(groupPosition) == null ? 0 : groups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new group view is inflated on every call; convertView is not reused.
            View groupText = LayoutInflater.from(mContext).inflate(R.layout.item_notice_group_text, null);
            TextView groupTitle = groupText.findViewById(R.id.tv_group_title);
            TextView childCount = groupText.findViewById(R.id.tv_child_count);
            List<SkNativeInfoBean2> group = groups.get(groupPosition);
            if (group!= null && group.size() > 0) {
                // Every entry in a group shares one state, so the first child decides the title.
                if (group.get(0).isOpenNotice()) {
                    groupTitle.setText("已开启");
                } else {
                    groupTitle.setText("已禁止");
                }
                childCount.setText("("+group.size()+")");
            }
            return groupText;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Reuses convertView when given one, taking the view references from the holder stored
            // in its tag.
            ChildViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_child_layout, null);
                viewHolder = new ChildViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.iv_app_icon);
                viewHolder.appName = convertView.findViewById(R.id.tv_app_name);
                viewHolder.switchView = convertView.findViewById(R.id.iv_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }
            SkNativeInfoBean2 bean = groups.get(groupPosition).get(childPosition);
            // Every bound row loads its icon again, so a recycled row never keeps the icon of the
            // app shown in it before.
            Glide.with(mContext).load(bean.getIconPath()).into(viewHolder.iconView);
            viewHolder.appName.setText(bean.getAppName());
            if (bean.isOpenNotice()) {
                viewHolder.switchView.setImageResource(R.drawable.button_me_open);
            } else {
                viewHolder.switchView.setImageResource(R.drawable.button_me_close);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Holds the three child views so getChildView does not look them up again.
     */
    public static class ChildViewHolder {
        public TextView appName;
        public ImageView iconView;
        public ImageView switchView;
    }
}
