/*
 * Shows a paged article list inside a StateFrameLayout that switches between loading, error and
 * list views. The layout runs loadCache on a worker thread for the first page, while
 * getSuccessView inflates the list and wires the scroll listener. When the list settles with its
 * last row visible, the listener advances page and loadPage appends the next page over Retrofit.
 * onRefresh resets page to 1 and reruns the layout's load. The flags isRefreshing, isLoadingMore,
 * pageLoading and hasMore are shared by the scroll listener, the network callback and the cache
 * path, and they decide which of these paths acts.
 */
package com.zenlalio.yljt.addgame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsarix.nui.yhsuper.bean.ArticleBean;
import com.zenlalio.game.App;
import com.zenlalio.game.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment showing articles in pages. The first page comes from the server (or, offline, from
 * the cache HttpHelper writes) through StateFrameLayout. Later pages come from the network when the list stops scrolling with its last
 * item visible.
 */
public class ArticleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ArticleAdapter adapter;

    /**
     * Backing list passed to ArticleAdapter; every load clears or appends to this same list and
     * then notifies the adapter, so assigning a new list here would detach it from what the
     * adapter shows.
     */
    private List<ArticleBean.DataBean> articles = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Snapshots taken in onScrolled and read when scrolling stops; lastVisiblePosition is -1 while
     * no row is laid out, which the bottom check rejects.
     */
    private int lastVisiblePosition, itemCount;

    //顶部是否正在刷新
    private boolean isRefreshing = false;
    //加载更多的标识
    private boolean isLoadingMore = false;
    //一页正在请求中
    private boolean pageLoading = false;

    //页码,每次加载可以加15条数据
    private int page = 1;
    private String urlPrefix = "article?page=";
    /**
     * Appended after the page number, so page 3 gives article?page=3&list_rows=15&version=
     * followed by the app's version name; the version is read once, when the fragment is
     * constructed.
     */
    private String urlSuffix = "&list_rows=15&version=" + ApkInfo.getApkVersionName(App.appContext);
    private boolean hasMore = true;//是否还有更多数据

    private StateFrameLayout statusLayout;
    private View rootView;

    private static final String TAG = "DiscoverFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (statusLayout == null) {
            // Constructing the layout immediately calls getSuccessView and then loadData, so
            // initViews runs and the first loadCache request starts right here.
            statusLayout = new StateFrameLayout(context) {
                @Override
                protected Object getNetData() {
                    return loadCache();
                }

                @Override
                public View getSuccessView() {
                    //添加布局
                    rootView = inflater.inflate(R.layout.fragment_discover, container, false);
                    //初始化视图
                    initViews();
                    // Must follow initViews, because the listener reads layoutManager and adapter,
                    // which initViews creates.
                    setupScrollListener();
                    //显示加载成功视图
                    return rootView;
                }
            };
        }
        return statusLayout;
    }

    private void setupScrollListener() {
        //设置滚动
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            //在onScrollStateChanged方法中判断当前RecyclerView是否滑到底部，
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes only for lists of at least two rows when the last adapter position is
                // visible and scrolling has stopped; with 15 rows, lastVisiblePosition 14 and an
                // IDLE state pass.
                if (itemCount > 1 && lastVisiblePosition != -1 && lastVisiblePosition == itemCount - 1 &&
                        newState == RecyclerView.SCROLL_STATE_IDLE){
                    //防止重复请求
                    if (refreshLayout.isRefreshing() || pageLoading) {
                        return;
                    }

                    //表示正在加载更多的数据
                    isLoadingMore = true;
                    //只有还有更多数据时才翻页
                    if (hasMore) {
                        page++;//防止最后的数据一直在增加 ---》重复项
                    }
                    // Stays false until a load-more response brings data back, so reaching the
                    // bottom again after an empty or failed page re-requests the same page instead
                    // of skipping past it.
                    hasMore = false;//表示当前不知道有没有数据
                    pageLoading = true;
                    loadPage();//通过page和hasMore不断进行来回请求网络数据
                    Log.d("===1 = ",""+page);
                }
            }

            //记录最后可见的位置和条目数
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //最后可见条目，只有RecyclerView滚动停止时，才去判断lastVisiblePosition是否是最后一条判断滑动到底部
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = adapter.getItemCount();//获取item条数
            }
        });
    }

    //加载页面
    private void loadPage() {
        // Requests the current page; pageLoading stays true until one of the two callbacks clears
        // it, and while it is true the scroll listener starts no further request.
        RetrofitClient.getServiceApi()
                .getData(urlPrefix + page + urlSuffix)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        pageLoading = false;
                        if (response.isSuccessful()){
                            try {
                                // string() consumes the body, so it can be read only once; a read
                                // error lands in the IOException branch, which ends paging.
                                String json = response.body().string();
                                ArticleBean articleBean = GsonUtils.fromJson2(json, ArticleBean.class);
                                if (articleBean != null) {
                                    // Rows are appended only when the request came from the scroll
                                    // listener; any other response just clears hasMore.
                                    if (isLoadingMore) {
                                        //如果正在加载更多
                                        if (articleBean.getData() != null && articleBean.getData().size() > 0) {
                                            //有数据
                                            articles.addAll(articleBean.getData());
                                            adapter.notifyDataSetChanged();
                                            // Reset only after a non-empty page; after an empty
                                            // page isLoadingMore stays true.
                                            isLoadingMore = false;
                                            hasMore = true;
                                        } else {
                                            //没有数据
                                            hasMore = false;
                                        }
                                    } else {
                                        hasMore = false;
                                    }
                                } else {
                                    hasMore = false;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                //没有数据
                                hasMore = false;
                            }
                        } else {
                            //没有数据
                            hasMore = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        pageLoading = false;
                        //没有数据
                        hasMore = false;
                    }
                });
    }

    //加载缓存
    @Nullable
    private Object loadCache() {
        // Uses the current page in the key. After onRefresh this is page 1.
        // HttpHelper fetches the page, stores it in the cache under this key and falls back to
        // the cache when the request fails.
        ArticleBean cache = (ArticleBean) HttpHelper.getInstance()
                .request(context, urlPrefix + page + urlSuffix, ArticleBean.class);
        // Runs on StateFrameLayout's worker thread, so list and view changes are posted to the
        // main thread; returning null makes the layout show its error view.
        if (cache != null) {
            // A null data list becomes an empty one, so the list is cleared rather than keeping
            // rows from before.
            final List<ArticleBean.DataBean> data = cache.getData() != null
                    ? cache.getData() : new ArrayList<ArticleBean.DataBean>();
            //刷新
            ThreadPools.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Both branches replace the list with the fetched page; the refresh branch
                    // also stops the pull-to-refresh spinner and clears the flag that onRefresh
                    // set.
                    if (isRefreshing) {
                        //顶部刷新
                        articles.clear();
                        articles.addAll(data);
                        adapter.notifyDataSetChanged();
                        //隐藏刷新进度条
                        refreshLayout.setRefreshing(false);
                        isRefreshing = false;
                    } else {
                        //加载
                        articles.clear();
                        articles.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // Returned even when its data is empty; the bean is not a List, so StateFrameLayout
            // treats any non-null bean as SUCCESS.
            return cache;
        }
        return null;
    }

    //初始化加载页面
    private void initViews() {

        // Views are found by resource name through ResourceUtil2; a lookup result of 0 skips the
        // assignment and leaves the field as it was.
        int id = ResourceUtil2.getIdId("recyclerView", context);
        if (id != 0) {
            recyclerView = (RecyclerView) rootView.findViewById(id);
        }

        //数据设置适配器
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the articles list itself, which is why later loads change that list in
        // place.
        adapter = new ArticleAdapter(articles, context);
        recyclerView.setAdapter(adapter);
        //下拉更新
        id = ResourceUtil2.getIdId("swipeRefreshLayout", context);
        if (id != 0) {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(id);
        }
        //颜色设置
        refreshLayout.setColorSchemeResources(ResourceUtil2.getColorId("app_toolbar", context));
        //监听刷新
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    public void onRefresh() {
        //顶部刷新
        isRefreshing = true;
        //hasMore设置为true，只有滚动的时候触发，防止数据最后时重复叠加
        hasMore = true;
        page = 1;//刷新也重新设置
        // Reruns loadCache on a new worker thread; the isRefreshing flag set above makes it stop
        // the spinner once results arrive.
        statusLayout.loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any pull-to-refresh spinner as the view is torn down.
        refreshLayout.setRefreshing(false);
    }
}
