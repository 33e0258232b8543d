/*
 * Holds one stay-time record with a channel id for the stream_stay_time_info table: appid, mState
 * and channelId are marked @ID(isPrimaryKey = true), with stayTime and lastTime stored alongside.
 * It matches StayTimeBean field for field except that channelId takes the place of the stay-time
 * type. Its type id and fun id are the constant 4002, and unannotated fields keep the data option,
 * retry count, next link and raw data.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;

@TableName("stream_stay_time_info")
public class StreamStayTimeBean extends BaseBean {
    @Column("appid")
    @ID(isPrimaryKey = true)
    private int appId;
    @Column("mState")
    @ID(isPrimaryKey = true)
    private int mState;
    @Column("lastTime")
    private long lastTime;
    @Column("stayTime")
    private long stayTime;
    @Column("channelId")
    @ID(isPrimaryKey = true)
    private int channelId;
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
     * Ignores its argument; getmFunId always returns getTypeID, which is 4002.
     */
    @Override
    public void setmFunId(int mType) {}

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }


    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    /**
     * Prints channelId where StayTimeBean prints type; mNext appears through its own toString, or
     * as null when unset.
     */
    @Override
    public String toString() {
        return "StayTimeBean{" +
                "appId=" + appId +
                ", mState=" + mState +
                ", lastTime=" + lastTime +
                ", channelId=" + channelId +
                ", stayTime=" + stayTime +
                ", mDataOption=" + mDataOption +
                ", mReTryCount=" + mReTryCount +
                ", mNext=" + mNext +
                ", mData='" + mData + '\'' +
                '}';
    }

    @Override
    public int getTypeID() {
        return 4002;
    }
}
