/*
 * Load-more handler for the withdrawal log. It hides the button, shows the progress bar and
 * requests the page after the task's current one, so page 1 leads to page 2 with the same page
 * size.
 */
package com.nortaren.android.ui;

import android.view.View;

class TixianPageNextClickListener implements View.OnClickListener
{
	final TixianLog.LogLoadTask owner;
	
	TixianPageNextClickListener(TixianLog.LogLoadTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view)
	{
		owner.outer.moreButton.setVisibility(View.GONE);
		owner.outer.progressBar.setVisibility(View.VISIBLE);
		owner.outer.loadPage(owner.pageNow + 1, owner.pageSize);
	}
}
