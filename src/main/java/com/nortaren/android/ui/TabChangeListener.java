/*
 * Tab listener that highlights the tab at the current index of MainActivity's tabHost, resets the
 * other two, and then calls resetTabs.
 */
package com.nortaren.android.ui;

import android.widget.TabHost;

/**
 * 选中了Tab
 */
class TabChangeListener implements TabHost.OnTabChangeListener
{
	final MainActivity activity;

	TabChangeListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String tabId)
	{

		// The index is read from tabHost, not from tabId; any index other than 0, 1 or 2 does
		// nothing.
		switch (activity.tabHost.getCurrentTab())
		{
		case 0:
			activity.selectHongbaoTab();
			activity.resetYaoqingTab();
			activity.resetTixianTab();
			activity.resetTabs();
			break;
		case 1:
			activity.resetHongbaoTab();
			activity.selectYaoqingTab();
			activity.resetTixianTab();
			activity.resetTabs();
			break;
		case 2:
			activity.resetHongbaoTab();
			activity.resetYaoqingTab();
			activity.selectTixianTab();
			activity.resetTabs();
			break;
		}
	}
}
