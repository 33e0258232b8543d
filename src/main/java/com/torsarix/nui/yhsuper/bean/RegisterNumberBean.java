package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of register and password reset.
 */
public class RegisterNumberBean {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
