package com.galtenor.staticslio.beans;

/**
 * 功能控制信息: 功能id及其上传周期(秒)
 */
public class CtrlBean {
  /** 功能id */
  private int funID;
  /** 上传周期, 0 表示不定时上传 */
  private long intervalTime;

  public CtrlBean(int funID, long intervalTime) {
    this.funID = funID;
    this.intervalTime = intervalTime;
  }

  public int getFunID() {
    return funID;
  }

  public long getIntervalTime() {
    return intervalTime;
  }

  @Override public String toString() {
    return "CtrlBean{" +
        "funID=" + funID +
        ", intervalTime=" + intervalTime +
        '}';
  }
}
