package com.dorbenia.app.share;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 第三方登录/分享回调里用的小工具：提示文字，关闭正在显示的等待框。
 */
public class Util {

	private static Dialog dialog;

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
