package com.zenlalio.yljt.addgame;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.logError("close failed " + e);
        }
    }
}
