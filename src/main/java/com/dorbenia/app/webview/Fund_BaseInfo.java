/*
 * Shows a fund's detail page by loading a bundled HTML asset into a WebView and calling its
 * ViewFundDetails function. The function gets the user id and the fund code and name from the
 * launching Intent. The Intent is kept in a field so the pop-up menu's refresh item can rebuild
 * the same call later. jsString escapes the Intent values before they are spliced into the
 * JavaScript. The pop-up's home item chooses the login or the logged-in main screen from the same
 * user id, and the back button and back key both finish with the shared slide animation.
 */
package com.dorbenia.app.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;

/**
 * 基金详情，调用webview加载本地Fund_BaseInfo.html
 */
public class Fund_BaseInfo extends SwipeBackActivity {

	private WebView webView;
	private int[] gd;
	private MyPopWindow pop;
	private Intent data;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_baseinfo);
		data = getIntent();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(data.getStringExtra("f_name"));
		webView = (WebView) findViewById(R.id.webView);
		String url = "file:///android_asset/Fund_BaseInfo.html";
		// An empty id from Tools.getUserId becomes "0", which the home menu item later reads as
		// the logged-out case.
		userId = "".equals(Tools.getUserId(Fund_BaseInfo.this)) ? "0" : Tools
				.getUserId(Fund_BaseInfo.this);
		// Only the two Intent extras pass through jsString; userId is inserted as it is.
		String initFunction = "javascript:ViewFundDetails('" + userId + "','"
				+ jsString(data.getStringExtra("f_jysdm")) + "', '"
				+ jsString(data.getStringExtra("f_name")) + "')";
		Tools.initWeb(Fund_BaseInfo.this, webView, url, initFunction, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(Fund_BaseInfo.this, "基金详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(Fund_BaseInfo.this, "基金详情");
	}

	public void moreFunctions(View v) {
		gd = new int[] { 1, 2 };
		// A new pop-up is built on each tap, and gd is handed to it unchanged.
		pop = new MyPopWindow(Fund_BaseInfo.this, itemsOnClick, gd);
		pop.showAtLocation((View) Fund_BaseInfo.this.findViewById(R.id.main),
				Gravity.TOP, 0, 0);
	}

	public void search(View v) {
		Intent intent = new Intent(Fund_BaseInfo.this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The pop-up is dismissed before any branch, so it is closed whether a screen is
			// started, the page refreshed or nothing matched.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent = null;
				if ("0".equals(userId)) {
					intent = new Intent(Fund_BaseInfo.this, Dorbenia_App_Login.class);
				} else {
					intent = new Intent(Fund_BaseInfo.this, LoginedMain.class);
				}
				startActivity(intent);
				Fund_BaseInfo.this.overridePendingTransition(R.anim.in,
						R.anim.out);
				Fund_BaseInfo.this.finish();
				break;
			case R.id.refresh:
				// Repeats the ViewFundDetails call from onCreate inside the already loaded page
				// instead of reloading the asset.
				String url = "javascript:ViewFundDetails('" + userId + "','"
						+ jsString(data.getStringExtra("f_jysdm")) + "', '"
						+ jsString(data.getStringExtra("f_name")) + "')";
				webView.loadUrl(url);
				break;
			default:
				break;
			}
		}

	};

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	public void back(View v) {
		Fund_BaseInfo.this.finish();
		Fund_BaseInfo.this.overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events return true whether or not they act, so both down and up are consumed
		// and never reach super.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first down event calls back, so holding the key does not finish the
			// activity more than once.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
