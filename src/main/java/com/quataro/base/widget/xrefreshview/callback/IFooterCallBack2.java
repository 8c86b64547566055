package com.quataro.base.widget.xrefreshview.callback;

import com.quataro.base.widget.xrefreshview.XRefreshView2;

/**
 * What a load-more footer shows; XRefreshView2 drives it through these states.
 */
public interface IFooterCallBack2 {
    void callWhenNotAutoLoadMore(XRefreshView2 xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onReleaseToLoadMore();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    void show(boolean show);

    boolean isShowing();

    int getFooterHeight();
}
