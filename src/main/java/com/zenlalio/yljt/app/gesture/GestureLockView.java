/*
 * Draws a square 3x3 pattern-lock grid, follows a finger dragged across its circles and turns the
 * circles it visits into a digit string. That string is either checked against a stored pattern or
 * saved in two confirming steps. Layout sizes come from the view's side length; initSize
 * recomputes them and rebuilds every Cell, and the resets also swap in a fresh PathDrawer. Touch
 * goes first to dispatchTouchEvent, which can refuse a new gesture, and then to onTouchEvent,
 * which hits cells, grows the path and, on lift, hands the digits to verifyPassword or
 * handleSetPassword. The flags isNormal, canTouch and completed are shared by these steps, and a
 * delayed Runnable restores the grid after a failed or interim attempt, with outcomes reported
 * through the listener.
 */
package com.zenlalio.yljt.app.gesture;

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
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashSet;
import com.zenlalio.yljt.addgame.PrefsUtil;

public class GestureLockView extends View {
    private static final String TAG = "GestureLockView2";

    /**
     * Circles per side; getPassword's digit formula also multiplies by 3.
     */
    private final int gridSize = 3;
    private int size;

    /**
     * Indexed [i][j], with i choosing the horizontal position and j the vertical one (see
     * createCells); entries are filled only by createCells, first reached from onSizeChanged, so
     * drawCells and findCell rely on layout having happened.
     */
    private Cell[][] cells = new Cell[gridSize][gridSize];
    /**
     * Radius around a cell centre that counts as a hit: 3/10 of the spacing, three times the drawn
     * radius, and also the inner bound of the preview-line fade.
     */
    private float touchRadius;
    /**
     * Twice touchRadius; beyond it the preview line is fully opaque.
     */
    private float touchRadiusOuter;
    private float strokeWidth;
    private float cellSpacing;
    private float cellRadius;
    private float selectedRadius;
    private float cellOffset;

    private Cell selectedCell;
    private GestureLockListener listener;
    private PatternCallback callback;

    private int colorNormal;
    private int colorError;
    private int colorInner;

    private PathDrawer pathDrawer;

    private static final int ANIM_DURATION = 150;

    private static final int RESET_DELAY_MS = 3000;

    /**
     * False while the error colour is shown; a touch-down in that state resets at once instead of
     * waiting for resetRunnable.
     */
    private boolean isNormal = true;
    
    /**
     * Set once a confirming pattern matches the saved one; dispatchTouchEvent then refuses new
     * gestures until clearPattern.
     */
    private boolean completed = false;
    
    /**
     * Cleared whenever a reset is scheduled, so touch-downs are refused until resetRunnable runs.
     */
    private boolean canTouch = true;

    /**
     * Selects the two-step set flow on lift instead of checking against the stored pattern.
     */
    private boolean isSetPwd = false;

    /**
     * Built with no Looper argument, so it posts to the thread that constructed the view.
     */
    private Handler handler = new Handler();

    LockState state = new LockState();

    /**
     * Posted one second after a failed, too short or first-saved attempt; clears the drawing and
     * re-enables touch.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetView();
            canTouch = true;
        }
    };

    public GestureLockView(Context context) {
        super(context);
        initAttrs(null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * attrs is not read; the colours are fixed, and the PathDrawer is built here so computeSizes
     * can later set its stroke width.
     */
    private void initAttrs(AttributeSet attrs) {
        colorNormal = Color.parseColor("#508CEF");
        colorError = Color.parseColor("#F74C4C");
        colorInner = Color.parseColor("#FFFFFF");
        pathDrawer = new PathDrawer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCells(canvas);
        pathDrawer.draw(canvas, isNormal);
    }

    /**
     * The local isNormal shadows the field, so the base grid is always drawn in the normal colour;
     * only the circles PathDrawer redraws on top turn red.
     */
    private void drawCells(Canvas canvas) {
        boolean isNormal = true;
        for (int i = 0; i < gridSize; ++i) {
            for (int j = 0; j < gridSize; ++j) {
                cells[i][j].draw(canvas, isNormal);  //draw circle
                cells[i][j].drawInner(canvas);  //draw inner white circle
            }
        }
    }

    /**
     * Forces a square by taking the smaller measured side, e.g. 1080 by 1500 becomes 1080 by 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int size = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Width alone is enough because onMeasure made the view square.
        this.size = width;
        initSize(size);
    }

    private void initSize(int size) {
        // Sizes must come first, since createCells reads cellSpacing, cellOffset and cellRadius.
        computeSizes(size);
        createCells();
    }

    private void computeSizes(int size) {
        // Worked for size 900: offset 150, spacing 300, circle radius 30, grown radius 45, hit
        // radius 90, outer fade radius 180 and stroke 10, so centres sit at 150, 450 and 750 on
        // each axis.
        cellOffset = size * 1.0f / (gridSize * 2);
        cellSpacing = size * 1.0f / gridSize;
        cellRadius = cellSpacing * 1.0f / 10;
        selectedRadius = cellRadius * 1.5f;
        touchRadius = cellSpacing * 3.0f / 10;
        touchRadiusOuter = touchRadius * 2;
        strokeWidth = cellRadius * 1.0f / 3;
        pathDrawer.setStrokeWidth(strokeWidth);
    }

    /**
     * Fresh Cells start with radius cellRadius and pressed and selected false, which is how a
     * reset clears the old pattern; row and col stay 0 until setPosition stamps them.
     */
    private void createCells() {
        for (int i = 0; i < gridSize; ++i) {
            for (int j = 0; j < gridSize; ++j) {
                cells[i][j] = new Cell(i * cellSpacing + cellOffset, j * cellSpacing + cellOffset, cellRadius);
            }
        }
    }

    public void notifyReset(){
        if (listener != null ){
            listener.onFinish();
        }
    }

    public void setIsSetPwd (boolean isSet){
        this.isSetPwd = isSet;
    }

    /**
     * Returns the first cell whose hit circle contains the point, or null between cells, and
     * stamps its grid indices so getPassword and addCrossedCells can read them.
     */
    private Cell findCell(float x, float y) {
        for (int i = 0; i < gridSize; ++i) {
            for (int j = 0; j < gridSize; ++j) {
                if (cells[i][j].hitTest(x, y)) {
                    return cells[i][j].setPosition(i, j);
                }
            }
        }
        return null;
    }

    private void resetView() {
        // Replaced before initSize so the new drawer receives the stroke width from computeSizes.
        pathDrawer = new PathDrawer();
        initSize(size);
        isNormal = true;
        postInvalidate();
    }

    public void clearPattern() {
        pathDrawer = new PathDrawer();
        initSize(size);
        // Unlike resetView this leaves isNormal false, so the next touch-down takes the
        // immediate-reset branch of dispatchTouchEvent; clearing completed re-allows input after a
        // finished set.
        isNormal = false;
        completed = false;
        postInvalidate();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is filtered; returning false there means this view gets none of the
        // rest of that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // In the error state a touch cancels the pending reset and starts over right away.
            if (!isNormal) {
                handler.removeCallbacks(resetRunnable);
                resetView();
                canTouch = true;
            } else {
                if (!canTouch) {
                    return false;
                } else if (completed){
                    return false;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // Hit-testing runs on every event, so any cell crossed mid-drag is picked up.
        selectedCell = findCell(x, y);

        // pressed keeps the grow animation from restarting while it runs; selected turns true only
        // when it ends.
        if (selectedCell != null && !selectedCell.pressed && !selectedCell.selected) {
             animateCell(selectedCell);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (selectedCell != null && !selectedCell.selected) {
                    pathDrawer.startPath(selectedCell);
                }
                if(isSetPwd) {
                    if (listener != null) listener.onSetPatternStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedCell != null && !selectedCell.selected) {
                    // A drag that began between cells starts the path at the first cell it
                    // reaches.
                    if (pathDrawer.lastCell == null) {
                        pathDrawer.startPath(selectedCell);
                    } else {
                        pathDrawer.extendPath(selectedCell);
                    }
                }
                if(pathDrawer.lastCell != null){
                    pathDrawer.setPreviewPoint(x,y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The rubber-band line is dropped on lift, but a cell under the finger at lift is
                // still appended.
                pathDrawer.previewPath.reset();
                if (selectedCell != null && !selectedCell.selected){
                    pathDrawer.extendPath(selectedCell);
                    invalidate();
                }
                // A lift that touched no cell gives an empty string and reports nothing.
                if (pathDrawer.getPassword() != null && pathDrawer.getPassword().length() > 0) {
                    if (isSetPwd) {
                        handleSetPassword();
                    } else {
                        verifyPassword();
                    }
                }
                break;
        }
        return true;
    }

    private void verifyPassword (){
        // Nothing happens when no pattern is stored under SPKEY_PWD_CONTENT; the error display and
        // reset below run only with a listener attached.
        String pwd = PrefsUtil.getString3(getContext(),"SPKEY_PWD_CONTENT");
        if (!TextUtils.isEmpty(pwd)){
            if (TextUtils.equals(pwd, pathDrawer.getPassword())){
                if (listener != null){
                    listener.onVerifySuccess();
                }

            } else {
                if (listener != null){
                    listener.onVerifyFailed();
                    canTouch = false;
                    isNormal = false;
                    invalidate();
                    handler.postDelayed(resetRunnable, 1000);
                }
            }
        }
    }

    /**
     * First pattern of at least four cells is saved under SPKEY_DRAW_PWD_CONTENT and the grid
     * resets; the next one must equal it. A value already stored there counts as the first step.
     */
    private void handleSetPassword() {

        // Each cell adds one digit, so this is a four-cell minimum.
        if (pathDrawer.getPassword().length() >= 4) {
            PrefsUtil.getBooleanDefaultFalse(getContext(), "SPKEY_HAVE_PWD");
            if (TextUtils.isEmpty(PrefsUtil.getString3(getContext(), "SPKEY_DRAW_PWD_CONTENT"))) {
                PrefsUtil.putString(getContext(), "SPKEY_DRAW_PWD_CONTENT", pathDrawer.getPassword());
                if (listener != null) listener.onFirstPatternSaved();
                canTouch = false;
                handler.postDelayed(resetRunnable, 1000);
            } else {
                String pwd = PrefsUtil.getString3(getContext(), "SPKEY_DRAW_PWD_CONTENT");
                if (!TextUtils.isEmpty(pwd)) {
                    if (TextUtils.equals(pwd,pathDrawer.getPassword())) {
                        if (listener != null) listener.onPasswordSet();
                        // With completed set, dispatchTouchEvent refuses all further touch-downs.
                        completed = true;
                    } else {
                        if (listener != null) listener.onPatternMismatch();
                        isNormal = false;
                        invalidate();
                        canTouch = false;
                        handler.postDelayed(resetRunnable, 1000);
                    }
                }
            }
        } else {
            if (listener != null) listener.onPatternTooShort();
            // The grid stays in the normal colour here, so touch-downs wait for resetRunnable
            // rather than resetting at once.
            canTouch = false;
            handler.postDelayed(resetRunnable, 1000);
        }
    }

    /**
     * Lets the host ask whether setup finished: onFinish after a matched confirmation, otherwise
     * onPasswordNotSet.
     */
    public void notifyStatus(){
        if (completed){
            if(listener != null) {
                listener.onFinish();
            }
        } else{
            if (listener != null){
                listener.onPasswordNotSet();
            }
        }
    }

    public void setGuestureLockListener(GestureLockListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Grows the circle from cellRadius to selectedRadius in 150 ms and shrinks it back in another
     * 150 ms through the reversed repeat; the cell becomes selected only after both halves.
     */
    private void animateCell(final Cell cell) {
        ValueAnimator animator = ValueAnimator.ofFloat(cellRadius, selectedRadius);
        animator.setDuration(ANIM_DURATION);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat yields a Float, read here through its text form.
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                cell.radius = value;
                invalidate(); //每一帧刷新界面
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cell.pressed = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cell.pressed = false;
                cell.selected = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Holds one attempt: the ordered selected cells, the polyline through their centres and the
     * preview segment from the last cell to the finger; building a new instance is how it is
     * cleared.
     */
    private class PathDrawer {

        /**
         * Insertion order is digit order; re-adding a present cell keeps its first position.
         */
        LinkedHashSet<Cell> selectedCells = new LinkedHashSet<>();
        Path path = new Path();
        Path previewPath = new Path();
        Cell lastCell;
        Cell previewCell;

        private Paint linePaint = new Paint();
        private Paint previewPaint;
        private Paint errorPaint;

        public PathDrawer() {
            linePaint.setColor(colorNormal);
            linePaint.setStyle(Paint.Style.STROKE);
            previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            previewPaint.setColor(getColorAlpha(1.0f));
            previewPaint.setStyle(Paint.Style.STROKE);
            previewPaint.setStrokeCap(Paint.Cap.ROUND);
            errorPaint = new Paint();
            errorPaint.setColor(colorError);
            errorPaint.setStyle(Paint.Style.STROKE);
        }

        public String getPassword(){
            StringBuilder password = new StringBuilder();
            for (Cell cell : selectedCells) {
                // Digit is row + 1 + col * 3, row being the horizontal index and col the vertical
                // one, so the top line reads 1 2 3 and the bottom 7 8 9; e.g. row 2, col 1 gives
                // 6.
                password.append(cell.row + 1 + cell.col * 3);
            }
            return password.toString();
        }

        private int getColorAlpha(float alpha) {
            // Keeps the normal RGB and swaps the alpha; 0.5 gives 127.
            return Color.argb((int) (alpha * 255), Color.red(colorNormal), Color.green(colorNormal), Color.blue(colorNormal));
        }

        public void setStrokeWidth(float width) {
            linePaint.setStrokeWidth(width);
            errorPaint.setStrokeWidth(width);
            previewPaint.setStrokeWidth(width);
        }

        public void startPath(Cell cell) {
            path.reset();
            path.moveTo(cell.x, cell.y);
            // The set is replaced before addCrossedCells, which compares against any lastCell left
            // from an earlier path; with lastCell null both indices match and nothing is added.
            selectedCells = new LinkedHashSet<>();
            addCrossedCells(cell);
            selectedCells.add(cell);
            previewPath.reset();
            previewPath.moveTo(cell.x, cell.y);
            lastCell = cell;
        }

        // Adds the cell lying midway between the last cell and the new one, if the line skips over it
        private void addCrossedCells(Cell cell) {
            // col and row hold the first grid index of the last and new cell, dCol and dRow the
            // second. Example: [0][1] to [2][1] differs by 2 in the first index only, so [1][1] is
            // added before the new cell, giving digits 4 5 6; [0][0] to [2][2] also adds [1][1];
            // [0][0] to [2][1] adds nothing.
            int dCol = 0;
            int dRow = 0;
            int col = 0;
            int row = 0;
            col = lastCell == null ? cell.row : lastCell.row;
            row = cell.row;
            dCol = lastCell == null ? cell.col : lastCell.col;
            dRow = cell.col;
            if (Math.abs(col - row) == 2 && dCol == dRow) {
                // An already selected middle cell is neither re-animated nor re-added.
                if (!cells[(col + row) / 2][dCol].selected) {
                    animateCell(cells[(col + row) / 2][dCol]);
                    selectedCells.add(cells[(col + row) / 2][dCol].setPosition((col + row) / 2, dCol));
                }
            } else if (Math.abs(dCol - dRow) == 2 && col == row) {
                if (!cells[col][(dCol + dRow) / 2].selected) {
                    animateCell(cells[col][(dCol + dRow) / 2]);
                    selectedCells.add(cells[col][(dCol + dRow) / 2].setPosition(col, (dCol + dRow) / 2));
                }
            } else if (Math.abs(col - row) == 2 && Math.abs(dCol - dRow) == 2) {
                if (!cells[(col + row) / 2][(dCol + dRow) / 2].selected) {
                    animateCell(cells[(col + row) / 2][(dCol + dRow) / 2]);
                    selectedCells.add(cells[(col + row) / 2][(dCol + dRow) / 2].setPosition((col + row) / 2, (dCol + dRow) / 2));
                }
            }
        }

        public void extendPath (Cell cell) {
            path.lineTo(cell.x, cell.y);
            addCrossedCells(cell);
            // The set ignores a cell already present, so the digit string has no repeats.
            selectedCells.add(cell);
            previewPath.reset();
            previewPath.moveTo(cell.x, cell.y);
            lastCell = cell;
        }

        /**
         * Needs lastCell, which the caller checks; previewCell holds the finger position with
         * radius 0 so draw can measure its distance.
         */
        public void setPreviewPoint (float x, float y){
            previewPath.reset();
            previewPath.moveTo(lastCell.x,lastCell.y);
            previewPath.lineTo(x, y);
            previewCell = new Cell(x,y,0);
        }

        public void draw(Canvas canvas, boolean isNormal) {
            if (isNormal) {
                canvas.drawPath(path, linePaint);
                for (Cell cell : selectedCells) {
                    cell.draw(canvas, isNormal);
                }
            } else {
                canvas.drawPath(path, errorPaint);
                for (Cell cell : selectedCells) {
                    cell.draw(canvas, isNormal);
                }
            }
            // Preview fade: opaque beyond touchRadiusOuter, linear between touchRadius and it,
            // invisible inside touchRadius. With touchRadius 90, a finger 135 away gives (135 -
            // 90) / 90 = 0.5.
            float alpha = 1.0f;
            if (previewCell != null) {
                float dis = previewCell.distance(lastCell);
                if (dis > touchRadiusOuter) {
                    alpha = 1.0f;
                } else if (dis >= touchRadius) {
                    alpha = (dis - touchRadius) * 1.0f / touchRadius;
                } else {
                    alpha = 0.0f;
                }
            }
            previewPaint.setColor(getColorAlpha(alpha));
            canvas.drawPath(previewPath, previewPaint);
        }
    }

    /**
     * One grid circle: centre, current drawn radius, animation and selection flags, and grid
     * indices that setPosition fills in.
     */
    public class Cell {
        int row;
        int col;
        float x;
        float y;

        float radius;
        Paint normalPaint;
        Paint errorPaint;
        Paint innerPaint;
        /**
         * True while the grow animation runs.
         */
        boolean pressed;

        /**
         * Set when the grow animation ends; cleared only by building new Cells.
         */
        boolean selected;

        public Cell(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            normalPaint = new Paint();
            normalPaint.setColor(colorNormal);
            normalPaint.setAntiAlias(true);
            normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            errorPaint = new Paint();
            errorPaint.setColor(colorError);
            errorPaint.setAntiAlias(true);
            errorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            innerPaint = new Paint();
            innerPaint.setColor(colorInner);
            innerPaint.setAntiAlias(true);
            innerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        public void draw(Canvas canvas, boolean normal) {
            canvas.drawCircle(x, y, radius, normal ? normalPaint : errorPaint);
        }

        public void drawInner(Canvas canvas) {
            // Two pixels smaller so a thin coloured ring stays around the white disc, e.g. radius
            // 30 leaves 28.
            canvas.drawCircle(x, y, radius - 2, innerPaint);
        }

        public boolean hitTest(float x0, float y0) {
            // Uses the view's touchRadius, not this cell's radius, so touches well outside the
            // visible circle still hit.
            return (x0 - x) * (x0 - x) + (y - y0) * (y - y0) <= touchRadius * touchRadius;
        }

        /**
         * Returns this so callers can stamp and use the cell in one expression.
         */
        public Cell setPosition(int row, int col) {
            this.row = row;
            this.col = col;
            return this;
        }

        public float distance (Cell cell){
            return (float)Math.sqrt((x-cell.x)*(x-cell.x)+(y-cell.y)*(y-cell.y));
        }

    }

    /**
     * Mutable boolean holder passed along with PatternCallback.onPattern.
     */
    public class LockState {
        private boolean flag;

        public boolean getFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }
    }

    public void setCallback(PatternCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives a string and a LockState; setCallback stores the implementation in callback.
     */
    public interface PatternCallback {
        void onPattern(String json, LockState state);
    }

}
