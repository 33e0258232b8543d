package com.zenlalio.yljt.download;

public class StringAssembler {

    private static StringAssembler instance;

    private StringAssembler() {

    }

    public static StringAssembler getInstance() {

        if (instance == null) {
            instance = new StringAssembler();
        }
        return instance;
    }

    /**
     * Returns "tmpSyncFile"; the name is built from parts rather than held in one literal.
     */
    public String getSyncFileName() {

        String[] t1 = {"tmpS", "yncFil", "e"};
        return joinParts(t1);
    }

    public String getPlatformJarName() {

        String[] t1 = {"kxqp", "platf", "orm2.ja", "r"};
        return joinParts(t1);
    }

    /**
     * Joins in array order; an empty array gives "" and a null element is added as "null".
     */
    public String joinParts(String[] strs) {
        String s = "";
        for (String string : strs) {
            s += string;
        }
        return s;
    }

}
