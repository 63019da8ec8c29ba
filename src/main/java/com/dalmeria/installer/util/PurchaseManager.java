package com.dalmeria.installer.util;

import android.content.Context;
import android.content.Intent;

public class PurchaseManager {
    /**
     * Starts the package's launch activity in a new task; a package without one is not opened.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
