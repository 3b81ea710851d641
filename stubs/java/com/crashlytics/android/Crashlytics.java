/* Stand-in for Crashlytics: crash reporting is not served; a kit that only logs. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
