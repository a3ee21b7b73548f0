/*
 * Shows a four-page swipeable introduction. setupViews decodes the four page bitmaps once, then
 * wires up a pager. Its adapter inflates one page per position and fills it from that array. Its
 * listener recolors four indicator lines so that only the selected one is red, and shows the try
 * button on the last page. The same listener instance is also handed to a GuideStepRunnable posted
 * to the pager. The page count, the bitmap array length and the listener's cases must all stay at
 * four.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nortaren.android.R;
import com.nortaren.android.image.BitmapUtil;

public class GuideActivity extends BaseActivity {
	
	private ViewPager guidePager;
	private ImageView indicator0, indicator1, indicator2, indicator3;
	private ImageButton tryButton;
	/**
	 * Indexed by pager position, so entry n is the image for page n. It is kept for the activity's
	 * life, so pages recreated after being destroyed reuse the decoded bitmaps.
	 */
	private Bitmap[] pageBitmaps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);
		
		setupViews();
	}
	
	private void setupViews() {
		// Decoded before the adapter is set, since instantiateItem reads this array as soon as the
		// pager creates its first pages.
		pageBitmaps = new Bitmap[] {
				BitmapUtil.decodeResource(activity, R.drawable.guide_0),
				BitmapUtil.decodeResource(activity, R.drawable.guide_1),
				BitmapUtil.decodeResource(activity, R.drawable.guide_2),
				BitmapUtil.decodeResource(activity, R.drawable.guide_3),
		};
		
		guidePager = findViewById(R.id.guide_pager);
		indicator0 = findViewById(R.id.line0);
		indicator1 = findViewById(R.id.line1);
		indicator2 = findViewById(R.id.line2);
		indicator3 = findViewById(R.id.line3);
		tryButton = findViewById(R.id.try_btn);
		
		GuidePageChangeListener pageListener = new GuidePageChangeListener();
		guidePager.setOnPageChangeListener(pageListener);
		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.setCurrentItem(0);
		
		// Posted rather than run directly, so the runnable runs later on the UI thread, after the
		// rest of onCreate has finished.
		guidePager.post(new GuideStepRunnable(this, pageListener));
	}

	/**
	 * Opens the login screen without finishing this activity, so Back returns to the guide.
	 */
	public void GuideTry(View view) {
		startActivity(new Intent(this, Login3rdActivity.class));
	}
	
	public class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inflated with no parent and added to the container by hand below; the returned view
			// doubles as the page key.
			View view = LayoutInflater.from(activity).inflate(R.layout.activity_guide_item, null);
			ImageView guideImg = view.findViewById(R.id.guide_img);
			
			guideImg.setImageBitmap(pageBitmaps[position]);
			
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison holds because instantiateItem uses the page view itself as its
			// key.
			return view == object;
		}
	}
	
	final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each case paints exactly one line red and the rest lines_1. The try button is
			// visible only at position 3, so swiping back from the last page hides it again.
			// Positions outside 0–3 change nothing.
			switch (position) {
			case 0:
				indicator0.setBackgroundColor(context.getResources().getColor(R.color.red));
				indicator1.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator2.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator3.setBackgroundColor(context.getResources().getColor(R.color.lines_1));	
				tryButton.setVisibility(View.GONE);
				break;
				
			case 1:
				indicator0.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator1.setBackgroundColor(context.getResources().getColor(R.color.red));
				indicator2.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator3.setBackgroundColor(context.getResources().getColor(R.color.lines_1));	
				tryButton.setVisibility(View.GONE);
				break;
				
			case 2:
				indicator0.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator1.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator2.setBackgroundColor(context.getResources().getColor(R.color.red));
				indicator3.setBackgroundColor(context.getResources().getColor(R.color.lines_1));		
				tryButton.setVisibility(View.GONE);
				break;
				
			case 3:
				indicator0.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator1.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator2.setBackgroundColor(context.getResources().getColor(R.color.lines_1));
				indicator3.setBackgroundColor(context.getResources().getColor(R.color.red));
				tryButton.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
