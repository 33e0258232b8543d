// Stand-in for the Fabric SDK's file roll-over manager type (the SDK is not served).
package io;

public interface re {
}
