/*
 * Home activity that hosts three tab fragments in the fm container. change swaps the fragment and
 * updates the tab icons, and onCreate picks the first tab from the state extra. The activity
 * registers itself with MyApplication and closes when the "Loginmainfinish" broadcast arrives. It
 * starts myService on each resume, stops it on stop, and turns back into a double-press exit.
 */
package com.dorbenia.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.fragment.LoginFWFragment;
import com.dorbenia.app.fragment.LoginGZFrament;
import com.dorbenia.app.fragment.LoginXXFragment;
import com.dorbenia.app.service.myService;

/**
 * 首页（游客和登录用户共用）：关注、服务、消息三个标签。登录后由登录页带 login/state 打开，
 * state 是要求登录的那个标签（401/402/403 在关注页，756/234/105 在服务页）。
 */
public class LoginedMain extends FragmentActivity {

	private LoginGZFrament gzFrament;
	private LoginFWFragment fwFragment;
	private LoginXXFragment xxFragment;
	private ImageView gz, fw;
	private TextView xx;
	private Intent intent;
	private BroadcastReceiver finishReceiver;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logined_main);
		((MyApplication) getApplication()).setActivity(this);
		gz = (ImageView) findViewById(R.id.gz);
		fw = (ImageView) findViewById(R.id.fw);
		xx = (TextView) findViewById(R.id.xx);
		gzFrament = new LoginGZFrament();
		fwFragment = new LoginFWFragment();
		xxFragment = new LoginXXFragment();
		// state defaults to 0, and it reaches gzFrament only when the login extra is true.
		int state = getIntent().getIntExtra("state", 0);
		if (getIntent().getBooleanExtra("login", false)) {
			gzFrament.changeState(state);
		}
		// These three codes select the fw tab; any other value, including 0, opens gz.
		if (state == 756 || state == 234 || state == 105) {
			change(fw);
		} else {
			change(gz);
		}
		// 退出登录时关闭首页
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver, new IntentFilter("Loginmainfinish"));
	}

	public void change(View v) {
		Fragment fragment;
		// Any view other than fw or xx, including gz itself, falls to the default and shows
		// gzFrament.
		switch (v.getId()) {
		case R.id.fw:
			fragment = fwFragment;
			break;
		case R.id.xx:
			fragment = xxFragment;
			break;
		default:
			fragment = gzFrament;
		}
		// All three indicators are reset on every switch, so only the chosen tab shows as pressed.
		gz.setImageResource(fragment == gzFrament ? R.mipmap.gz_p : R.mipmap.gz_n);
		fw.setImageResource(fragment == fwFragment ? R.mipmap.fw_p : R.mipmap.fw_n);
		xx.setSelected(fragment == xxFragment);
		// replace removes whatever is in fm; because the fragments are kept in fields, switching
		// back re-adds the same instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.fm, fragment).commit();
	}

	public void search(View view) {
		startActivity(new Intent(this, FundSearch.class));
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void more(View view) {
		startActivity(new Intent(this, AboutSoftware.class));
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Not calling super keeps the platform from finishing the activity on the first press.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 再按一次退出：清掉本次登录（tempid），回到桌面并结束进程
	public void exit() {
		// A second press within 2000 ms exits; otherwise the time is recorded and the hint is
		// shown. Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only show the hint
		// again. Since exitTime starts at 0, the first press always shows the hint.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Clearing tempid makes Tools.isunlogin report logged out afterwards; commit writes
			// synchronously, before System.exit ends the process.
			getSharedPreferences("my_pref", MODE_PRIVATE).edit().putString("tempid", "").putString("tempbankName", "").commit();
			finish();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Intent is built on each resume, and onStop stops the service with it, so the
		// service runs between resume and stop.
		intent = new Intent(getBaseContext(), myService.class);
		startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopService(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(finishReceiver);
	}
}
