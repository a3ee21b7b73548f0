/*
 * LinearLayout that keeps the Context it was built with; otherwise it lays out its children as a
 * plain LinearLayout.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PicLayout extends LinearLayout
{
	private Context context;

	public PicLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public PicLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
}
