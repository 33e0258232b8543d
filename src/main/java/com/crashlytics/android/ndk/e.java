package com.crashlytics.android.ndk;

import io.fabric.sdk.android.services.common.q;
import io.rj;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Keeps session directories under a "native" folder inside the directory from b.a().
 */
class e implements b {
  /**
   * Keeps only directories, so loose files in "native" are never listed.
   */
  private static final FileFilter a = new FileFilter() {
    @Override
    public boolean accept(File file) {
      return file.isDirectory();
    }
  };

  private final rj b;

  public e(rj fileProvider) {
    this.b = fileProvider;
  }

  private File c() {
    return new File(b.a(), "native");
  }

  /**
   * Creates a new session directory inside the "native" directory.
   * @return Returns the session directory, if one was created. If the
   *     directory was not created, returns <code>null</code>
   */
  @Override
  public File a() {
    File nativeDir = c();
    // Creates "native" on first use; if it cannot be made, no session directory is attempted.
    if (nativeDir.isDirectory() || nativeDir.mkdir()) {
      long sessionNanos = new q().a();
      // Names the directory with the decimal digits of the value from q().a().
      File sessionDir = new File(nativeDir, Long.toString(sessionNanos));
      // mkdir returns false if that name already exists, so two calls with the same value return
      // null for the second.
      if (sessionDir.mkdir()) {
        return sessionDir;
      }
    }

    return null;
  }

  /**
   * Lists the subdirectories of <code>file</code>, sorted by name in descending order.
   */
  private static TreeSet<File> a(File file) {
    if (file == null || !file.isDirectory()) {
      return new TreeSet<>();
    }

    File[] files = file.listFiles(a);
    // Sorts names as strings, not numbers: "999" comes before "1000", so names of different
    // lengths do not sort numerically.
    TreeSet<File> sortedSet = new TreeSet<>(new Comparator<File>() {
      @Override
      public int compare(File f1, File f2) {
        return f2.getName().compareTo(f1.getName());
      }
    });
    sortedSet.addAll(Arrays.asList(files));
    return sortedSet;
  }

  /**
   * Returns the session directories inside the "native" directory.
   */
  @Override
  public TreeSet<File> b() {
    return a(c());
  }
}
