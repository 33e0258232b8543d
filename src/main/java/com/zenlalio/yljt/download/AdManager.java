package com.zenlalio.yljt.download;

/**
 * 快捷方式管理（GameCenterReceiver 仅持有其引用）
 */
public class AdManager {
}
