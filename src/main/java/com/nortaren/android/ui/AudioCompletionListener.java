/*
 * Completion callback for QuestionActivity's audio player: only when AudioPreparedListener has
 * already set audioPrepared does it rerun onAudioPrepared and show the ads panel; a completion
 * before that does nothing.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final QuestionActivity activity;

    AudioCompletionListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        if (this.activity.audioPrepared) {
            this.activity.onAudioPrepared();
            this.activity.showAdsPanel();
        }
    }
}
