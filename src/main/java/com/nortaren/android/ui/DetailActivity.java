/*
 * Shows the detail layout and starts a DetailRequestThread that reports to a CoinsHandler made for
 * this activity. loadDetail is the protected entry point, and close finishes the screen.
 */
package com.nortaren.android.ui;

import android.os.Bundle;
import android.view.View;

import com.nortaren.android.R;

public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);

        // 加载详情数据
        loadDetail();
    }

    // 返回按钮
    public void close(View v) {
        finish();
    }

    /**
     * 加载详情数据
     */
    protected void loadDetail() {
        fetchDetail();
    }

    private void fetchDetail() {
        CoinsHandler handler = new CoinsHandler(this);
        DetailRequestThread thread = new DetailRequestThread(this, handler);
        thread.start();
    }
}
