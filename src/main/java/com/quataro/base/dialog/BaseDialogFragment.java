/*
 * Base for dialogs that take title, content, confirm and cancel labels from fragment arguments.
 * setArg packs the four strings into a new Bundle under shared keys for subclasses to read.
 */
package com.quataro.base.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * description： 自定义基础Dialog
 */
public class BaseDialogFragment extends DialogFragment {


    protected static final String TITLE = "title";
    protected static final String CONTENT = "content";
    protected static final String CONFIRM = "confirm";
    protected static final String CANCEL = "cancel";

    /**
     * Replaces any earlier arguments. Call it before the dialog is created.
     */
    public void setArg(String title, String content, String confirm, String cancel) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(CONTENT, content);
        bundle.putString(CONFIRM, confirm);
        bundle.putString(CANCEL, cancel);
        setArguments(bundle);
    }
}
