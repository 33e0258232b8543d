package com.torsarix.nui.yhsuper.bean;

/**
 * Answer of submitting feedback.
 */
public class FeedBackInfoBean {
}
