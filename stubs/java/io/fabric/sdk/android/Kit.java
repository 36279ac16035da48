// Stand-in for io.fabric.sdk.android.Kit (Fabric, not served; the crash-report service is not
// reachable here).
package io.fabric.sdk.android;

public abstract class Kit {
}
