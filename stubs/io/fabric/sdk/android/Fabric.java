/*
 * Stand-in for the Fabric SDK, which no package registry serves: it takes the kits the app starts
 * with and keeps them; no crash report leaves the device.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Object> kits;

    public static void with(Context context, Object... startedKits) {
        kits = Arrays.asList(startedKits);
    }
}
