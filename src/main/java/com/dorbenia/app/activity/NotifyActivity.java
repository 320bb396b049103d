/*
 * Shows one notification page in a WebView, and sets the title from the numeric f_type extra. When
 * the url extra is empty, it loads the bundled AccountNotice.html and, once that first page
 * finishes, calls its BindNoticeList function with the user id and a remapped type code. Otherwise
 * it loads the given URL. Each instance adds one to the application's pagnum in onCreate and
 * removes it in back, where the count decides whether LoginedMain opens. init sets up and loads
 * the page, and MyWebViewClient then drives the loading overlay, the reload button and the
 * one-time script call.
 */
package com.dorbenia.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Interface.CallJavascript;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.igexin.sdk.PushManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/***** 消息通知界面 *****/
public class NotifyActivity extends Activity {
	private TextView title;
	private String f_type;
	private String url;
	private TextView reload;
	private WebView webView;
	private boolean isUrl = false;
	/**
	 * Counts script injections so BindNoticeList is sent only on the first page that finishes in
	 * this instance.
	 */
	private int Web_Loaded = 0;
	private String initFunction;
	private boolean islocalhtml = false;
	private boolean iserror=false;
	private LinearLayout loading;
	private SharedPreferences sp;
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private MyApplication myApplication;
	private boolean isread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_activity);
		PushManager.getInstance().initialize(this.getApplicationContext());
		sp = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);
		f_type = getIntent().getStringExtra("f_type");
		url = getIntent().getStringExtra("url");
		reload = (TextView) findViewById(R.id.reload);
		// f_type must be a numeric string. A missing or non-numeric extra makes valueOf throw
		// before any view is set up.
		int type = Integer.valueOf(f_type);
		String title_content = null;
		loading = (LinearLayout) findViewById(R.id.loading);
		myApplication = (MyApplication) getApplication();
		isread = myApplication.getIsread();
		myApplication.setpagnum(myApplication.getpagnum()+1);
		
		// Some types are rewritten to a different code for the bundled page. For example, type 3
		// becomes "4" with the title "分钱啦", and type 7 becomes "100". Types not listed take their
		// title from the Title extra.
		switch (type) {
		case 1:
			title_content = "赚钱啦";
			break;
		case 2:
			title_content = "亏损了";
			break;
		case 3:
			f_type = "4";
			title_content = "分钱啦";
			break;
		case 4:
			f_type = "5";
			title_content = "换人啦";
			break;
		case 5:
			f_type = "3";
			title_content = "有风险";
			break;
		case 6:
			/***** 专家健诊 *****/
			title_content = "专家健诊";
			break;
		case 7:
			/***** 账户首页通知消息 *****/
			f_type = "100";
			title_content = "系统消息";
			break;
		default:
			title_content = getIntent().getStringExtra("Title");
			break;
		}
		title.setText(title_content);
		// Without a network the page is not loaded, and only the reload button is offered.
		if(Tools.isNetworkAvailable(this))
			init(url);
		else{
        	Toast.makeText(this, "网络异常！", Toast.LENGTH_LONG).show();
    		reload.setVisibility(View.VISIBLE);
        }
	}
	@SuppressLint("SetJavaScriptEnabled") public void init(String url) {
		iserror = false;
		// File access, and universal access from file URLs, are enabled only when the bundled
		// asset page will be loaded.
		boolean localPage = url.isEmpty();
		WebSettings setting = webView.getSettings();
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(localPage);
		setting.setBuiltInZoomControls(true);
		// The universal-access setter is reached by reflection on Jelly Bean and later. Any
		// reflection error is printed and the page loads anyway.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Class<?> clazz = webView.getSettings().getClass();
				Method method = clazz.getMethod(
						"setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(webView.getSettings(), localPage);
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
		setting.setAllowFileAccess(localPage);
		setting.setSupportZoom(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}
		});
		if (url.isEmpty()) {
			islocalhtml = true;
			// Only the parameter is reassigned, so the url field stays empty and a later reload
			// picks the bundled page again.
			url = "file:///android_asset/AccountNotice.html";
			initFunction = "javascript:BindNoticeList('" + Tools.getUserId(this) + "','"
					+ f_type + "')";
			// Page scripts on the bundled page can call CallJavascript under the name
			// openFundListner. Remote pages do not get this bridge.
			webView.addJavascriptInterface(new CallJavascript(this), "openFundListner");
		} else {
			islocalhtml = false;
		}
        webView.loadUrl(url);
        // This client replaces the one set above and receives the load's page events. It also
        // cancels on certificate errors.
        webView.setWebViewClient(new MyWebViewClient());
	}
	public void reload(View view){
		if(Tools.isNetworkAvailable(this)){
			init(url);
		}else{
			reload.setVisibility(View.VISIBLE);
			Toast.makeText(this, "网络异常！", Toast.LENGTH_LONG).show();
		}
	}
   	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "消息通知界面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "消息通知界面");
	}
	public void back (View v)
    {
		// LoginedMain opens only when the application's isread is false and no other notification
		// page is counted (this one counted itself in onCreate).
		if (!isread&&myApplication.getpagnum()==1){
			Intent intent = new Intent(NotifyActivity.this, LoginedMain.class);
		    startActivity(intent);
		}	
		// Keeps the shared count from going below zero.
		if (myApplication.getpagnum()!=0){
		  myApplication.setpagnum(myApplication.getpagnum()-1);
		}
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){			
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				back(null);
			}
			return true ;
		}
		else{
			return super.dispatchKeyEvent(event);
		}
		
	}
	class MyWebViewClient extends WebViewClient {
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading.setVisibility(View.VISIBLE);
            reload.setVisibility(View.GONE);
        }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link to an outside site from the bundled page, which has the JS bridge and file
			// access, opens in the system browser; every other link loads inside this WebView.
			if (islocalhtml && (url.startsWith("http://") || url.startsWith("https://"))) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书错误时停止加载
			handler.cancel();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(NotifyActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			// Read in onPageFinished to show the reload button. init clears it before the next
			// attempt.
			iserror = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The bundled page must have finished loading before its BindNoticeList function can
			// be called. The call is itself loaded as a javascript: URL.
			if (Web_Loaded == 0 && islocalhtml) {
				webView.loadUrl(initFunction);
				Web_Loaded++;
			}
			loading.setVisibility(View.GONE);
			if(iserror){
				reload.setVisibility(View.VISIBLE);
			}else
				reload.setVisibility(View.GONE);
		}
	}
}
