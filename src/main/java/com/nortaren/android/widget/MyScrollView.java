/*
 * ScrollView that allows vertical overscroll up to 200 dp. The limit is converted to pixels once
 * at construction and used for every overscroll.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView增强版，加大overscroll距离
 *
 */
public class MyScrollView extends ScrollView
{
	private int overscrollLimit;    //overscroll距离
	private Context context;

	public MyScrollView(Context context)
	{
		super(context);
		this.context = context;
		initOverscrollLimit();
	}

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initOverscrollLimit();
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initOverscrollLimit();
	}

	private void initOverscrollLimit()
	{
		final float density = context.getResources().getDisplayMetrics().density;
		// For example, density 3.0 gives 600 px; the cast truncates, so density 1.5 gives 300.
		overscrollLimit = (int)(200 * density);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
	{
		// Only maxOverScrollY is replaced by overscrollLimit; every other argument passes through,
		// so horizontal limits stay as the framework set them.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 
				overscrollLimit, isTouchEvent);
	}
}
