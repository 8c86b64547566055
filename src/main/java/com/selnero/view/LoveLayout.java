/*
 * Floats a heart glyph over the layout each time addLoveViews is called. A new TextView is added,
 * and a two-second ValueAnimator moves it from the bottom middle to a random x at the top, along
 * points that BasEvaluator builds from two random control points. The heart fades as it goes and
 * is removed when the animation ends. Calls don't wait for each other, so several hearts can be in
 * flight at once.
 */
package com.selnero.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * The layer over a small video where a like floats a heart from the bottom to the top.
 */
public class LoveLayout extends RelativeLayout {
    private static final int[] COLORS = {0xFFFF3366, 0xFFFF9900, 0xFFFF66CC};
    private final Random mRandom = new Random();

    public LoveLayout(Context context) {
        super(context);
    }

    public LoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one heart at the bottom centre and floats it up along a random curve, fading, then
     * removes it.
     */
    public void addLoveViews() {
        // 48dp in pixels; at density 2 this is 96.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        final TextView heart = new TextView(getContext());
        heart.setText("♥");
        heart.setTextSize(32);
        heart.setGravity(Gravity.CENTER);
        heart.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
        addView(heart, new LayoutParams(size, size));
        // setX and setY place the heart's top-left corner, so subtracting its size keeps it inside
        // the layout. The floor of 1 keeps nextInt's bound positive before layout, when the width
        // and height are still 0.
        int width = Math.max(getWidth() - size, 1);
        int height = Math.max(getHeight() - size, 1);
        PointF start = new PointF(width / 2f, height);
        PointF end = new PointF(mRandom.nextInt(width), 0);
        // With height 1000, p1's y falls in 500..1000 and p2's in 0..500. The +1 keeps the bound
        // at least 1 when height is 1.
        PointF p1 = new PointF(mRandom.nextInt(width), height / 2f + mRandom.nextInt(height / 2 + 1));
        PointF p2 = new PointF(mRandom.nextInt(width), mRandom.nextInt(height / 2 + 1));
        ValueAnimator animator = ValueAnimator.ofObject(new BasEvaluator(p1, p2), start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                heart.setX(point.x);
                heart.setY(point.y);
                // Alpha falls linearly with the fraction, e.g. 0.5 halfway.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this, every finished heart would stay as a child of the layout.
                removeView(heart);
            }
        });
        animator.setDuration(2000);
        animator.start();
    }
}
