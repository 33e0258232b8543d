/*
 * Holds one generic statistics record for the statistics_table_info table. Six int fields carry
 * @ID(isPrimaryKey = true), and ten int, two long and two String value fields are each tied to a
 * column name by @Column. Alongside these sits unannotated bookkeeping state behind the @Override
 * accessors: a data option, a retry count, a next-bean link, a raw data string and the app id. The
 * type id is not stored per instance but read from the static TypeIds.currentId, and getmFunId
 * returns that same value. The last-time accessors do nothing, so this bean never carries a
 * timestamp.
 */
package com.galtenor.staticslio.beans;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.annotation.TableName;
import com.galtenor.staticslio.b.TypeIds;

@TableName("statistics_table_info")
public class StatisticBean extends BaseBean {
    @Column("id")
    @ID(isPrimaryKey = true)
    private int id;
    @Column("mState")
    @ID(isPrimaryKey = true)
    private int mState;
    /**
     * priKey1 also drives isNewBehave, where values of 1000 or more count as new behaviour.
     */
    @Column("priKey1")
    @ID(isPrimaryKey = true)
    private int priKey1;
    @Column("priKey2")
    @ID(isPrimaryKey = true)
    private int priKey2;
    @Column("priKey3")
    @ID(isPrimaryKey = true)
    private int priKey3;
    @Column("priKey4")
    @ID(isPrimaryKey = true)
    private int priKey4;
    @Column("intKey0")
    private int intKey0;
    @Column("intKey1")
    private int intKey1;
    @Column("intKey2")
    private int intKey2;
    @Column("intKey3")
    private int intKey3;
    @Column("intKey4")
    private int intKey4;
    @Column("intKey5")
    private int intKey5;
    @Column("intKey6")
    private int intKey6;
    @Column("intKey7")
    private int intKey7;
    @Column("intKey8")
    private int intKey8;
    @Column("intKey9")
    private int intKey9;
    @Column("longKey1")
    private long longKey1;
    @Column("longKey2")
    private long longKey2;
    @Column("stringKey1")
    private String stringKey1;
    @Column("stringKey2")
    private String stringKey2;

    private int mDataOption = 3;
    private int mReTryCount = 0;
    private BaseBean mNext;
    private String mData;
    private int appId;
    public String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntKey0() {
        return intKey0;
    }

    public void setIntKey0(int intKey0) {
        this.intKey0 = intKey0;
    }

    public int getPriKey1() {
        return priKey1;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public int getPriKey2() {
        return priKey2;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public int getPriKey3() {
        return priKey3;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public int getPriKey4() {
        return priKey4;
    }

    public void setPriKey4(int priKey4) {
        this.priKey4 = priKey4;
    }

    public int getIntKey1() {
        return intKey1;
    }

    public void setIntKey1(int intKey1) {
        this.intKey1 = intKey1;
    }

    public int getIntKey2() {
        return intKey2;
    }

    public void setIntKey2(int intKey2) {
        this.intKey2 = intKey2;
    }

    public int getIntKey3() {
        return intKey3;
    }

    public void setIntKey3(int intKey3) {
        this.intKey3 = intKey3;
    }

    public int getIntKey4() {
        return intKey4;
    }

    public void setIntKey4(int intKey4) {
        this.intKey4 = intKey4;
    }

    public int getIntKey5() {
        return intKey5;
    }

    public void setIntKey5(int intKey5) {
        this.intKey5 = intKey5;
    }

    public int getIntKey6() {
        return intKey6;
    }

    public void setIntKey6(int intKey6) {
        this.intKey6 = intKey6;
    }

    public int getIntKey7() {
        return intKey7;
    }

    public void setIntKey7(int intKey7) {
        this.intKey7 = intKey7;
    }

    public int getIntKey8() {
        return intKey8;
    }

    public void setIntKey8(int intKey8) {
        this.intKey8 = intKey8;
    }

    public int getIntKey9() {
        return intKey9;
    }

    public void setIntKey9(int intKey9) {
        this.intKey9 = intKey9;
    }

    public long getLongKey1() {
        return longKey1;
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public long getLongKey2() {
        return longKey2;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public String getStringKey1() {
        return stringKey1;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public String getStringKey2() {
        return stringKey2;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    /**
     * Delegates to getTypeID, so the fun id and the type id are always equal for this bean.
     */
    @Override
    public int getmFunId() {
        return getTypeID();
    }

    @Override
    public int getAppId() {
        return appId;
    }

    @Override
    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Reads the static TypeIds.currentId on each call instead of keeping a copy, so every
     * StatisticBean reports whatever that field holds at the moment of the call, including beans
     * created before it changed.
     */
    @Override
    public int getTypeID() {
        return TypeIds.currentId;
    }

    /**
     * Checks priKey1 against 1000 inclusively: priKey1 = 999 gives false and 1000 gives true.
     */
    @Override
    public boolean isNewBehave() {
        return getPriKey1() >= 1000;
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

    /**
     * Ignores its argument; the fun id always comes from getTypeID.
     */
    @Override
    public void setmFunId(int mType) {
    }

    /**
     * Always reports 0, and setLastTime discards its argument, so no time is kept.
     */
    @Override
    public long getLastTime() {
        return 0;
    }

    @Override
    public void setLastTime(long lastTime) { }

    /**
     * Lists every field except description; mNext is concatenated through its own toString, so a
     * linked bean's fields appear nested, or null when there is none.
     */
    @Override
    public String toString() {
        return "StatisticBean{" +
                "id=" + id +
                ", mState=" + mState +
                ", priKey1=" + priKey1 +
                ", priKey2=" + priKey2 +
                ", priKey3=" + priKey3 +
                ", priKey4=" + priKey4 +
                ", intKey0=" + intKey0 +
                ", intKey1=" + intKey1 +
                ", intKey2=" + intKey2 +
                ", intKey3=" + intKey3 +
                ", intKey4=" + intKey4 +
                ", intKey5=" + intKey5 +
                ", intKey6=" + intKey6 +
                ", intKey7=" + intKey7 +
                ", intKey8=" + intKey8 +
                ", intKey9=" + intKey9 +
                ", longKey1=" + longKey1 +
                ", longKey2=" + longKey2 +
                ", stringKey1='" + stringKey1 + '\'' +
                ", stringKey2='" + stringKey2 + '\'' +
                ", mDataOption=" + mDataOption +
                ", mReTryCount=" + mReTryCount +
                ", mNext=" + mNext +
                ", mData='" + mData + '\'' +
                ", appId=" + appId +
                '}';
    }
}
