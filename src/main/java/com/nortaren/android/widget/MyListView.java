/*
 * ListView that allows vertical overscroll up to 120 dp. The limit is converted to pixels once at
 * construction and used for every overscroll.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView
{
	private Context context;
	private int overscrollLimit;

	public MyListView(Context context)
	{
		super(context);
		this.context = context;
		initOverscrollLimit();
	}

	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initOverscrollLimit();
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initOverscrollLimit();
	}

	private void initOverscrollLimit()
	{
		//设置overscroll距离
		final float density = context.getResources().getDisplayMetrics().density;
		// For example, density 2.0 gives 240 px; the cast truncates, so density 1.5 gives 180.
		overscrollLimit = (int)(120 * density);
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
