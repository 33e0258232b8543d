package com.zenlalio.yljt.addgame;

/**
 * Told when the remove dialog was confirmed.
 */
public interface RemoveIconListener {
    void onRemove();
}
