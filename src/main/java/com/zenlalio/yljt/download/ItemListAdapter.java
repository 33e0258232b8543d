/*
 * Abstract list adapter whose setItems and addItem hooks do nothing here, leaving item storage and
 * views to subclasses.
 */
package com.zenlalio.yljt.download;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {
    public void setItems(List<AppInfo> itemList) {
    }

    public void addItem(AppInfo info) {
    }
}
