/*
 * Holds one stay-time record for the stay_time_info table, with appid, mState and stayTimeType
 * marked @ID(isPrimaryKey = true) and a stayTime and lastTime stored beside them. The bookkeeping
 * fields (data option, retry count, next link, raw data) sit unannotated behind the @Override
 * accessors. Its type id is the constant 3001, which getmFunId also returns.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;

@TableName("stay_time_info")
public class StayTimeBean extends BaseBean {
    @Column("appid")
    @ID(isPrimaryKey = true)
    private int appId;
    @Column("mState")
    @ID(isPrimaryKey = true)
    private int mState;
    @Column("lastTime")
    private long lastTime;
    /**
     * The Java field is named type but is bound to the stayTimeType column, and is read and
     * written through getType and setType.
     */
    @Column("stayTimeType")
    @ID(isPrimaryKey = true)
    private int type;
    @Column("stayTime")
    private long stayTime;
    private int mDataOption = 3;
    private int mReTryCount = 0;
    private BaseBean mNext;
    private String mData;

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public void setAppId(int appId) {
        this.appId = appId;
    }

    @Override
    public int getmDataOption() {
        return mDataOption;
    }

    @Override
    public void setmDataOption(int mDataOption) {
        this.mDataOption = mDataOption;
    }

    @Override
    public int getmState() {
        return mState;
    }

    @Override
    public void setmState(int mState) {
        this.mState = mState;
    }

    @Override
    public int getmReTryCount() {
        return mReTryCount;
    }

    @Override
    public void setmReTryCount(int mReTryCount) {
        this.mReTryCount = mReTryCount;
    }

    @Override
    public BaseBean getmNext() {
        return mNext;
    }

    @Override
    public void setmNext(BaseBean mNext) {
        this.mNext = mNext;
    }

    @Override
    public String getmData() {
        return mData;
    }

    @Override
    public void setmData(String mData) {
        this.mData = mData;
    }

    @Override
    public int getmFunId() {
        return getTypeID();
    }

    /**
     * Ignores its argument; getmFunId always returns getTypeID, which is 3001.
     */
    @Override
    public void setmFunId(int mType) {}

    /**
     * Unlike StatisticBean, this bean keeps the value, and the field is bound to the lastTime
     * column.
     */
    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * mNext is printed through its own toString, so a linked bean appears nested, or as null when
     * unset.
     */
    @Override
    public String toString() {
        return "StayTimeBean{" +
                "appId=" + appId +
                ", mState=" + mState +
                ", lastTime=" + lastTime +
                ", type=" + type +
                ", stayTime=" + stayTime +
                ", mDataOption=" + mDataOption +
                ", mReTryCount=" + mReTryCount +
                ", mNext=" + mNext +
                ", mData='" + mData + '\'' +
                '}';
    }

    @Override
    public int getTypeID() {
        return 3001;
    }
}
