// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit), the base type of the kits given to
// Fabric.with; Fabric is not served.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
