/*
 * Record tagged with TypeIds.TYPE_OPERATION_POINT (3000) and mapped to operation_point_info.
 * BaseBean reflection writes and reads its five Column fields under their column names, with
 * appid, mState and operationPointType marked as key. The data option, retry count, next link and
 * payload carry no Column and stay out of the ContentValues.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;
import com.galtenor.staticslio.b.TypeIds;

@TableName("operation_point_info")
public class OperationPointBean extends BaseBean {
  /** 用于区分上传服务器的ID */
  @Column("appid")
  @ID(isPrimaryKey = true)
  private int appId;
  @Column("mState")
  @ID(isPrimaryKey = true)
  private int mState;
  @Column("lastTime")
  private long lastTime;
  /**
   * The ContentValues key is operationPointType, not the field name type; count likewise maps to
   * operationPointCount.
   */
  @Column("operationPointType")
  @ID(isPrimaryKey = true)
  private int type;
  @Column("operationPointCount")
  private int count;

  /**
   * Defaults to DATAHANDLECODE_ENCODE_ZIP, meaning both encrypted and compressed.
   */
  private int mDataOption = DATAHANDLECODE_ENCODE_ZIP;
  private int mReTryCount = 0;
  private BaseBean mNext;
  private String mData;

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  /**
   * Overrides BaseBean's appId accessors so the value lives in this class's annotated field, which
   * getDeclaredFields reaches.
   */
  @Override public int getAppId() {
    return appId;
  }

  @Override public void setAppId(int appId) {
    this.appId = appId;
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
   * Always returns 3000, the type code, whatever setmFunId was given.
   */
  @Override public int getmFunId() {
    return getTypeID();
  }

  /**
   * Ignores its argument, because the function id comes from getTypeID.
   */
  @Override
  public void setmFunId(int funId) {
  }

  @Override
  public int getTypeID() {
    return TypeIds.TYPE_OPERATION_POINT;
  }

  @Override public void setLastTime(long lastTime) {
    this.lastTime = lastTime;
  }

  @Override public long getLastTime() {
    return lastTime;
  }

  /**
   * mNext is appended through its own toString, so a chain of OperationPointBeans prints nested
   * end to end.
   */
  @Override public String toString() {
    return "OperationPointBean{" +
            "appId=" + appId +
            ", mState=" + mState +
            ", lastTime=" + lastTime +
            ", type=" + type +
            ", count=" + count +
            ", mDataOption=" + mDataOption +
            ", mReTryCount=" + mReTryCount +
            ", mNext=" + mNext +
            ", mData='" + mData + '\'' +
            '}';
  }
}
