package com.zenlalio.yljt.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 单行跑马灯文字：始终按获得焦点处理，文字过长时滚动
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
