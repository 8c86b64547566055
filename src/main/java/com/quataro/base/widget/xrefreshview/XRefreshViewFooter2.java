/*
 * Load-more footer that inflates its layout into itself and answers state callbacks by showing or
 * hiding the inner "more" layout. The ready and refreshing callbacks also call show(true), which
 * collapses or restores the content view's height. show keeps the current state in a flag, so a
 * repeat call with the same value does nothing. Both constructors run initView first, because
 * every callback uses the views it looks up.
 */
package com.quataro.base.widget.xrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quataro.base.R;
import com.quataro.base.widget.xrefreshview.callback.IFooterCallBack2;

public class XRefreshViewFooter2 extends LinearLayout implements IFooterCallBack2 {
    private View mContentView;
    private Context mContext;
    private LinearLayout more;
    /**
     * Starts true, so a first show(true) returns early and a first show(false) collapses the
     * content.
     */
    private boolean showing = true;

    public XRefreshViewFooter2(Context context) {
        super(context);
        initView(context);
    }

    public XRefreshViewFooter2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void callWhenNotAutoLoadMore(XRefreshView2 xRefreshView) {
        this.more.setVisibility(View.VISIBLE);
    }

    public void onStateReady() {
        this.more.setVisibility(VISIBLE);
        show(true);
    }

    @Override
    public void onStateRefreshing() {
        this.more.setVisibility(VISIBLE);
        show(true);
    }

    public void onReleaseToLoadMore() {
        this.more.setVisibility(VISIBLE);
    }

    public void onStateFinish(boolean hideFooter) {
        this.more.setVisibility(GONE);
    }

    public void onStateComplete() {
        this.more.setVisibility(GONE);
    }

    public void show(boolean show) {
        if (show == this.showing) {
            return;
        }
        this.showing = show;
        // The cast requires the content view's params to be LinearLayout.LayoutParams. Hiding sets
        // the height to 0 instead of changing visibility, and showing restores WRAP_CONTENT.
        LayoutParams lp = (LayoutParams) this.mContentView.getLayoutParams();
        lp.height = show ? LayoutParams.WRAP_CONTENT : 0;
        this.mContentView.setLayoutParams(lp);
    }

    public boolean isShowing() {
        return this.showing;
    }

    private void initView(Context context) {
        this.mContext = context;
        // With this as root, inflate attaches the layout and returns this footer itself, so the
        // next line sets the footer's own layout params.
        ViewGroup moreView = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.xrefreshview_footer2, this);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.mContentView = moreView.findViewById(R.id.xrefreshview_footer_content);
        this.more = moreView.findViewById(R.id.layout_more);
    }

    /**
     * Last measured height, which is 0 before the first measure pass.
     */
    public int getFooterHeight() {
        return getMeasuredHeight();
    }
}
