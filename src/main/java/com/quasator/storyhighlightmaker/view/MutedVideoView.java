package com.quasator.storyhighlightmaker.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays without sound: the player's volume is set to 0 as soon as it is prepared,
 * before the owner's own prepared listener runs.
 */
public class MutedVideoView extends VideoView {

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mp -> {
            mp.setVolume(0f, 0f);
            if (listener != null) {
                listener.onPrepared(mp);
            }
        });
    }
}
