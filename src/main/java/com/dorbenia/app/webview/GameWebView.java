/*
 * Opens a contest page in a WebView with the header bar hidden, building its address from the
 * array Tools.getGameInfo returns. The back key first steps back through the WebView's history and
 * finishes the activity only when no history is left. getHandler exposes a Handler through which
 * other code can send message 23 to empty that history.
 */
package com.dorbenia.app.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SwipeBackActivity;

/**
 * 基金模拟大赛界面
 */
public class GameWebView extends SwipeBackActivity {
	private String url;
	private WebView webView;
	private RelativeLayout head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		head = (RelativeLayout) findViewById(R.id.head);
		head.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webView);
		String[] gameInfo = Tools.getGameInfo(GameWebView.this);
		// Element 2 is the base address, and elements 0 and 1 become the acc and name query
		// parameters; sys is always 1.
		url = gameInfo[2] + "?acc=" + gameInfo[0] + "&name=" + gameInfo[1]
				+ "&sys=" + 1;
		String initFunction = "javascript:alert()";
		Tools.initWeb(GameWebView.this, webView, url, initFunction, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(GameWebView.this, "基金模拟大赛");
	}

	private Handler myhandler = new Handler() {
		// dispatchMessage is overridden rather than handleMessage, so super runs first and the
		// switch below runs for every message.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 清除webView浏览记录
			case 23:
				webView.clearHistory();
				break;
			default:
				break;
			}
		};
	};

	public Handler getHandler() {
		return myhandler;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(GameWebView.this, "基金模拟大赛");
	}

	public void back(View v) {
		GameWebView.this.finish();
		GameWebView.this.overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// Page navigation inside the WebView takes priority; the activity only finishes
				// once canGoBack is false.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					back(null);
				}
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
