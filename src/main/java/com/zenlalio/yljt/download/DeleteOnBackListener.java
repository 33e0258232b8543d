/*
 * Callback that receives the new boolean selected state when it changes.
 */
package com.zenlalio.yljt.download;

public interface DeleteOnBackListener {
    void onStateChanged(boolean selected);
}
