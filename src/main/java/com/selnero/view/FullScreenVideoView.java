package com.selnero.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small-video pages' player: a CustomVideoView, which fills all the room its parent gives.
 */
public class FullScreenVideoView extends CustomVideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
