/*
 * Stand-in for Crashlytics (com.crashlytics.android), Fabric's crash-reporting kit, which is not
 * served. It collects and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
