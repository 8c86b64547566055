/*
 * Callbacks that CommonDialogFragment fires from its confirm and cancel buttons.
 */
package com.quataro.base.dialog;

import android.view.View;

public interface DialogClickListener {

    void onEnterClick(View view);

    void onCancelClick(View view);
}
