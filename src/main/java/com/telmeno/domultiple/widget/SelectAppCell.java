package com.telmeno.domultiple.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.telmeno.domultiple.R;

/**
 * One row of the app picker: icon, name and check image.
 */
public class SelectAppCell extends LinearLayout {

    public SelectAppCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.select_app_cell, this, true);
    }
}
