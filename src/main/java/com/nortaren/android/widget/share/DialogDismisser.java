/*
 * Runnable that hides a LoadingDialog when run, so it can be posted with a delay to close the
 * dialog later.
 */
package com.nortaren.android.widget.share;

import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;

/**
 * 对话框延迟隐藏
 */
final class DialogDismisser implements Runnable {
    final LoadingDialog dialog;

    DialogDismisser(LoadingDialog dialog) {
	this.dialog = dialog;
    }

    @Override
    public void run() {
	UiUtils.dismissDialog(dialog);
    }
}
