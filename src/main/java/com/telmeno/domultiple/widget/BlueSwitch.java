package com.telmeno.domultiple.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch drawn blue when on and grey when off.
 */
public class BlueSwitch extends Switch {
    private static final int[][] STATES = {{android.R.attr.state_checked}, {}};

    public BlueSwitch(Context context) {
        this(context, null);
    }

    public BlueSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThumbTintList(new ColorStateList(STATES, new int[]{Color.rgb(0x21, 0x96, 0xF3), Color.rgb(0xF1, 0xF1, 0xF1)}));
        setTrackTintList(new ColorStateList(STATES, new int[]{Color.rgb(0x90, 0xCA, 0xF9), Color.rgb(0xB0, 0xB0, 0xB0)}));
    }
}
