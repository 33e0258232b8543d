/*
 * Shared string keys for system messages, messages and identifiers.
 */
package com.zenlalio.yljt.addgame;

public interface MessageKeys {
    /**
     * 系统消息key
     */
    String systemMessageKey = "system_message";
    String messageKey = "message";
    String idKey = "_id";
}
