package com.telmeno.clone.os;

import com.telmeno.domultiple.TelmenoApp;

import java.io.File;

/**
 * Paths of the clone engine's files in the host app's data directory.
 */
public class HostEnv {

    public static File getVsConfigFile() {
        return new File(new File(TelmenoApp.getApp().getFilesDir(), "clone"), "vs-config");
    }
}
