package com.nortaren.android.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;
import com.nortaren.android.image.PackageUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        ImageView image = findViewById(R.id.about_us_icon);

        TextView versionView = findViewById(R.id.about_version_code);
        // context is inherited from BaseActivity and refers to this activity, so the version name
        // comes from the app's own package info.
        String ver = PackageUtils.getCurrentPackageInfo(context).versionName;
        versionView.setText("赛红包版本号 : " + ver);

        TextView about = findViewById(R.id.about_text);
        String aboutText = NetworkUtil.readAssetFile(this, "about.txt");
        about.setText(aboutText);

        TextView cr = findViewById(R.id.copyright_text);
        cr.setText(Html.fromHtml("&copy;2014 All Rights Reserved.<br>示例科创工作室"));
    }

    // 关于界面的关闭
    public void close(View v) {
        finish();
    }

}
