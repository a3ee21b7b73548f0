/*
 * Timer task that copies the audio player's current position into the seek bar on each run,
 * skipping runs while audioSeeking is set so a drag in progress is not overridden.
 */
package com.nortaren.android.ui;

import java.util.TimerTask;

class AudioProgressTask extends TimerTask {
    final QuestionActivity.AudioClickListener listener;

    AudioProgressTask(QuestionActivity.AudioClickListener audioClickListener) {
        this.listener = audioClickListener;
    }

    @Override
    public void run() {
        if (!this.listener.activity.audioSeeking) {
            this.listener.activity.audioSeekBar.setProgress(this.listener.activity.audioPlayer.getCurrentPosition());
        }
    }
}
