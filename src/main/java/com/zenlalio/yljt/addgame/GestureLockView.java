/*
 * Draws a 3×3 grid of dots and lets the user drag a line through them. The touched dots become a
 * digit string, which is checked against passwords kept in PrefsUtil. onSizeChanged sizes the grid
 * and builds the Cell objects; each touch event finds the cell under the finger, animates it and
 * passes it to a PathRenderer, which records the ordered selection and draws the line. On finger
 * up the string goes either to verifyPassword or, when a stored proof flag is set, to
 * handleRevise, which records a new password and confirms it on a second entry. After every
 * listener result except onNewPasswordConfirmed, resetRunnable is posted to clear the drawing a
 * second later. Meanwhile canTouch, isNormal and isPassed decide in dispatchTouchEvent whether a
 * new gesture may begin.
 */
package com.zenlalio.yljt.addgame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashSet;

public class GestureLockView extends View {
    private static final String TAG = "GestureLockView2";

    private final int size = 3;//手势密码3*3

    /**
     * Indexed as cells[i][j] with i on the horizontal axis and j on the vertical one, as
     * createCells places them. Entries stay null until the first onSizeChanged, so drawing and
     * touch handling depend on layout having run.
     */
    private Cell[][] cells = new Cell[size][size];

    /**
     * Last laid-out side length, kept so resetGesture and setError can rebuild the grid at the
     * same size.
     */
    private int width;
    private int normalColor;
    private int errorColor;
    private int innerColor;

    private GestureListener listener;
    // 边距，格子间距，圆点半径，
    // 最大圆点半径
    private float margin, cellSpace, dotRadius, maxDotRadius;
    // 判定点击事件点的半径，
    // 最大判定半径
    private float hitRadius, outerHitRadius, strokeWidth;  // 线条画笔宽度
    private PathRenderer renderer;
    /**
     * Cell under the finger for the current touch event, or null when the finger is between hit
     * circles; it is recomputed on every event.
     */
    private Cell selectedCell;

    /**
     * Chooses normal or error colours for the joined line and the selected dots; it is false after
     * a failed check until the next reset.
     */
    private boolean isNormal = true;
    /**
     * Set once a new password is confirmed; while it is true, dispatchTouchEvent refuses new
     * gestures and notifyComplete reports the change as finished.
     */
    private boolean isPassed = false;


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view. The delayed resetRunnable posts run here, and a touch-down after an error removes
     * them.
     */
    private Handler handler = new Handler();
    /**
     * Cleared while a result is on screen and a reset is pending; a touch-down in the normal state
     * is refused until resetRunnable sets it back.
     */
    private boolean canTouch = true;

    /**
     * Read once at construction; it only decides whether onGestureStart is sent on touch-down.
     */
    private boolean isRevisePwd;

    LockState lockState = new LockState();

    public GestureLockView(Context context) {
        super(context);
        init(null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        normalColor = Color.parseColor("#508CEF");
        errorColor = Color.parseColor("#F74C4C");
        innerColor = Color.parseColor("#FFFFFF");

        // Must come after the colours above, because the renderer's paints copy them in its
        // constructor.
        renderer = new PathRenderer();
        isRevisePwd=PrefsUtil.getBooleanDefaultFalse(getContext(),"SPKEY_REVISE_PWD");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each base dot is a coloured disc covered by a white disc two pixels smaller, which
        // leaves a ring. The renderer then paints the selected cells as full discs on top, so
        // chosen dots look filled. drawCells always passes true, so the base rings keep the normal
        // colour even in the error state.
        drawCells(canvas);
        renderer.drawPath(canvas, isNormal);
    }

    private void drawCells(Canvas canvas) {
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                cells[i][j].draw(canvas, true);
                cells[i][j].drawInner(canvas);
            }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the smaller measured side, so the 3×3 layout from computeSizes
        // fits in both directions.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        width = w;
        updateLayout(width);
    }

    private void updateLayout(int width) {
        computeSizes(width);
        createCells();
    }

    /**
     * Every size is derived from the side length. For 300 px: margin 50 and cellSpace 100 put
     * centres at 50, 150 and 250; dotRadius 10 grows to 15 while animating; hitRadius 30 is used
     * for touch and outerHitRadius 60 for the fade; the stroke is about 3.3.
     */
    private void computeSizes(int width) {
        margin = width / (2f * size);
        cellSpace = (float) width / size;
        dotRadius = cellSpace / 10;
        maxDotRadius = dotRadius * 1.5f;
        hitRadius = cellSpace * 3 / 10;
        outerHitRadius = hitRadius * 2;
        strokeWidth = dotRadius / 3;
        renderer.setLineWidth(strokeWidth);
    }

    private void createCells() {
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                // New Cell objects drop all visited, animating and radius state. Their row and
                // column stay unset until findCellAt or addMiddleCell calls setIndex.
                cells[i][j] = new Cell(margin + i * cellSpace, margin + j * cellSpace, dotRadius);
            }
    }

    /**
     * Scans the cells and returns the first whose hit circle holds the point, stamping its grid
     * indices on the way. With cellSpace 100 and hitRadius 30, neighbouring circles leave a 40 px
     * gap, so at most one cell matches and gaps return null.
     */
    private Cell findCellAt(float x, float y) {
        for (int i = 0; i < size; i++)
            for (int j = 0; j < size; j++) {
                if (cells[i][j].contains(x, y)) {
                    return cells[i][j].setIndex(i, j);
                }
            }

        return null;
    }

    private void resetGesture() {
        // Replacing the renderer drops the selection and both paths. It must happen before
        // updateLayout, because computeSizes applies the stroke width to whichever renderer is
        // current.
        renderer = new PathRenderer();
        updateLayout(width);
        isNormal = true;
        postInvalidate();
    }

    /**
     * Clears the drawing as resetGesture does, but switches to error colours and clears isPassed.
     * It leaves canTouch and any pending reset as they are.
     */
    public void setError() {
        renderer = new PathRenderer();
        updateLayout(width);
        isNormal = false;
        isPassed = false;
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down is filtered, and returning false there means the rest of that gesture is
        // not delivered. After an error, a touch-down cancels the pending reset and clears the
        // grid at once, so the user can retry without waiting. Otherwise a touch-down is refused
        // while a result is showing or after a confirmed new password.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isNormal) {
                //如果之前时错误状态，则不限制触摸
                handler.removeCallbacks(resetRunnable);
                resetGesture();
                canTouch = true;
            } else {
                if (!canTouch) {
                    return false;
                } else {
                    //验证通过后不再响应触摸
                    if (isPassed) {
                        return false;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();

        // 获取事件信息
        int action = event.getAction();

        selectedCell = findCellAt(x, y);

        // A cell animates at most once until the next reset. visited becomes true only when its
        // 300 ms grow-and-shrink ends, and animating blocks a second start in the meantime.
        if (selectedCell!=null&&!selectedCell.animating&&!selectedCell.visited){
            startCellAnimation(selectedCell);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // With a fresh renderer, a touch-down outside every hit circle starts nothing; the
                // first cell reached in ACTION_MOVE then starts the path, because lastCell is
                // still null.
                if (selectedCell != null && !selectedCell.visited) {
                    renderer.startPath(selectedCell);
                }
                if (isRevisePwd && listener != null) {
                    listener.onGestureStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Because visited flips only when the animation ends, a move inside the same dot
                // can pass this check several times. The LinkedHashSet keeps the cell only once,
                // so the password does not change.
                if (selectedCell != null && !selectedCell.visited) {
                    if (renderer.lastCell == null) {
                        renderer.startPath(selectedCell);
                    } else {
                        renderer.extendPath(selectedCell);
                    }
                }
                // The loose line to the finger is drawn only once a path exists.
                if (renderer.lastCell != null) {
                    renderer.updateTempLine(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting tempPath removes the loose line to the finger and leaves only the
                // joined dots.
                renderer.tempPath.reset();

                if (selectedCell != null && !selectedCell.visited) {
                    renderer.extendPath(selectedCell);
                    invalidate();
                }
                //验证逻辑
                if(renderer.getPassword()!=null&&renderer.getPassword().length()> 0) {
                    //已验证成功时进入修改密码流程
                    if (PrefsUtil.getBooleanDefaultFalse(getContext(), "SPKEY_IS_PROOF_SUCCESS")) {
                        handleRevise();
                    } else {
                       verifyPassword();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Compares the pattern with the stored password and does nothing when none is stored. Either
     * outcome is acted on only when a listener is set: touch is locked, the colours are chosen,
     * and resetRunnable clears the grid after 1000 ms.
     */
    private void verifyPassword() {
        String pwd=PrefsUtil.getString3(getContext(),"SPKEY_PWD_CONTENT");
        if (!TextUtils.isEmpty(pwd)){
            if (TextUtils.equals(pwd,renderer.getPassword())){
                if (listener!=null){
                    listener.onVerifySuccess();
                    canTouch = false;
                    isNormal =true;    //还原状态为正确图形
                    invalidate();
                    handler.postDelayed(resetRunnable, 1000);
                }
            }else {
                if (listener!=null){
                    listener.onVerifyFailed();
                    canTouch = false;
                    isNormal = false;
                    invalidate();
                    handler.postDelayed(resetRunnable, 1000);
                }
            }
        }
    }



    private void handleRevise() {
        // The length counts dots, including middle dots added automatically. For example, dragging
        // from 1 to 3 and then to 6 gives "1236", which is long enough.
        if (renderer.getPassword().length()>=4){
          // Second step of a two-step change. The flag is set by the first pattern below, and the
          // next pattern must then equal the saved new one.
          boolean isRevise=  PrefsUtil.getBooleanDefaultFalse(getContext(),"SPKEY_IS_REVISE_PWD");
            Log.d("===",isRevise+"+++");
            if (isRevise){
                String pwd=PrefsUtil.getString3(getContext(),"SPKEY_NEW_PWD_CONTENT");
                if (!TextUtils.isEmpty(pwd)){
                    if (TextUtils.equals(pwd,renderer.getPassword())){
                        if (listener!=null){
                            listener.onNewPasswordConfirmed();
                        }
                        // No reset is scheduled here, so the path stays on screen, and isPassed
                        // makes dispatchTouchEvent refuse further gestures.
                        isPassed=true;

                    }else {
                        if (listener!=null){
                            listener.onNewPasswordMismatch();
                        }
                        isNormal = false;
                        invalidate();
                        canTouch = false;
                        handler.postDelayed(resetRunnable, 1000);
                    }
                }


            }else {
                // First entry: saves the pattern and the flag, so the next pattern is treated as
                // the confirmation.
                PrefsUtil.putString(getContext(),"SPKEY_NEW_PWD_CONTENT",renderer.getPassword());
                PrefsUtil.putBoolean(getContext(),"SPKEY_IS_REVISE_PWD",true);

                if (listener!=null){
                    listener.onNewPasswordRecorded();
                }
                canTouch = false;
                handler.postDelayed(resetRunnable, 1000);
            }

        }else {
            if (listener!=null){
                listener.onPasswordTooShort();
            }
            canTouch = false;
            handler.postDelayed(resetRunnable, 1000);
        }
    }


    public void setGuestureLockListener(GestureListener listener) {
        this.listener = listener;
    }

    private static final int ANIMATION_DURATION = 150;

    /**
     * Grows the cell's radius from dotRadius to maxDotRadius and back: one repeat in REVERSE mode
     * at 150 ms each way, 300 ms in total. The cell is marked visited only at the end, and the
     * touch checks rely on that.
     */
    private void startCellAnimation(final Cell cell) {
        ValueAnimator value = ValueAnimator.ofFloat(dotRadius, maxDotRadius);
        value.setDuration(ANIMATION_DURATION);
        value.setRepeatCount(1);
        value.setRepeatMode(ValueAnimator.REVERSE);
        value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String val = animation.getAnimatedValue().toString();
                cell.radius = Float.parseFloat(val);
                invalidate();
            }
        });

        value.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cell.animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cell.animating = false;
                cell.visited = true;
            }
        });

        value.start();
    }

    /**
     * One grid dot with its centre, its current radius for the animation, and the grid indices set
     * by setIndex. updateTempLine also uses it, with radius 0, to hold the finger position.
     */
    public class Cell {
        int row, column;
        float centerX, centerY, radius;
        boolean animating;
        boolean visited;

        Paint normalPaint, errorPaint, innerPaint;


        public Cell(float x, float y, float radius) {
            this.centerX = x;
            this.centerY = y;
            this.radius = radius;

            normalPaint = new Paint();
            normalPaint.setColor(normalColor);
            normalPaint.setAntiAlias(true);
            normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);


            errorPaint = new Paint();
            errorPaint.setColor(errorColor);
            errorPaint.setAntiAlias(true);
            errorPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            innerPaint = new Paint();

            innerPaint.setColor(innerColor);
            innerPaint.setAntiAlias(true);
            innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        public void draw(Canvas canvas, boolean isNormal) {

            canvas.drawCircle(centerX, centerY, radius, isNormal ? normalPaint : errorPaint);
        }

        public void drawInner(Canvas canvas) {

            // The inner disc is 2 px smaller than the current radius, so the ring stays 2 px wide
            // while the dot animates.
            canvas.drawCircle(centerX, centerY, radius - 2, innerPaint);
        }

        /**
         * Uses the view's hitRadius rather than the drawn radius, so touches up to 3/10 of a cell
         * from the centre count.
         */
        public boolean contains(float x, float y) {
            return (x - centerX) * (x - centerX) + (centerY - y) * (centerY - y) <= hitRadius * hitRadius;
        }

        /**
         * Returns this so findCellAt and addMiddleCell can chain it.
         */
        public Cell setIndex(int i, int j) {
            row = i;
            column = j;
            return this;
        }

        public float distanceTo(Cell b) {
            return (float) Math.sqrt((this.centerX - b.centerX) * (this.centerX - b.centerX) + (this.centerY - b.centerY) * (this.centerY - b.centerY));
        }
    }

    /**
     * Holds one gesture: the ordered selected cells, the last joined cell, the finger position, a
     * path through the joined centres and a separate path from the last centre to the finger. Each
     * reset makes a new instance instead of clearing this one.
     */
    private class PathRenderer {
        LinkedHashSet<Cell> selectedCells = new LinkedHashSet<>();
        Cell lastCell, tempCell;
        Path linePath = new Path(), tempPath = new Path();


        private Paint normalPaint, fadePaint, errorPaint;

        public PathRenderer() {
            normalPaint = new Paint();
            normalPaint.setColor(normalColor);
            normalPaint.setStyle(Paint.Style.STROKE);

            fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fadePaint.setColor(alphaColor(1));
            fadePaint.setStyle(Paint.Style.STROKE);
            fadePaint.setStrokeCap(Paint.Cap.ROUND);


            errorPaint = new Paint();
            errorPaint.setColor(errorColor);
            errorPaint.setStyle(Paint.Style.STROKE);
        }

        public void clear() {
            selectedCells.clear();
        }

        /**
         * Each cell becomes one digit, row + 1 + column × 3, with row on the horizontal axis, so
         * the top line reads 1 2 3, the middle 4 5 6 and the bottom 7 8 9. For example, row 2 and
         * column 1 give 2 + 1 + 3 = 6.
         */
        public String getPassword() {
            StringBuilder sb = new StringBuilder();
            for (Cell c : selectedCells) {
                sb.append(c.row + 1 + c.column * size);
            }
            return sb.toString();
        }

        /**
         * Keeps the RGB of normalColor and scales the alpha to 0–255; 0.5 gives 127.
         */
        private int alphaColor(float alpha) {
            return Color.argb((int) (alpha * 255), Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor));
        }

        public void drawPath(Canvas canvas, boolean isNormal) {
            //画出Path
            if (isNormal) {
                canvas.drawPath(linePath, normalPaint);
                for (Cell cell : selectedCells) {
                    cell.draw(canvas, isNormal);
                }
            } else {
                canvas.drawPath(linePath, errorPaint);

                for (Cell cell : selectedCells) {
                    cell.draw(canvas, isNormal);
                }
            }

            //鼠标滑动的路径透明度和距离有关
            float alpha = 1;
            // With hitRadius 30 and outerHitRadius 60, a finger 45 px from the last dot gives (45
            // − 30) / 30 = 0.5. Under 30 px the line is invisible and over 60 px it is fully
            // opaque. Before any move tempCell is null and alpha stays 1.
            if (tempCell != null) {
                float distance = tempCell.distanceTo(lastCell);

                if (distance > outerHitRadius) {
                    alpha = 1;
                } else if (distance < hitRadius) {
                    alpha = 0;
                } else {
                    alpha = (distance - hitRadius) * 1f / hitRadius;
                }
            }

            fadePaint.setColor(alphaColor(alpha));
            canvas.drawPath(tempPath, fadePaint);
        }

        public void setLineWidth(float lineWidth) {
            normalPaint.setStrokeWidth(lineWidth);
            errorPaint.setStrokeWidth(lineWidth);
            fadePaint.setStrokeWidth(lineWidth);
        }

        /**
         * Begins the gesture at the given cell, replacing the selection set and both paths.
         * addMiddleCell compares against lastCell, which is null on a fresh renderer, so nothing
         * extra is added there.
         */
        public void startPath(Cell selectedCell) {
            linePath.reset();
            linePath.moveTo(selectedCell.centerX, selectedCell.centerY);

            selectedCells = new LinkedHashSet<>();
            addMiddleCell(selectedCell);
            selectedCells.add(selectedCell);

            tempPath.reset();
            tempPath.moveTo(selectedCell.centerX, selectedCell.centerY);

            lastCell = selectedCell;
        }

        /**
         * When the jump from lastCell skips exactly one dot in a straight line (two rows in one
         * column, two columns in one row, or corner to opposite corner), the skipped dot is
         * animated and added first, unless it is already visited. For example, going from row 0
         * column 0 to row 2 column 0 adds row 1 column 0, so the password reads 1, 2, 3. Other
         * jumps, such as two rows and one column, add nothing. The line still passes through the
         * middle centre, because it lies on the segment.
         */
        private void addMiddleCell(Cell selectedCell) {
            int currentRow = lastCell == null ? selectedCell.row : lastCell.row;
            int nextRow = selectedCell.row;

            int currentColumn = lastCell == null ? selectedCell.column : lastCell.column;
            int nextColumn = selectedCell.column;

            int rowDiff = currentRow - nextRow;
            if (Math.abs(rowDiff) == 2 && currentColumn == nextColumn) {//跨两格跳跃判定

                if (cells[(currentRow + nextRow) / 2][currentColumn].visited) return;

                startCellAnimation(cells[(currentRow + nextRow) / 2][currentColumn]);
                selectedCells.add(cells[(currentRow + nextRow) / 2][currentColumn]
                        .setIndex((currentRow + nextRow) / 2, currentColumn));
            } else {
                int columnDiff = currentColumn - nextColumn;
                if (Math.abs(columnDiff) == 2 && currentRow == nextRow) {
                    if (cells[currentRow][(currentColumn + nextColumn) / 2].visited) return;
                    startCellAnimation(cells[currentRow][(currentColumn + nextColumn) / 2]);
                    selectedCells.add(cells[currentRow][(currentColumn + nextColumn) / 2]
                            .setIndex(currentRow, (currentColumn + nextColumn) / 2));
                } else if (Math.abs(rowDiff) == 2 && Math.abs(columnDiff) == 2) {//跨对角格点跳跃
                    if (cells[(currentRow + nextRow) / 2][(currentColumn + nextColumn) / 2].visited)
                        return;
                    startCellAnimation(cells[(currentRow + nextRow) / 2][(currentColumn + nextColumn) / 2]);
                    selectedCells.add(cells[(currentRow + nextRow) / 2][(currentColumn + nextColumn) / 2]
                            .setIndex((currentRow + nextRow) / 2, (currentColumn + nextColumn) / 2));
                }
            }
        }

        /**
         * Adds a straight segment to the new centre, inserts any skipped middle dot ahead of it in
         * the order, and restarts the finger line from the new cell.
         */
        public void extendPath(Cell selectedCell) {
            linePath.lineTo(selectedCell.centerX, selectedCell.centerY);

            addMiddleCell(selectedCell);
            selectedCells.add(selectedCell);

            tempPath.reset();
            tempPath.moveTo(selectedCell.centerX, selectedCell.centerY);

            lastCell = selectedCell;
        }

        /**
         * Needs a non-null lastCell. It stores the touch point as a zero-radius Cell so drawPath
         * can measure the fade distance.
         */
        public void updateTempLine(float x, float y) {
            tempPath.reset();
            tempPath.moveTo(lastCell.centerX, lastCell.centerY);
            tempPath.lineTo(x, y);

            tempCell = new Cell(x, y, 0);
        }
    }


    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    private GestureCallback callback;

    public interface GestureCallback {
        void onPasswordResult(String pw, LockState state);

    }

    public class LockState {
        private boolean flag;

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    /**
     * Reports whether the two-step change ended with a confirmed password; isPassed is set only on
     * confirmation and cleared by setError.
     */
    public void notifyComplete() {
        if (isPassed){
            if (listener!=null){
                listener.onReviseFinished();
            }
        }else {
            if (listener!=null){
                listener.onReviseUnfinished();
            }
        }

    }

    /**
     * Runs 1000 ms after a result: it restores the normal colours with an empty grid and allows
     * touch again.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetGesture();
            canTouch = true;
        }
    };

}
