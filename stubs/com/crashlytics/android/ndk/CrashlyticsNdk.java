/* Stand-in for the Crashlytics NDK kit (not served): a kit handed to Fabric.with, reporting nothing. */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
