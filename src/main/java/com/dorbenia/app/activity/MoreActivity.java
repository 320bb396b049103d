package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorbenia.app.R;

/**
 * 单只基金页的“更多”标签：搜索其他基金、关于软件。
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
	}

	public void search(View view) {
		startActivity(new Intent(this, FundSearch.class));
	}

	public void about(View view) {
		startActivity(new Intent(this, AboutSoftware.class));
	}
}
