/*
 * Seven named states for pull-to-refresh and load-more, some labelled by comments.
 */
package com.quataro.base.widget.xrefreshview;

public enum XRefreshViewState {
    STATE_READY,         //下拉
    STATE_REFRESHING,   //刷新中
    STATE_NORMAL,
    STATE_LOADING,   //加载更多中
    STATE_COMPLETE,
    STATE_FINISHED,
    STATE_RELEASE_TO_LOADMORE
}
