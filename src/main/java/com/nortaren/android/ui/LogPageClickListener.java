/*
 * Click handler for the yaoqing log's "more" button. It hides the button, shows the loading view
 * and asks the owner to load the page after holder.pageNumber, using the same page size.
 */
package com.nortaren.android.ui;

import android.view.View;

class LogPageClickListener implements View.OnClickListener {
    final YaoQingLog.LoadLogTask holder;

    LogPageClickListener(YaoQingLog.LoadLogTask holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.owner.moreButton.setVisibility(View.GONE);
        holder.owner.loadingView.setVisibility(View.VISIBLE);
        holder.owner.loadPage(holder.pageNumber + 1, holder.pageSize);
    }
}
