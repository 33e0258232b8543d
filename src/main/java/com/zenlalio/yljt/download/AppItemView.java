/*
 * A RelativeLayout that creates its own three children in code and positions them itself instead
 * of using RelativeLayout rules: an icon, a memory-value label, and a fixed-width single-line
 * name. The icon and name are set by looking up resource names in the host app's package, and the
 * memory label is set from raw text. onMeasure sizes the view from its largest child, and onLayout
 * puts the icon at the left with the memory label and the name stacked to its right. All three
 * children get one shared horizontal offset.
 */
package com.zenlalio.yljt.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenlalio.yljt.addgame.ResourceUtil2;

/**
 * 应用 item 布局：图标、内存值与名称
 */
public class AppItemView extends RelativeLayout {

    private Context context;
    private ImageView iconImg;
    private TextView name;
    private TextView memory;
    // 边距
    private static final int MARGIN_PX = 20;
    // 部件间距
    private static final int SPACING_PX = 10;

    /**
     * Cached once in the constructor so the setters can resolve drawables and strings without
     * going back through the Context.
     */
    private Resources rs;
    private int maxChildWidth;

    // R.drawable.xx对应的ID, R.string.xx对应的ID值
    private int resourceId;

    /**
     * ARGB: opaque black for the memory text.
     */
    private static final int COLOR_BLACK = 0xff000000;
    /**
     * Same black with alpha 0xaa, so the name text is semi-transparent.
     */
    private static final int COLOR_GRAY = 0xaa000000;
    /**
     * The host app's package, used as the lookup namespace for icon and name resource names.
     */
    private String packageName;

    public AppItemView(Context context) {
        this(context, null);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.rs = context.getResources();
        this.packageName = context.getPackageName();
        initViews();
    }

    /**  设置应用图标 */
    public void setDrawableName(String strIconId) {

        // getResourceId returns 0 when no drawable has that name, so the check below leaves the
        // previous icon in place.
        resourceId = getResourceId(strIconId, "drawable");

        if (resourceId > 0) {
            Drawable drawable = rs.getDrawable(resourceId);
            iconImg.setImageDrawable(drawable);
        }
    }

    /** 设置应用占用内存值 */
    public void setMemoryText(String strMemory) {
        // The unit is appended here, so "128" shows as "128 M" and a null argument shows as "null
        // M".
        memory.setText(strMemory + " M");
    }

    /** 设置应用名称 */
    public void setNameText(String strName) {

        // The argument is a string resource name, not display text; an unknown name resolves to 0
        // and the current name is kept.
        resourceId = getResourceId(strName, "string");

        if (resourceId > 0 && null != name) {
            name.setText(rs.getString(resourceId));
        }
    }

    private void initViews() {
        // This one WRAP_CONTENT params object is shared by the icon and the memory label; the name
        // gets its own below.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // 图标
        iconImg = new ImageView(context);
        iconImg.setLayoutParams(lp);
        // 内存使用情况
        memory = new TextView(context);
        memory.setLayoutParams(lp);
        memory.setTextSize(14);
        memory.setTextColor(COLOR_BLACK);

        // The name width is fixed at 60dp in pixels, so long names are cut with an ellipsis
        // instead of widening the item.
        int nameWidth = ResourceUtil2.dpToPx(context, 60);
        // 名称
        lp = new LayoutParams(nameWidth, LayoutParams.WRAP_CONTENT);
        name = new TextView(context);
        name.setTextSize(12);
        name.setTextColor(COLOR_GRAY);
        name.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END.
        name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        name.setLayoutParams(lp);

        // The order of addView fixes the child indices (0 icon, 1 memory, 2 name) that the switch
        // in onLayout depends on.
        this.addView(iconImg);
        this.addView(memory);
        this.addView(name);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // All children must be measured before their measured sizes are read in the loop below.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        int childMaxWidth = 0;
        int childMaxHeight = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            if (childMaxWidth <= cWidth)
                childMaxWidth = cWidth;
            if (childMaxHeight <= cHeight)
                childMaxHeight = cHeight;
        }

        maxChildWidth = childMaxWidth;
        // Math.max(MARGIN_PX, SPACING_PX) is always 20. With a widest child of 100 and a tallest
        // of 30, content is 220 by 80, and a non-EXACTLY width becomes 240.
        int contentWidth = childMaxWidth * 2 + Math.max(MARGIN_PX, SPACING_PX);
        int contentHeight = childMaxHeight * 2 + Math.max(MARGIN_PX, SPACING_PX);

        // Only an EXACTLY spec keeps the given size; AT_MOST and UNSPECIFIED both take the
        // computed content size.
        if (modeWidth != MeasureSpec.EXACTLY) {
            width = contentWidth + MARGIN_PX;
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            height = contentHeight;
        }

        this.setMeasuredDimension(width, height);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            int cl = 0, ct = 0, cr = 0, cb = 0;
            // Padding is reset on every layout pass, so positions depend only on the measured
            // sizes.
            child.setPadding(0, 0, 0, 0);

            switch (i) {
                case 1:// 内存值居中显示
                    cl = this.getChildAt(0).getMeasuredWidth() + MARGIN_PX;
                    // Centres the memory label vertically on the icon. With icon height 48 and
                    // label height 20, ct = -(20-48)/2 = 14.
                    ct = -(this.getChildAt(1).getMeasuredHeight() - this.getChildAt(0).getMeasuredHeight()) / 2;
                    break;
                case 2:// 应用名称居中显示
                    cl = this.getChildAt(0).getMeasuredWidth() + MARGIN_PX;
                    // The name sits under the memory label, 10px below its bottom edge.
                    ct = this.getChildAt(1).getMeasuredHeight() + SPACING_PX;
                    break;
                default:
                    break;
            }

            // 所有子视图共用的水平偏移
            cl += (this.getMeasuredWidth() - this.getChildAt(0).getMeasuredWidth() * 5 - MARGIN_PX) / 2;

            cr = cl + cWidth;
            cb = ct + cHeight;

            child.layout(cl, ct, cr, cb);
        }
    }

    private int getResourceId(String identifier, String type) {
        // getIdentifier returns 0 for an unknown name; the shared resourceId field is overwritten
        // on every lookup.
        resourceId = rs.getIdentifier(identifier, type, packageName);
        return resourceId;
    }

}
