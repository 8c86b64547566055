/*
 * Shows a dialog that the user cannot cancel, built from my_dialog_layout, whose two buttons pass
 * taps to optional listeners. Callers register the listeners through the setters, and onCreate
 * finds the buttons and wires them in initEvent.
 */
package com.selnero.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnero.jdtt.R;

public class UpDateDialog extends Dialog {
    private Button noBt, yesBt;
    private OnNoDialogClick onNoDialogClick;
    private OnOkDialogClick onOkDialogClick;

    public void setOnNoDialogClick(OnNoDialogClick onNoDialogClick) {
        this.onNoDialogClick = onNoDialogClick;
    }

    public void setOnOkDialogClick(OnOkDialogClick onOkDialogClick) {
        this.onOkDialogClick = onOkDialogClick;
    }

    public UpDateDialog(Context context) {
        super(context, R.style.MyDialogStyleUpDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog_layout);
        // Back presses and outside touches do not dismiss it; the buttons only notify listeners,
        // so closing is left to whoever calls dismiss.
        setCancelable(false);
        noBt = findViewById(R.id.no);
        yesBt = findViewById(R.id.yes);
        initEvent();
    }

    private void initEvent() {
        noBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so setters work before or after show; an
                // unset listener makes the tap do nothing.
                if (onNoDialogClick != null) {
                    onNoDialogClick.onNoClick();
                }
            }
        });
        yesBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOkDialogClick != null) {
                    onOkDialogClick.onOkClick();
                }
            }
        });
    }


    public interface OnOkDialogClick {
        void onOkClick();
    }

    public interface OnNoDialogClick {
        void onNoClick();
    }
}
