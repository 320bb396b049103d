/*
 * Guide screen whose enter button opens LoginedMain with the in/out transition, then finishes
 * itself so that back does not return here.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorbenia.app.R;

/**
 * 第一次打开时的引导页，点“进入”到首页。
 */
public class GuidePage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
	}

	public void enter(View view) {
		startActivity(new Intent(this, LoginedMain.class));
		overridePendingTransition(R.anim.in, R.anim.out);
		finish();
	}
}
