package com.lanvadex.msdk;

import android.util.Log;

/**
 * Shared state and logging of the SDK core.
 */
public class BaseZHwanCore {
    /** "1" when the channel report is on; set from the ZSmultil asset. */
    public static String isReport = "";

    public static void sendLog(String msg) {
        Log.d("ZSwanSDK", String.valueOf(msg));
    }
}
