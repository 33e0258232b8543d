package com.torsarix.nui.yhsuper.bean;

/**
 * Recommended news answer.
 */
public class RecommendNewsBean {

    public static class DataBean {
    }
}
