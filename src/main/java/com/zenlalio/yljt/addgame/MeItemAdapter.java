package com.zenlalio.yljt.addgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.MeItemListBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the "me" tab menu from the server. A row with open_type "1" opens its link as a web
 * page; any other row names the activity class it opens.
 */
public class MeItemAdapter extends RecyclerView.Adapter<MeItemAdapter.ItemHolder> {

    private Context context;
    private List<MeItemListBean.DataBean> data = new ArrayList<>();

    public MeItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MeItemListBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_me_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final MeItemListBean.DataBean item = data.get(position);
        holder.name.setText(item.getName());
        if (!TextUtils.isEmpty(item.getImage())) {
            ImageLoader2.loadImage(context, item.getImage(), holder.icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("1", item.getOpen_type())) {
                    ArticleActivity.startArticle(context, item.getLink());
                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(), item.getLink()));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_me_item_icon);
            name = itemView.findViewById(R.id.tv_me_item_name);
        }
    }
}
