/*
 * Pull-to-refresh layout that stops claiming a gesture once it moves past the touch slop more
 * horizontally than vertically, so horizontally scrolling children keep the touch stream. The
 * decision is latched for the rest of the gesture and reset on down, up and cancel.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向滑动时不拦截事件的下拉刷新layout
 */
public class HorizontalAwareSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * 判定为滚动的阈值，单位是像素
     */
    private final int touchSlop;

    /**
     * 上次触发ACTION_DOWN时的X坐标
     */
    private float downX;

    /**
     * 上次触发ACTION_DOWN时的Y坐标
     */
    private float downY;

    /**
     * Latched true once a gesture is judged horizontal; it stays true until the next down, up or
     * cancel.
     */
    private boolean isHorizontalScrolling;

    public HorizontalAwareSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction is not masked, so multi-touch pointer actions match no case here and go
        // straight to the parent class.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downX = event.getX();
            isHorizontalScrolling = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            isHorizontalScrolling = false;
            break;
        case MotionEvent.ACTION_UP:
            isHorizontalScrolling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // After the latch, every later move skips the parent class, so a refresh cannot start
            // partway through a horizontal swipe.
            if (isHorizontalScrolling) { // 子类消费了事件
                return false;
            }
            float moveY = event.getY();
            float moveX = event.getX();
            float offsetX = Math.abs(moveX - downX);
            float offsetY = Math.abs(moveY - downY);
            // Example with a slop of 8 px: down at (100,100) and a move to (120,105) give offsetX
            // 20 and offsetY 5. That exceeds both the slop and offsetY, so interception is refused
            // from then on.
            if (offsetX > touchSlop && offsetX > offsetY) {
                isHorizontalScrolling = true;
                return false;
            }
        }

        // Down, up, cancel and vertical-leaning moves still reach the parent class, so it can
        // track the gesture and trigger a refresh.
        return super.onInterceptTouchEvent(event);
    }
}
