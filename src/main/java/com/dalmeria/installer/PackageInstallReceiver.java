/*
 * Reacts to package broadcasts only for the package equal to the activity's gamePackageName. When
 * that package is added, it clears installPending, shows a success tip and sets state 3, in which
 * the welcome button opens the game. Replaced and removed events for it change nothing.
 */
package com.dalmeria.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalmeria.common.util.LogUtils;

public class PackageInstallReceiver extends BroadcastReceiver {
    final WelcomeActivity activity;

    public PackageInstallReceiver(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.log("InstallerActivity", "PackageReceiver action:" + action);
        // Package broadcasts carry a package URI, and its scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        LogUtils.log("InstallerActivity", "PackageReceiver packageName:" + packageName);
        if (packageName.equals(this.activity.gamePackageName)) {
            if ("android.intent.action.PACKAGE_REPLACED".equals(action)) {
            } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                this.activity.installPending = false;
                this.activity.showTip("您已成功安装游戏，祝您游戏愉快~");
                this.activity.setState(3);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
            }
        }
    }
}
