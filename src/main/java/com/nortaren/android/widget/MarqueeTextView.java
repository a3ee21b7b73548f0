/*
 * TextView subclass whose focus state is fixed, so marquee scrolling depends only on the layout
 * attributes listed in the class comment.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用于显示跑马灯效果的文本。
 * 
 * <p>
 * 使用时需要作如下设置：<br>
 * 1.设置android:singLine="true"
 * 2.设置android:ellipsize="marquee"
 * 3.设置android:focusable="true"
 * 4.设置android:focusableInTouchmode="true"
 * </p>
 * 
 */
public class MarqueeTextView extends TextView {

	/**
	 * Only the inflation constructors exist, so the view is created from XML, where the marquee
	 * attributes are set.
	 */
	public MarqueeTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重写该方法，使得该控件总是可获得焦点，从而可以显示跑马灯效果。
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Empty override: TextView never hears about real focus changes, so losing focus cannot stop
	 * the marquee.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	}

}
