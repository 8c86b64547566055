package com.selnero.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selnero.jdtt.R;

/**
 * 加载中对话框
 */
public class ProgressUtils {

	private static Dialog progressDialog;

	/**
	 * 创建并显示一个加载对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.UtilsLoadingDialog);
		dialog.setContentView(R.layout.utils_loading_dialog);
		((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static void closeDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 全局共用的一个加载对话框
	 */
	public static void showProgressDialog(Context context, String msg) {
		cancelProgressDialog();
		progressDialog = createLoadingDialog(context, msg);
	}

	public static void cancelProgressDialog() {
		closeDialog(progressDialog);
		progressDialog = null;
	}
}
