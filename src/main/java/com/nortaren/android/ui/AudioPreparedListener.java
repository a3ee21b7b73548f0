/*
 * Once QuestionActivity's audio player is prepared, sets audioPrepared (the flag
 * AudioCompletionListener checks), sizes the seek bar to the track duration in milliseconds from
 * getDuration, resets it to zero and shows that duration.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;

class AudioPreparedListener implements MediaPlayer.OnPreparedListener {
    final QuestionActivity activity;

    AudioPreparedListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        this.activity.audioPrepared = true;
        int duration = this.activity.audioPlayer.getDuration();
        this.activity.audioSeekBar.setMax(duration);
        this.activity.audioSeekBar.setProgress(0);
        this.activity.updateAudioTime(duration);
    }
}
