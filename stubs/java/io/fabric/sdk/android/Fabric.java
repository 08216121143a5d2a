/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting set-up, which is not served.
 * with() starts nothing and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
