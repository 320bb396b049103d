/*
 * Shows each JavaScript alert from the page as a native dialog titled 提示 that cannot be dismissed
 * by Back. The page's script resumes only when 确定 is tapped.
 */
package com.dorbenia.app.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 让网页里的 alert 以对话框显示（注册页用它提示验证码、注册结果）。
 */
public class alertWebview extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setCancelable(false).create().show();
		// Returning true tells the WebView the alert is handled, so it shows no dialog of its own.
		return true;
	}
}
