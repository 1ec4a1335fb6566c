/*
 * Stand-in for the Fabric SDK, which no package registry serves: it takes the kits the app starts
 * with and reports nothing, so no crash report leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
