/*
 * Shows one fixed page in a WebView under a title bar with back and more buttons. onCreate sets
 * url and Title and wires three buttons: back calls finish(), more opens a popup, and up gets a
 * listener that loads another fixed address. It then calls initData() to fill the popup and
 * init(url) to start loading. MyWebViewClient, installed by init(), keeps clicked links in the
 * same WebView, closes the loading dialog when a page finishes, and reports load errors in a toast
 * and an alert. The popup's share item passes url, Title and Summary to dialog_share.
 */
package com.dorbenia.app.FundDetails;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.ActionItem;
import com.dorbenia.app.R;
import com.dorbenia.app.TitlePopup;
import com.dorbenia.app.dialog_share;

public class funddetails extends Activity {
	private WebView webview;

	private Button button_click_up;

	private Button button_click_share;

	private Button button_click_down;

	private ProgressDialog progressDialog;

	private AlertDialog alertDialog;

	private String url;

	private TextView tv_title;

	private ImageButton imgbtn_back;
	private ImageButton imgbtn_more;// 更多

	private TitlePopup titlePopup;// 更多Popu

	private String Title, Summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_funddetails_details);
		// 页面链接
		url = "http://www.baidu.com";
		// 页面标题
		Title = "单支基金详情页";
		Summary = "";
		imgbtn_back = (ImageButton) findViewById(R.id.layout_funddetails_details_imageBtn_back);
		imgbtn_more = (ImageButton) findViewById(R.id.layout_funddetails_details_imageBtn_more);
		tv_title = (TextView) findViewById(R.id.layout_funddetails_details_textView_titel);
		tv_title.setText(Title);
		webview = (WebView) findViewById(R.id.layout_funddetails_details_webView_show);
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		WebSettings setting = webview.getSettings();
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		// init() replaces this client with MyWebViewClient, which does not override
		// onReceivedSslError, so this handler is only in place until init() runs.
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();// 证书有误时取消加载
			}
		});
		// 返回键
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 更多
		imgbtn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				titlePopup.show(v);
			}
		});
		// 导航处理
		button_click_up = (Button) findViewById(R.id.layout_funddetails_details_imageBtn_up);
		button_click_share = (Button) findViewById(R.id.layout_funddetails_details_imageBtn_show);
		button_click_down = (Button) findViewById(R.id.layout_funddetails_details_imageBtn_down);
		
		// The listener compares the clicked id against this button's id, so it has to be attached
		// to this exact button.
		button_click_up.setOnClickListener(new btn_OnClickListener(webview));


		initData();
		init(url);
	}

	/**
	 * Also run by the refresh item: each call shows a new progress dialog and reloads url.
	 * Callbacks arrive after this returns, so progressDialog and alertDialog are set by then.
	 */
	private void init(String url) {
		// 准备要显示的dialog
		progressDialog = ProgressDialog.show(this, null, "正在载入页面...");
		// 开始载入数据
		webview.loadUrl(url);
		// 开始设置ALERTDIALOG
		alertDialog = new AlertDialog.Builder(this).create();
		// 表示当用户触发外链时，在原WEBVIEW中打开网页
		webview.setWebViewClient(new MyWebViewClient());
	}

	class MyWebViewClient extends WebViewClient {
		// 当点击链接时,希望覆盖而不是打开新窗口
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url); // 加载新的url
			return true; // 返回true,代表事件已处理,事件流到此终止
		}

		// 载入页面完成的时候关掉LOADING
		public void onPageFinished(WebView view, String url) {
			// onPageFinished fires for every page, including links followed in place. Once the
			// first load has closed the dialog, this check skips dismiss().
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		// 页面加载出错时提示用户
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(funddetails.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			// The OK handler does nothing itself; the dialog closes because AlertDialog buttons
			// dismiss it after the click.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			// The same alertDialog is reused for every error until the next init(), so each error
			// overwrites the previous message.
			alertDialog.show();
		}
	}

	/*
	 * 触摸事件交由父类处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void initData() {
		titlePopup.addAction(new ActionItem(this, "刷新", R.drawable.sx_zx));
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.fx_zx));
		titlePopup
				.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						// Positions follow addAction order: 0 is refresh and 1 is share.
						switch (position) {
						case 0:
							// 刷新
							init(url);
							break;
						case 1:
							// 分享到
							Intent intent = new Intent(
									getApplicationContext(), dialog_share.class);
							intent.putExtra("url_message", url);
							intent.putExtra("url_Title", Title);
							intent.putExtra("url_Sum", Summary);
							startActivity(intent);
							// Applies the in and out animations to the switch into the share
							// screen.
							overridePendingTransition(R.anim.in, R.anim.out);
							break;

						default:
							break;
						}
					}
				});
	}
}
