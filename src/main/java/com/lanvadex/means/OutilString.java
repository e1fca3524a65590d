package com.lanvadex.means;

/**
 * The SDK's fixed names and keys.
 */
public class OutilString {
    /** The settings asset (also read by GameSDK). */
    public static final String CONFIG_FILE = "hyconfig.properties";

    /** The web pages' base URL; ZSwanCore.init sets it from the "webUrl" setting. */
    public static String WebViewUrl = "";

    /** RSA public key (X.509, Base64) for OutilTool.encryptByPublic; the server holds the private half. */
    public static final String RSA_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2coI2Ed0EGqNDlLMG9lm2fvja8fVOSmoQsovlNiGn8d3r/yDUMK5bDQ1HXSmj9ATS8wWRbVMDlcet+OAgdSlWKi7CNKFquD2l1zdmO5BM8uLnh9j0/eCT3yE1UhowDp68OrnxarQlbN60mqKqdT6afHwdO/dpc4wNrhBmj2Xp3wIDAQAB";
}
