package com.zenlalio.yljt.download;

/**
 * Implementers must supply both onResult and onStatus from StatusListener.
 */
public abstract class AbstractResultListener implements StatusListener {

    public abstract void onResult(int command, String msg, Object appName, String memory);
}
