/*
 * EditText with a clear icon at its right edge. The right compound drawable is remembered as
 * clearIcon, and a touch released near the right edge empties the text. updateClearIcon shows the
 * icon only while there is text.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText
{

	/**
	 * The last non-null right drawable passed to setCompoundDrawables; it stays null until one is
	 * set.
	 */
	private Drawable clearIcon;
	private Rect clearBounds;

	public MyEditText(Context context)
	{
		super(context);
		setup();
	}

	public MyEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup();
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}

	private void setup()
	{
		// Runs after the base constructor, so a right drawable from XML has already been recorded
		// through setCompoundDrawables.
		updateClearIcon();
		this.addTextChangedListener(new ClearTextWatcher());
	}

	private void updateClearIcon()
	{
		// Empty text removes all compound drawables; other text puts clearIcon on the right and
		// leaves the other sides empty.
		if (this.getText().toString().length() == 0)
		{
			this.setCompoundDrawables(null, null, null, null);
		}
		else
		{
			this.setCompoundDrawables(null, null, clearIcon, null);
		}

	}

	class ClearTextWatcher implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		clearIcon = null;
		clearBounds = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this.clearIcon != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				clearBounds = clearIcon.getBounds();
				int x = (int) event.getX();
				// The hot zone is three icon widths from the right edge. For example, in a 300 px
				// wide view with a 20 px icon, a release at x greater than 240 clears the text.
				if (x > getWidth() - clearBounds.width() * 3)
				{
					this.setText("");
					// Changing the release to ACTION_CANCEL keeps the base EditText from treating
					// it as a tap.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// Null right drawables are not recorded, so when updateClearIcon hides the drawables the
		// remembered icon survives for later.
		if (right != null)
		{
			this.clearIcon = right;
		}

		super.setCompoundDrawables(left, top, right, bottom);
	}
}
