/*
 * Once the player has loaded a video, prepares the question screen for it. A video with zero width
 * or height is ignored and leaves videoPrepared false. Otherwise the flag is set, the view is
 * sized, playback rewinds, and the seek bar spans the duration.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;

class QuestionVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final QuestionActivity activity;

    QuestionVideoPreparedListener(QuestionActivity questionActivity) {
        this.activity = questionActivity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        int width = this.activity.videoPlayer.getVideoWidth();
        int height = this.activity.videoPlayer.getVideoHeight();
        if (width != 0 && height != 0) {
            this.activity.videoPrepared = true;
            this.activity.adjustVideoSize();
            this.activity.videoPlayer.seekTo(0);
            int duration = this.activity.videoPlayer.getDuration();
            // The duration is in milliseconds, the same unit as getCurrentPosition, which
            // QuestionVideoProgressTask writes into this bar.
            this.activity.videoSeekBar.setMax(duration);
            this.activity.videoSeekBar.setProgress(0);
            this.activity.updateVideoTime(duration);
        }
    }
}
