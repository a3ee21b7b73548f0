package com.nortaren.android.ui;

import android.media.MediaPlayer;

/**
 * Runs the follow-up steps when the video ends, but only if it had been prepared.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final QuestionActivity activity;

    VideoCompletionListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // The flag is set only in VideoPreparedListener for a video with non-zero size.
        if (this.activity.videoPrepared) {
            this.activity.onVideoPrepared();
            this.activity.showAdsPanel();
        }
    }
}
