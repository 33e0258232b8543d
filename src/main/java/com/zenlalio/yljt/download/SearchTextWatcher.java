/*
 * Records the latest text of the watched field in a static field. The before and after callbacks
 * do nothing.
 */
package com.zenlalio.yljt.download;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher {
    public static String lastText;

    /**
     * 文字改变
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // lastText is static, so with several watchers it holds the text of whichever field
        // changed last.
        lastText = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
