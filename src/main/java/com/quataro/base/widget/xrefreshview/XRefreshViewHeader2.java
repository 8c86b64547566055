/*
 * Pull-to-refresh header that inflates its layout into itself and redraws its arrow, spinner, hint
 * text and tip line on each state callback. The normal, ready and refreshing states give the inner
 * text block a height of 70 and a bottom padding of 10, both passed through Dp.dip2px with the
 * screen density. Finish shrinks the block to 38 with no padding and shows a tip line built from
 * the count last passed to setInfonum. The arrow flips between two rotate animations built once in
 * initView. setRefreshTime writes the time elapsed since the last refresh into the time text, in
 * minutes, hours or days.
 */
package com.quataro.base.widget.xrefreshview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataro.base.R;
import com.quataro.base.widget.xrefreshview.callback.IHeaderCallBack;
import com.quataro.base.widget.xrefreshview.utils.Dp;
import com.quataro.base.widget.xrefreshview.utils.Utils;

import java.util.Calendar;

public class XRefreshViewHeader2 extends LinearLayout implements IHeaderCallBack {
    /**
     * Length of the arrow's upward flip; the downward flip is built with zero length, so it snaps
     * back at once.
     */
    private final int ROTATE_ANIM_DURATION = 180;
    private RelativeLayout home;
    /**
     * Item count used by onStateFinish; it keeps its last value until setInfonum changes it.
     */
    private int infonum = 0;
    private ImageView mArrowImageView;
    private ViewGroup mContent;
    private TextView mHeaderTimeTextView;
    private TextView mHintTextView;
    private ImageView mOkImageView;
    private ProgressBar mProgressBar;
    private Animation mRotateDownAnim;
    private Animation mRotateUpAnim;
    private TextView xun_refresh_tips;

    public XRefreshViewHeader2(Context context) {
        super(context);
        initView(context);
    }

    public XRefreshViewHeader2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void setInfonum(int num) {
        this.infonum = num;
    }

    private void initView(Context context) {
        // With this as root, inflate attaches the layout and returns this header, so the
        // findViewById calls below search this view's own tree.
        this.mContent = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xrefreshview_header2, this);
        this.mArrowImageView = findViewById(R.id.xrefreshview_header_arrow);
        this.mOkImageView = findViewById(R.id.xrefreshview_header_ok);
        this.mHintTextView = findViewById(R.id.xrefreshview_header_hint_textview);
        this.mHeaderTimeTextView = findViewById(R.id.xrefreshview_header_time);
        this.mProgressBar = findViewById(R.id.xrefreshview_header_progressbar);
        this.xun_refresh_tips = findViewById(R.id.xun_refresh_tips);
        this.home = findViewById(R.id.xrefreshview_header_text);
        // 初始化Header动画
        this.mRotateUpAnim = new RotateAnimation(0.0f,-180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The up rotation pivots on the arrow's centre (Animation.RELATIVE_TO_SELF at 0.5f), and
        // fill-after keeps the arrow pointing up when it ends.
        this.mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        this.mRotateUpAnim.setFillAfter(true);
        // Rotates from -180 back to 0 degrees; with zero length and fill-after it returns the
        // arrow to its unrotated pose in one frame.
        this.mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.mRotateDownAnim.setDuration(0);
        this.mRotateDownAnim.setFillAfter(true);
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // Whole minutes since lastRefreshTime, truncated; a timestamp in the future gives a
        // negative value, which lands in the just-now branch.
        int m = (int) ((Calendar.getInstance().getTimeInMillis() - lastRefreshTime) / 1000 / 60);
        Resources res = getContext().getResources();
        // Thresholds are in minutes: under 1 is just now, under 60 shows m, under 1440 shows m/60
        // hours, otherwise m/60/24 days. For example, 150 minutes gives 2 hours and 3000 minutes
        // gives 2 days.
        String time = m < 1 ? res.getString(R.string.xrefreshview_refresh_justnow) : m < 60 ? Utils.format(res.getString(R.string.xrefreshview_refresh_minutes_ago), m) : m < 1440 ? Utils.format(res.getString(R.string.xrefreshview_refresh_hours_ago), m / 60) : Utils.format(res.getString(R.string.xrefreshview_refresh_days_ago), (m / 60) / 24);
        this.mHeaderTimeTextView.setText(time);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onStateNormal() {
        // The block's size and padding are reapplied here because onStateFinish shrinks them;
        // ready and refreshing repeat the same reset.
        ViewGroup.LayoutParams params = this.home.getLayoutParams();
        params.height = Dp.dip2px(70.0f, getResources().getDisplayMetrics().density);
        this.home.setLayoutParams(params);
        this.home.setPadding(0, 0, 0, Dp.dip2px(10.0f, getResources().getDisplayMetrics().density));
        this.xun_refresh_tips.setVisibility(GONE);
        this.mProgressBar.setVisibility(GONE);
        this.mArrowImageView.setVisibility(VISIBLE);
        this.mOkImageView.setVisibility(GONE);
        // Playing the zero-length down rotation undoes the fill-after left by the up flip from
        // onStateReady.
        this.mArrowImageView.startAnimation(this.mRotateDownAnim);
        this.mHintTextView.setText(R.string.xrefreshview_header_hint_normal);
        this.mHintTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateReady() {
        ViewGroup.LayoutParams params = this.home.getLayoutParams();
        params.height = Dp.dip2px(70.0f, getResources().getDisplayMetrics().density);
        this.home.setLayoutParams(params);
        this.home.setPadding(0, 0, 0, Dp.dip2px(10.0f, getResources().getDisplayMetrics().density));
        this.xun_refresh_tips.setVisibility(GONE);
        this.mProgressBar.setVisibility(GONE);
        this.mOkImageView.setVisibility(GONE);
        this.mArrowImageView.setVisibility(VISIBLE);
        // Clearing first makes the flip start from a fresh animation, even if another one is still
        // attached to the arrow.
        this.mArrowImageView.clearAnimation();
        this.mArrowImageView.startAnimation(this.mRotateUpAnim);
        this.mHintTextView.setText(R.string.xrefreshview_header_hint_ready);
        this.mHintTextView.setVisibility(VISIBLE);
        this.mHeaderTimeTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateRefreshing() {
        ViewGroup.LayoutParams params = this.home.getLayoutParams();
        params.height = Dp.dip2px(70.0f, getResources().getDisplayMetrics().density);
        this.home.setLayoutParams(params);
        this.home.setPadding(0, 0, 0, Dp.dip2px(10.0f, getResources().getDisplayMetrics().density));
        this.xun_refresh_tips.setVisibility(GONE);
        // Drops any fill-after rotation before the arrow is hidden, so no flip is kept on it while
        // it is gone.
        this.mArrowImageView.clearAnimation();
        this.mArrowImageView.setVisibility(GONE);
        this.mOkImageView.setVisibility(GONE);
        this.mProgressBar.setVisibility(VISIBLE);
        this.mHintTextView.setText(R.string.xrefreshview_header_hint_loading);
        this.mHintTextView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish(boolean success) {
        this.mArrowImageView.setVisibility(GONE);
        this.mProgressBar.setVisibility(GONE);
        this.mHeaderTimeTextView.setVisibility(GONE);
        this.mHintTextView.setVisibility(GONE);
        ViewGroup.LayoutParams params = this.home.getLayoutParams();
        params.height = Dp.dip2px(38.0f, getResources().getDisplayMetrics().density);
        this.home.setLayoutParams(params);
        this.home.setPadding(0, 0, 0, 0);
        // A positive count shows the "updated N items" message and returns early; zero or a
        // negative count falls through to the "no new items yet" message.
        if (this.infonum > 0) {
            this.xun_refresh_tips.setText("又为您更新了" + this.infonum + "条信息");
            this.xun_refresh_tips.setVisibility(VISIBLE);
            return;
        }
        this.xun_refresh_tips.setText("还没有新的资讯，请稍候再试");
        this.xun_refresh_tips.setVisibility(VISIBLE);
    }

    /**
     * Left empty: this header draws nothing from drag progress.
     */
    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public int getHeaderHeight() {
        // Measured height, which is 0 until the view has been measured.
        return getMeasuredHeight();
    }
}
