/*
 * Renders one withdrawal-account card that switches between a bound panel, showing the title and
 * account name, and an unbound prompt to add an account. setData stores the bean and refreshes
 * through notifyData, which picks the icon and inside background by type and sets visibility by
 * status through changeType. The unbind text view carries the bean's type as its tag, so one
 * shared click listener can tell which account to unbind.
 */
package com.selnero.expressive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnero.jdtt.R;

public class ExpressiveItemView extends FrameLayout {

    private TextView tvTitle;
    private TextView tvUnbind;
    private ImageView ivIcon;
    private TextView tvInsideTitle;
    private RelativeLayout rlBind;
    private TextView tvName;
    private ExpressiveItemBean bean;
    private LinearLayout llUnbind;
    private TextView tvUnbindContent;

    public ExpressiveItemView(@NonNull Context context) {
        this(context, null);
    }

    public ExpressiveItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressiveItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_expressive_item, this);
        tvTitle = findViewById(R.id.tv_title);
        tvUnbind = findViewById(R.id.tv_unbind);
        ivIcon = findViewById(R.id.iv_icon);
        tvInsideTitle = findViewById(R.id.tv_inside_title);
        rlBind = findViewById(R.id.v_inside);
        tvName = findViewById(R.id.tv_inside_name);
        llUnbind = findViewById(R.id.ll_unbind);
        tvUnbindContent = findViewById(R.id.tv_unbind_content);
    }

    public void setData(ExpressiveItemBean bean) {
        this.bean = bean;
        // Clearing the tag first means a null bean leaves no stale type, because notifyData
        // returns before setting a new tag.
        tvUnbind.setTag(null);
        notifyData();
    }

    private void notifyData() {
        if (bean == null) return;
        changeType(bean.getStatus());
        tvTitle.setText(bean.getTitle());
        tvInsideTitle.setText(bean.getTitle());
        tvName.setText(bean.getName());
        tvUnbind.setTag(String.valueOf(bean.getType()));
        // For the title 支付宝 this shows 添加支付宝帐号.
        tvUnbindContent.setText(String.format("添加%s帐号",bean.getTitle()));
        // Types 1 and 2 each get their own icon and inside background. Any other type forces the
        // unbound layout through changeType(0), overriding a status of 1.
        if (bean.getType() == 1) {
            ivIcon.setImageResource(R.mipmap.tianxian_zfb);
            rlBind.setBackgroundResource(R.drawable.shape_expressive_item_inside_bg);
        } else if (bean.getType() == 2) {
            ivIcon.setImageResource(R.mipmap.tixian_weiixn);
            rlBind.setBackgroundResource(R.drawable.shape_expressive_item_inside_weixin_bg);
        } else {
            changeType(0);
        }
    }

    private void changeType(int status) {
        // Only status 1 counts as bound: it shows the bound panel and the unbind link and hides
        // the add prompt, while 0 or any other value does the reverse.
        rlBind.setVisibility(status==1?VISIBLE:GONE);
        llUnbind.setVisibility(status==1?GONE:VISIBLE);
        tvUnbind.setVisibility(status==1?VISIBLE:GONE);
    }

    public void setOnUnbindClickListener(OnClickListener listener) {
        tvUnbind.setOnClickListener(listener);
    }

    public ExpressiveItemBean getData() {
        return bean;
    }
}
