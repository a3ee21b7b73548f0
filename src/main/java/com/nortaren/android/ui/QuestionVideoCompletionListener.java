package com.nortaren.android.ui;

import android.media.MediaPlayer;

/**
 * Runs the follow-up steps when the video ends, but only if it had been prepared.
 */
class QuestionVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final QuestionActivity activity;

    QuestionVideoCompletionListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The flag is set only in QuestionVideoPreparedListener for a video with non-zero size.
        if (this.activity.videoPrepared) {
            // onVideoPrepared runs first, then showAdsPanel; a video that reported zero size never
            // reaches the ads panel.
            this.activity.onVideoPrepared();
            this.activity.showAdsPanel();
        }
    }
}
