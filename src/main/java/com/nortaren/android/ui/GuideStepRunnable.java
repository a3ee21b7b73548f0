/*
 * Runnable that calls onPageSelected(0) on the guide's page listener, as if the first page had
 * just been selected.
 */
package com.nortaren.android.ui;

class GuideStepRunnable implements Runnable {
    final GuideActivity.GuidePageChangeListener target;
    final GuideActivity activity;

    GuideStepRunnable(GuideActivity activity, GuideActivity.GuidePageChangeListener target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void run() {
        target.onPageSelected(0);
    }
}
