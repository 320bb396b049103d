/*
 * Hosts a practice test page in a WebView. onCreate reads the intent's name code and, for 106,
 * builds a javascript:loadTest(...) call whose arguments pass through jsString, then hands the
 * page URL and that call to Tools.initWeb. The jj view and the back key both check the static
 * answers, isjj and isexit flags to decide whether to confirm with an AlertDialogText before
 * calling the page's submitTest() or finishing. Screen-off events from ScreenObserver and
 * onUserLeaveHint call the page's stopTime('stop'), and onRestart calls stopTime('start'). Because
 * the flags are static, their values outlive a single instance of the activity.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.CustomDialog.AlertDialogText;
import com.dorbenia.app.R;
import com.dorbenia.app.ScreenObserver;
import com.dorbenia.app.util.Tools;

public class textactivity extends Activity {

	private int name;
	private WebView webView;
	private TextView title;
	private ScreenObserver mScreenObserver;
	private String TAG = "ScreenObserverActivity";
	/**
	 * url and initFunction stay null unless name is 106, and they are passed to Tools.initWeb as
	 * they are.
	 */
	private String userid, url, initFunction;// webView加载的url
	private TextView jj;
	/**
	 * All three flags are static, so they are shared by every instance; haveinterface is
	 * overwritten from the intent on each onCreate.
	 */
	public static boolean haveinterface = false;// 是否有接口
	public static boolean isexit = true;// 退出时是否提示弹出信息
	public static boolean isjj = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		title = (TextView) findViewById(R.id.title);
		jj = (TextView) findViewById(R.id.jj);
		jj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("jjj", isjj + "");
				if (isjj) {
					// An empty answers string asks for confirmation first; a non-empty one submits
					// at once without a dialog.
					if (answers.equals("")) {
						final AlertDialogText ad = new AlertDialogText(
								textactivity.this);
						ad.setMessage("您是否交卷？");
						ad.setPositiveButton(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clearing both flags means a later back press finishes without a
								// prompt, and a later tap on jj takes the else branch and submits
								// directly.
								isexit = false;
								isjj = false;
								ad.dismiss();
								webView.loadUrl("javascript:submitTest();");
							}
						}, "交卷");
						ad.setNegativeButton(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ad.dismiss();
								isexit = true;
							}
						}, "否");
					} else {
						webView.loadUrl("javascript:submitTest();");
					}
				} else {
					isexit = false;
					webView.loadUrl("javascript:submitTest();");
				}

			}
		});
		// The listener registered here is removed in onDestroy through stopScreenStateUpdate.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						doSomethingOnScreenOn();
					}

					@Override
					public void onScreenOff() {
						doSomethingOnScreenOff();
					}
				});

		// webView is assigned after the listeners above are set; they only use it when they fire.
		webView = (WebView) findViewById(R.id.webView);

		// A missing extra gives 0, which falls to the default case and leaves url and initFunction
		// null.
		name = getIntent().getIntExtra("name", 0);
		haveinterface = getIntent().getBooleanExtra("haveinterface", false);
		PowerManager pManager = ((PowerManager) textactivity.this
				.getSystemService(POWER_SERVICE));
		switch (name) {
		case 106: // 模拟考场
			title.setText("模拟考场");
			url = "file:///android_asset/PracticeTest.html";
			answers = getIntent().getStringExtra("answers");
			// Each argument is escaped and then wrapped in single quotes, so a null extra reaches
			// the page as the string 'null', not as the JavaScript null value.
			initFunction = "javascript:loadTest('"
					+ jsString(getIntent().getStringExtra("modID")) + "','"
					+ jsString(getIntent().getStringExtra("modname")) + "','"
					+ jsString(Tools.getUserId(textactivity.this)) + "','"
					+ jsString(getIntent().getStringExtra("answers")) + "')";
			break;
		default:
			break;
		}

		Tools.initWeb(this, webView, url, initFunction, haveinterface);
	}

	private static String jsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private void doSomethingOnScreenOn() {
		Log.i(TAG, "Screen is on");

	}

	private void doSomethingOnScreenOff() {
		Log.i(TAG, "Screen is off");
		// Turning the screen off asks the page to stop its time, through the same call used in
		// onUserLeaveHint.
		webView.loadUrl("javascript:stopTime('stop');");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same label is used in onPause, so page start and page end are paired.
		StatService.onPageStart(textactivity.this, "模拟考场");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(textactivity.this, "模拟考场");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) // 点击返回按钮
	{
		// Back is consumed on both down and up, and only the first down (repeat count 0) calls
		// back, so holding the key does not open several dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.e("sssssssssss", "ssssssssssss");
		webView.loadUrl("javascript:stopTime('stop');");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("sssssssssss", "ccccccccc");
		// onRestart runs when the stopped activity comes back, so it sends 'start' to undo the
		// 'stop' sent from onUserLeaveHint.
		webView.loadUrl("javascript:stopTime('start');");
	}

	/**
	 * Static, and set only in the 106 case of onCreate; the jj click and back both compare it with
	 * "".
	 */
	public static String answers = "";

	public void back(View v) {
		// A prompt appears only for name 106 with isexit still true and answers empty; every other
		// case finishes at once.
		if (name == 106 && isexit) {
			if (answers.equals("")) {
				final AlertDialogText ad = new AlertDialogText(
						textactivity.this);
				ad.setPositiveButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isexit = true;
						ad.dismiss();
						finish();
					}
				}, "确定");
				ad.setNegativeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();
						isexit = true;
					}
				}, "取消");
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

}
