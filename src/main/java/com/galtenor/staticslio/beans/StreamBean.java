/*
 * Holds one stream record for the stream_info table: appid, actionType, channelId and mState are
 * marked @ID(isPrimaryKey = true), with streamCount and lastTime stored alongside. Unannotated
 * bookkeeping fields (data option, retry count, next link, raw data) back the @Override accessors.
 * The type id and fun id are both the constant 4001, and unlike StatisticBean it stores a real
 * lastTime.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;

@TableName("stream_info")
public class StreamBean extends BaseBean {
    @Column("appid")
    @ID(isPrimaryKey = true)
    private int appId;
    @Column("actionType")
    @ID(isPrimaryKey = true)
    private int actionType;
    @Column("channelId")
    @ID(isPrimaryKey = true)
    private int channelId;
    @Column("mState")
    @ID(isPrimaryKey = true)
    private int mState;
    @Column("streamCount")
    private int streamCount;

    @Column("lastTime")
    private long lastTime;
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

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    @Override
    public long getLastTime() {
        return lastTime;
    }

    @Override
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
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
     * Ignores its argument; the fun id stays fixed at getTypeID's 4001.
     */
    @Override
    public void setmFunId(int mType) {
    }

    @Override
    public int getTypeID() {
        return 4001;
    }
}
