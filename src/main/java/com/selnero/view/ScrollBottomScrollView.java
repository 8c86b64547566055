package com.selnero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells how far down its content has been read, for the read log.
 */
public class ScrollBottomScrollView extends ScrollView {

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content's y at the bottom edge of what is shown now.
     */
    public int getDataY() {
        return getScrollY() + getHeight();
    }

    /**
     * The height of the whole content.
     */
    public int getFullY() {
        return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
    }
}
