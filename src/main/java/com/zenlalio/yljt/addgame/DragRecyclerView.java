/*
 * Vertical list that can be dragged as a whole: it moves its own Y while the finger pulls it above
 * its layout top, reports each move, release and cancel to a scroll listener, and detects item
 * taps itself. onInterceptTouchEvent takes every gesture away from the children, so onTouchEvent
 * is the only touch path. Taps are resolved in ACTION_UP by hit-testing the visible children. The
 * moving and dragging flags carry state across one gesture and are reset on release or cancel.
 * After a downward release above the top, touches stay off until an animation returns the list to
 * its place.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class DragRecyclerView extends RecyclerView {
    private int lastRawY;
    private int lastY;
    public final static int EVENT_MOVE = 0;
    public final static int EVENT_RELEASE = 1;
    public final static int EVENT_CANCEL = 2;
    public final static int DIRECTION_UP = 3;
    public final static int DIRECTION_DOWN = 4;
    private boolean moving = false;
    private boolean enabled = true;
    private float startY;
    private float deltaY;
    private float startTranslateY;
    /**
     * Static, so it is shared by every instance and keeps the last gesture's direction.
     */
    public static int currentDirection;
    private float downY;
    private static final String TAG = "CustomJrttListView";
    boolean dragging = false;
    /**
     * Set through setTouchEnabled and cleared during the return animation; when false, all touches
     * go to the normal RecyclerView handling.
     */
    private int touchOffset;

    public DragRecyclerView(Context context) {
        this(context, null);
    }

    public DragRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int y = (int) event.getY();
        int rawY = (int) event.getRawY();
        // Asked first on every event so a parent cannot take the gesture before the branches below
        // decide.
        requestDisallowInterceptTouchEvent(true);
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d(TAG, "onTouchEvent: 11111111111");

        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                // rawY - y is the list's top on screen, so offsetY is that top minus 64dp; for
                // example a screen top of 400px at density 2 gives 400 - 128 = 272.
                float offsetY = rawY - y - ResourceUtil2.dpToPx(getContext(), 64);
                // Lowest Y the drag may reach; with getY() = 300 and offsetY = 272 it is 28.
                startTranslateY = getY() - offsetY;
                startY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moving = true;
                deltaY = getY() - startY;
                // Current Y plus how far the finger moved from its down point inside the view.
                float newY = getY() + (y - downY);
                offsetY = rawY - y - ResourceUtil2.dpToPx(getContext(), 64);
                Log.d(TAG, "onTouchEvent: " + lastRawY + "===" + rawY);
                // lastRawY is only updated while dragging, so before the first drag step this
                // compares against the last stored value, which starts at 0.
                if (lastRawY < rawY) {
                    currentDirection = DIRECTION_DOWN;
                } else {
                    currentDirection = DIRECTION_UP;
                }
                if (scrollListener != null) {
                    // Reported before clamping; startTranslateY is passed in the listener's startY
                    // slot.
                    scrollListener.onScroll(offsetY, EVENT_MOVE, currentDirection, startTranslateY, deltaY);
                }
                // Keeps the list from being dragged higher than the limit worked out on
                // ACTION_DOWN.
                if (newY < startTranslateY) {
                    newY = startTranslateY;
                }
                // Dragging happens only while the new position is above the layout top; the list
                // is still passed the event so it can scroll too.
                if (newY < getTop()) {
                    requestDisallowInterceptTouchEvent(true);
                    // A negative offset means the list's screen top is within 64dp of the screen
                    // top, so it is pinned at the limit.
                    if (offsetY < 0) {
                        setY(startTranslateY);
                    } else {
                        setY(newY);
                    }
                    lastRawY = rawY;
                    dragging = true;

                    super.onTouchEvent(event);
                    return true;
                } else if (newY - getTop() > 0 && !dragging) {
                    requestDisallowInterceptTouchEvent(false);
                    break;
                } else if (newY - getTop() > 0 && dragging) {
                    // Once a drag has started, a move back below the top snaps the list to its
                    // layout top instead of letting it go lower.
                    setY(getTop());
                }
                break;
            case MotionEvent.ACTION_UP:
                newY = getY() + (y - downY);
                offsetY = rawY - y
                        - ResourceUtil2.dpToPx(getContext(), 64);

                requestDisallowInterceptTouchEvent(false);
                deltaY = getY() - startY;
                // With neither flag set the gesture was a tap. The cast needs a
                // LinearLayoutManager, and the position is the first visible adapter position plus
                // the index of the child under the finger.
                if (!dragging && !moving) {
                    int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    boolean hit = false;
                    Rect frame = new Rect();
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        View v = getChildAt(i);
                        if (v.getVisibility() == View.VISIBLE) {
                            v.getHitRect(frame);
                            if (frame.contains((int) event.getX(), (int) event.getY())) {
                                firstPosition += i;
                                hit = true;
                                Log.d(TAG, "onTouchEvent: " + firstPosition);
                            }
                        }
                    }

                    if (itemClickListener != null && hit) {
                        itemClickListener.onItemClick(firstPosition);
                    }
                } else {
                    // After a downward drag that ended above its layout top, animates back and
                    // blocks touches until the animation's end callback sets Y to the top again.
                    if (currentDirection == DIRECTION_DOWN && newY < getTop()) {
                        // Animate back to the top, ignoring touches until the animation ends
                        enabled = false;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", new float[]{getY() - startY, 0.0F});
                        animator.setDuration(500L);
                        animator.start();
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                enabled = false;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setY(getTop());
                                enabled = true;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }
                    if (scrollListener != null) {
                        // On release the offset is passed in both the offsetY and startY slots.
                        scrollListener.onScroll(offsetY, EVENT_RELEASE, currentDirection, offsetY, deltaY);
                    }
                }
                moving = false;
                dragging = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                moving = false;
                offsetY = rawY - y - ResourceUtil2.dpToPx(getContext(), 64);
                if (scrollListener != null) {
                    scrollListener.onScroll(offsetY, EVENT_CANCEL, currentDirection, offsetY, deltaY);
                }
                break;
        }
        return true;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means children never receive touch events, which is why item clicks
        // are found by hit-testing in onTouchEvent.
        return true;
    }

    public void setTouchEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        public void onScroll(float offsetY, int state, int direction, float startY, float deltaY);
    }

    public void setRvScChangeListener(OnScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
