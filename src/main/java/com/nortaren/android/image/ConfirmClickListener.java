/*
 * Closes the given dialog and then calls the callback's confirm action; UiUtils attaches it to the
 * ad dialog's telephone button.
 */
package com.nortaren.android.image;

import android.app.Dialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener
{
	final Dialog dialog;

	final UiUtils.DialogActionListener callback;

	ConfirmClickListener(Dialog dialog, UiUtils.DialogActionListener callback)
	{
		this.dialog = dialog;

		this.callback = callback;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
		callback.onConfirm();
	}
}
