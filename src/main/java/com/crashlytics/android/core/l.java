package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;
import io.rj;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one marker file named a inside the directory that b.a() returns.
 */
class l {
  private final String a;
  private final rj b;

  public l(String markerName, rj directoryProvider) {
    this.a = markerName;
    this.b = directoryProvider;
  }

  /**
   * Creates the marker file; returns false if it already exists or could not be created.
   */
  public boolean a() {
    boolean created = false;
    try {
      // createNewFile fails when the file already exists, so a second call returns false until c()
      // deletes it.
      created = d().createNewFile();
    } catch (IOException e) {
      Fabric.g().e("CrashlyticsCore", "Error creating marker: " + a, e);
    }
    return created;
  }

  /**
   * Returns whether the marker file exists.
   */
  public boolean b() {
    return d().exists();
  }

  /**
   * Deletes the marker file.
   */
  public boolean c() {
    return d().delete();
  }

  /**
   * Builds the path on every call, so each call reads b.a() again.
   */
  private File d() {
    return new File(b.a(), a);
  }
}
