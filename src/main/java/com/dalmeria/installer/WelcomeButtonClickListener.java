/*
 * Click handler for the welcome button that acts on the activity's state: 1 begins setup, 3 opens
 * the installed game, 4 starts the shared GameDownloader, and 5 installs or launches the game. Any
 * other state ignores the click.
 */
package com.dalmeria.installer;

import android.view.View;

import com.dalmeria.installer.util.PackageInstallChecker;
import com.dalmeria.installer.util.PurchaseManager;

class WelcomeButtonClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeButtonClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Act on the current step of the welcome screen
        switch (this.activity.state) {
            case 1:
                this.activity.beginSetup();
                break;
            case 3:
                PurchaseManager.openApp(this.activity.context, this.activity.gamePackageName);
                break;
            case 4:
                // The activity's context is cast to DownloadCallback, so it must implement that
                // interface or this click throws.
                GameDownloader.getInstance().setCallback((DownloadCallback) this.activity.context).start(this.activity.context, this.activity.isUpToDate());
                break;
            case 5:
                // When resources are not ready yet, the click prepares them instead of installing
                // or launching.
                if (this.activity.resourcesReady) {
                    // The APK is installed when a reinstall is forced, the game is out of date or
                    // the package is missing; only otherwise is the game started.
                    if (this.activity.forceReinstall || !this.activity.isUpToDate() || !PackageInstallChecker.isInstalled(this.activity.context, this.activity.gamePackageName)) {
                        this.activity.installApk(this.activity.apkPath);
                        break;
                    }
                    this.activity.showTip(null);
                    this.activity.startGame();
                    break;
                }
                this.activity.prepareResources(true, true, true);
                break;
        }
    }
}
