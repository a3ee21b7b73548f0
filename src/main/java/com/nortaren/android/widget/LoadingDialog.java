package com.nortaren.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.nortaren.android.R;

/**
 * The progress dialog shown while a request runs: a spinner and one line of text.
 */
public class LoadingDialog extends Dialog {
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_loading);
		// The content is set only here, so setMessage finds its TextView only on dialogs made by
		// createDialog and otherwise does nothing.
		dialog.setContentView(R.layout.dialog_loading);
		return dialog;
	}
	
	public LoadingDialog setMessage(String message) {
		TextView messageView = findViewById(R.id.id_tv_loadingmsg);
		if (messageView != null) {
			messageView.setText(message);
		}
		return this;
	}
}
