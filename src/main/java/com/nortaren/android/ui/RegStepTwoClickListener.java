/*
 * Click listener for RegStepTwoActivity that enables yaoqingInput; nothing here disables it again,
 * so repeated clicks change nothing further.
 */
package com.nortaren.android.ui;

import android.view.View;

class RegStepTwoClickListener implements View.OnClickListener {
    final RegStepTwoActivity activity;

    RegStepTwoClickListener(RegStepTwoActivity regStepTwoActivity) {
        this.activity = regStepTwoActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.yaoqingInput.setEnabled(true);
    }
}
