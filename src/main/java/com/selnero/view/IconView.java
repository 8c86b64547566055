package com.selnero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An icon drawn as text: its icons are plain words or symbols in the TextView's own font.
 */
public class IconView extends TextView {

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
