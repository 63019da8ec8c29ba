package com.dalmeria.installer;

/**
 * Fixed size values of the game APK and of the whole game package.
 */
public class ApkSizes {
    /**
     * Sizes come back as fixed decimal strings; callers must parse them.
     */
    public static final String getApkSize() {
        return "16487300";
    }

    public static final String getTotalSize() {
        return "65634983";
    }
}
