/*
 * Compound view that inflates its layout into itself at construction, then looks up a root, a tab
 * row, and left and right image/text pairs inside that content. The left text starts selected.
 */
package com.nortaren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortaren.android.R;

/**
 * 标签工具物件类
 * */
public class SwitcherButton extends LinearLayout
{
	private LayoutInflater inflater;
	private View contentView;
	private RelativeLayout layoutRoot;		//根布局
	private LinearLayout tabLayout;	//标签布局

	/**左标签*/
	private ImageView leftImage;			//左图标
	private TextView leftText;			//左文本

	/**右标签*/
	private ImageView rightImage;			//右图标
	private TextView rightText;			//右文本

	public SwitcherButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.init(context);
	}

	public SwitcherButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.init(context);
	}

	private void bindViews()
	{
		// Each cast expects the id to exist in the inflated layout with that view type. A missing
		// id gives null, and a wrong type throws ClassCastException.
		layoutRoot = (RelativeLayout)findContentView(R.id.switcher_layout_root);
		tabLayout = (LinearLayout)findContentView(R.id.switcher_layout_tab);

		leftImage = (ImageView)findContentView(R.id.switcher_iv_left_image);
		rightImage = (ImageView)findContentView(R.id.switcher_iv_right_image);

		leftText = (TextView)findContentView(R.id.switcher_tv_left_text);
		rightText = (TextView)findContentView(R.id.switcher_tv_right_text);
	}

	private void init(Context context)
	{
		inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so layout_ attributes on the XML root are ignored; addView
		// then supplies LinearLayout's default params.
		contentView = inflater.inflate(R.layout.activity_qr_capture, null);
		this.addView(contentView);

		// bindViews must run after inflation and before leftText is used below.
		bindViews();
		initTabs();
		
		leftText.setSelected(true);
	}

	private void initTabs()
	{

	}

	/**
	 * Searches only the inflated content view, not other children added to this layout later.
	 */
	public View findContentView(int id)
	{
		return contentView.findViewById(id);
	}
}
