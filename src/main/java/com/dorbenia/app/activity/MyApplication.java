/*
 * Process-wide holder for flags shared between screens and for the current home activity; each
 * field is a plain getter/setter pair. onCreate initialises the ImageLoader singleton once with
 * default settings; the adapters and Tools.setImage call displayImage on it later.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局状态：是否从游客首页进入(isread)、账户列表是否有改动(change)、打开的通知页数(pagnum)，
 * 以及当前的首页，登录成功后由登录页关闭旧的首页。
 */
public class MyApplication extends Application {

	private boolean isread = false;
	private boolean change = false;
	private int pagnum = 0;
	/**
	 * Set by LoginedMain.onCreate so that another screen can reach and finish that home activity.
	 */
	private Activity activity;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public boolean getIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public boolean getChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	public int getpagnum() {
		return pagnum;
	}

	public void setpagnum(int pagnum) {
		this.pagnum = pagnum;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
