/*
 * Holds two fixed buffer lengths, 32 and 64, as shared compile-time constants.
 */
package com.zenlalio.yljt.ara40lhg.config;

public class BufferSizes {
    public static final int smallBufferSize = 32;
    public static final int largeBufferSize = 64;
}
