/*
 * Shows the help layout, and close(View) finishes the screen, with the View signature of a layout
 * onClick handler.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;

import com.nortaren.android.R;

/**
 * 帮助界面：显示使用帮助
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);
    }

    // 帮助界面的关闭
    public void close(View v) {
        finish();
    }

}
