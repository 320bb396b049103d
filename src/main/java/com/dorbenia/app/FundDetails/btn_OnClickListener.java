/*
 * Click listener bound to one WebView. A click on the view with the up button's id loads a fixed
 * address into it, and clicks from any other view are ignored.
 */
package com.dorbenia.app.FundDetails;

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
		case R.id.layout_funddetails_details_imageBtn_up:// 按钮的点击事件
			web.loadUrl("http://wap2.fundsite.example");
			break;
		default:
			break;
		}
	}
}
