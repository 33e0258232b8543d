/*
 * Turns a GridView into an icon grid with a long-press menu and drag-to-reorder. On ACTION_DOWN,
 * dispatchTouchEvent works out which section of the adapter the touched position falls in,
 * snapshots the item and posts a delayed runnable: the action menu or start-drag for the leading
 * items, or a remove dialog for the middle range. Once drag mode is on (through the menu's
 * change-position option or setIsDrag), onInterceptTouchEvent claims every gesture. onTouchEvent
 * then moves a bordered snapshot held in a WindowManager window, reorders the adapter's list under
 * the finger, animates the shifted cells and auto-scrolls near the edges. The shared state is
 * dragPosition, isDrag and the offsets recorded on ACTION_DOWN, and the one Handler queue is
 * cleared whenever a press turns into movement or ends.
 */
package com.zenlalio.yljt.addgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.torsarix.nui.yhsuper.bean.SkNativeInfoBean2;
import com.zenlalio.yljt.download.addgame.DragAdapter;
import com.zenlalio.yljt.ChannelInfo;
import com.zenlalio.game.R;
import com.zenlalio.game.UserUtils;
import com.zenlalio.yljt.download.InnerHandleUtil;
import com.zenlalio.yljt.addgame.dialog.AddIconDialog;
import com.zenlalio.yljt.ui.addgame.ChangeSkAppInfoDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {
    private static final String TAG = "DragGridView";
    private ImageView deleteIcon, leftArrow, rightArrow;
    /**
     * Used as the long-press delay for both the action menu and the remove dialog; in drag mode
     * the drag itself starts after a fixed 10 ms instead.
     */
    private long dragResponseMs = 500; // 长按多久响应拖动
    private DragAdapter adapter;
    /**
     * True means edit/drag mode: set by the change-position option, startDragRunnable and
     * setIsDrag, and cleared by the remove dialog or setIsDrag(false); endDrag does not clear it,
     * so each later press on a leading item starts a new drag.
     */
    private boolean isDrag = false; // 是否开始拖动
    /**
     * Grid-relative coordinates of the press, read later by startDragRunnable to place the
     * floating image.
     */
    private int downX, downY; // Action_Down时x，y坐标
    /**
     * Updated only in onTouchEvent during a drag; autoScrollRunnable compares moveY with the
     * scroll bounds.
     */
    private int moveX, moveY; // Action_Move时x，y坐标
    /**
     * Stays AUTO_FIT until setNumColumns is called or onMeasure replaces it with a computed count;
     * animateReorder needs the real count to know where rows wrap.
     */
    private int numColumns; // 列数
    private int horizontalSpacing; // item横向间距
    private View dragItemView = null; // 当前拖拽的itemView
    private WindowManager.LayoutParams windowLayoutParams;
    /**
     * Pixels scrolled per auto-scroll tick; ticks repeat every 25 ms while the finger stays in an
     * edge zone.
     */
    private static final int SCROLL_STEP = 20;
    /**
     * Set on each ACTION_DOWN to nine tenths of the grid height, and scrollTopBound to one tenth;
     * for a 1000 px grid these are 900 and 100.
     */
    private int scrollBottomBound;
    private int scrollTopBound;
    private boolean isScrolling = false;
    private int columnWidth;
    private Context context;
    private ImageView dragImageView;// 拖动图片
    private Bitmap dragBitmap;
    private boolean canMove = true; //动画进行时不可滑动，解决拖动响应快图标会乱序的问题
    private Vibrator vibrator;//震动
    /**
     * Adapter position pressed at ACTION_DOWN, moved to the target after each reorder; every menu
     * action reads it at click time, so it acts on the item pressed last.
     */
    private int dragPosition;
    private Handler handler = new Handler();
    private WindowManager windowManager;
    private int statusBarHeight;
    /**
     * touchOffset is the press point minus the item's top-left corner, and rawOffset is screen
     * minus grid coordinates; the floating window is placed at point - touchOffset + rawOffset -
     * statusBarHeight, so the finger keeps the same spot on the snapshot. Example: downY 300, item
     * top 250, rawY 500 gives touchOffsetY 50, rawOffsetY 200 and window y 450 - statusBarHeight.
     */
    private int touchOffsetY;
    private int touchOffsetX;
    private int rawOffsetY;
    private int rawOffsetX;
    /**
     * 50 dp in pixels; vertical finger travel beyond this cancels a pending long press.
     */
    private int moveThreshold;

    /**
     * Screen Y of the press, so the threshold check is unaffected by the grid's own movement.
     */
    private int rawDownY;
    private boolean numColumnsSet;

    /**
     * 进入拖动状态，显示拖动的图片
     */
    private Runnable startDragRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = true; // 设置可以拖拽
            vibrator.vibrate(50); // 震动一下
            dragItemView.setVisibility(View.INVISIBLE);//拖动itemView不可见
            showDragImage(dragBitmap, downX, downY);
        }
    };
    /**
     * Posted after a long press in the middle (ad) range; it leaves drag mode before showing the
     * confirmation dialog.
     */
    private Runnable showRemoveDialogRunnable = new Runnable() {
        @Override
        public void run() {
            isDrag = false;
            vibrator.vibrate(50); // 震动一下

            final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.gridview_long_press_remove_ad_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.findViewById(R.id.tv_cancel_remove_ad).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.tv_confirm_remove_ad).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dragPosition is read when the button is pressed, not when the dialog opened.
                    adapter.clearAdList(dragPosition);
                    dialog.dismiss();
                }
            });
        }
    };
    /**
     * Long-press menu for the leading items; every option reads adapter.getAppInfo(dragPosition)
     * when clicked.
     */
    private Runnable showMenuRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.vibrate(50);
            final AlertDialog dialog = DialogUtil.createDialog(context, R.layout.gridview_long_press_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.findViewById(R.id.ll_commapp_add_phone_table).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog style is looked up by name at runtime and passed as the theme of
                    // the icon dialogs.
                    int id = getContext().getResources()
                            .getIdentifier("custom_add_icon_dialog", "style",
                                    getContext().getPackageName());

                    int mDragPosition = dragPosition;
                    int firstIconPosition = DragGridView.this.getFirstVisiblePosition();
                    SkNativeInfoBean2 mapBean = adapter.getAppInfo(dragPosition);
                    if (mapBean != null) {
                        AddIconDialog addedIconDialog = new AddIconDialog(getContext(), id, mapBean);
                        dialog.dismiss();
                        addedIconDialog.show();
                    } else {
                        ToastUtils.showToast(context, "添加失败,请重试");
                        dialog.dismiss();
                    }
                }
            });
            dialog.findViewById(R.id.ll_commapp_repair).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The menu is dismissed first, then a progress dialog covers the work, which
                    // runs on a new thread; only the progress dismissal and the toast go back to
                    // the main thread.
                    final ProgressDialogUtil progressDialog = ProgressDialogUtil.getInstance();
                    progressDialog.setContext(context);
                    progressDialog.showProgress("repair");

                    final SkNativeInfoBean2 appInfoBean = adapter.getAppInfo(dragPosition);
                    // Without an entry at dragPosition the progress dialog is closed and nothing
                    // else happens.
                    if (appInfoBean == null) {
                        progressDialog.dismiss();
                        return;
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            checkReinstall(context, appInfoBean);
                            ThreadPools.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtils.showToast(context, "修复成功");
                                }
                            });
                        }
                    }).start();
                }
            });
            dialog.findViewById(R.id.ll_commapp_remove_app).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = getContext().getResources()
                            .getIdentifier("custom_add_icon_dialog", "style",
                                    getContext().getPackageName());
                    SkNativeInfoBean2 mapBean = adapter.getAppInfo(dragPosition);
                    if (mapBean == null) {
                        dialog.dismiss();
                        return;
                    }

                    // The remove dialog gets only the icon path; when it reports removal, the
                    // adapter drops the item at dragPosition.
                    RemoveIconDialog remove = new RemoveIconDialog(getContext(), id, mapBean.getIconPath());
                    remove.setCancelable(false);
                    remove.setListener(new RemoveIconListener() {
                        @Override
                        public void onRemove() {
                            if (adapter != null) {
                                Log.d(TAG, "removePosition:_" + dragPosition);
                                adapter.removeItem(dragPosition);
                            }
                        }
                    });
                    dialog.dismiss();
                    remove.show();
                }
            });
            dialog.findViewById(R.id.ll_commapp_change_position).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dragListener is used without a null check, so setListener must be called
                    // before this option is used; from here on the next press on a leading item
                    // starts a drag instead of opening the menu.
                    dragListener.onDragStateChanged(true);
                    isDrag = true;
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.ll_change_app_info).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkNativeInfoBean2 mapBean = adapter.getAppInfo(dragPosition);
                    int id = getContext().getResources()
                            .getIdentifier("custom_add_icon_dialog", "style",
                                    getContext().getPackageName());
                    if (mapBean != null) {
                        ChangeSkAppInfoDialog addedIconDialog = new ChangeSkAppInfoDialog(context, id, mapBean);
                        dialog.dismiss();
                        addedIconDialog.show();
                        // When the info dialog closes, the adapter is reloaded from the stored
                        // list so any edits show up.
                        addedIconDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                adapter.setAppList(SkInfoUtils.loadInfoList());
                            }
                        });

                    }
                }
            });
            final View updateView = dialog.findViewById(R.id.ll_update_inner_position);

            SkNativeInfoBean2 skNativeInfoBean = adapter.getAppInfo(dragPosition);
            // The update option starts hidden and is shown only for packages in
            // POPULAR_APPS_PACKAGES when external storage is available; the sdcard APK path is
            // only logged.
            updateView.setVisibility(GONE);
            if (AppPackageLists.POPULAR_APPS_PACKAGES.contains(skNativeInfoBean.getAppPackageName())) {
                String apkInSdcardPath = Arm64Utils.getDownloadApkPath(context, skNativeInfoBean.getAppPackageName());
                Log.d(TAG, "run: apkInSdcardPath=" + apkInSdcardPath + "," + new File(apkInSdcardPath).exists());
                if (ChannelInfo.hasExternalStorage(context)) {
                    Log.d(TAG, "getView: show update item");
                    updateView.setVisibility(VISIBLE);
                }
            }
            updateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkNativeInfoBean2 appInfoBean = adapter.getAppInfo(dragPosition);
                    InnerHandleUtil.checkAppUpdate(context, appInfoBean);
                    dialog.dismiss();
                }
            });
            //dialog消失之后发送广播
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The broadcast goes out only when the SPKEY_GUIDE_ANIM preference is true, on
                    // each dismissal whichever option closed the menu.
                    if (PrefsUtil.getBoolean2(context, "SPKEY_GUIDE_ANIM")) {
                        Intent intent = new Intent("ACTION_CANCEL_ANIM");
                        context.sendBroadcast(intent);
                    }
                }
            });
        }
    };
    private boolean hasScrolled = false;
    /**
     * 用于拖拽到上下边缘时，自动滚屏
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int scrollY = 0;
            if (getFirstVisiblePosition() == 0 || getLastVisiblePosition() == getCount() - 1) {
                // This only drops earlier posts; the checks below still decide whether to post
                // again, and this tick still scrolls.
                handler.removeCallbacks(autoScrollRunnable);
            }
            Log.d(TAG, "gridView-run: ==" +
                    moveY + "==" + scrollBottomBound + "==" + DragGridView.this.getHeight()
                    + "==" + DragGridView.this.getTop() + "==" + DragGridView.this.getY());
            Log.d(TAG, "gridView-run: ");
            if (moveY > scrollBottomBound) {// 拖到了滚动的底端
                scrollY = SCROLL_STEP;
                handler.postDelayed(autoScrollRunnable, 25);
            } else if (moveY < scrollTopBound) { // 拖到了滚动的顶端
                scrollY = -SCROLL_STEP;
                handler.postDelayed(autoScrollRunnable, 25);
            } else { // 没有在边缘区域
                scrollY = 0;
                handler.removeCallbacks(autoScrollRunnable);
            }
            // With scrollY 0 this asks for no movement.
            smoothScrollBy(scrollY, 10);
        }
    };

    /**
     * Reports whether edit/drag mode is on.
     */
    public boolean getTopViewIsShow() {
        return isDrag;
    }

    /**
     * Looks in the stored list for an entry with the same uid and package name. If the installed
     * APK path from PackageManager (or from SkInfoUtils when getApplicationInfo returns null) is
     * non-empty and differs from the stored one, it updates both that entry and the given bean,
     * then saves the list. The install call at the end runs whether or not a match was found or an
     * exception was caught. Blocking work, so the repair option calls it off the main thread.
     */
    public static void checkReinstall(Context context, SkNativeInfoBean2 appInfoBean) {
        try {
            List<SkNativeInfoBean2> refreshedRealAppList = SkInfoUtils.loadInfoList();
            PackageManager pm = context.getPackageManager();
            for (int i = 0; i < refreshedRealAppList.size(); i++) {
                SkNativeInfoBean2 refreshedinfo = refreshedRealAppList.get(i);
                if (refreshedinfo.getUid() == appInfoBean.getUid()) {
                    if (TextUtils.equals(refreshedinfo.getAppPackageName(), appInfoBean.getAppPackageName())) {//若包名相同
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(appInfoBean.getAppPackageName(), PackageManager.GET_META_DATA);
                        if (applicationInfo != null) {
                            String publicSourceDir = applicationInfo.publicSourceDir;
                            Log.d(TAG, "reInStall: publicSourceDir = " + publicSourceDir + ", " + appInfoBean.getApkPath());
                            if (publicSourceDir != null && !TextUtils.isEmpty(publicSourceDir)) {
                                if (!TextUtils.equals(publicSourceDir, appInfoBean.getApkPath())) {//如果路径不一样
                                    refreshedinfo.setApkPath(publicSourceDir);
                                    appInfoBean.setApkPath(publicSourceDir);
                                    SkInfoUtils.saveInfo(refreshedRealAppList, false);
                                    // Scanning stops after the first update; when the paths
                                    // already match, the loop carries on to later entries.
                                    break;
                                }
                            }
                        } else {
                            String publicSourceDir = SkInfoUtils.getInstalledApkPath(context, appInfoBean.getAppPackageName());
                            Log.d(TAG, "reInStall: apkPath = " + publicSourceDir + ", " + appInfoBean.getApkPath());
                            if (publicSourceDir != null && !TextUtils.isEmpty(publicSourceDir)) {
                                if (!TextUtils.equals(publicSourceDir, appInfoBean.getApkPath())) {
                                    refreshedinfo.setApkPath(publicSourceDir);
                                    appInfoBean.setApkPath(publicSourceDir);
                                    SkInfoUtils.saveInfo(refreshedRealAppList, false);
                                    break;
                                }
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            // Errors such as PackageManager's NameNotFoundException for a missing package end the
            // scan but not the method.
            e.printStackTrace();
        }
        UserUtils.getInstance().installApk(context, ChannelInfo.getInstalledApkPath(context, appInfoBean.getAppPackageName()), false, appInfoBean.getUid());
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Needs an Activity context, since getStatusBarHeight casts it to Activity to read the
     * window's visible frame.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        moveThreshold = ResourceUtil2.dpToPx(this.context, 50);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = getStatusBarHeight(context);
        //如果不手动设置列数 则列数改为自动匹配
        if (!numColumnsSet)
            numColumns = AUTO_FIT;
    }

    /**
     * The adapter must implement DragGridAdapter and is stored as a DragAdapter; the check runs
     * after the super call.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (!(adapter instanceof DragGridAdapter))
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        this.adapter = (DragAdapter) adapter;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Marks the count as explicit so the constructor will not reset it; passing AUTO_FIT still
        // lets onMeasure compute it.
        super.setNumColumns(numColumns);
        numColumnsSet = true;
        this.numColumns = numColumns;
    }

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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mirrors auto-fit so numColumns holds a real count: width / columnWidth, reduced while
        // columns plus gaps overflow. Example: width 1000, columnWidth 200, spacing 30 gives 5,
        // then 5*200+4*30=1120 > 1000, so 4 (890 fits). With no column width it uses 2. Once set,
        // later measures reuse the count.
        if (numColumns == AUTO_FIT) {
            int columns = 2;
            if (columnWidth > 0) {
                int gridWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(), 0);
                columns = gridWidth / columnWidth;
                if (columns > 0) {
                    while (columns != 1 && (columns * columnWidth) + (columns - 1) * horizontalSpacing > gridWidth) {
                        --columns;
                    }
                } else {
                    columns = 1;
                }
            }
            numColumns = columns;
        }
        // A huge AT_MOST height lets the grid measure tall enough for all its rows instead of
        // being bounded by the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // In drag mode every gesture is taken from the children and handled by onTouchEvent; a
        // press in the ad range also shows a toast.
        if (isDrag) {
            if (dragPosition >= adapter.getAppCount() && dragPosition < adapter.getCount() - adapter.getPaddingCount()) {
                ToastUtils.showToast(context, "正在编辑图标位置，请完成后重试");
            }
            return true;
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Runs before children see the event, so the long-press timers work on top of normal item
        // clicks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "dispatchTouchEvent_:_down");
                // Keeps parents from stealing the gesture while icons are being moved.
                if (isDrag)//已经进入调整图标可以禁称点击事件
                    requestDisallowInterceptTouchEvent(true);
                downX = (int) event.getX();
                downY = (int) event.getY();
                rawDownY = (int) event.getRawY();
                dragPosition = pointToPosition(downX, downY);
                // An early return leaves dragItemView, the offsets and the snapshot from the
                // previous press.
                if (dragPosition == INVALID_POSITION)//返回-1拖动失效
                    return super.dispatchTouchEvent(event);

                //根据position获取该view
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                Log.d(TAG, "childCount:_" + getChildCount() + " mDragPosition:_" + dragPosition + " FirstVisiblePosition:_" + getFirstVisiblePosition());

                //长按只响应前面的item
                if (dragPosition < getCount() - adapter.getPaddingCount() - adapter.getAddCount() - adapter.getCollectCount() - adapter.getAdCount()) {
                    // Clearing the whole queue drops any runnable left from an earlier press,
                    // including auto-scroll.
                    handler.removeCallbacksAndMessages(null);
                    //响应点击还是调整弹窗布局
                    if (!isDrag) {
                        handler.postDelayed(showMenuRunnable, dragResponseMs);
                    } else {
                        //正在调整确保不和外部弹窗产生冲突
                        handler.postDelayed(startDragRunnable, 10);
                    }
                } else if (dragPosition >= adapter.getAppCount() && dragPosition < getCount() - adapter.getCollectCount() - adapter.getAddCount() - adapter.getPaddingCount()) {
                    handler.removeCallbacksAndMessages(null);
                    //响应点击还是调整弹窗布局
                    if (!isDrag) {
                        handler.postDelayed(showRemoveDialogRunnable, dragResponseMs);
                    }
                } else {
                    handler.removeCallbacksAndMessages(null);
                }

                // Offsets used by showDragImage and updateDragImage; see the field comment for how
                // they combine.
                touchOffsetY = downY - dragItemView.getTop();
                touchOffsetX = downX - dragItemView.getLeft();
                rawOffsetY = (int) (event.getRawY() - downY);
                rawOffsetX = (int) (event.getRawX() - downX);

                //返回屏幕顶部的距离，即scrollBound距离为实际高度的1/10
                scrollTopBound = this.getHeight() / 10;
                Log.d("======", "dispatchTouchEvent: getheight = " + this.getHeight());
                scrollBottomBound = this.getHeight() * 9 / 10;
                //获取当前位置图标的图片快照
                dragItemView.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(dragItemView.getDrawingCache());
                dragItemView.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "dispatchTouchEvent_:_move");
                int deltaX = (int) event.getX() - downX;
                int deltaY = (int) event.getY() - downY;
                Log.d(TAG, "deltaX:_" + deltaX + "  deltaY:_" + deltaY);

                // Sliding off the pressed cell cancels the pending long press, and outside drag
                // mode lets parents intercept again.
                if (!isPointInView(dragItemView, (int) event.getX(), (int) event.getY())) {
                    handler.removeCallbacksAndMessages(null);
                    if (!isDrag)
                        requestDisallowInterceptTouchEvent(false);
                }

                // A vertical move of more than 50 dp also cancels it, so scrolling never opens the
                // menu.
                if (Math.abs((int) event.getRawY() - rawDownY) > moveThreshold) {
                    handler.removeCallbacksAndMessages(null);

                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int upX = (int) event.getX();
                int upY = (int) event.getY();

                // Lifting the finger before the delay cancels the long press, so a short tap stays
                // a normal click.
                handler.removeCallbacksAndMessages(null);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.d(TAG, "onTouchEvent:_isDrag:_" + isDrag);
        // Drag handling applies only while the floating image exists; otherwise the normal
        // GridView behaviour (clicks, scrolling) applies.
        if (isDrag && dragImageView != null) {
            requestDisallowInterceptTouchEvent(true);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.d(TAG, "onTouchEvent_:_up");
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    Log.d(TAG, "UP_moveX:_" + moveX + " moveY:_" + moveY);
                    endDrag();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "onTouchEvent_:_move");
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    Log.d(TAG, "MOVE_moveX:_" + moveX + " moveY:_" + moveY + " rawY:_" + ev.getRawY());
                    updateDragImage(moveX, moveY);
                    break;
            }
            // Returning true consumes every event during a drag, so the grid neither scrolls nor
            // clicks under the finger.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 该坐标是否在给定view内
     */
    private boolean isPointInView(View item, int x, int y) {
        // Coordinates are in the grid's space and the edges count as inside; a missing view never
        // contains the point.
        if (item == null) {
            return false;
        }
        int left = item.getLeft();
        int top = item.getTop();
        return x >= left && x <= left + item.getWidth()
                && y >= top && y <= top + item.getHeight();
    }

    /**
     * 创建拖动的图片
     *
     * @param downX  按下的点相对父控件的X坐标
     * @param downY  按下的点相对父控件的Y坐标
     */
    private void showDragImage(Bitmap bitmap, int downX, int downY) {
        windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他区域透明
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;//基于左上角放置
        windowLayoutParams.x = downX - touchOffsetX + rawOffsetX;
        windowLayoutParams.y = downY - touchOffsetY + rawOffsetY - statusBarHeight;
        windowLayoutParams.alpha = 1.0f; // 透明度
        windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // NOT_TOUCHABLE lets touches pass through to the grid, which keeps receiving the move
        // events that drive the image; NO_LIMITS lets it go past screen edges.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragImageView = new ImageView(getContext());
        // 设置红色边框
        Bitmap border = createDragBitmap(bitmap);
        dragImageView.setImageBitmap(border);
        windowManager.addView(dragImageView, windowLayoutParams);
    }

    /**
     * 创建拖动的图片, 带有红色边框
     */
    private Bitmap createDragBitmap(Bitmap bitmap) {
        int borderWidth = ResourceUtil2.dpToPx(context, 1);
        // The result is borderWidth larger in each dimension, with the snapshot drawn at the
        // origin and the border on top.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + borderWidth,
                bitmap.getHeight() + borderWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawBorder(canvas, borderWidth);
        return result;
    }

    /**
     * 绘制边框
     */
    private void drawBorder(Canvas canvas, int borderWidth) {
        // The clip bounds of a fresh canvas cover the whole bitmap, so the stroke follows its
        // outer edge.
        Rect border = canvas.getClipBounds();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f74c4c"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRect(border, paint);
    }

    /**
     * 停止拖动的时候执行的任务
     */
    private void endDrag() {
        // Shows whatever cell now sits at the final dragPosition, clears the adapter's hidden
        // position and removes the floating window; isDrag is left as it was.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        adapter.setHiddenPosition(GridView.INVALID_POSITION);
        removeDragImage();
    }

    /**
     * 移除拖动的图片
     */
    private void removeDragImage() {
        // The null check makes repeat calls do nothing.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 更新拖动的图片 通过windowmanager
     */
    private void updateDragImage(int x, int y) {
        // Same placement formula as showDragImage; each move also tries a reorder and posts an
        // auto-scroll tick.
        windowLayoutParams.x = x - touchOffsetX + rawOffsetX;
        windowLayoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowLayoutParams);
        Log.d(TAG, "mWindowLayoutParams.x_:_" + windowLayoutParams.x + "mWindowLayoutParams.y_:_" + windowLayoutParams.y);
        //调整顺序
        reorderItems(x, y);
        //自动滚屏
        handler.post(autoScrollRunnable);
    }

    /**
     * 根据拖动到的位置交换数据中item的顺序
     */
    private void reorderItems(int x, int y) {
        // The target is the cell under the finger in grid coordinates.
        final int tempPosition = pointToPosition(x, y);
        Log.d(TAG, "tempPosition:_" + tempPosition);

        //跳过不可移动和编辑的castgroup
        if (tempPosition >= getCount() - (adapter.getAdCount() + adapter.getCollectCount() + adapter.getAddCount() + adapter.getPaddingCount())) {
            return;

        }
        // canMove is false while a reorder animation runs, so fast drags cannot swap items
        // mid-animation.
        if (tempPosition != dragPosition && tempPosition != INVALID_POSITION && canMove) {
            Log.d(TAG, "tempPosition:_" + tempPosition + "  getChildCount:_" + getChildCount());

            // Making every child visible brings back the cell hidden at the old position before
            // the list changes.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(View.VISIBLE);
            }
            List<SkNativeInfoBean2> appList = adapter.getAppList();
            SkNativeInfoBean2 dragInfo = appList.get(dragPosition);
            //实现数据list位置的交换
            Log.d("1111111---", "mDragPosition = " + dragPosition + ",tempPosition = " + tempPosition);
            // Moves the item rather than swapping it. Forward, 2 to 5 in [A,B,C,D,E,F,G]: insert C
            // at 6, then remove index 2, giving [A,B,D,E,F,C,G]. Backward, 5 to 2: insert F at 2,
            // then remove index 6, giving [A,B,F,C,D,E,G].
            if (dragPosition < tempPosition) {
                appList.add(tempPosition + 1, dragInfo);
                appList.remove(dragPosition);
            } else {
                appList.add(tempPosition, dragInfo);
                appList.remove(dragPosition + 1);
            }
            adapter.setHiddenPosition(tempPosition);

            // The listener runs once after the new order is laid out but before it is drawn, so
            // the animation starts from the old places; dragPosition is moved to the target at
            // that point.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    animateReorder(dragPosition, tempPosition);
                    dragPosition = tempPosition;
                    return true;
                }
            });

        }
    }

    /**
     * 重新排序的动画效果
     */
    private void animateReorder(int oldPosition, int newPosition) {
        // After the move, each cell between the two positions holds the item that was one slot
        // over. It starts at that old slot's offset and slides to zero. Forward with 4 columns, 1
        // to 6: cells 1, 2, 4 and 5 start one width to the right, while cell 3 (last column)
        // starts 3 widths left and one row down. Backward, a first-column cell starts at the end
        // of the row above.
        boolean isForward = newPosition > oldPosition;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    Log.d(TAG, "pos:_" + pos);
                    if ((pos + 1) % numColumns == 0) {//right item of every row实现流式布局。其中num columns 是每行item的数量
                        resultList.add(createTranslateAnimator(view, -(view.getWidth() * (numColumns - 1)), 0, view.getHeight(), 0));
                    } else {//other item move to right
                        resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                    }
                }
            }
        } else {
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    // For non-negative pos this is pos % numColumns, true for the first column.
                    if ((pos + numColumns) % numColumns == 0) {
                        resultList.add(createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
                    } else {//else move to left
                        resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                    }
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        // All shifts run together for 300 ms, with canMove false from start to end.
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //动画进行时不可移动
                canMove = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //动画结束后可以再移动
                canMove = true;
            }
        });
        resultSet.start();
    }

    /**
     * item移动动画效果
     */
    private Animator createTranslateAnimator(View view, int startX, int endX,
                                             int startY, int endY) {
        // Both axes animate together from the start offset to the end offset, which is zero in
        // every call here.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view,
                "translationX", startX, endX);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view,
                "translationY", startY, endY);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(translateX, translateY);
        return animSet;
    }

    /**
     * Sets the long-press delay used for the menu and remove dialog.
     */
    public void setDragResponseMs(long dragResponseMs) {
        this.dragResponseMs = dragResponseMs;
    }

    /**
     * 获取到顶部的距离
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusHeight = frame.top;
        if (0 == statusHeight) {
            Class<?> localClass;
            try {
                localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                statusHeight = Integer
                        .parseInt(localClass.getField("status_bar_height").get(localObject).toString());
                statusHeight = context.getResources().getDimensionPixelSize(statusHeight);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.d(TAG, "statusHeight:_" + statusHeight);
        return statusHeight;
    }

    /**
     * Told through onDragStateChanged(true) when the menu switches to change-position mode.
     */
    private OnDragStateListener dragListener;

    public void setListener(OnDragStateListener listener) {

        Log.d(TAG, "gzp_setListener");
        dragListener = listener;
    }

    /**
     * Passing false leaves drag mode and lets parents intercept touches again; it does not remove
     * a floating image.
     */
    public void setIsDrag(boolean fal) {
        this.isDrag = fal;
        //父菜单不用获取触摸事件
        requestDisallowInterceptTouchEvent(false);
    }
}
