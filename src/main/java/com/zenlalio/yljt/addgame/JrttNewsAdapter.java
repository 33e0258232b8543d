package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.JrttNewsItemBean;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表：刷新时替换全部条目，加载更多时追加；点击打开新闻页面
 */
public class JrttNewsAdapter extends RecyclerView.Adapter<JrttNewsAdapter.NewsHolder> {

    private final Context context;
    private final List<JrttNewsItemBean.DataBean> news = new ArrayList<>();

    public JrttNewsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<JrttNewsItemBean.DataBean> data, boolean isRefresh) {
        if (isRefresh) {
            news.clear();
        }
        if (data != null) {
            news.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_jrtt_news, parent, false));
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        final JrttNewsItemBean.DataBean item = news.get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.startArticle(context, item.getArticle_url());
            }
        });
    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        TextView title;

        NewsHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_jrtt_news_title);
        }
    }
}
