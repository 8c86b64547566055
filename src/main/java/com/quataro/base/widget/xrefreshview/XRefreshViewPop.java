package com.quataro.base.widget.xrefreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container under the name the comment popup uses; all of it is XRefreshView2.
 */
public class XRefreshViewPop extends XRefreshView2 {
    public XRefreshViewPop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
