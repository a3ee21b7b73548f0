/*
 * Reads a version string on a background thread through PackageUtils.findLocalApkVersion. When it
 * is non-empty and passes StringUtils.isValid, it is stored as the user's yaoqing code; otherwise
 * userInfo is left unchanged.
 */
package com.nortaren.android.ui;

import com.nortaren.android.image.PackageUtils;
import com.nortaren.android.image.StringUtils;

class ConfigFetchThread extends Thread {

    final AppStartActivity activity;

    ConfigFetchThread(AppStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String version = PackageUtils.findLocalApkVersion(activity.activity);
        if (!StringUtils.isEmpty(version) && StringUtils.isValid(version)) {
            activity.userInfo.setYaoqingCode(version);
        }
    }
}
