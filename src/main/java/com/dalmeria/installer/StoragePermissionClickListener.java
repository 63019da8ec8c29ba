/*
 * Click handler that asks the activity to request read and write external storage permissions only
 * when its context does not already hold both. When both are granted, the click does nothing.
 */
package com.dalmeria.installer;

import android.view.View;

import com.dalmeria.common.util.PermissionUtils;

class StoragePermissionClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    StoragePermissionClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!PermissionUtils.hasPermissions(this.activity.context, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            this.activity.requestStoragePermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }
}
