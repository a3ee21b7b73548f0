/*
 * Fills the LockscreenApp detail screen on the handler's thread once a loader posts its message.
 * It reads the shared app.appInfo field, not the message object. When appInfo is null it opens the
 * main screen. Otherwise it refreshes the button status, loads the logo and writes each text view
 * from the record.
 */
package com.nortaren.android.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nortaren.android.R;
import com.nortaren.android.image.ImageLoader;
import com.nortaren.android.image.UiUtils;

class AppInfoHandler extends Handler {
    final LockscreenApp app;

    AppInfoHandler(LockscreenApp app) {
        this.app = app;
    }

    @Override
    public void handleMessage(Message message) {
        if (app.appInfo == null) {
            UiUtils.gotoMain(app.activity);
        } else {
            app.status = app.getButtonStatus();
            ImageView appLogo = app.findViewById(R.id.app_logo);
            String logoUrl = app.appInfo.appLogoUrl;
            // Uses picUrl when the logo URL is null or empty. The image loader then gets
            // R.drawable.logo and a 72 by 72 size along with that URL.
            if (logoUrl == null || logoUrl.isEmpty()) {
                logoUrl = app.appInfo.picUrl;
            }
            ImageLoader
                    .getInstance(app.activity)
                    .displayWithSize(appLogo, logoUrl, R.drawable.logo, 72, 72);
            app.remainTitleView.setText(app.appInfo.adBrand);
            app.appNameView.setText(app.appInfo.adBrand);
            app.appPriceView.setText("￥" + app.appInfo.coins + "元");
            app.versionView.setText("版本：" + app.appInfo.appVersion);
            app.sizeView.setText("大小：" + app.appInfo.appSize);
            app.demandView.setText(app.appInfo.appDemand);
            app.infoView.setText(app.appInfo.adInfo);
        }
    }
}
