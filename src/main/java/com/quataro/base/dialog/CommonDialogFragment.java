/*
 * Builds a two-button alert dialog from the labels stored by setArg, with its buttons reporting to
 * an optional DialogClickListener. onCreateDialog inflates the layout and wires both buttons. It
 * then hides the title, either button and the divider lines according to which labels are empty,
 * and narrows the window. getArguments() is read without a null check, so setArg must run before
 * the dialog is shown.
 */
package com.quataro.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quataro.base.R;
import com.quataro.base.utils.DisplayUtils;
import com.quataro.base.utils.StringUtils;

/**
 * description： 自定义通用Dialog
 */
public class CommonDialogFragment extends BaseDialogFragment {

    /**
     * Optional. If it is null, the buttons only dismiss the dialog.
     */
    private DialogClickListener dialogClickListener;

    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.baseDialogStyle);
        View view = View.inflate(getActivity(), R.layout.base_dialog_common, null);
        final Button btConfirm = view.findViewById(R.id.btConfirm);
        final Button btCancel = view.findViewById(R.id.btCancel);
        View horizontalLine = view.findViewById(R.id.lineHorizontal);
        View verticalLine = view.findViewById(R.id.lineVertical);
        final TextView tv_nativeTitle = view.findViewById(R.id.tvTitle);
        final TextView tv_nativeContent = view.findViewById(R.id.tvContent);

        // The listener runs before the dialog is dismissed.
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogClickListener != null) {
                    dialogClickListener.onEnterClick(view);
                }
                if (getDialog().isShowing()) {
                    dismiss();
                }
            }
        });
        // The order here is the reverse of confirm: the dialog is dismissed first, then the
        // listener is told.
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog().isShowing()) {
                    dismiss();
                }
                if (dialogClickListener != null) {
                    dialogClickListener.onCancelClick(view);
                }
            }
        });

        // Bundle.getString with a default also returns that default when the stored value is null.
        // A null confirm therefore shows "确认", and only an empty label hides a button.
        String title = getArguments().getString(TITLE, "");
        String content = getArguments().getString(CONTENT);
        String confirm = getArguments().getString(CONFIRM, "确认");
        String cancel = getArguments().getString(CANCEL, "取消");

        if (StringUtils.isNotEmpty(title)) {
            tv_nativeTitle.setText(title);
        } else {
            tv_nativeTitle.setVisibility(View.GONE);
        }

        // An empty confirm hides its button and the vertical divider. The remaining cancel button
        // then gets the full-width background.
        if (StringUtils.isNotEmpty(confirm)) {
            btConfirm.setText(confirm);
        } else {
            btConfirm.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(cancel)) {
                btCancel.setBackgroundResource(R.drawable.base_dialog_center);
            }
        }
        // This mirrors the confirm case. For example, setArg(t, c, "OK", "") hides cancel and the
        // vertical divider, and gives "OK" the full-width background.
        if (StringUtils.isNotEmpty(cancel)) {
            btCancel.setText(cancel);
        } else {
            btCancel.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
            if (StringUtils.isNotEmpty(confirm)) {
                btConfirm.setBackgroundResource(R.drawable.base_dialog_center);
            }
        }
        // With both buttons gone, the horizontal line above them is hidden as well.
        if (StringUtils.isEmpty(confirm) && StringUtils.isEmpty(cancel)) {
            horizontalLine.setVisibility(View.GONE);
        }

        // Literal backslash-n sequences become real line breaks, so "a\\nb" shows on two lines. A
        // null content is passed through unchanged.
        tv_nativeContent.setText(StringUtils.isNotEmpty(content) ? content.replace("\\n", "\n") : content);

        dialog.setContentView(view);
        // The dialog is made 100dp narrower than the screen.
        dialog.getWindow().getAttributes().width = DisplayUtils.getScreenWidth(getActivity()) - DisplayUtils.dp2px(getActivity(), 100);

        return dialog;
    }

}
