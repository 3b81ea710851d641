/* Stand-in for Fabric (Kit): crash reporting is not served; kits only log. */
package io.fabric.sdk.android;

public abstract class Kit {
}
