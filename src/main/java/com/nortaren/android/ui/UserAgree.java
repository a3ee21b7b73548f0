/*
 * Shows the user agreement, read from the assets file into a text view, and close(View) finishes
 * the screen.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortaren.android.R;
import com.nortaren.android.image.NetworkUtil;

/**
 * 用户协议：显示 assets/user_agreement.txt
 */
public class UserAgree extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_agreement);

        TextView agreement = findViewById(R.id.agereement_content);
        // The file is read on the main thread each time the screen is created.
        agreement.setText(NetworkUtil.readAssetFile(this, "user_agreement.txt"));
    }

    // 用户协议界面的关闭
    public void close(View v) {
        finish();
    }

}
