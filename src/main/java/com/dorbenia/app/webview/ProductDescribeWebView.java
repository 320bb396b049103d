/*
 * Shows a web page inside a swipe-back activity: either a mailbox URL supplied by the caller, with
 * the header bar shown and its search and other buttons hidden, or a fixed help page with no
 * header. The label picked in onCreate is stored in content and reported to Baidu StatService as
 * the page name on every resume and pause. The back key first walks the WebView history and closes
 * the activity only when there is nothing left to go back to.
 */
package com.dorbenia.app.webview;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SwipeBackActivity;

public class ProductDescribeWebView extends SwipeBackActivity {

	private WebView webView;
	private RelativeLayout head;
	/**
	 * Page name for StatService; set in onCreate, which always runs before the first onResume
	 * reads it.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		head= (RelativeLayout) findViewById(R.id.head);
		webView = (WebView) findViewById(R.id.webView);
		String url;
		// The "email" extra defaults to false, so an intent without it loads the help page; with
		// it, the address comes from the "url" extra.
		if(getIntent().getBooleanExtra("email", false)){
			url=getIntent().getStringExtra("url");
			head.setVisibility(View.VISIBLE);
			findViewById(R.id.search).setVisibility(View.GONE);
			findViewById(R.id.other).setVisibility(View.GONE);
			((TextView)findViewById(R.id.title)).setText("我的邮箱");
			content="我的邮箱";
		} else {
			head.setVisibility(View.GONE);
			url="http://wap.fundportal.example/help/?sys=1";
			content="产品介绍";
		}
		Log.e("LLL", url);
		String initFunction="javascript:alert()";
		Tools.initWeb(ProductDescribeWebView.this, webView, url,initFunction, true);
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, content);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, content);
	}

	public void back(View v) {
		this.finish();
		// Called after finish so the closing uses the in/out animations instead of the default
		// transition.
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {// 点击返回键的操作
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Only the first ACTION_DOWN of a back press acts; key repeats and ACTION_UP fall
				// through to the return below, so the back key never reaches the superclass.
				if (event.getRepeatCount() == 0) {

					if (webView.canGoBack()) {
						webView.goBack();

					} else {
						// back ignores its View argument, so null is passed.
						back(null);
					}

					return true;
					// 我们屏蔽了事件继续进行传递，程序将不会往下走

				}
			}

			return true;

			// 选择true消费掉该事件，不再继续传递。false则采用系统处理机制，其实最终目的都是返回上一级目录。

		} else {
			return super.dispatchKeyEvent(event);
		}
	}



}
