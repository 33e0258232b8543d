package com.galtenor.staticslio;

/**
 * Told when a post is handed over and when it has been handled.
 */
public interface PostCallback {
    void onStart();

    void onDone();
}
