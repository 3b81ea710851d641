/* Stand-in for Fabric: crash reporting is not served; this only logs the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
