package com.quataro.base.widget.xrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.quataro.base.widget.xrefreshview.callback.IFooterCallBack2;
import com.quataro.base.widget.xrefreshview.callback.IHeaderCallBack;
import com.quataro.base.widget.xrefreshview.utils.Dp;

/**
 * Pull-to-refresh container around one content view (its child in the layout). Pulling down at the
 * top past the header's height refreshes, pulling up at the bottom past the footer's height (or,
 * with auto load more, reaching the bottom) loads more; stopRefresh and stopLoadMore put it back.
 */
public class XRefreshView2 extends FrameLayout {
    /**
     * How long the header's tip bar stays after stopRefresh(int) before it slides away.
     */
    private static final int FINISH_DELAY = 1000;
    private IHeaderCallBack mHeader;
    private IFooterCallBack2 mFooter;
    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    private SimpleXRefreshListener mListener;
    private XRefreshViewState mState = XRefreshViewState.STATE_NORMAL;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mAutoRefresh = false;
    private boolean mAutoLoadMore = false;
    /**
     * How far the content is moved down (header shown) or, when negative, up (footer shown).
     */
    private int mOffset = 0;
    /**
     * Only a touch that starts this close to the top may pull the header down.
     */
    private int mTopPx = Integer.MAX_VALUE;
    private float mLastY;
    private boolean mCanPullDown;
    private boolean mPulling;
    private long mLastRefreshTime = System.currentTimeMillis();
    private final ScrollRunner mReset = new ScrollRunner() {
        @Override
        public void run() {
            if (isStopLoadMore) {
                mFooter.onStateComplete();
                if (!mAutoLoadMore) mFooter.callWhenNotAutoLoadMore(XRefreshView2.this);
            } else {
                mHeader.onStateNormal();
            }
            mState = XRefreshViewState.STATE_NORMAL;
            moveTo(0);
        }
    };

    public XRefreshView2(Context context) {
        this(context, null);
    }

    public XRefreshView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        XRefreshViewHeader2 header = new XRefreshViewHeader2(context);
        XRefreshViewFooter2 footer = new XRefreshViewFooter2(context);
        this.mHeader = header;
        this.mHeaderView = header;
        this.mFooter = footer;
        this.mFooterView = footer;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.onStateNormal();
        footer.show(false);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child != mHeaderView && child != mFooterView) {
            this.mContentView = child;
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        this.mPullLoadEnable = enable;
        mFooter.show(enable);
        if (enable && !mAutoLoadMore) mFooter.callWhenNotAutoLoadMore(this);
    }

    /**
     * Starts a refresh at the next layout, so a listener set after this call still hears it.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.mAutoRefresh = autoRefresh;
        requestLayout();
    }

    /**
     * With auto load more, reaching the bottom loads at once (onLoadMore(true)) instead of
     * waiting for a pull past the footer.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.mAutoLoadMore = autoLoadMore;
        if (!autoLoadMore && mPullLoadEnable) mFooter.callWhenNotAutoLoadMore(this);
    }

    public void setTopdp(int dp) {
        this.mTopPx = Dp.dip2px(dp, getResources().getDisplayMetrics().density);
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.mListener = listener;
    }

    /**
     * Ends a refresh: the header collapses to a tip that tells newCount (or that there is nothing
     * new), then slides away.
     */
    public void stopRefresh(int newCount) {
        this.mLastRefreshTime = System.currentTimeMillis();
        mHeader.setInfonum(newCount);
        mHeader.onStateFinish(true);
        this.mState = XRefreshViewState.STATE_FINISHED;
        requestLayout();
        removeCallbacks(mReset);
        mReset.isStopLoadMore = false;
        postDelayed(mReset, FINISH_DELAY);
    }

    /**
     * Ends a refresh without a tip.
     */
    public void stopRefresh() {
        this.mLastRefreshTime = System.currentTimeMillis();
        removeCallbacks(mReset);
        mReset.isStopLoadMore = false;
        mReset.run();
    }

    /**
     * Shows the tip of count new items, as after a refresh.
     */
    public void addtop(int count) {
        stopRefresh(count);
    }

    public void stopLoadMore() {
        removeCallbacks(mReset);
        mReset.isStopLoadMore = true;
        mReset.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mAutoRefresh) {
            this.mAutoRefresh = false;
            startRefresh();
        }
        int width = right - left;
        int height = bottom - top;
        int headerHeight = mHeader.getHeaderHeight();
        int footerHeight = mFooter.getFooterHeight();
        if (mState == XRefreshViewState.STATE_REFRESHING || mState == XRefreshViewState.STATE_FINISHED) {
            this.mOffset = headerHeight;
        } else if (mState == XRefreshViewState.STATE_LOADING) {
            this.mOffset = -footerHeight;
        }
        mHeaderView.layout(0, mOffset - headerHeight, width, mOffset);
        if (mContentView != null) mContentView.layout(0, mOffset, width, mOffset + height);
        mFooterView.layout(0, mOffset + height, width, mOffset + height + footerHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.mLastY = y;
                this.mCanPullDown = y < mTopPx;
                this.mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isBusy() || mContentView == null) break;
                // The content moves half as far as the finger.
                int dy = (int) (y - mLastY) / 2;
                this.mLastY += dy * 2;
                boolean down = mOffset > 0 || mOffset == 0 && dy > 0 && mPullRefreshEnable && mCanPullDown
                        && !canScroll(mContentView, -1);
                boolean up = !down && (mOffset < 0 || mOffset == 0 && dy < 0 && mPullLoadEnable
                        && !canScroll(mContentView, 1));
                if (up && mAutoLoadMore) {
                    startLoadMore(true);
                    break;
                }
                if (!down && !up) break;
                if (!mPulling) {
                    // The content stops following the finger while the container moves.
                    this.mPulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                moveTo(down ? Math.max(0, mOffset + dy) : Math.min(0, mOffset + dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == XRefreshViewState.STATE_READY) {
                    startRefresh();
                } else if (mState == XRefreshViewState.STATE_RELEASE_TO_LOADMORE) {
                    startLoadMore(false);
                } else if (!isBusy() && mOffset != 0) {
                    moveTo(0);
                }
                if (mPulling) {
                    this.mPulling = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isBusy() {
        return mState == XRefreshViewState.STATE_REFRESHING || mState == XRefreshViewState.STATE_LOADING
                || mState == XRefreshViewState.STATE_FINISHED;
    }

    /**
     * Whether the view, or a shown view inside it, can still scroll that way (-1 up, 1 down).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) return true;
            }
        }
        return false;
    }

    private void moveTo(int offset) {
        int deltaY = offset - mOffset;
        this.mOffset = offset;
        if (!isBusy()) {
            int headerHeight = mHeader.getHeaderHeight();
            XRefreshViewState state = offset > 0 && offset >= headerHeight ? XRefreshViewState.STATE_READY
                    : offset < 0 && -offset >= mFooter.getFooterHeight() ? XRefreshViewState.STATE_RELEASE_TO_LOADMORE
                    : XRefreshViewState.STATE_NORMAL;
            if (state != mState) {
                if (state == XRefreshViewState.STATE_READY) {
                    mHeader.setRefreshTime(mLastRefreshTime);
                    mHeader.onStateReady();
                } else if (state == XRefreshViewState.STATE_RELEASE_TO_LOADMORE) {
                    mFooter.onReleaseToLoadMore();
                } else if (mState == XRefreshViewState.STATE_READY) {
                    mHeader.onStateNormal();
                } else {
                    mFooter.onStateReady();
                }
                this.mState = state;
            }
            if (offset > 0) mHeader.onHeaderMove((double) offset / Math.max(1, headerHeight), offset, deltaY);
        }
        requestLayout();
    }

    private void startRefresh() {
        this.mState = XRefreshViewState.STATE_REFRESHING;
        mHeader.onStateRefreshing();
        requestLayout();
        if (mListener != null) mListener.onRefresh(true);
    }

    private void startLoadMore(boolean silence) {
        this.mState = XRefreshViewState.STATE_LOADING;
        mFooter.onStateRefreshing();
        requestLayout();
        if (mListener != null) mListener.onLoadMore(silence);
    }

    /**
     * Hears the pulls; override what is needed.
     */
    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }
}
