package com.zenlalio.yljt.download;

/**
 * 广告点击计数：limit为已记录的次数，setExtra记下新的次数
 */
public class AdCounter {
    private int limit;

    public int getLimit() {
        return limit;
    }

    public void setExtra(int count) {
        limit = count;
    }
}
