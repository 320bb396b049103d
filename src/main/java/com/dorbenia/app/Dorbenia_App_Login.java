/*
 * The pre-login home screen: it swaps two fragments under a pair of tab icons, rotates a banner of
 * up to four articles fetched as JSON, and shows three market index quotes. Quote text in a
 * "row;row" form with comma-separated fields goes through dealdata into showData by two routes: a
 * one-time background fetch handed to myhandler, and later broadcasts from myService picked up by
 * MyReceiver. The banner's page listener and the self-reposting run task share currentIndex and
 * lasttime. A server version check can open an update prompt, and two back presses within two
 * seconds clear temporary preferences and end the process.
 */
package com.dorbenia.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.activity.AboutSoftware;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.MyApplication;
import com.dorbenia.app.adapter.ViewPagerAdapter;
import com.dorbenia.app.bean.HotInformation;
import com.dorbenia.app.fragment.LoginFWFragment;
import com.dorbenia.app.fragment.LoginGZFrament;
import com.dorbenia.app.service.myService;
import com.dorbenia.app.updata.updatanew;
import com.dorbenia.app.util.Constant;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.PublicWebView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dorbenia_App_Login extends FragmentActivity{

	//切换导航
	private TextView left1, left2, left3;
	private TextView center1, center2, center3;
	private TextView right1, right2, right3;

	/**
	 * Both fragments are created once in onCreate and reused each time change() swaps them into
	 * R.id.fm.
	 */
	private LoginFWFragment fwFragment;
	private LoginGZFrament gzFrament;

	/**
	 * Tab icons; change() sets the selected one to its _p image and the other to its _n image.
	 */
	private ImageView gz, fw;
	//广告轮播

	private LinearLayout mDotLayout;
	private TextView mIntroTv;
	// 当前轮询到第几页
	private int currentIndex;
	// 记录最后一次滑动时间
	private long lasttime;

	// 图片适配器
	private com.dorbenia.app.adapter.ViewPagerAdapter mViewPagerAdapter;
	/**
	 * Filled only by getdata, with at most four entries; the banner adapter, the dots and mIntroTv
	 * all index into it.
	 */
	private ArrayList<HotInformation> hotinfo = new ArrayList<HotInformation>();
	private ViewPager mViewPager;
	/**
	 * Used only for the first commit in onCreate; change() opens its own transaction.
	 */
	private FragmentTransaction transaction;
	private FragmentManager manager;
	/**
	 * Service intent built in onResume and reused by onStop to stop the same service.
	 */
	private Intent intent;
	
	/**
	 * Order matters: setView must run before setListener, which uses mViewPager, and getdata comes
	 * last because its callback needs the pager and the dot layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia__app__login);
		Constant.context_all=this;
		// The thread policy logs disk and network access on the main thread; the VM policy logs
		// leaked SQLite or closable objects and kills the process through penaltyDeath.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog().build());  
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedSqlLiteObjects()  
                    .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());  
        } 
		// Asynchronous; its result arrives later in the response handler, not through the returned
		// value.
		getServerVer();
		
		// Only exit() uses sp, to blank tempid and tempbankName.
		sp = this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		((MyApplication) getApplication()).setIsread(true);
		gz = (ImageView) findViewById(R.id.gz);
		fw = (ImageView) findViewById(R.id.fw);
		gzFrament = new LoginGZFrament();
		fwFragment = new LoginFWFragment();
		manager = getSupportFragmentManager();
		// The gz fragment is shown first, and its icon is set to the pressed image to match.
		transaction = manager.beginTransaction();
		transaction.replace(R.id.fm, gzFrament);
		transaction.commit();
		gz.setImageResource(R.mipmap.gz_p);
@SuppressWarnings("deprecation")
IntentFilter intentFilter = new IntentFilter();
//获取BroadcastReceiver对应的IntentFilter，
//通过IntentFilter，能获取相应BroadcastReceiver能匹配的所有广播（intent ）。
intentFilter.addAction("finish");
  // Finishes this activity whenever a "finish" broadcast arrives.
  FinishUIBroadcastReceive finishReceiver = new FinishUIBroadcastReceive();
//发现广播，BroadcastReceiver 就会回调封装 Intent 的方法onReceive (Context context, Intent intent) ...
//BroadcastReceiver  接受到 Intent 后，调用了 onReceive 方法，在 onReceive 中可以更新 UI。
this.registerReceiver ( finishReceiver, intentFilter) ;
//注册             = 注册广播接受器 + 注册 Intent 过滤器。

		setView();
		initView();
		setListener();
		
		
		getdata();

	}
	/**
	 * Closes the statistics page period that onResume opened under the same label.
	 */
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "未登录主界面");
	}
	/**
	 * Requests the article list; the reply is a JSON object whose "data" array holds the articles.
	 */
	private void getdata() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundapp.example/WebService/jsondata/article/Get_Article.aspx?pageNum=1&pageSize=4&action=listbyid&class_id= 0";
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONArray data;
				try {
					data = response.getJSONArray("data");
					// Caps the banner at four: six articles give count 4, two give count 2.
					int count = 4;
					if (data.length() <= 4) {
						count = data.length();
					}
					for (int i = 0; i < count; i++) {
						HotInformation info = new HotInformation();
						// Every one of the six keys is read with getString, so a missing key
						// throws JSONException. The adapter setup below is then skipped, while the
						// items already added stay in hotinfo.
						info.ID = data.getJSONObject(i).getString("ID");
						info.Image = data.getJSONObject(i).getString("Image");
						info.Title = data.getJSONObject(i).getString("Title");
						info.Summary = data.getJSONObject(i).getString(
								"Summary");
						info.PostDate = data.getJSONObject(i).getString(
								"PostDate");
						info.Tourl = data.getJSONObject(i).getString("ToUrl");
						hotinfo.add(info);
					}

					// Dots are added before the adapter is set so that updateIntroAndDot finds one
					// child per article.
					initDots();
					mViewPagerAdapter = new ViewPagerAdapter(hotinfo,
							Dorbenia_App_Login.this, false);
					mViewPager.setAdapter(mViewPagerAdapter);
					mViewPager.setCurrentItem(0);
					// Guarded because run divides by hotinfo.size() and updateIntroAndDot reads
					// hotinfo.get(currentPage).
					if (!hotinfo.isEmpty()) {
						handler.postDelayed(run, 3000);
						updateIntroAndDot();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Also initializes the push SDK with the application context.
	 */
	public void setView() {
		PushManager.getInstance().initialize(this.getApplicationContext());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mIntroTv = (TextView) findViewById(R.id.tv_intro);
		mDotLayout = (LinearLayout) findViewById(R.id.dot_layout);

	}

	// ============================自动升级=========================================
	public int getVerCode(Context context) {
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager()
					.getPackageInfo(packName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;
	}

	/**
	 * Returns the installed versionName, or "" on lookup failure.
	 */
	public String getVerName(Context context) {
		String verName = "";
		try {
			String packName = context.getPackageName();
			verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本名称获取异常", e.getMessage());
		}
		return verName;
	}

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private SharedPreferences sp;

	String serverurl="http://wap2.fundapp.example/App/version.js";
	String Imge_Url="http://wap2.fundapp.example/WebService/JsonData/GetZiXun.aspx";
	/**
	 * Version data from the first element of the server's JSON array.
	 */
	private static int newVerCode;
	public static String newVerName = "";
	/**
	 * Always returns true immediately, before the request completes.
	 */
	public boolean getServerVer() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(serverurl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONObject res;
					res = response.getJSONObject(0);
					newVerCode = res.getInt("verCode");
					newVerName = res.getString("verName");
					int verCode = getVerCode(Dorbenia_App_Login.this);
					// For example, installed 12 and server 13 opens the update prompt.
					// Constant.updata gates it and is set to "N" after showing, so later checks do
					// not prompt again while it stays "N".
					if (newVerCode > verCode) {
						if (Constant.updata == "Y") {
							updatanew mUpdateManager = new updatanew(
									Dorbenia_App_Login.this);
							mUpdateManager.checkUpdateInfo();
							Constant.updata = "N";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Shows the network-error toast when the request fails.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Toast.makeText(Dorbenia_App_Login.this,
						R.string.networkerror, Toast.LENGTH_SHORT).show();
				Log.e("sssssssss","ccccc");
			}
		});
		return true;
	}

	public static Dorbenia_App_Login ActivityMain;

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, closes both the buffer and the
	 * passed-in stream, then returns all bytes.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();
		return bout.toByteArray();
	}

	protected void onRestart() {
		super.onRestart();
	}

	public void initView() {
		left1 = (TextView) findViewById(R.id.left1);
		left2 = (TextView) findViewById(R.id.left2);
		left3 = (TextView) findViewById(R.id.left3);
		center1 = (TextView) findViewById(R.id.center1);
		center2 = (TextView) findViewById(R.id.center2);
		center3 = (TextView) findViewById(R.id.center3);
		right1 = (TextView) findViewById(R.id.right1);
		right2 = (TextView) findViewById(R.id.right2);
		right3 = (TextView) findViewById(R.id.right3);

	}
	/**
	 * Each resume restarts page statistics, starts myService and re-registers the receiver for its
	 * "com.dorbenia.myService" broadcasts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "未登录主界面");
		 
		intent = new Intent(getBaseContext(), myService.class);
		startService(intent);
		register();
		 
	}
	 
	public void register() {
		// 避免每次 onResume 重复注册导致旧的接收器泄漏
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorbenia.myService");
		registerReceiver(receiver, filter);
	}

	/**
	 * Row 0 fills the left column, row 1 the center and row 2 the right; extra rows are ignored.
	 * Any exception, such as a short row or a non-numeric field, is caught and stops the remaining
	 * columns from updating.
	 */
	public void showData(ArrayList<String[]> result) {
		try {
			for (int i = 0; i < result.size(); i++) {
				switch (i) {
				// Fields are [1] value, [2] change and [3] percent, and a '-' in the change turns
				// the column green, otherwise red. Example row "x,3000.5,-12.375,-0.125" shows
				// "3000.5" and "-12.38 -0.13%" in green.
				case 0:
					if (result.get(i)[2].contains("-")) {
						left2.setTextColor(Color.rgb(65, 169, 85));
						left3.setTextColor(Color.rgb(65, 169, 85));
					} else {
						left2.setTextColor(Color.rgb(0xff, 0, 0));
						left3.setTextColor(Color.rgb(0xff, 0, 0));
					}
					left1.setText("上证指数");
					left2.setText(fromData(result.get(i)[1]));
					left3.setText(fromData(result.get(i)[2]) + " "
							+ fromData(result.get(i)[3]) + "%");

					break;
				case 1:
					center1.setText("深证成指");
					if (result.get(i)[2].contains("-")) {
						center2.setTextColor(Color.rgb(65, 169, 85));
						center3.setTextColor(Color.rgb(65, 169, 85));
					} else {
						center2.setTextColor(Color.rgb(0xff, 0, 0));
						center3.setTextColor(Color.rgb(0xff, 0, 0));
					}
					center2.setText(fromData(result.get(i)[1]));
					center3.setText(fromData(result.get(i)[2]) + " "
							+ fromData(result.get(i)[3]) + "%");
					break;
				case 2:
					right1.setText("创业板指");
					center1.setText("深证成指");
					if (result.get(i)[2].contains("-")) {
						right2.setTextColor(Color.rgb(65, 169, 85));
						right3.setTextColor(Color.rgb(65, 169, 85));
					} else {
						right2.setTextColor(Color.rgb(0xff, 0, 0));
						right3.setTextColor(Color.rgb(0xff, 0, 0));
					}
					right2.setText(fromData(result.get(i)[1]));
					right3.setText(fromData(result.get(i)[2]) + " "
							+ fromData(result.get(i)[3]) + "%");
					break;
				default:

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds half-up to two places from the double's exact binary value, then prints the double,
	 * so trailing zeros drop: "12.375" gives "12.38", "3000.5" gives "3000.5". Non-numeric input
	 * throws NumberFormatException.
	 */
	public String fromData(String data) {
		double value = Double.valueOf(data);
		BigDecimal decimal = new BigDecimal(value);
		double rounded = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		return rounded + "";
	}

	/**
	 * Null until the first onResume; register and onDestroy check it before unregistering.
	 */
	private MyReceiver receiver = null;


	/**
	 * The quote fetch runs off the main thread. A null or empty reply sends no message, and
	 * otherwise the parsed rows go to myhandler for the UI update.
	 */
	public void setListener() {
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				String indexData=Tools.doHttpGet(Dorbenia_App_Login.this);
				if(indexData == (null) || "".equals(indexData)){
					return;
				}
				message.obj = dealdata(indexData);
				myhandler.sendMessage(message);
			}
		}.start();
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Keeping currentIndex in step lets auto-scroll continue from the user's
						// page, and lasttime makes run skip an advance right after a page change.
						currentIndex = position;
						updateIntroAndDot();
						lasttime = System.currentTimeMillis();
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	/**
	 * One 8x8 px view per article, with a 5 px left margin on every dot but the first;
	 * updateIntroAndDot sets their enabled state.
	 */
	private void initDots() {
		for (int i = 0; i < hotinfo.size(); i++) {
			View view = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					8, 8);
			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			mDotLayout.addView(view);
		}
	}

	/**
	 * Shows the title of the pager's current item and enables only the dot at that index.
	 */
	private void updateIntroAndDot() {
		int currentPage = mViewPager.getCurrentItem();
		mIntroTv.setText(hotinfo.get(currentPage).Title);
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			mDotLayout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	/**
	 * Main-thread handler; run reposts itself every 3 s until onDestroy removes its callbacks.
	 */
	private Handler handler = new Handler();
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// Skips the advance if a page was selected within the last 300 ms. With four items and
			// currentIndex 3, the next step shows 4 % 4 = 0; that page change calls
			// onPageSelected, which resets currentIndex to the shown position.
			if (300 < (System.currentTimeMillis() - lasttime)) {
				currentIndex++;
				mViewPager.setCurrentItem(currentIndex % hotinfo.size());
			}
			handler.postDelayed(run, 3000);
		}
	};
	/**
	 * Receives the service's quotes in the "data" extra, in the same format, and updates the UI
	 * directly on the main thread.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String data = intent.getExtras().getString("data");
			showData(dealdata(data));
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there; msg.obj is the row list built by
	 * dealdata.
	 */
	private Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<String[]> result = (ArrayList<String[]>) msg.obj;
			showData(result);
		};

	};

	/**
	 * Splits on ';' into rows and on ',' into fields: "a,1,2,3;b,4,5,6" gives two arrays of four.
	 * split drops trailing empty strings, so a final ';' adds no empty row.
	 */
	public ArrayList<String[]> dealdata(String data) {
		ArrayList<String[]> result = new ArrayList<String[]>();
		String[] rows = data.split(";");
		for (int i = 0; i < rows.length; i++) {
			String[] fields = rows[i].split(",");
			result.add(fields);
		}
		return result;

	}

	public void login(View v) {
		Intent intent = new Intent(this, Login_UI.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * Time of the last back press that only showed the exit toast.
	 */
	private long exitTime = 0;
	ProgressDialog pd = null;
	public class FinishUIBroadcastReceive extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Dorbenia_App_Login.this.finish();
		}
	};
	/**
	 * Stops the banner loop and unregisters the service receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		
	}
	/**
	 * Any other view id commits an empty transaction and leaves the icons as they are.
	 */
	public void change(View v) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.gz:
			fragmentTransaction.replace(R.id.fm, gzFrament);
			gz.setImageResource(R.mipmap.gz_p);
			fw.setImageResource(R.mipmap.fw_n);
			break;

		case R.id.fw:
			fragmentTransaction.replace(R.id.fm, fwFragment);
			gz.setImageResource(R.mipmap.gz_n);
			fw.setImageResource(R.mipmap.fw_p);

		}
		fragmentTransaction.commit();

	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);

	}

	/**
	 * Pairs with startService in onResume, so the service runs only while the screen is visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopService(intent);

	}

	/**
	 * Back goes to exit() instead of the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With exitTime 10000, a press at 11500 (1500 ms, not over 2000) clears the temporary
	 * preferences, finishes, opens the home screen and ends the process, while a press at 12500
	 * only shows the toast again and resets exitTime.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("tempid", "");
			editor.putString("tempbankName", "");
			editor.commit();
			finish();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0);
		}
	}

	/**
	 * Opens PublicWebView with name 93, haveinterface true and login false as extras.
	 */
	public void dpzs(View v) {
		Intent intent = new Intent(this, PublicWebView.class);
		intent.putExtra("haveinterface", true);
		intent.putExtra("name", 93);
		intent.putExtra("login", false);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void more(View v) {
		Intent intent = new Intent(this, AboutSoftware.class);
		intent.putExtra("login", false);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);

	}

}
