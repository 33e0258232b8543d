package com.zenlalio.yljt.addgame;

/**
 * Told when a grid enters or leaves drag (reorder) mode.
 */
public interface OnDragStateListener {
    void onDragStateChanged(boolean dragging);
}
