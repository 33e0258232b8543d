package com.zenlalio.yljt.download;

import android.content.Context;

import java.util.Set;

/**
 * Get and set pairs of integer settings, with variants keyed by an int index, by a name, or by a
 * Context.
 */
public interface PreferenceStore {

    int getSettingA();

    void setSettingA(int v);

    int getSettingB();

    void setSettingB(int v);

    int getSettingC();

    void setSettingC(int v);

    int getSettingD();

    void setSettingD(int v);

    int getSettingE();

    /**
     * Same value as getSettingE, but returns def when it is not stored.
     */
    int lookupSettingE(int def);

    int getSettingF();

    int lookupSettingF(int def);

    int lookupSettingG(int k1);

    int lookupSettingH(int k1);

    int lookupSettingI(int k1);

    int lookupSettingJ(int k1);

    int getCount();

    int lookupCount(int k1);

    int countOf(String name);

    /**
     * Returns def when nothing is stored for name.
     */
    int countOfWithDefault(String name, int def);

    void setCountAt(int k1, int v);

    /**
     * Stores the time that goes with the count values.
     */
    void setCountTime(long now);

    void applyToContext(Context context);

    /**
     * The shown flag is stored for the given context.
     */
    void applyToContextFlag(Context context, boolean shown);

    void setCountNamed(String name, int v, int now);

    void setCountEnabled(boolean v);

    int getTotal();

    int lookupTotal(int k1);

    int totalOf(String name);

    void setTotalAt(int k1, int v);

    void clearTotalContext(Context context);

    void setTotalNamed(String name, int v);

    int getLimit();

    int limitOf(String name);

    void setLimit(int v);

    void setLimitAt(int k1, int v);

    void clearLimitContext(Context context);

    void setLimitNamed(String name, int v);

    int getOffset();

    int offsetOf(String name);

    void setOffset(int v);

    void setOffsetAt(int k1, int v);

    void clearOffsetContext(Context context);

    void setOffsetNamed(String name, int v);

    int getExtra();

    void setExtra(int v);

    void setExtraAt(int k1, int v);

    void clearExtraContext(Context context);

    void removeExtra(String name);

    void setExtraNamed(String name, int v);

    int getFlag();

    void setFlag(int v);

    void setFlagAt(int k1, int v);

    void clearFlagContext(Context context);

    void removeFlag(String name);

    int getMark();

    void setMark(int v);

    void setMarkAt(int k1, int v);

    void clearMarkContext(Context context);

    void removeMark(String name);

    int getState();

    void setState(int v);

    void removeState(String name);

    boolean hasStateContext(Context context);

    int getIndex();

    void setIndex(int v);

    void clearIndexContext(Context context);

    int getRank();

    void setRank(int v);

    int getPriority();

    void setPriority(int v);

    int getRetries();

    void setRetries(int v);

    int getWidth();

    void setWidth(int v);

    int getHeight();

    void setHeight(int v);

    int getDepth();

    void setDepth(int v);

    int getAnchor();

    void setAnchor(int v);

    int getOrder();

    void setOrder(int v);

    int getOffsetX();

    void setOffsetX(int v);

    int getOffsetY();

    void setOffsetY(int v);

    int getScale();

    void setScale(int v);

    Set<String> getNames();

    /**
     * This setter takes an int while the matching getter returns a set of strings.
     */
    void setNames(int v);

    Set<String> getTags();

    void setTags(int v);

    Set<String> getKeys();

    void setKeys(int v);

    Set<String> getValues();

    void setValues(int v);

    int getSlot();

    void setSlot(int v);

    int getGroup();

    void setGroup(int v);
}
