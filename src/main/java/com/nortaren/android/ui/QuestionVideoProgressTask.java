/*
 * Timer task that moves the question video's seek bar to the player's current position, skipping
 * updates while videoSeeking is set so the thumb does not jump while being dragged.
 */
package com.nortaren.android.ui;

import java.util.TimerTask;

class QuestionVideoProgressTask extends TimerTask {
    final QuestionActivity.VideoClickListener listener;

    QuestionVideoProgressTask(QuestionActivity.VideoClickListener videoClickListener) {
        this.listener = videoClickListener;
    }

    @Override
    public void run() {
        if (!this.listener.activity.videoSeeking) {
            this.listener.activity.videoSeekBar.setProgress(this.listener.activity.videoPlayer.getCurrentPosition());
        }
    }
}
