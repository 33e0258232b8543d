/*
 * Declares a store of numbered values. It covers plain int counters with getters and setters, int
 * slots, one long slot, string-set groups, and entries read or written by name, by id, or as a
 * value paired with a group id. Several attachContext variants take an Android Context, and two
 * methods answer yes/no questions about attachment and enablement. The interface fixes only the
 * signatures; how names, ids and groups map to stored values, and any order of calls, is left to
 * implementations.
 */
package com.zenlalio.yljt.download;

import android.content.Context;

import java.util.Set;

public interface CounterStore {

    int readSlot(int id);

    void writeSlot(int code, int aid);

    void attachContext(Context context);

    void attachContextWithFlag(Context context, boolean flag);

    void writeValue(String name, int val_no, int groupid);

    void setFlag(boolean mLastLaunchStatus);


    int getCountD();

    int readCountDByName(String name);

    void setCountD(int countD);

    void writeCountDPair(int val_no, int groupid);

    void attachContext4(Context context);

    void writeCountDByName(String name, int val_no);

    int getCountE();

    void setCountE(int countE);

    void writeCountEPair(int val_no, int groupid);

    void attachContext5(Context context);

    void clearCountEByName(String name);

    void writeCountEByName(String paramString, int val_no);

    int getCountF();

    void setCountF(int countF);

    void writeCountFPair(int val_no, int groupid);

    void attachContext6(Context context);

    void clearCountFByName(String paramString);

    int getCountG();

    void setCountG(int countG);

    void writeCountGPair(int val_no, int groupid);

    void attachContext7(Context context);

    void clearCountGByName(String paramString);

    int getCountH();

    void setCountH(int countH);

    void writeCountHPair(int val_no, int groupid);

    void clearCountHByName(String paramString);

    /**
     * Unlike the numbered attachContext methods, which return nothing, this one takes the Context
     * it checks and returns a boolean.
     */
    boolean isAttachedH(Context context);

    int getCountI();

    void setCountI(int CountI);

    void attachContext8(Context context);

    int getCountJ();

    void setCountJ(int CountJ);

    /* LONG */
    long getLongSlot();

    void setLongSlot(long lid);

    int readCounter(int no);

    int readCounterByName(String name);

    void writeCounter(int count, int no);


    void attachContext2(Context context);

    void writeCounterByName(String name, int val_no);

    int getCountK();

    void setCountK(int count);

    int getCountL();

    void setCountL(int paramInt);

    int getCountM();

    void setCountM(int book_id);

    boolean isEnabled();

    int getCountN();

    void setCountN(int count);

    int readAlias(String pid);

    void setAliasIndex(int re_id);

    void writeAliasPair(int version_code, int data);

    void attachContext3(Context context);

    void writeAlias(String pid, int base_vc);

    boolean hasAlias();

    int getCountO();

    void setCountO(int countO);

    int getCountP();

    void setCountP(int countP);

    int getCountQ();

    void setCountQ(int countQ);

    int getCountR();

    void setCountR(int countR);

    int getCountS();

    void setCountS(int countS);

    int getCountT();

    void setCountT(int countT);

    int getCountU();

    void setCountU(int countU);

    int getCountV();

    void setCountV(int countV);

    int getCountW();

    void setCountW(int countW);

    /**
     * Each group getter returns a set of strings while its setter takes a single int, so a setter
     * does not take back what the getter hands out.
     */
    Set<String> getGroupX();

    void setGroupX(int groupX);

    Set<String> getGroupY();

    void setGroupY(int groupY);

    Set<String> getGroupZ();

    void setGroupZ(int groupZ);

    int getSlotD();

    void setSlotD(int slotD);

    int getSlotC();

    void setSlotC(int slotC);

    int getSlotB();

    void setSlotB(int slotB);

    int getSlotE();

    /**
     * Unlike the setX methods, each updateSlot method returns an int; what that int holds is up to
     * the implementation.
     */
    int updateSlotE(int slotE);

    int getSlotF();

    int updateSlotF(int slotF);

    int getSlotG();

    int updateSlotG(int slotG);

    int getSlotH();

    int updateSlotH(int slotH);

    int getSlotI();

    int updateSlotI(int slotI);

    /**
     * updateSlotJ has no matching getter in this interface.
     */
    int updateSlotJ(int slotJ);

    Set<String> getGroupA();

    void setGroupA(int groupA);

    int readValue(String key);

    /**
     * Takes a group id alongside the key, which readValue does not.
     */
    int readValueOrDefault(String key, int groupId);

}
