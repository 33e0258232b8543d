/*
 * Fills a ListView with message rows of three kinds, chosen by each item's type string. News rows
 * show a time and a nested ListView of articles; feedback and text rows show a time, a title and
 * content. getItemViewType maps the string to a view type, so a recycled row is reused only for
 * the same kind, and each kind keeps its holder in the row's tag. Clicking a feedback row opens
 * ShowActivity with FeedbackFragment and the feedback's type and title; clicking a text row opens
 * the item's URL through ArticleActivity.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.MessageBean;
import com.zenlalio.game.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's own list, not a copy; addMessages appends to it, and getCount treats null as
     * empty.
     */
    private List<MessageBean.DataBean> messages;

    /**
     * The three values must stay between 0 and getViewTypeCount() − 1, because the list uses them
     * as slots for recycled rows.
     */
    private int TYPE_NEWS = 0;
    private int TYPE_FEEDBACK = 1;
    private int TYPE_TEXT = 2;

    public MessageAdapter(Context context, List<MessageBean.DataBean> messages) {
        this.context = context;
        this.messages = messages;
    }


    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The getTag casts in each branch work because the list hands back only rows of the same
        // view type as convertView.
        if (getItemViewType(position) == TYPE_NEWS) {
            NewsHolder holder = null;
            if (convertView == null) {
                holder = new NewsHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_image_text, null);
                holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
                holder.newsList = (ListView) convertView.findViewById(R.id.lv_item_message);
                convertView.setTag(holder);
            } else {
                holder = (NewsHolder) convertView.getTag();
            }
            String time = DateUtils.formatTime(messages.get(position).getCreate_time());
            holder.time.setText(time);
            List<MessageBean.DataBean.NewsBean> articles = messages.get(position).getNews();

            // A new NewsListAdapter is set on every bind. The nested list is then stretched to fit
            // all its rows, so every article shows without the nested list scrolling on its own.
            holder.newsList.setAdapter(new NewsListAdapter(context, articles));
            fitListViewHeight(holder.newsList);

        } else if (getItemViewType(position) == TYPE_FEEDBACK) {
            FeedbackHolder holder = null;
            if (convertView == null) {
                holder = new FeedbackHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_reply, null);
                holder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_reply_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (FeedbackHolder) convertView.getTag();
            }
            String time = DateUtils.formatTime(messages.get(position).getCreate_time());
            holder.time.setText(time);
            holder.title.setText(messages.get(position).getFeedback().getTitle());
            holder.content.setText(messages.get(position).getFeedback().getContent());
            // The click reads the item through the captured position when it fires. The feedback
            // type goes into a bundle under "cat_id", and the feedback title becomes the toolbar
            // name.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowActivity.class);
                    intent.putExtra("SHOWACTIVITY_CLASS", FeedbackFragment.class);
                    Bundle bundle=new Bundle();
                    String feedback_type = messages.get(position).getFeedback().getFeedback_type();
                    bundle.putString("cat_id",feedback_type);
                    intent.putExtra("SHOWACTIVITY_BUNDLE",bundle);
                    String feedback_title = messages.get(position).getFeedback().getFeedback_title();
                    intent.putExtra("TOOLBAR_NAME",feedback_title);
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == TYPE_TEXT) {
            TextHolder holder = null;
            if (convertView == null) {
                holder = new TextHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_reply, null);
                holder.time = (TextView) convertView.findViewById(R.id.tv_reply_time);
                holder.title = (TextView) convertView.findViewById(R.id.tv_reply_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_reply_content);
                convertView.setTag(holder);
            } else {
                holder = (TextHolder) convertView.getTag();
            }
            String time = DateUtils.formatTime(messages.get(position).getCreate_time());
            holder.time.setText(time);
            holder.title.setText(messages.get(position).getText().getTitle());
            holder.content.setText(messages.get(position).getText().getContent());
            // The URL is read at bind time and captured for the click.
            final String url = messages.get(position).getText().getUrl();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleActivity.startArticle(context,url);
                }
            });
        } else {
            // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so these bare views are not kept for
            // recycling.
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Counts the news, feedback and text types; the -1 used for unknown types is not included.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A type outside the three names returns -1, and getView then returns an empty view for
        // that row.
        String type = messages.get(position).getType();
        switch (type) {
            case "news":
                return TYPE_NEWS;
            case "feedback":
                return TYPE_FEEDBACK;
            case "text":
                return TYPE_TEXT;
            default:
                return -1;
        }


    }

    static class NewsHolder {
        private TextView time;
        private ListView newsList;
    }

    static class FeedbackHolder {
        private TextView time;
        private TextView title;
        private TextView content;
    }

    static class TextHolder {
        private TextView time;
        private TextView title;
        private TextView content;
    }

    /**
     * Appends to the shared list and calls notifyDataSetChanged so the visible rows are bound
     * again.
     */
    public void addMessages(List<MessageBean.DataBean> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Builds every row with getView and no recycled view, and measures each with measure(0, 0),
     * which is UNSPECIFIED in both directions. It sums the heights and adds one divider between
     * each pair of rows. For example, three 80 px rows with 2 px dividers give 240 + 4 = 244.
     */
    public void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
