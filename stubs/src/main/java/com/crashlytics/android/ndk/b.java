// Stand-in for the Crashlytics NDK session file manager type: a() makes a session directory, b() lists them.
package com.crashlytics.android.ndk;

import java.io.File;
import java.util.TreeSet;

interface b {
    File a();

    TreeSet<File> b();
}
