/*
 * Shows the more_activity layout and adds no behaviour of its own.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorbenia.app.R;

/**
 * 单只基金页的“更多”标签。
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
	}
}
