package com.quataro.base.widget.xrefreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container under the name the account screens use; all of it is XRefreshView2.
 */
public class XRefreshView extends XRefreshView2 {
    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
