// Stand-in for the Fabric SDK's analytics settings data type.
package io.fabric.sdk.android.services.settings;

public class b {
}
