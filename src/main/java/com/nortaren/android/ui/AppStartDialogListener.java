/*
 * Handles a click on any button of a dialog shown for AppStartActivity, since which is never
 * checked: the dialog is dismissed first, then the AppManager singleton is asked to exit the app
 * with the stored context.
 */
package com.nortaren.android.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.nortaren.android.mgr.AppManager;

class AppStartDialogListener implements DialogInterface.OnClickListener {
    final Context context;
    final AppStartActivity activity;

    AppStartDialogListener(AppStartActivity appStartActivity, Context context) {
        this.activity = appStartActivity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppManager.getInstance().exit(this.context);
    }
}
