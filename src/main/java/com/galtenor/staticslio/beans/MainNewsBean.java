/*
 * Record tagged with TypeIds.TYPE_MAIN_NEWS and mapped to main_news_info. BaseBean reflection
 * converts its six Column fields, four of which are marked as key. The data option, retry count,
 * next link and payload have no Column, so they live only in memory and are left out of the
 * ContentValues.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;
import com.galtenor.staticslio.b.TypeIds;

@TableName("main_news_info")
public class MainNewsBean extends BaseBean {
  /** 用于区分上传服务器的ID */
  @Column("appid")
  @ID(isPrimaryKey = true)
  private int appId;
  /**
   * The send state is a Column field, so a value such as STATE_POSTED is written along with the
   * record.
   */
  @Column("mState")
  @ID(isPrimaryKey = true)
  private int mState;
  @Column("actionType")
  @ID(isPrimaryKey = true)
  private int actionType;
  @Column("position")
  @ID(isPrimaryKey = true)
  private int position;
  @Column("newsCount")
  private int newsCount;
  @Column("lastTime")
  private long lastTime;

  /**
   * Defaults to DATAHANDLECODE_ENCODE_ZIP, the code for both encryption and compression.
   */
  private int mDataOption = DATAHANDLECODE_ENCODE_ZIP;
  private int mReTryCount = 0;
  private BaseBean mNext;
  private String mData;

  /**
   * Overrides BaseBean's appId accessors so the value sits in this class's own annotated field,
   * where reflection finds it.
   */
  @Override public int getAppId() {
    return appId;
  }

  @Override public void setAppId(int appId) {
    this.appId = appId;
  }

  public int getActionType() {
    return actionType;
  }

  public void setActionType(int actionType) {
    this.actionType = actionType;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public int getNewsCount() {
    return newsCount;
  }

  public void setNewsCount(int newsCount) {
    this.newsCount = newsCount;
  }

  @Override public long getLastTime() {
    return lastTime;
  }

  @Override public void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }

  @Override public int getmDataOption() {
    return mDataOption;
  }

  @Override public void setmDataOption(int mDataOption) {
    this.mDataOption = mDataOption;
  }

  @Override public int getmState() {
    return mState;
  }

  @Override public void setmState(int mState) {
    this.mState = mState;
  }

  @Override public int getmReTryCount() {
    return mReTryCount;
  }

  @Override public void setmReTryCount(int mReTryCount) {
    this.mReTryCount = mReTryCount;
  }

  @Override public BaseBean getmNext() {
    return mNext;
  }

  @Override public void setmNext(BaseBean mNext) {
    this.mNext = mNext;
  }

  @Override public String getmData() {
    return mData;
  }

  @Override public void setmData(String mData) {
    this.mData = mData;
  }

  /**
   * The function id is always the type code, 4000, whatever setmFunId was given.
   */
  @Override public int getmFunId() {
    return getTypeID();
  }

  /**
   * Ignores its argument, because getmFunId derives the id from getTypeID.
   */
  @Override
  public void setmFunId(int funId) {
  }

  @Override public int getTypeID() {
    return TypeIds.TYPE_MAIN_NEWS;
  }
}
