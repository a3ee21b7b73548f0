/*
 * Completion listener that releases the finished MediaPlayer; the player must not be used after
 * this callback.
 */
package com.nortaren.android.ui;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    final MyinfoActivity.WishClickListener owner;

    ReleasePlayerListener(MyinfoActivity.WishClickListener wishClickListener) {
        this.owner = wishClickListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
