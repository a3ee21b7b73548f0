package com.nortaren.android.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the quiz dialog and the activity on the first back key press.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {
    final QuestionActivity activity;

    BackKeyListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the back key is handled; repeats or a missing or hidden dialog are left to the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0 || this.activity.quizDialog == null || !this.activity.quizDialog.isShowing()) {
            return false;
        }
        this.activity.quizDialog.dismiss();
        this.activity.finish();
        return true;
    }
}
