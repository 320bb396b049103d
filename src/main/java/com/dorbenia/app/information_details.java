/*
 * Shows a web page whose url, title and summary arrive as intent extras, with a progress dialog, a
 * reload view and a popup menu for home, refresh, share and about. onCreate configures the WebView
 * and calls init. init shows the dialog, starts loading and installs MyWebViewClient, whose
 * onReceivedError sets iserror and whose onPageFinished dismisses the dialog and uses iserror to
 * show or hide the reload view. onResume and onPause report page start and end to Baidu statistics
 * under the same label.
 */
package com.dorbenia.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class information_details extends SwipeBackActivity {
	private ProgressDialog progressBar;
	private AlertDialog alertDialog;
	private WebView webview;
	private String url;
	private boolean iserror = false;
	private TextView tv_title, reload;
	private String Title;
	private String Summary;
	private MyPopWindow pop;
	private TitlePopup titlePopup;
	/**
	 * Popup item ids, rebuilt before each time the menu is shown.
	 */
	private int[] gd;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_details);
		Intent it = getIntent();
		url = it.getStringExtra("url_message");
		Title = it.getStringExtra("url_Title");
		Summary = it.getStringExtra("url_Sum");
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(Title);
		reload = (TextView) findViewById(R.id.reload);
		webview = (WebView) findViewById(R.id.layout_message_details_webView_show);
		titlePopup = new TitlePopup(this,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		WebSettings setting = webview.getSettings();
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptEnabled(true);
		try {
			// The two file-URL settings are reached by reflection and only on API 16 and above;
			// both are set to false. Any reflection failure is only printed, and the remaining
			// settings are still applied.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Class<?> clazz = webview.getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);// 利用反射机制去修改设置对象
				if (method != null) {
					method.invoke(webview.getSettings(), false);// 修改设置
				}
				Method fileMethod = clazz.getMethod(
						"setAllowFileAccessFromFileURLs", boolean.class);
				if (fileMethod != null) {
					fileMethod.invoke(webview.getSettings(), false);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		setting.setAllowFileAccess(true);
		setting.setSupportZoom(false);
		// init replaces this client with MyWebViewClient as soon as it has issued loadUrl.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}

		});
		init(url);
	}

	private void init(String url) {
		// Each call opens a new progress dialog, and resetting iserror stops an earlier failure
		// from keeping the reload view visible.
		progressBar = ProgressDialog.show(information_details.this, null,
				"正在载入页面...");
		iserror = false;
		webview.loadUrl(url);
		alertDialog = new AlertDialog.Builder(information_details.this)
				.create();
		webview.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Reloads the url held in the field rather than the page the user has navigated to.
	 */
	public void reload(View view) {
		init(url);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open in this same WebView, and returning true tells the WebView the app has
			// handled the navigation.
			view.loadUrl(url); // 在当前的webview中跳转到新的url
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Only the first finished page after init, while the dialog is still showing, updates
			// the reload view; later callbacks such as redirects find the dialog already
			// dismissed.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
				if (iserror) {
					reload.setVisibility(View.VISIBLE);
				} else {
					reload.setVisibility(View.GONE);
				}
			}

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(information_details.this, "网络异常！", Toast.LENGTH_LONG).show();
			// Read in onPageFinished to decide whether the reload view is shown.
			iserror = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "资讯详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯详情");
	}

	public void search(View view) {
		Intent intent = new Intent(information_details.this,
				FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);

	}

	public void back(View v) {
		information_details.this.finish();
		overridePendingTransition(R.anim.in, R.anim.out);

	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes back-key down and up events, and only the first non-repeated down event calls
		// back, so holding the key does not trigger it more than once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				information_details.this.back(null);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void moreFunctions(View view) {
		gd = new int[] { 1, 2, 3 };

		pop = new MyPopWindow(information_details.this, itemsOnClick, gd);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed before any action runs.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent;
				// The "login" extra picks the home screen: LoginedMain when true, otherwise
				// Dorbenia_App_Login.
				if (getIntent().getBooleanExtra("login", false)) {
					intent = new Intent(information_details.this,
							LoginedMain.class);
				} else {
					intent = new Intent(information_details.this,
							Dorbenia_App_Login.class);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.refresh:
				// Reloads the current url field, which may already carry the share suffix added
				// below.
				init(url);
				break;
			case R.id.share:
				Intent it = new Intent(getApplicationContext(),
						share_edit.class);
				it.putExtra("Type", "share");
				// Changes the url field itself, so sharing twice appends the suffix twice, giving
				// "...&vdown=1&vdown=1".
				if(url.contains("dorbenia.com"))
				url=url+"&vdown=1";
				it.putExtra("url_message", url);
				it.putExtra("url_Title", Title);
				it.putExtra("url_Sum", Summary);
				startActivity(it);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			case R.id.about:
				Toast.makeText(information_details.this, "关于软件",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
}
