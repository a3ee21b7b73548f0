/*
 * Button listener for MyinfoActivity dialogs that only dismisses the dialog, whichever button was
 * pressed.
 */
package com.nortaren.android.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MyinfoActivity activity;

    DismissDialogListener(MyinfoActivity myinfoActivity) {
        this.activity = myinfoActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
