// Stand-in for Fabric's io.fabric.sdk.android.Kit (a crash-report service, not rebuilt here).
package io.fabric.sdk.android;

public abstract class Kit {
}
