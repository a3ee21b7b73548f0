/*
 * Slide-to-choose control. The user presses slider_icon and drags a press bitmap along the row;
 * releasing near right_icon or left_icon sends message 1 or 2 to the handler given through
 * setHandler. Touch down hides the slider icon. Each move stores the touch point, checks the side
 * icons and redraws. onDraw paints the bitmap centred on the touch x at the slider's vertical
 * middle. The three child views are found in onFinishInflate, so touches and drawing depend on
 * that having run.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortaren.android.R;
import com.nortaren.android.image.BitmapUtil;

public class SliderRelativeLayout extends RelativeLayout {
	private Context context;

	/**
	 * Resting x restored by resetSlider. The press bitmap is drawn around this x, so a large value
	 * places it far to the right.
	 */
	private int touchX = 10000;
	private int touchY = 10000;

	private Bitmap pressBitmap;
	private ImageView sliderIcon;
	private ImageView leftIcon;
	private ImageView rightIcon;

	Handler handler;

	public SliderRelativeLayout(Context context) {
		super(context);

		initResources(context);
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		initResources(context);
	}

	public SliderRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initResources(context);
	}

	private void initResources(Context context) {
		this.context = context;

		if (pressBitmap == null) {
			pressBitmap = BitmapUtil.decodeResource(this.context, R.drawable.middle_button_press);
		}
	}

	private boolean handleTouchDown(MotionEvent event) {
		boolean handled = false;
		Rect hitRect = new Rect();
		sliderIcon.getHitRect(hitRect);
		// Only a press that starts inside the slider icon's hit rectangle is consumed. Other
		// presses reset the slider and return false, so the rest of that gesture is not delivered
		// here.
		boolean hitted = hitRect.contains((int) event.getX(), (int) event.getY());
		if (hitted) {
			handled = true;
			sliderIcon.setVisibility(View.INVISIBLE);
		} else {
			resetSlider();
		}
		return handled;
	}

	private void highlightIcons() {
		// 判断位图是否按在左侧或右侧图标上
		Rect hitRectLeft = new Rect();
		leftIcon.getHitRect(hitRectLeft);
		// The left test uses the bitmap's left edge and the right test its right edge, each half
		// the bitmap width from the touch x.
		boolean hittedLeft = hitRectLeft.contains(touchX - pressBitmap.getWidth() / 2, touchY);
		Rect hitRectRight = new Rect();
		rightIcon.getHitRect(hitRectRight);
		boolean hittedRight = hitRectRight.contains(touchX + pressBitmap.getWidth() / 2, touchY);

		if (hittedLeft) {
			leftIcon.setImageResource(R.drawable.redbag_screen);
			rightIcon.setImageResource(R.drawable.lock);
		}

		if (hittedRight) {
			rightIcon.setImageResource(R.drawable.lock);
			leftIcon.setImageResource(R.drawable.redbag_screen);
		}
	}

	private void handleTouchUp(MotionEvent event) {
		int x = (int) event.getX();
		int lockStatus = 0;

		// 释放在右侧
		if ((rightIcon.getLeft() - x <= 40)) {
			lockStatus = 1;
		}

		// 释放在左侧
		else if ((x - leftIcon.getRight() <= 40)) {
			lockStatus = 2;
		}
		// Nothing is sent for 0. With no handler set, the call throws, resetSlider is skipped, and
		// the catch in onTouchEvent drops the error.
		if (lockStatus != 0)
			handler.sendEmptyMessage(lockStatus);

		resetSlider();
	}

	private void resetSlider() {
		touchX = 10000;
		sliderIcon.setVisibility(View.VISIBLE);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Exceptions, such as a null sliderIcon before inflation has finished, are dropped so the
		// rest of drawing goes on.
		try
		{
			int x = touchX - pressBitmap.getWidth() / 2;
			int y = sliderIcon.getTop() + sliderIcon.getHeight() / 2 - pressBitmap.getHeight() / 2;	//正中
			// When centring would start left of 0, the left edge goes to touchX instead; e.g.
			// width 80 and touchX 30 draws at 30, not -10.
			if (x < 0)
				x = touchX;
			
			canvas.drawBitmap(pressBitmap, x, y, null);
		}
		catch (Exception ex)
		{}
	}

	/**
	 * 布局结束后调用
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The inflated layout must contain slider_icon, left_icon and right_icon; the side icons
		// start in their idle images.
		sliderIcon = findViewById(R.id.slider_icon);
		leftIcon = findViewById(R.id.left_icon);
		rightIcon = findViewById(R.id.right_icon);

		sliderIcon.setVisibility(View.VISIBLE);
		leftIcon.setImageResource(R.drawable.redbag_screen);
		rightIcon.setImageResource(R.drawable.lock);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any exception inside the switch is swallowed and the true set here is returned, unless
		// the switch had already changed it.
		boolean handled = true;
		
		try
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = (int) event.getX();
				handled = handleTouchDown(event);
				break;
	
			case MotionEvent.ACTION_UP:
				handleTouchUp(event);
				break;
	
			case MotionEvent.ACTION_MOVE:
				touchX = x;
				touchY = y;
	
				// 判断位图是否按在了左侧或右侧图标上
				highlightIcons();
	
				invalidate();
				break;

			// Actions other than down, move and up go to RelativeLayout's own handling.
			default:
				handled = super.onTouchEvent(event);
				break;
			}
		}
		catch (Exception ex) {}

		return handled;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
