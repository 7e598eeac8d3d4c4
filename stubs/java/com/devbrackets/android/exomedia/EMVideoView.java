// Stand-in for ExoMedia's EMVideoView: the framework VideoView.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EMVideoView extends VideoView {
    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        stopPlayback();
    }
}
