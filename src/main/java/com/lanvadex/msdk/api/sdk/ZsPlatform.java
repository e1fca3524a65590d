package com.lanvadex.msdk.api.sdk;

import com.lanvadex.msdk.api.InitBeanmayi;

/**
 * The SDK's settings and the login's real-name rule.
 */
public class ZsPlatform {
    /** 1 when the login must pass the real-name step first. */
    public static int realNameLimit;
    /** The settings, loaded by ZSwanCore.init. */
    public static InitBeanmayi init;
}
