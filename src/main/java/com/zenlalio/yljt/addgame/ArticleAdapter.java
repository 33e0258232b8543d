package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ArticleBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.download.ImageLoader2;

import java.util.List;

/**
 * Rows of the article list; a tap opens the article's page.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleHolder> {

    private List<ArticleBean.DataBean> articles;
    private Context context;

    public ArticleAdapter(List<ArticleBean.DataBean> articles, Context context) {
        this.articles = articles;
        this.context = context;
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final ArticleBean.DataBean article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.content.setText(article.getContent());
        if (TextUtils.isEmpty(article.getPic())) {
            holder.pic.setVisibility(View.GONE);
        } else {
            holder.pic.setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(context, article.getPic(), holder.pic);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.startArticle(context, ApiUrls.baseUrl + "v1/article/read/id/" + article.getId() + ".html");
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        ImageView pic;

        ArticleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_article_title);
            content = itemView.findViewById(R.id.tv_article_content);
            pic = itemView.findViewById(R.id.iv_article_pic);
        }
    }
}
