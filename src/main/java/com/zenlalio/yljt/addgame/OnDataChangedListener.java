package com.zenlalio.yljt.addgame;

/**
 * Told when an adapter's list changed (an item was removed).
 */
public interface OnDataChangedListener {
    void onDataChanged();
}
