package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.MessageBean;
import com.zenlalio.game.R;

import java.util.List;

/**
 * 图文消息中的文章列表：标题和配图，点击打开文章
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageBean.DataBean.NewsBean> news;

    public NewsListAdapter(Context context, List<MessageBean.DataBean.NewsBean> news) {
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news == null ? 0 : news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_news, parent, false);
        }
        final MessageBean.DataBean.NewsBean item = news.get(position);
        ((TextView) convertView.findViewById(R.id.tv_news_title)).setText(item.getTitle());
        Glide.with(context).load(item.getPic()).into((ImageView) convertView.findViewById(R.id.iv_news_pic));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.startArticle(context, item.getUrl());
            }
        });
        return convertView;
    }
}
