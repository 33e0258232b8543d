/*
 * A GridView whose items can be long-pressed or dragged to new places. On each touch down,
 * dispatchTouchEvent records the press point and snapshots the pressed cell, except on empty space
 * or the last cell. It then posts one of two runnables on the shared handler: a delayed
 * vibrate-and-dialog menu, or a drag start when isDrag is already set. Moving off the cell,
 * drifting far vertically or lifting early cancels them. While dragging, onTouchEvent moves a
 * floating window copy of the cell, swaps adapter and AppListManager entries, animates the shifted
 * cells, auto-scrolls near the edges and removes the overlay on release. The context must be an
 * Activity and the adapter a PrivAppAdapter.
 */
package com.zenlalio.yljt.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenlalio.game.R;
import com.zenlalio.game.PluginInstaller;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.yljt.download.AppInfo;
import com.zenlalio.yljt.applist.AppListManager;
import com.zenlalio.yljt.download.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class PrivGridView extends GridView {

    /**
     * Delay in milliseconds before longPressRunnable fires after a down; setDragResponseMs changes
     * it for later presses.
     */
    private long dragResponseMs = 500;
    /**
     * Shared drag-mode flag, set by the dialog's position option, setIsDrag or startDragRunnable;
     * onStopDrag leaves it unchanged, so drag mode stays on across later gestures.
     */
    private boolean isDrag = false;
    private Vibrator vibrator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Snapshot of the pressed cell, re-captured on every down and shown by startDragRunnable.
     */
    private Bitmap dragBitmap;
    private ImageView dragImageView;
    /**
     * Down point in grid-local coordinates; the floating image starts here.
     */
    private int downX;
    private int downY;
    /**
     * Latest drag point from onTouchEvent; autoScrollRunnable reads moveY to decide the scroll
     * direction.
     */
    private int moveX;
    private int moveY;
    /**
     * Screen y of the down, compared with dragThreshold so the cancel test does not depend on grid
     * scrolling.
     */
    private int downRawY;
    /**
     * Finger position inside the pressed cell, so the floating image keeps the same grab point as
     * it follows the finger.
     */
    private int touchOffsetY;//偏差
    private int touchOffsetX;
    /**
     * Difference between screen and grid coordinates, used to turn grid-local points into overlay
     * window positions.
     */
    private int rawOffsetY;
    private int rawOffsetX;
    /**
     * Auto-scroll bands, recomputed on each down: above one tenth of the height scrolls up, below
     * nine tenths scrolls down.
     */
    private int topScrollBoundary;//滑动边界
    private int bottomScrollBoundary;

    /**
     * Subtracted from the overlay's y, because the image's window is placed from the top of the
     * window area and not the top of the screen.
     */
    private int statusBarHeight;

    /**
     * grid中的item
     */
    private View dragView = null;
    /**
     * 是否暂停的标志位
     */
    private boolean isDragSuspended = false;
    /**
     * 是否长按移动过的标志
     */
    private boolean hasMoved = false;

    /**
     * 是否停止重新排序
     */
    private boolean canReorder = true;

    private static final String LOG_TAG = "PrivSpacGridView";
    /**
     * 滑动的速度
     */
    private final static int SCROLL_SPEED = 20;
    /**
     * 超过该垂直移动距离时取消长按
     */
    private int dragThreshold;

    private PrivAppAdapter dragAdapter;
    /**
     * Column count used for row wraps in animateReorder; starts as AUTO_FIT, and the first
     * onMeasure replaces it with the fitted count, which later measures then keep.
     */
    private int numColumns;

    private int columnWidth;
    /**
     * Has no initializer, so a true value set by setNumColumns during the superclass constructor
     * survives into the constructor body.
     */
    private boolean numColumnsSet;


    /**
     * Adapter position of the pressed or dragged item; after each swap it is updated in the
     * pre-draw callback, not right away.
     */
    private int dragPosition;
    private int horizontalSpacing;

    private Context context;


    public PrivGridView(Context context) {
        this(context, null);
    }

    public PrivGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Converts 50dp to pixels; at density 3 this is 150px.
        dragThreshold = ResourceUtil2.dpToPx(context, 50);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Casts the context to Activity, so building this view from any other context throws
        // ClassCastException.
        statusBarHeight = getStatusBarHeight(context);

        // Keeps a column count already given by setNumColumns (for example from layout
        // attributes); otherwise measuring fits columns to the width.
        if (!numColumnsSet) {
            numColumns = AUTO_FIT;
        }
    }

    /**
     * Accepts only adapters that implement DragGridAdapter and keeps them as PrivAppAdapter for
     * item moves, lookups and the hidden position; others throw IllegalStateException.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter instanceof DragGridAdapter) {
            dragAdapter = (PrivAppAdapter) adapter;
        } else {
            throw new IllegalStateException(
                    "the adapter must be implements DragGridAdapter");
        }
    }

    /**
     * Mirrors the column count and marks it explicit, so the constructor and onMeasure leave it
     * alone.
     */
    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        numColumnsSet = true;
        this.numColumns = numColumns;
    }

    /**
     * Mirrored so onMeasure can fit columns itself.
     */
    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Fits columns as GridView would: width 1080, no padding, column 300, spacing 40 gives
     * 1080/300=3 and 3*300+2*40=980<=1080, so 3; with spacing 100, 1100 is too wide and it drops
     * to 2 (700). No column width gives 2, and a width narrower than one column gives 1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate and set the number of columns if it was set to AUTO_FIT.
        if (numColumns == AUTO_FIT) {

            int numFittedColumns;
            if (columnWidth > 0) {
                int gridWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                        - getPaddingRight(), 0);
                numFittedColumns = gridWidth / columnWidth;
                if (numFittedColumns > 0) {
                    // Removes one column at a time until columns plus gaps fit, never going below
                    // one.
                    while (numFittedColumns != 1) {
                        if (numFittedColumns * columnWidth + (numFittedColumns - 1) * horizontalSpacing <= gridWidth) {
                            break;
                        }
                        numFittedColumns--;
                    }
                } else {
                    numFittedColumns = 1;
                }
            } else {
                numFittedColumns = 2;
            }
            numColumns = numFittedColumns;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * While in drag mode, takes every event away from the children so the whole gesture reaches
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDrag) {

            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs before the children and onTouchEvent see the event, so press tracking and scheduling
     * happen even when a child consumes the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(LOG_TAG, "dispatchTouchEvent_:_down");

                // Stops a scrolling parent from taking the gesture during a possible long press;
                // it is allowed again once the finger leaves the cell outside drag mode.
                getParent().requestDisallowInterceptTouchEvent(true);
                //触摸点为空，拦截触摸事件，防止最后一个item不能点击
                //获取Item项
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                downRawY = (int) ev.getRawY();

                dragPosition = pointToPosition(downX, downY);

                // A down on empty space takes the normal path and schedules nothing.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }

                // The last cell can never be long-pressed or dragged; the callbacks still pending
                // from an earlier press are also cleared.
                if (dragPosition == getCount() - 1) {
                    handler.removeCallbacksAndMessages(null);
                    return super.dispatchTouchEvent(ev);
                }

                // Child views are indexed from the first visible position, so position 12 with
                // first visible 8 is child 4.
                dragView = PrivGridView.this.getChildAt(dragPosition - getFirstVisiblePosition()); //根据过滤后的点击位置，返回相应的item view


                Log.d(LOG_TAG, "childCount:_" + PrivGridView.this.getChildCount() + " mDragPosition:_" + dragPosition

                        + " FirstVisiblePosition:_" + PrivGridView.this.getFirstVisiblePosition());

                if (dragPosition < PrivGridView.this.getCount() - 1) { //不能拖动加号 -1
                    // Clears every pending runnable on the shared handler, including auto-scroll,
                    // so only the new one below can run.
                    handler.removeCallbacksAndMessages(null);


                    //未处于拖动状态时延迟弹出长按菜单，否则直接开始拖动
                    if (!isDrag) {
                        // Normal mode: the dialog appears only if the finger stays on the cell for
                        // dragResponseMs.
                        handler.postDelayed(longPressRunnable, dragResponseMs);
                    } else {
                        // Drag mode: the drag starts almost at once, with no long press.
                        handler.postDelayed(startDragRunnable, 10);
                    }
                }

                // Example: down y 300 on a cell whose top is 250 gives an offset of 50, which
                // keeps the image 50px above the finger.
                touchOffsetY = downY - dragView.getTop();     //偏移量Y=y坐标d - item的top边
                touchOffsetX = downX - dragView.getLeft();    //偏移量X=x坐标 - item的left边

                // Example: raw y 800 with local y 300 means the grid's top is at screen y 500.
                rawOffsetY = (int) (ev.getRawY() - downY);
                rawOffsetX = (int) (ev.getRawX() - downX);

                // Example: a height of 1000 gives bands at 100 and 900.
                topScrollBoundary = getHeight() / 10;                 //可滑动的边界--距离顶部十分之一处
                bottomScrollBoundary = 9 * getHeight() / 10;       //可滑动边界--距离底部十分之一处


                // The snapshot is copied out of the drawing cache before the cache is destroyed,
                // so dragBitmap stays valid.
                dragView.setDrawingCacheEnabled(true);

                dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                dragView.destroyDrawingCache();

                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(LOG_TAG, "dispatchTouchEvent_:_move");
                //拖动item
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                Log.d(LOG_TAG, "deltaX:_" + (moveX - downX) + "  deltaY:_" + (moveY - downY));

                // Leaving the pressed cell cancels any pending long press or drag start.
                if (!isPointInView(dragView, moveX, moveY)) {
                    handler.removeCallbacksAndMessages(null);


                    //移出item时,如果未处于拖动状态则允许父类拦截移动事件
                    if (!isDrag) {
                        Log.d(LOG_TAG, "deltaX:_requestDisallowInterceptTouchEvent_false");
                        // Outside drag mode the parent may scroll again once the finger leaves the
                        // cell.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                int moveRawY = (int) ev.getRawY();
                // Moving farther than dragThreshold vertically also cancels, even while the finger
                // is still over the cell.
                if (Math.abs(moveRawY - downRawY) > dragThreshold) {
                    handler.removeCallbacksAndMessages(null);
                }

                break;

            case MotionEvent.ACTION_UP:
                ev.getX();
                ev.getY();
                Log.d(LOG_TAG, "dispatchTouchEvent_:_up");
                // Lifting the finger cancels pending work, so a tap shorter than dragResponseMs
                // never opens the menu.
                handler.removeCallbacksAndMessages(null);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        Log.d(LOG_TAG, "onTouchEvent:_isDrag:_" + isDrag);
        // Consumes events only while dragging with the overlay shown; otherwise GridView handles
        // them.
        if (isDrag && dragImageView != null) {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(LOG_TAG, "onTouchEvent_:_move");
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    Log.d(LOG_TAG, "MOVE_moveX:_" + moveX + " moveY:_" + moveY);

                    // Moves the overlay, tries a swap at the new point and starts auto-scroll
                    // checks.
                    updateDragImage(moveX, moveY);
                    break;
                case MotionEvent.ACTION_UP:

                    Log.d(LOG_TAG, "onTouchEvent_:_up");
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    Log.d(LOG_TAG, "UP_moveX:_" + moveX + " moveY:_" + moveY);

                    // Restores the cell and removes the overlay; drag mode itself stays as it is.
                    onStopDrag();

                    if (isDrag) {
                        isDrag = true;
                    } else {
                        isDrag = false;
                    }

                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 长按后震动并弹出操作框
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // 开启震动
            vibrator.vibrate(50);

            // The menu has position, repair and remove options; the position option is hidden at
            // once, so only repair and remove can be chosen.
            final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.privspac_gridview_long_press_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            TextView changePositionText = (TextView) dialog.findViewById(R.id.tv_commapp_change_position);
            TextView repairText = (TextView) dialog.findViewById(R.id.tv_commapp_repair);
            TextView removeAppText = (TextView) dialog.findViewById(R.id.tv_commapp_remove_app);
            changePositionText.setVisibility(GONE);

            // Would turn on drag mode, so the next down on a cell starts dragging after 10ms.
            changePositionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isDrag = true;
                    dialog.dismiss();
                }
            });

            //修复
            repairText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Uses the shared progress dialog instance with this view's context.
                    final ProgressDialogUtil progress = ProgressDialogUtil.getInstance();
                    progress.setContext(context);
                    progress.showProgress("repair");

                    // Looks up the item at dragPosition at click time; no item closes the progress
                    // and does nothing.
                    final AppInfo appInfo = dragAdapter.getAppInfo(dragPosition);
                    if (appInfo == null) {
                        progress.dismiss();
                        return;
                    }

                    // The file checks, copy and install run on an IO thread off the main thread.
                    ThreadPools.executeIo(new Runnable() {
                        @Override
                        public void run() {
                            final String path = appInfo.getPath();
                            File file = new File(path);
                            // A missing plugin file ends the repair with no message.
                            if (!file.exists()) {
                                progress.dismiss();
                                return;
                            }

                            boolean isSuccess = true;

                            // 首先判断应用要修复的是否是支持arm64的应用
                            if (!Arm64Utils.supportsArm64(context, appInfo.getAppPackageName(), path)) {
                                // 如果不是，完全删除
                                FileUtil.deleteRecursively(file);
                                // 尝试判断是否可以启用armeabi-v7a
                                if (Arm64Utils.isArmMatch(context, appInfo.getAppPackageName())) {
                                    // 如果可以，重新拷贝文件
                                    String system_armeabi_v7a = ChannelInfo.getInstalledApkPath(context, appInfo.getAppPackageName());
                                    // The non-arm64 file was deleted first; the installed APK of
                                    // the same package is copied to the plugin path, and the copy
                                    // result decides whether install runs.
                                    isSuccess = FileUtil.copyFile(system_armeabi_v7a, appInfo.getPath());
                                    Log.d(LOG_TAG, "run: copyFile = " + isSuccess);
                                } else {
                                    // 不可以，则修复失败
                                    Log.d(LOG_TAG, "run: not arm Match");
                                    // No matching ABI: the repair stops after the delete, without
                                    // installing.
                                    progress.dismiss();
                                    return;
                                }
                            }

                            // Installs the file at the plugin path under the item's uid only if
                            // the earlier steps succeeded.
                            boolean repairSuccess = false;
                            if (isSuccess) {
                                repairSuccess = PluginInstaller.getInstance().install(path, appInfo.getUid());
                            }

                            if (repairSuccess) {
                                // Success shows a toast, posted to the main thread; failure only
                                // dismisses the progress and logs.
                                ThreadPools.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        ToastUtils.show(context, "修复成功");
                                    }
                                });
                            } else {
                                progress.dismiss();
                                Log.e(LOG_TAG, "run: repair failed");
                            }
                        }
                    });
                }
            });

            //移除图标
            removeAppText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the dialog theme by name at runtime; getIdentifier returns 0 when
                    // no such style exists.
                    int themeId = getContext().getResources().getIdentifier(
                            "custom_add_icon_dialog", "style", getContext().getPackageName());
                    AppInfo appInfo  = dragAdapter.getAppInfo(dragPosition);
                    if (appInfo == null) {
                        dialog.dismiss();
                        return;
                    }

                    // Not cancelable, so the dialog closes only through its own controls.
                    RemoveIconDialog removeIconDialog = new RemoveIconDialog(getContext(), themeId,
                           appInfo.getIconPath());
                    removeIconDialog.setCancelable(false);
                    removeIconDialog.setListener(new RemoveIconListener() {
                        @Override
                        public void onRemove() {
                            // Removes the item at dragPosition as it stands when the user
                            // confirms.
                            if(dragAdapter != null ){
                                Log.d(LOG_TAG, "removePosition:_"+dragPosition);

                                dragAdapter.removeItem(dragPosition);
                            }
                        }
                    });

                    dialog.dismiss();
                    removeIconDialog.show();
                }
            });

        }
    };

    private Runnable startDragRunnable = new Runnable() {

        @Override
        public void run() {

            // Enters drag mode: vibrates, hides the real cell, shows the floating copy at the down
            // point and tells the listener.
            isDrag = true;
            vibrator.vibrate(50);

            // Hidden so the floating copy looks lifted out of its slot; onStopDrag and each swap
            // make cells visible again.
            dragView.setVisibility(View.INVISIBLE);//隐藏该item
            showDragImage(dragBitmap, downX, downY);
            Log.d(LOG_TAG,"gzp_mCommonAppTopChangeListener:_"+listener);

            if(listener != null){
                Log.d(LOG_TAG,"gzp_changTopView_true");
                listener.onDragStateChanged(true);
            }


        }
    };

    /**
     * Places the image window at the cell's screen position: down y 300, offset 50, raw offset 500
     * and a 60px status bar give y = 300-50+500-60 = 690.
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.format = PixelFormat.TRANSLUCENT; //图片之外的其他地方透明
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowLayoutParams.x = x - touchOffsetX + rawOffsetX;
        windowLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

        windowLayoutParams.alpha = 1.0f;// 透明度
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Not touchable, so the image never takes the drag events that keep coming to the grid
        // underneath; no limits lets it move past screen edges.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(createDragBitmap(bitmap));
        // The image window stays until removeDragImage takes it off the window manager.
        windowManager.addView(dragImageView, windowLayoutParams);
    }


    /**
     * Makes a bitmap larger by the border width (1dp, so 3px at density 3: 200x200 becomes
     * 203x203), draws the snapshot at the origin and strokes a border around it.
     */
    private Bitmap createDragBitmap(Bitmap bitmap) {
        int borderWidth = ResourceUtil2.dpToPx(context, 1.0F);//描边的width
        Bitmap dragBitmap = Bitmap.createBitmap(bitmap.getWidth() + borderWidth, bitmap.getHeight() + borderWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dragBitmap);

        canvas.drawBitmap(bitmap, 0, 0, null);
        drawBorder(canvas, borderWidth);

        return dragBitmap;
    }

    private void drawBorder(Canvas canvas, int borderWidth) {
        // With no clip set, the bounds are the whole bitmap; the stroke is centred on this
        // rectangle's edge, so part of it falls outside.
        Rect rect = canvas.getClipBounds();//描边的范围
        Paint paint = new Paint();//默认的画笔

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f74c4c"));

        paint.setStyle(Paint.Style.STROKE);//设置空心

        paint.setStrokeWidth(borderWidth);//设置描边的width
        canvas.drawRect(rect, paint);


    }

    /**
     * Ends a drag on release: shows the cell at the current dragPosition, clears the adapter's
     * hidden slot and removes the overlay.
     */
    private void onStopDrag() {

        View view = getChildAt(dragPosition - getFirstVisiblePosition());  //根据过滤后的点击位置，返回相应的item view
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragAdapter.setHiddenPosition(-1);
        removeDragImage();
    }


    private void removeDragImage() {
        // The null check and reset make repeated calls harmless.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Uses the same position formula as showDragImage, then tries a swap and starts auto-scroll.
     */
    private void updateDragImage(int x, int y) {
        windowLayoutParams.x = x - touchOffsetX + rawOffsetX;
        windowLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

        windowManager.updateViewLayout(dragImageView, windowLayoutParams); //更新mDragImageView的位置
        Log.d(LOG_TAG, "mWindowLayoutParams.x_:_" + windowLayoutParams.x + "mWindowLayoutParams.y_:_" + windowLayoutParams.y);
        updateDragPosition(x, y);
        handler.post(autoScrollRunnable);

    }

    /**
     * One handler is shared by the long-press, drag-start and auto-scroll runnables, so
     * removeCallbacksAndMessages(null) cancels all of them together.
     */
    private Handler handler = new Handler();

    /**
     * Re-posts itself every 25ms while moveY is inside a band, scrolling 20px each run: with
     * height 1000, moveY 950 scrolls down and moveY 50 scrolls up; in the middle it stops
     * re-posting.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int speed;
            if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
                handler.removeCallbacks(PrivGridView.this.autoScrollRunnable);
            }
            if (moveY > bottomScrollBoundary) {
                speed = SCROLL_SPEED;
                handler.postDelayed(PrivGridView.this.autoScrollRunnable, 25L);

            } else if (moveY < topScrollBoundary) {
                speed = -SCROLL_SPEED;
                handler.postDelayed(PrivGridView.this.autoScrollRunnable, 25L);
            } else {
                speed = 0;
                handler.removeCallbacks(PrivGridView.this.autoScrollRunnable);
            }
            PrivGridView.this.smoothScrollBy(speed, 10);

        }
    };


    /**
     * Swaps the dragged item into the cell under the point; the last cell and anything past it are
     * never targets.
     */
    private void updateDragPosition(int x, int y) {
        int tempPosition = pointToPosition(x, y);  //根据x,y ，获取触摸点处的item序号

        Log.d(LOG_TAG, "tempPosition:_" + tempPosition);
        if (tempPosition >= PrivGridView.this.getCount() - 1) {
            return;
        }

        // canReorder is false while a swap animation runs, so swaps do not overlap; empty space
        // and the item's own cell do nothing.
        if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION && canReorder) {

            Log.d(LOG_TAG, "tempPosition:_" + tempPosition + "  getChildCount:_" + PrivGridView.this.getChildCount());
            // Shows all visible cells again before the move, since the adapter's hidden slot marks
            // which one stays hidden.
            for (int i = 0; i < PrivGridView.this.getChildCount(); i++) {
                View view = PrivGridView.this.getChildAt(i);
                view.setVisibility(View.VISIBLE);  //刷新删除图标显示
            }

            // Moves the item in the adapter and applies the same move to AppListManager's list, so
            // both keep the same order.
            dragAdapter.moveItem(dragPosition, tempPosition);  //交互item

            AppListManager.getInstance(context).moveApp(dragPosition,tempPosition);

            // The new slot is hidden, because the floating image stands in for it.
            dragAdapter.setHiddenPosition(tempPosition);  //刷新底部删除图标显示
            final int finalTemp = tempPosition;

            // Waits for the next pre-draw, after the grid has laid out the moved items, so
            // animateReorder finds the cells in their new places.
            ViewTreeObserver observer = PrivGridView.this.getViewTreeObserver();
            //监听布局绘制完成的监听
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {

                    // Removed first so the callback runs once per swap.
                    observer.removeOnPreDrawListener(this);

                    animateReorder(dragPosition, finalTemp);

                    dragPosition = finalTemp;


                    return true;
                }
            });


        }
    }


    /**
     * After layout each shifted cell already sits in its new slot, so each starts from its old
     * slot's offset and slides to zero. Forward, with 4 columns and 1 to 6: cells 1..5 came from
     * one slot later; cell 3 ends a row, so it starts 3 widths left and one row down, and the
     * others one width right.
     */
    private void animateReorder(int oldPosition, int newPosition) {
        boolean isForward = newPosition > oldPosition;
        List<Animator> mDurationMList = new LinkedList<Animator>();

        if (isForward) {

            for (int pos = oldPosition; pos < newPosition; pos++) {

                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    Log.d(LOG_TAG, "pos:_" + pos);

                    //当前位置是一行的末尾，移到下一行开头
                    if ((pos + 1) % numColumns == 0) {
                        int distance = -view.getWidth() * (numColumns - 1);
                        int distanceY = view.getHeight();
                        mDurationMList.add(createTranslateAnimator(view, distance, 0, distanceY, 0));
                    } else {

                        mDurationMList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                    }
                }

            }
        } else {

            // Backward, cells from oldPosition down to newPosition+1 came from one slot earlier: a
            // first-column cell starts one row up at the previous row's end, the others one width
            // left.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    if ((pos + numColumns) % numColumns == 0) {
                        mDurationMList.add(createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
                    } else {
                        mDurationMList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                    }
                }
            }
        }


        AnimatorSet set = new AnimatorSet();
        set.playTogether(mDurationMList);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks new swaps for the 300ms of the animation.
                canReorder = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canReorder = true;
            }
        });
        set.start();
    }

    /**
     * Animates translationX and translationY from the start offsets to the end values together;
     * the caller's set supplies duration and interpolator.
     */
    private Animator createTranslateAnimator(View target, int startX, int endX, int startY, int endY) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "translationX", startX, endX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "translationY", startY, endY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        return set;
    }

    /**
     * Only affects presses that begin after the call.
     */
    public void setDragResponseMs(long dragResponseMs) {
        this.dragResponseMs = dragResponseMs;
    }

    /**
     * 判断点击的位置是否在view里面
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    private boolean isPointInView(View view, int x, int y) {
        // A null view (no cell pressed) counts as outside, so any move cancels pending runnables;
        // edges are inclusive.
        if (view == null) {
            return false;
        }
        int left = view.getLeft();
        int top = view.getTop();
        return x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight();
    }

    /**
     * Reads the top of the visible display frame; when that is 0, as before the window is laid
     * out, it reads the platform's internal status bar dimension by reflection, and any error
     * leaves 0.
     */
    private static int getStatusBarHeight(Context context) {

        Rect frame = new Rect();

        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int statusHeight = frame.top;

        if (statusHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Log.d(LOG_TAG, "statusHeight:_" + statusHeight);
        return statusHeight;

    }
    /*--------------------  mCommonAppTopChangeListener  --------------------*/
    private OnDragStateListener listener;
    /**
     * The listener gets onDragStateChanged(true) each time a drag starts.
     */
    public void setListener(OnDragStateListener listener){
        Log.d(LOG_TAG,"gzp_setListener");
        this.listener = listener;
    }

    /**
     * Returns the drag-mode flag.
     */
    public boolean getTopViewIsShow(){
        return isDrag;
    }

    /**
     * True makes the next down on a cell start a drag after 10ms; false brings back the long-press
     * menu.
     */
    public void setIsDrag(boolean canDrag){
        isDrag = canDrag;
    }
}
