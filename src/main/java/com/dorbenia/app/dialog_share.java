/*
 * Share chooser activity: it reads a page url, title, summary and icon url from the launching
 * intent and offers three share targets plus an exit. The two web rows call
 * share_all.sendWebFriends, which differ only in the boolean flag, and the third row calls
 * sendQQFriends. Every choice finishes the activity. Activity results are passed on to the Tencent
 * instance created in onCreate.
 */
package com.dorbenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenia.app.share.share_all;
import com.tencent.tauth.Tencent;

public class dialog_share extends Activity implements View.OnClickListener {
	Tencent mTencent;

	public static dialog_share ActivityMain;
	public static dialog_share ds;
	public static Tencent m_Tencent;

	private LinearLayout llayout_friend, llayout_qq, llayout_weixin;
	private TextView tv_exit;
	share_all share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_show_layout);
		// The static m_Tencent and the field mTencent refer to the same instance.
		m_Tencent = mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		ds = this;
		// 初始化控件
		initView();
	}

	private void initView() {
		ActivityMain = this;
		// Relies on ds having been set in onCreate before initView runs.
		share=new share_all(ds);
		Intent it = getIntent();
		url = it.getStringExtra("url_message");
		Title =  it.getStringExtra("url_Title");
		Summary =  it.getStringExtra("url_Sum");
		// icon_url falls back to an empty string when the extra is absent.
		icon_url=it.getExtras().getString("icon_url", "");
		llayout_weixin = (LinearLayout) findViewById(R.id.llayout01);
		llayout_friend = (LinearLayout) findViewById(R.id.llayout02);
		llayout_qq = (LinearLayout) findViewById(R.id.llayout03);
		tv_exit = (TextView) findViewById(R.id.dialog_show_layout_tv_exit);
		llayout_weixin.setOnClickListener(this);
		llayout_friend.setOnClickListener(this);
		llayout_qq.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
	}

	// 消费所有触摸事件
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity itself.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			// Lets the Tencent SDK receive the result of the activity it launched.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private String url;
	private String Title;
	private String Summary;
	private String icon_url;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llayout01:
			share.sendWebFriends(url,
					Title,
					Summary,icon_url,false,ds);
			finish();
			break;
		case R.id.llayout02:
			share.sendWebFriends(url,
					Title,
					Summary,icon_url,true,ds);
			finish();
			break;
		case R.id.llayout03:
			share.sendQQFriends(url,
					Title,
					Summary,icon_url);
			finish();
			break;
		case R.id.dialog_show_layout_tv_exit:
			finish();
			break;

		default:
			break;
		}
	}
}
