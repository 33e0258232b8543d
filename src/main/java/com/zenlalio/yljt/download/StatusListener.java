package com.zenlalio.yljt.download;

/**
 * Single-method callback, so it can be given as a lambda.
 */
public interface StatusListener {

    /**
     * code is the outcome, qty an amount and balance a text value.
     */
    public void onStatus(int code, int qty, String balance);

}
