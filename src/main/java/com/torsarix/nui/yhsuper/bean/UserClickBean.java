package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of the statistics and click logs; data 0 means not recorded.
 */
public class UserClickBean {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
