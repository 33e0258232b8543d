/*
 * Frame layout that stacks a loading view, an error view and a subclass's success view, and shows
 * exactly one of them according to state. Construction inflates all three, calling the subclass's
 * getSuccessView, and starts the first loadData. loadData calls getNetData on a new thread, maps
 * its result to a State and posts the visibility update to the main thread. Tapping the error
 * view's reload area returns to LOADING and retries after a short delay.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.zenlalio.game.R;

import java.util.List;

public abstract class StateFrameLayout extends FrameLayout {
    //状态
    public enum State {
        LOADING, ERROR, SUCCESS
    }

    /**
     * Starts as LOADING, so the first frame shows the loading view; loadData writes it on a worker
     * thread and updateVisibility reads it on the main thread.
     */
    private State state = State.LOADING;

    //视图
    private View loadingView;
    private View errorView;
    private View successView;

    public StateFrameLayout(Context context) {
        this(context, null);
    }

    /**
     * Every constructor ends here, so the views are inflated and the first load starts before a
     * subclass constructor body runs.
     */
    public StateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();

    }

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is not passed on.
        this(context, attrs);
    }

    private void initViews() {
        //加载视图
        if (loadingView == null) {
            loadingView = View.inflate(getContext(), R.layout.page_loading, null);
            ImageView imageView = (ImageView) loadingView.findViewById(R.id.iv_loadGIF);
            //加载动画
            Glide.with(getContext()).load(R.raw.loading_gif).into(new DrawableImageViewTarget(imageView));
        }
        // Children are added in the order loading, error, success; the visibility calls then leave
        // only one of them shown.
        this.addView(loadingView);
        //错误视图
        if (errorView == null) {
            errorView = View.inflate(getContext(), R.layout.page_error, null);
            // fl_reload is looked up by resource name at run time.
            FrameLayout frameLayout = (FrameLayout) errorView.findViewById(ResourceUtil2.getIdId("fl_reload", getContext()));
            //设置点击之后再次加载数据
            frameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //页面又变成加载页面
                    state = State.LOADING;
                    updateVisibility();
                    //加载数据
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 500);
                }
            });

        }
        this.addView(errorView);
        //成功视图
        if (successView == null) {
            successView = getSuccessView();
        }
        this.addView(successView);

        //根据数据状态，显示以上的视图
        updateVisibility();
        //进一步加载数据
        loadData();
    }

    //加载数据
    public void loadData() {
        // Each call starts its own thread and calls are not serialized, so when loads overlap,
        // whichever finishes last sets state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //网络数据或者网络缓存
                Object data = getNetData();
                //根据数据判断不同的显示效果
                state = resolveState(data);
                //刷新
                ThreadPools.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibility();
                    }
                });
            }
        }).start();
    }

    //通过数据来决定以上三种视图的显示
    private State resolveState(Object data) {
        // null means failure; a List is SUCCESS only when non-empty; any other non-null object,
        // such as a bean with empty content, counts as SUCCESS.
        if (data == null) {
            return State.ERROR;
        }
        if (data instanceof List) {
            return ((List) data).size() > 0 ? State.SUCCESS : State.ERROR;
        } else {
            return State.SUCCESS;
        }
    }

    //控制上面三种页面的显示和隐藏
    private void updateVisibility() {
        // Hides all three first so that exactly one ends up visible.
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        successView.setVisibility(GONE);

        switch (state) {
            case LOADING:
                loadingView.setVisibility(VISIBLE);
                break;
            case ERROR:
                errorView.setVisibility(VISIBLE);
                break;
            case SUCCESS:
                successView.setVisibility(VISIBLE);
                break;
        }
    }

    //规定谁继承父类的方法
    protected abstract Object getNetData();
    //创建成功视图
    public abstract View getSuccessView();

}
