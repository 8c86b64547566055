/*
 * A VideoView that fills whatever size its parent offers. It ignores the video's own dimensions.
 */
package com.selnero.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

public class CustomVideoView extends VideoView //继承VideoView
{

    public CustomVideoView(Context context)
    {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument constructor is only available on API 21 and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomVideoView(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }  
      
    // 直接使用父布局给出的尺寸，不保持视频宽高比
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // getSize ignores the spec mode, so WRAP_CONTENT takes the full available space, and an
        // UNSPECIFIED spec can report 0.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));  
    }  
}
