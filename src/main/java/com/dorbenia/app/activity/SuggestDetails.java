/*
 * Shows one of three account reports in a WebView, with a popup menu for going home, emailing,
 * sharing and refreshing the report. onCreate reads the ids and title from the launching Intent.
 * It picks a local HTML page and a JavaScript call from the type extra and hands both to
 * Tools.initWeb. The refresh item later runs the same call again in the loaded page. Every id
 * placed into that call passes through jsText, so it stays inside a single-quoted JavaScript
 * string.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.ProductDescribeWebView;

public class SuggestDetails extends SwipeBackActivity {
	private WebView webView;
	private String url;
	private Activity activity;
	private String title_c, zh_id, uid, cid, aid,c_name, initFunction;
	private TextView title;
	private boolean haveinterface = false;
	private MyPopWindow pop;
	private int[] menuItemIds;
	private int type = 0; // 0资产诊断1优化建议2优化配置
	private TextView head;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest_details);
		webView = (WebView) findViewById(R.id.suggestwebView);
		title = (TextView) findViewById(R.id.title);

		title_c = getIntent().getStringExtra("content");
		zh_id = getIntent().getStringExtra("zhid");
		uid = getIntent().getStringExtra("uid");
		cid = getIntent().getStringExtra("cid");
		aid = getIntent().getStringExtra("aid");
		c_name = getIntent().getStringExtra("c_name");
		type = getIntent().getIntExtra("type", 0);
		
		// Type 0, 1 and 2 select the page and the call. Any other value reaches the default branch
		// and leaves url and initFunction null when they are passed to Tools.initWeb.
		switch (type) {
		case 0:
			url = "file:///android_asset/AccountZczd.html";
			// The first argument is type plus one. For example, type 1 with uid u7 gives
			// javascript:getStrategy('2','u7', ...).
			initFunction = "javascript: getStrategy('1','" + jsText(uid) + "', '" + jsText(cid)
			+ "', '" + jsText(zh_id) + "', '"+jsText(aid)+"');";
			Log.e("initFunction", initFunction);
			break;
		case 1:
			url = "file:///android_asset/AccountYhjy.html";
			initFunction = "javascript:getStrategy('2','" + jsText(uid) + "', '" + jsText(cid)
					+ "', '" + jsText(zh_id) + "', '"+jsText(aid)+"')";
			Log.e("initFunction", initFunction);
			break;
		case 2:
			url = "file:///android_asset/AccountYhxg.html";
			initFunction = "javascript:getConfiguration('3','" + jsText(uid) + "', '"
					+ jsText(cid) + "', '" + jsText(zh_id) + "', '"+jsText(aid)+"')";
			Log.e("initFunction", initFunction);
			break;
		default:
			break;
		}
		
		Tools.initWeb(this, webView, url,
				initFunction, haveinterface);
		activity = this;
		title.setText(title_c);
	}

	/** 弹出菜单项的点击事件 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup closes first. pop is the window created in moreFunctions, which is where
			// this listener is handed to MyPopWindow. Ids not matched below only close the popup.
			pop.dismiss();
			Intent intent;
			String share_url,content;
			share_url=content ="";
			switch (v.getId()) {
			case R.id.home:
				intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.e_mail:
				intent = new Intent(activity, ProductDescribeWebView.class);
				// typeid is type plus one, so the type 0 report sends typeid=1. The ids are
				// concatenated as they are, without passing through jsText.
				String url = "http://wap.fundsite.example/jsondata/account/sendemail.html?1=1&type=1&uid="+ uid + "&cid=" + cid+"&cname="+c_name+"&zhid="+zh_id+"&typeid="+(type+1);
				intent.putExtra("url", url);
				intent.putExtra("email", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.share:
				// For a type outside 0 to 2, content and share_url stay the empty strings set
				// above, so the summary is just c_name followed by the fixed suffix.
				switch (type) {
				case 0:
					content ="的资产诊断报告";
					share_url = "http://wap.fundsite.example/share_zczd.asp?userid="+uid+"&client_id="+cid+"&account_id="+aid+"&zh_id="+zh_id;
					break;
				case 1:
					content ="的优化建议报告";
					share_url = "http://wap.fundsite.example/share_yhjy.asp?userid="+uid+"&client_id="+cid+"&account_id="+aid+"&zh_id="+zh_id;
					break;
				case 2:
					content ="的优化评估报告";
					share_url = "http://wap.fundsite.example/share_yhpg.asp?userid="+uid+"&client_id="+cid+"&account_id="+aid+"&zh_id="+zh_id;
					break;

				default:
					break;
				}
				intent = new Intent(activity, share_edit.class);
				intent.putExtra("Type", "share");
				intent.putExtra("url_message", share_url);
				intent.putExtra("url_Title", title_c);
				intent.putExtra("url_Sum", c_name+content+ ",请点击查阅。");
				startActivity(intent);
				break;
			case R.id.refresh:
				switch (type) {
				case 0:
					// Rebuilds the same call onCreate built for this type and runs it in the
					// already loaded page through a javascript: URL, instead of reloading the HTML
					// asset.
					initFunction = "javascript: getStrategy('1','" + jsText(uid) + "', '"+jsText(cid)+"', '"+jsText(zh_id)+"', '"+jsText(aid)+"');";
					break;
				case 1:
					initFunction = "javascript:getStrategy('2','" + jsText(uid) + "', '"+jsText(cid)+"', '"+jsText(zh_id)+"', '"+jsText(aid)+"')";
					break;
				case 2:
					initFunction = "javascript:getConfiguration('3','" + jsText(uid) + "', '"+jsText(cid)+"', '"+jsText(zh_id)+"', '"+jsText(aid)+"')";
					break;
				default:
					break;
				}
				webView.loadUrl(initFunction);
				break;
			}
		}
	};

	/** 将参数写成 JavaScript 单引号字符串内容 */
	private static String jsText(String value) {
		// A null id becomes the bare text null, so the JavaScript argument receives the string
		// 'null'.
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** 跳转到搜索页面 */
	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/** 返回按钮 **/
	public void back(View v) {
		// Reports RESULT_OK to the caller before finishing. No other result is set in this class.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	};

	/** 捕捉返回按钮的点击事件 **/
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed by returning true, including key-up and repeats, but
		// only the first key-down calls back. Other keys go to the superclass.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	public void moreFunctions(View view) {
		// A new MyPopWindow is built on each tap and replaces pop, so itemsOnClick always
		// dismisses the window that was shown last.
		menuItemIds = new int[] { 1, 2, 3, 6 };
		pop = new MyPopWindow(SuggestDetails.this, itemsOnClick,
				menuItemIds);
		pop.showAtLocation((View) SuggestDetails.this.findViewById(R.id.main),
				Gravity.TOP, 0, 0);
	}

}
