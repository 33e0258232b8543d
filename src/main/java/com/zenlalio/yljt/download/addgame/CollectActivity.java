package com.zenlalio.yljt.download.addgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsarix.nui.yhsuper.bean.WebCollectBean;
import com.zenlalio.game.R;
import com.zenlalio.yljt.addgame.ArticleActivity;
import com.zenlalio.yljt.addgame.BaseActivity;
import com.zenlalio.yljt.addgame.WebCollectInfoDao;

import java.util.List;

/**
 * 我的收藏：列出收藏的网页，点击打开，长按删除
 */
public class CollectActivity extends BaseActivity {

    private View rootView;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_collect, null);
        return rootView;
    }

    @Override
    protected void initViews() {
        ((TextView) rootView.findViewById(R.id.tv_toolbar)).setText("我的收藏");
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.lv_collect);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_collect);
    }

    @Override
    protected void initData() {
        final List<WebCollectBean> collects = new WebCollectInfoDao(mContext).queryWebCollects();
        emptyView.setVisibility(collects.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setAdapter(new ArrayAdapter<WebCollectBean>(mContext, 0, collects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
                }
                WebCollectBean bean = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_collect_title)).setText(bean.getTitle());
                Glide.with(mContext).load(bean.getIconUrl()).into((ImageView) convertView.findViewById(R.id.iv_collect_icon));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleActivity.startArticle(mContext, collects.get(position).getLinkUrl());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new WebCollectInfoDao(mContext).deleteWebCollect(collects.get(position).get_id());
                initData();
                return true;
            }
        });
    }
}
