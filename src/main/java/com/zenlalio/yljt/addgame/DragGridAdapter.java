package com.zenlalio.yljt.addgame;

/**
 * An adapter a drag grid can reorder: move an item, hide the one being dragged, remove one.
 */
public interface DragGridAdapter {
    void moveItem(int from, int to);

    void setHiddenPosition(int position);

    void removeItem(int position);
}
