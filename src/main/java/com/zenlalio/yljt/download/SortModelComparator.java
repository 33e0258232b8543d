package com.zenlalio.yljt.download;

import java.util.Comparator;

/**
 * 按首字母比较
 */
public class SortModelComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareSortLetters((CachedAppInfo) o1, (CachedAppInfo) o2);
    }
    /**
     * "#" sorts after every other letter; all other letters use String.compareTo. Comparing two
     * "#" entries gives 0.
     */
    public int compareSortLetters(CachedAppInfo a, CachedAppInfo b){

        //按首字母排序，"#"排在最后
        if (b.getSortLetters().equals("#"))
            return a.getSortLetters().equals("#") ? 0 : -1;
        else if (a.getSortLetters().equals("#"))
            return 1;
        else
            return a.getSortLetters().compareTo(b.getSortLetters());
    }
}
