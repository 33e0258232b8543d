/*
 * Shows a list of permission hints and sends the user to this app's system settings page when a
 * row is tapped. onCreate inflates the layout and makes the back button finish the activity. It
 * then builds the items from string resources and attaches an adapter and a spacing decoration to
 * the RecyclerView. Every row opens the same settings page, whichever item was tapped.
 */
package com.torsarix.nui.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ResourceUtil2;
import com.zenlalio.yljt.download.StatusBarActivity;
import com.zenlalio.yljt.ara40lhg.xjt35f.adapter.BaseRecyclerAdapter;
import com.zenlalio.yljt.ara40lhg.xjt35f.adapter.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SystemPermissionActivity extends StatusBarActivity {

    private static final String logTag = "SystemPermission";
    private Context context;
    private BaseRecyclerAdapter<PermissionItem> adapter;
    private List<PermissionItem> permissionItems;

    private static final String VIVO_BRAND = "vivo";
    private static final String OPPO_BRAND = "oppo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field so the anonymous adapter and decoration below can reach the activity as
        // a Context.
        this.context=this;
        setContentView(R.layout.ly_system_permission_setting);
        ImageView back = (ImageView) findViewById(R.id.ib_back);
        TextView title = (TextView) findViewById(R.id.title);
        RecyclerView rv = (RecyclerView) findViewById(R.id.system_permission_recycler);
        rv.setLayoutManager(new LinearLayoutManager(context));


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The items must exist before the adapter is built, because they are handed to its
        // constructor.
        permissionItems = loadPermissionItems();

        adapter = new BaseRecyclerAdapter<PermissionItem>(context,R.layout.item_permission_setting,permissionItems){
            @Override
            public void bindItem(ItemViewHolder holder, final PermissionItem item) {
                TextView title = (TextView) holder.findView(R.id.request_permission_title);
                TextView tips = (TextView) holder.findView(R.id.request_permission_tips);
                TextView setButton = (TextView) holder.findView(R.id.go_setting);

                // item.title is used as a format pattern with the app name as its argument: a
                // title of "Allow %s to start" becomes "Allow <app name> to start", and a title
                // with no specifier is shown unchanged.
                title.setText(String.format(item.title,getString(R.string.app_name)));
                tips.setText(item.tips);
                // The listener sits on the whole row, so tapping anywhere in it opens the settings
                // page.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI opens the
                        // details page for exactly this package, and NEW_TASK lets that page start
                        // in its own task.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            }

        };

        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every row, including the first, gets a 1 dp top gap, converted to pixels for the
                // current screen density.
                outRect.top = ResourceUtil2.dpToPx(context,1.0F);
            }
        });

        rv.setAdapter(adapter);


    }

    /**
     * Pairs titles[i] with tips[i] for each index of the titles array. The tips array therefore
     * needs at least as many entries, or the loop throws ArrayIndexOutOfBoundsException. Extra
     * tips are ignored, and an empty titles array yields an empty list.
     */
    private List<PermissionItem> loadPermissionItems(){
        String[] titles = getResources().getStringArray(R.array.request_system_permission);
        String[] tips = getResources().getStringArray(R.array.system_permission_tips);
        String[] permissions = getResources().getStringArray(R.array.system_permission);
        List<PermissionItem> items2 =new ArrayList<>();
        for(int i=0;i<titles.length;i++){
            items2.add(new PermissionItem(titles[i],tips[i]));
        }
        return items2;
    }

    static class PermissionItem{
        String title;
        String tips;

        public PermissionItem(String title, String tips) {
            this.title = title;
            this.tips = tips;
        }
    }


}
