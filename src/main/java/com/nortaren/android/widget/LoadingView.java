/*
 * ImageView that cycles through drawable frames. run, executed on another thread, advances
 * frameIndex every 400 ms and asks for a redraw, and onDraw sets frames[frameIndex] as the image.
 * The loop ends once the view is detached from its window.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LoadingView extends ImageView implements Runnable {
	
	/**
	 * volatile because it is written on the UI thread and read by the loop in run.
	 */
	private volatile boolean detached = false;
	private int frameIndex = 0;
	private int frameCount = 1;
	private int[] frames;
	
	public LoadingView(Context context) {
		this(context, null);
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		detached = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (frames != null && frames.length > 0) {
			setImageResource(frames[frameIndex]);
		}
	}

	@Override
	public void run() {
		while (!detached) {
			// 轮播
			frameIndex = (++frameIndex) % frameCount;
			// postInvalidate is used because run is not on the UI thread.
			postInvalidate();
			
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
