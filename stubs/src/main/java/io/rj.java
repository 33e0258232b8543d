// Stand-in for the Fabric SDK's file store type: a() is the directory its files go in.
package io;

import java.io.File;

public interface rj {
    File a();
}
