package com.telmeno.domultiple.components.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the telmeno screens.
 */
public class BaseActivity extends AppCompatActivity {

    protected void setActivityTitle(String title) {
        setTitle(title);
    }
}
