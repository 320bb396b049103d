/*
 * Static helpers for third-party login and share callbacks: toastMessage shows a short toast, and
 * dismissDialog has an empty body.
 */
package com.dorbenia.app.share;

import android.content.Context;
import android.widget.Toast;

/**
 * 第三方登录/分享回调里用的小工具：提示文字。
 */
public class Util {

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 回调里没有显示等待框，没有要关闭的 */
	public static void dismissDialog() {
	}
}
