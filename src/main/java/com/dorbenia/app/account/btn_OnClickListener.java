/*
 * Loads a fixed address into the stored WebView when the clicked view has the account up button's
 * id; clicks from any other view are ignored.
 */
package com.dorbenia.app.account;

import android.view.View;
import android.webkit.WebView;

import com.dorbenia.app.R;

class btn_OnClickListener implements View.OnClickListener {
	WebView web;
	public btn_OnClickListener(WebView webview){
	    web=webview;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_acc_list_details_imageBtn_up:// 按钮的点击事件
			web.loadUrl("http://wap2.fundsite.example");
			break;
		default:
			break;
		}
	}
}
