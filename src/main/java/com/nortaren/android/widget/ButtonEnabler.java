/*
 * Registers itself as the TextWatcher of every given field and after each edit checks all fields
 * again, so the button is styled as enabled only while none of them is empty.
 */
package com.nortaren.android.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.nortaren.android.R;

/**
 * Watches a form's fields and enables its submit button only while every field has text.
 */
public class ButtonEnabler implements TextWatcher {
	private Button button;
	private EditText[] fields;
	
	public ButtonEnabler(Button button, EditText[] fields) {
		this.button = button;
		this.fields = fields;
		for (EditText field : fields) {
			field.addTextChangedListener(this);
		}
		// Runs once with null so the button starts in the right state before any typing;
		// afterTextChanged ignores its argument.
		afterTextChanged(null);
	}
	
	/** 设置按钮可点击状态及外观 */
	public static void setButtonEnabled(Button button, boolean enabled) {
		// Only clickability is toggled, not setEnabled, so the disabled state is shown by the gray
		// background alone.
		button.setClickable(enabled);
		if (enabled) {
			button.setBackgroundResource(R.drawable.btn_selector);
		} else {
			button.setBackgroundColor(button.getResources().getColor(R.color.gray));
		}
		button.setTextColor(button.getResources().getColor(R.color.white));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean filled = true;
		for (EditText field : fields) {
			// Whitespace counts as text, so a field holding a single space is treated as filled.
			if (field.getText().toString().length() == 0) {
				filled = false;
			}
		}
		setButtonEnabled(button, filled);
	}
}
