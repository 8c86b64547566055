package com.selnero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the article and activity pages put inside their ScrollBottomScrollView.
 */
public class ScrollWebview extends WebView {

    public ScrollWebview(Context context) {
        super(context);
    }

    public ScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
