/*
 * Shows a splash screen for about three seconds while it sets up the push service, the location
 * client and the local fund database, then opens the next screen from a background thread. The
 * timer thread shares m_bPaused and m_bSplashActive with the lifecycle and key handlers: onPause
 * freezes the countdown and the menu key ends it early. On the first run it records the guide flag
 * and opens GuidePage; after that the saved "id" decides between LoginedMain and Login_UI.
 * onResume starts location updates when no "tempid" is stored, and the listener saves one location
 * fix to preferences and then stops the client.
 */
package com.dorbenia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.activity.GuidePage;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.util.Tools;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Dorbenia_App_Splashy extends Activity {
	/**
	 * Exposes the running splash instance through a static field, assigned at the start of
	 * onCreate.
	 */
	public static Dorbenia_App_Splashy ActivityMain;

	/**
	 * Total wait in milliseconds, counted in 100 ms ticks, so 3000 means 30 unpaused ticks.
	 */
	private long m_dwSplashTime = 3000;
	/**
	 * Written by onPause and onResume on the UI thread and read by the timer thread on every tick.
	 */
	private boolean m_bPaused = false;
	/**
	 * Cleared by the menu key, which ends the wait loop at its next check.
	 */
	private boolean m_bSplashActive = true;

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	/**
	 * The "my_pref" store holds the guide flag, the saved id, tempid and the location fields
	 * written by the listener.
	 */
	private SharedPreferences settings;
	private FundDAO dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityMain = Dorbenia_App_Splashy.this;
		setContentView(R.layout.activity_dorbenia_app_layout_splashy);
		PushManager.getInstance().initialize(this.getApplicationContext());

		// The client is only created here; initLocation starts it from onResume.
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		settings = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		dao = new FundDAO(this);
		SharedPreferences sp = getSharedPreferences("dorbenia", MODE_PRIVATE);
		sp.getBoolean("isFirst", true);
		// The database check or copy runs on the UI thread before the timer starts, so the three
		// seconds begin after it finishes.
		initFundsDB();
		Thread splashTimer = new Thread() {
			@Override
			public void run() {
				try {
					try {
						long ms = 0;

						// Paused ticks still sleep but add nothing, so one second spent paused
						// stretches the total wait to at least four seconds.
						while (m_bSplashActive && (ms < m_dwSplashTime)) {
							sleep(100);
							// 暂停时不计时
							if (!m_bPaused)
								ms += 100;
						}
						// The flag is false on the first run, which sends control to the guide
						// branch below.
						if (settings.getBoolean(KEY_GUIDE_ACTIVITY, false)) {
							// An empty saved id opens LoginedMain directly, and a non-empty id
							// opens Login_UI with that id and the remember and splashy flags set.
							if ("".equals(settings.getString("id", ""))) {
								Intent intent = new Intent(
										Dorbenia_App_Splashy.this,
										LoginedMain.class);
								startActivity(intent);
								overridePendingTransition(R.anim.in, R.anim.out);
							} else {
								Intent intent = new Intent(
										Dorbenia_App_Splashy.this, Login_UI.class);
								intent.putExtra("isremember", true);
								intent.putExtra("id",
										settings.getString("id", ""));
								intent.putExtra("splashy", true);

								startActivity(intent);
								overridePendingTransition(R.anim.in, R.anim.out);
							}
						} else {
							// 修改SharedPreferences，表明已经进入过引导页面
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean(KEY_GUIDE_ACTIVITY, true);
							editor.commit();
							Intent intent = new Intent(Dorbenia_App_Splashy.this,
									GuidePage.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in, R.anim.out);
						}
					} catch (Exception e) {
						Log.e("Splash", e.getMessage());
					}
				} finally {
					// Runs whether navigation succeeded or threw, so the splash activity does not
					// stay on the back stack.
					Dorbenia_App_Splashy.this.finish();
				}
			}
		};
		splashTimer.start();
	}

	/**
	 * Makes sure dorbenia.sqlite exists with the expected schema by copying the bundled raw
	 * resource when the file is missing or the funds table lacks fund_code1. Each successful path
	 * then calls Tools.addData.
	 */
	private void initFundsDB() {
		File file = getDatabasePath("dorbenia.sqlite"); // "/data/data/packname/databases/dorbenia.sqlite";
		// Creates the databases directory so that FileOutputStream can create the file on a fresh
		// install.
		file.getParentFile().mkdirs();
		if (file.exists()) {
			// 如果文件存在，再看看表有没有新加
			SQLiteDatabase db = openOrCreateDatabase("dorbenia.sqlite",
					MODE_PRIVATE, null);
			// The presence of this column acts as the schema check that decides whether the old
			// file is replaced.
			if (!Tools.checkColumnExist(db, "funds", "fund_code1")) {
				// The handle is closed before deleteDatabase removes the file.
				db.close();
				deleteDatabase("dorbenia.sqlite");
				// 拷贝数据库文件dsfof.sqlite到"/data/data/packname/databases/"目录下
				try {
					// 加载dsfof.db以字节流的形式写入到创建好的dsfof.sqlite文件中
					InputStream is;

					is = this.getResources().openRawResource(R.raw.dorbenia);

					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[10240];
					int count = 0;

					// Copies in 10240-byte chunks and writes only the bytes read, so a 25000-byte
					// resource is written as 10240, 10240 and 4520.
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					fos.close();
					is.close();
					Tools.addData(dao);
				} catch (Exception e) {
					// If the copy fails, addData is skipped, but createManagerHistory below still
					// runs.
					e.printStackTrace();
				}
			} else {
				db.close();
				Tools.addData(dao);
			}
		} else {
			try {
				// 加载dsfof.db以字节流的形式写入到创建好的dsfof.sqlite文件中
				InputStream is;
				is = this.getResources().openRawResource(R.raw.dorbenia);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[10240];
				int count = 0;

				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				Tools.addData(dao);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs on every path, including after a failed copy.
		dao.createManagerHistory();
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);

		mLocationClient.setLocOption(option);
		// The scan span repeats requests every 1000 ms, but the listener stops the client after
		// its first result.
		mLocationClient.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Freezes the splash countdown while the activity is in the background.
		m_bPaused = true;

	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bPaused = false;
		// Location is requested only while no "tempid" is stored, and this is checked again on
		// every resume.
		if ("".equals(settings.getString("tempid", ""))) {
			initLocation();
		}
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		// Returns true for every key, so all key presses are consumed here.
		super.onKeyDown(iKeyCode, event);

		switch (iKeyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Ends the wait early, so the timer thread moves on to navigation after at most one
			// more 100 ms sleep.
			m_bSplashActive = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return true;
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Saves the fix's province, city and district, the push client id and the OS release
			// string, then stops the client so that one fix is stored per start.
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("province", location.getProvince());
			editor.putString("city", location.getCity());
			editor.putString("district", location.getDistrict());
			editor.putString("cid", PushManager.getInstance().getClientid(
					Dorbenia_App_Splashy.this));
			editor.putString("version", Build.VERSION.RELEASE);
			editor.commit();
			mLocationClient.stop();
		}
	}
}
