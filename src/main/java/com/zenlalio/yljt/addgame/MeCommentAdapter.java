package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.ArticleMeCommentBean;
import com.zenlalio.game.R;

import java.util.List;

/**
 * The user's comments on an article; a null list shows nothing.
 */
public class MeCommentAdapter extends BaseAdapter {

    private Context context;
    private List<ArticleMeCommentBean.DataBean> comments;

    public MeCommentAdapter(Context context, List<ArticleMeCommentBean.DataBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_me_comment, parent, false);
        }
        ArticleMeCommentBean.DataBean comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.tv_me_comment_content)).setText(comment.getContent());
        ((TextView) convertView.findViewById(R.id.tv_me_comment_time)).setText(comment.getCreate_time());
        return convertView;
    }
}
