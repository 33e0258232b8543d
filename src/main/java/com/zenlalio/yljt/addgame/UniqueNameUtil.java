package com.zenlalio.yljt.addgame;

import java.util.UUID;

/**
 * Names for new cache files that never repeat.
 */
public class UniqueNameUtil {

    public static String newName() {
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().replace("-", "");
    }
}
