package com.galtenor.staticslio.beans;

/**
 * 一条待发送的功能统计数据(功能id小于1000), 存于发送库中直到发送成功
 */
public class PostBean extends BaseBean {
  /** 已发送失败过, 留待下次发送 */
  public boolean mIsOld;
  /** 发送所需的最低网络类型 */
  public int mNetwork;
  /** 发送库中的行id, 0 表示尚未保存 */
  public long mId;
  /** 产生时间 */
  public long mTime;

  private int mFunId;
  private String mData;
  private int mState;
  private int mDataOption = DATAHANDLECODE_ENCODE_ZIP;
  private int mReTryCount = 0;
  private BaseBean mNext;

  public PostBean() {
  }

  public PostBean(int funId, String data) {
    this.mFunId = funId;
    this.mData = data;
    this.mTime = System.currentTimeMillis();
  }

  @Override public int getTypeID() {
    return mFunId;
  }

  @Override public BaseBean getmNext() {
    return mNext;
  }

  @Override public void setmNext(BaseBean next) {
    this.mNext = next;
  }

  @Override public int getmFunId() {
    return mFunId;
  }

  @Override public void setmFunId(int funId) {
    this.mFunId = funId;
  }

  @Override public int getmReTryCount() {
    return mReTryCount;
  }

  @Override public void setmReTryCount(int retryCount) {
    this.mReTryCount = retryCount;
  }

  @Override public String getmData() {
    return mData;
  }

  @Override public void setmData(String data) {
    this.mData = data;
  }

  @Override public int getmState() {
    return mState;
  }

  @Override public void setmState(int state) {
    this.mState = state;
  }

  @Override public int getmDataOption() {
    return mDataOption;
  }

  @Override public void setmDataOption(int dataOption) {
    this.mDataOption = dataOption;
  }

  @Override public long getLastTime() {
    return mTime;
  }

  @Override public void setLastTime(long lastTime) {
    this.mTime = lastTime;
  }

  @Override public String toString() {
    return "PostBean{" +
        "mId=" + mId +
        ", mFunId=" + mFunId +
        ", mIsOld=" + mIsOld +
        ", mState=" + mState +
        ", mData='" + mData + '\'' +
        '}';
  }
}
