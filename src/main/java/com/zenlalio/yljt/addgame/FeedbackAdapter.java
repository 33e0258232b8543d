package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.FbChatContentBean;
import com.zenlalio.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个反馈分类的聊天记录：用户发送的记录分类在sendfbType，回复（type为"0"）的分类在receiverfbType
 */
public class FeedbackAdapter extends BaseAdapter {
    private final Context context;
    private final String catId;
    private final List<FbChatContentBean.DataBean> chats = new ArrayList<>();

    public FeedbackAdapter(Context context, List<FbChatContentBean.DataBean> chats, String catId) {
        this.context = context;
        this.catId = catId;
        setData(chats);
    }

    public void setData(List<FbChatContentBean.DataBean> all) {
        chats.clear();
        if (all != null) {
            for (FbChatContentBean.DataBean chat : all) {
                if (catId != null && (catId.equals(chat.getSendfbType()) || catId.equals(chat.getReceiverfbType()))) {
                    chats.add(chat);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_chat, parent, false);
        }
        FbChatContentBean.DataBean chat = chats.get(position);
        boolean reply = "0".equals(chat.getType());
        TextView left = (TextView) convertView.findViewById(R.id.tv_chat_left);
        TextView right = (TextView) convertView.findViewById(R.id.tv_chat_right);
        ((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(chat.getMessageTime());
        left.setVisibility(reply ? View.VISIBLE : View.GONE);
        right.setVisibility(reply ? View.GONE : View.VISIBLE);
        (reply ? left : right).setText(chat.getContent());
        return convertView;
    }
}
