/*
 * Shows a dialog-styled activity that is chosen by an integer "type" extra and currently handles
 * only the new-version prompt. onCreate calls three overridable hooks in a fixed order: set the
 * layout, find the views, then fill them from the intent. The fill step depends on the views
 * already being bound.
 */
package com.quataro.base.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quataro.base.R;
import com.quataro.base.bean.UpdateBean;

public class DialogActivity extends FragmentActivity {
    public static final int UPDATE_VERSION = 1;
    private TextView tv_nativeTitle;
    private TextView tv_nativeContent;
    private TextView btCancel;
    private TextView btConfirm;
    private View middleLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with onBackPressed, this keeps the dialog open until a button ends it.
        setFinishOnTouchOutside(false);
        setUpContentView();
        setUpView();
        setUpData();
    }

    protected void setUpContentView() {
        setContentView(R.layout.base_activity_dialog_common);
    }

    protected void setUpView() {
        tv_nativeTitle = findViewById(R.id.tvTitle);
        tv_nativeContent = findViewById(R.id.tvContent);
        btCancel = findViewById(R.id.btCancel);
        btConfirm = findViewById(R.id.btConfirm);
        middleLine = findViewById(R.id.lineVertical);
    }

    protected void setUpData() {
        // A missing "type" extra defaults to the update prompt.
        int type = getIntent().getIntExtra("type", UPDATE_VERSION);
        switch (type) {
            case UPDATE_VERSION:
                final UpdateBean updateVO = (UpdateBean) getIntent().getSerializableExtra("UpdateVO");
                // If the update data is missing, the activity closes at once instead of showing an
                // empty prompt.
                if (updateVO == null) {
                    finish();
                    return;
                }
                tv_nativeTitle.setText(R.string.base_new_version);
                btCancel.setText(R.string.base_cancel);
                btConfirm.setText(R.string.base_confirm);
                // Literal backslash-n sequences in the description are turned into line breaks.
                tv_nativeContent.setText(updateVO.description.replace("\\n", "\n"));
                btCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //忽略
                        finish();
                    }
                });
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Combined with setFinishOnTouchOutside(false), this leaves the cancel button as the way the
     * update prompt is closed.
     */
    @Override
    public void onBackPressed() {
        //不让手动返回关闭，屏蔽点back键
    }
}
