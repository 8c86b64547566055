package com.quataro.base.widget.xrefreshview.callback;

/**
 * What a pull-to-refresh header shows; XRefreshView2 drives it through these states.
 */
public interface IHeaderCallBack {
    void setInfonum(int num);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    int getHeaderHeight();
}
