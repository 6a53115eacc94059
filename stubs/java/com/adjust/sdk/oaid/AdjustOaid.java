// Stand-in for Adjust's OAID reader: without HMS there is no OAID to read.
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {
    private AdjustOaid() {}

    public static void readOaid() {
        Log.i("AdjustOaid", "No OAID to read: HMS is not available");
    }
}
