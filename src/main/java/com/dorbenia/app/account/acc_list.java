/*
 * Account asset screen that loads one fixed address in a WebView under a titled header. onCreate
 * assigns url and Title and hooks up three buttons: back calls finish(), more opens a TitlePopup,
 * and up gets this package's btn_OnClickListener. It then runs initData() for the popup's refresh
 * and share items and init(url) for the first load. init() installs MyWebViewClient, which loads
 * clicked links in place, closes the loading dialog when a page finishes, and shows a toast plus
 * an alert with the error text on failure. Share starts dialog_share with url, Title and Summary
 * as extras.
 */
package com.dorbenia.app.account;

import android.annotation.SuppressLint;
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

/**
 * Suppresses the lint warning for the setJavaScriptEnabled(true) call in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class acc_list extends Activity {

	private WebView webview;
	
	private Button button_click_up;
	
	private Button button_click_share;
	
	private Button button_click_down;

	
	private ProgressDialog progressDialog;

	private AlertDialog alertDialog;

	private String url ;

	private TextView tv_title;

	private ImageButton imgbtn_back;
	
	private ImageButton imgbtn_more;//更多

	private TitlePopup titlePopup ;//更多Popu
	
	private String Title,Summary;//页面标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_acc_list_details);
		//页面链接
		url ="http://www.baidu.com";
		//页面标题
		Title = "客户基金资产管理";
		Summary = "" ;
		imgbtn_back = (ImageButton) findViewById(R.id.layout_acc_list_details_imageBtn_back);
		imgbtn_more = (ImageButton) findViewById(R.id.layout_acc_list_details_imageBtn_more);
		tv_title = (TextView) findViewById(R.id.layout_acc_list_details_textView_titel);
		tv_title.setText(Title);
		webview = (WebView) findViewById(R.id.layout_acc_list_details_webView_show);
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WebSettings setting = webview.getSettings();
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		// MyWebViewClient replaces this client when init() runs, so this certificate-error handler
		// is only in place until then.
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();//证书有误时取消加载
			}
		});
		//返回键
		imgbtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//更多
		imgbtn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				titlePopup.show(v);
			}
		});
		//导航处理
		  button_click_up=(Button)findViewById(R.id.layout_acc_list_details_imageBtn_up);
		  button_click_share=(Button)findViewById(R.id.layout_acc_list_details_imageBtn_show);
		  button_click_down=(Button)findViewById(R.id.layout_acc_list_details_imageBtn_down);
		  // btn_OnClickListener reacts only to the up button's id, so attaching it to another view
		  // does nothing.
		  button_click_up.setOnClickListener(new btn_OnClickListener(webview));
		  
		initData();
		init(url);
	}

	/**
	 * Refresh calls this again, showing a fresh progress dialog and reloading url each time.
	 * Callbacks arrive after it returns, so progressDialog and alertDialog are already set.
	 */
	private void init(String url) {
		//准备要显示的dialog
		progressDialog = ProgressDialog.show(this, null, "正在载入页面...");
		//开始载入数据
		webview.loadUrl(url);
		//开始设置ALERTDIALOG
		alertDialog = new AlertDialog.Builder(this).create();
		//表示当用户触发外链时，在原WEBVIEW中打开网页
		webview.setWebViewClient(new MyWebViewClient());
	}

	class MyWebViewClient extends WebViewClient {
		
		//当点击链接时,希望覆盖而不是打开新窗口
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url); // 加载新的url
			return true; // 返回true,代表事件已处理,事件流到此终止
		}
		//载入页面完成的时候关掉LOADING
		public void onPageFinished(WebView view, String url) {
			// Every finished page reaches this method. After the first load closes the dialog,
			// later calls find it hidden and skip dismiss().
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		//页面加载出错时提示用户
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(acc_list.this, "网页加载出错！", Toast.LENGTH_LONG).show();
			alertDialog.setTitle("ERROR");
			alertDialog.setMessage(description);
			// Returning from the listener is enough, because AlertDialog buttons close the dialog
			// after their click handler runs.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			// Each init() call creates one alertDialog that is then reused, so a second error
			// replaces the first message.
			alertDialog.show();
		}
	}

	/*
	 * 触摸事件交由父类处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
			return super.onTouchEvent(event);
	}	
	private void initData(){
		titlePopup.addAction(new ActionItem(this, "刷新", R.drawable.sx_zx));
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.fx_zx));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Position 0 is the first addAction item (refresh) and 1 is the second (share).
				switch (position) {
				case 0:
					//刷新
					init(url);
					break;
				case 1:
					//分享到
					Intent intent = new Intent(getApplicationContext(), dialog_share.class);
					// Shares the starting url field, not a link opened inside the WebView. Summary
					// is the empty string set in onCreate.
					intent.putExtra("url_message", url);
					intent.putExtra("url_Title", Title);
					intent.putExtra("url_Sum", Summary);
					startActivity(intent);
					break;
				
				default:
					break;
				}
			}
		});
	}
}
