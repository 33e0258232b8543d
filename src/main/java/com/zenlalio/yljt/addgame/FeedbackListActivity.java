/*
 * Fetches feedback categories from the "v1/feedback_category/index" endpoint and lists each
 * category name in a ListView. Tapping a row opens ShowActivity hosting FeedbackFragment, passing
 * the category id, its automatic reply text and the row name as the toolbar title. A
 * StateFrameLayout drives the screen: its getNetData hook runs the request, and its getSuccessView
 * hook inflates the layout and wires the views. The adapter is attached by a runnable posted to
 * the main thread, which uses the listView field assigned in initViews, so the success view must
 * be built before that runnable executes.
 */
package com.zenlalio.yljt.addgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarix.nui.yhsuper.bean.FeedBackTypeBean;
import com.zenlalio.game.R;

import java.util.List;

/**
 * Shows feedback categories fetched from the server; tapping one opens FeedbackFragment
 * inside ShowActivity with that category's id and auto-reply text.
 */
public class FeedbackListActivity extends BaseActivity {
    /**
     * Created once and reused on later calls to createContentView, so the loader and its hooks are
     * not rebuilt.
     */
    private StateFrameLayout loader;
    private ListView listView;
    private FeedBackTypeBean feedbackType;
    private View contentView;
    private ImageView backButton;

    @Override
    protected View createContentView() {
        if (loader == null) {
            loader = new StateFrameLayout(mContext) {
                @Override
                protected Object getNetData() {
                    return loadFeedbackTypes();
                }

                @Override
                public View getSuccessView() {
                    // contentView must be assigned before initViews runs, because initViews looks
                    // up every child view through it.
                    contentView = View.inflate(mContext, R.layout.fragment_feedback, null);
                    initViews();
                    initData();
                    return contentView;
                }
            };
        }
        return loader;
    }

    @Override
    protected void initViews() {
        listView = contentView.findViewById(R.id.lv_feedback_fl);

        TextView title = (TextView) contentView.findViewById(R.id.tv_toolbar);
        title.setText("意见反馈");

        backButton = (ImageView) contentView.findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Runs the request and returns the parsed bean as the loader's network result, or null when
     * the request produced nothing; the adapter is posted only in the non-null case.
     */
    private Object loadFeedbackTypes() {

        feedbackType = (FeedBackTypeBean) HttpHelper.getInstance()
                .request(mContext, "v1/feedback_category/index", FeedBackTypeBean.class);

        if (feedbackType != null) {

            // Captured as final for the adapter; it may still be null, which getCount turns into
            // an empty list of zero rows.
            final List<FeedBackTypeBean.DataBean> list = feedbackType.getData();
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 在主线程填充Listview
                    listView.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return list == null ? 0 : list.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return list.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                            // Each row is inflated fresh, and position is captured as final so the
                            // click handler reads the same item the row displays.
                            View view = LayoutInflater.from(mContext)
                                    .inflate(R.layout.listview_item_feedback_fl, null);
                            TextView textView = (TextView) view.findViewById(R.id.tv_feedback_name);

                            final String name = list.get(position).getName();
                            textView.setText(name);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Packs the fragment class to show, a bundle with cat_id and
                                    // autoReplyContent for that fragment, and the row name as the
                                    // toolbar title; for example, tapping row 2 sends
                                    // list.get(2)'s id and reply text.
                                    Intent intent = new Intent(mContext, ShowActivity.class);
                                    intent.putExtra("SHOWACTIVITY_CLASS", FeedbackFragment.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cat_id", list.get(position).getId());
                                    bundle.putString("autoReplyContent", list.get(position).getAutomatic_reply());
                                    intent.putExtra("SHOWACTIVITY_BUNDLE", bundle);
                                    intent.putExtra("TOOLBAR_NAME", name);
                                    startActivity(intent);
                                }
                            });
                            return view;
                        }
                    });
                }
            });
            return feedbackType;
        }

        return null;
    }

    @Override
    protected void initData() {


    }

}
