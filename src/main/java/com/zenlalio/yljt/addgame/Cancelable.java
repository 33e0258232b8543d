/*
 * Lets a long read, such as ResponseData's copy loop, stop early once its owner reports
 * cancellation.
 */
package com.zenlalio.yljt.addgame;

interface Cancelable {
    boolean isCanceled();
}
