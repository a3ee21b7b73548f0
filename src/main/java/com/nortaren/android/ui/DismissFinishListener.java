/*
 * Dialog button listener that dismisses the dialog and then finishes the LockscreenApp screen,
 * whichever button was pressed.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener {

    final LockscreenApp app;

    DismissFinishListener(LockscreenApp app) {
        this.app = app;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        app.finish();
    }
}
