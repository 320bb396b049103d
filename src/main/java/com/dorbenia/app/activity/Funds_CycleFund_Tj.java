/*
 * Shows two fund investment recommendation pages, DTdsFrament and DTfhFrament, in a ViewPager
 * driven by a two-button RadioGroup. Tapping a button moves the pager. After each pager update,
 * the adapter marks the matching button and uses the ischange flag so that update does not move
 * the pager again. Text colors track the selected button, and the menu popup offers going home or
 * sharing a link that carries the user id.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.fragment.DTdsFrament;
import com.dorbenia.app.fragment.DTfhFrament;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackFragmentActivity;

import java.util.ArrayList;

/**
 * Two pages, DTdsFrament and DTfhFrament. radioIds[i] is the radio button for page i, and
 * currentRbId starts on radioIds[0] to match page 0.
 */
public class Funds_CycleFund_Tj extends SwipeBackFragmentActivity implements OnCheckedChangeListener {
	private RadioGroup radioGroup;
	/**
	 * Starts on the first button because onCreate opens page 0; onCheckedChanged repaints the view
	 * with this id as the old selection.
	 */
	private int currentRbId = R.id.dstj;
	private int[] radioIds = { R.id.dstj, R.id.fhtj };
	private ViewPager viewPager;
	private ArrayList<Fragment> pageViews;
	private DTdsFrament dstj;
	private DTfhFrament fhtj;
	// 为true时表示选中状态由翻页触发，不再切换页面
	private boolean ischange = false;
	private MyPopWindow pop;
	private int[] gd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyclefund_tj);

		TextView title = (TextView) findViewById(R.id.title);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);

		title.setText("定投推荐");

		viewPager = (ViewPager) findViewById(R.id.vPager);

		pageViews = new ArrayList<Fragment>();
		dstj = new DTdsFrament();
		pageViews.add(dstj);

		fhtj = new DTfhFrament();
		pageViews.add(fhtj);
		viewPager.setAdapter(new myViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "定投推荐");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "定投推荐");
	}

	// 查找
	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	// 更多
	public void moreFunctions(View view) {
		// A new popup is built on each call, and pop keeps it for itemsOnClick to dismiss.
		gd = new int[] { 1, 3 };
		pop = new MyPopWindow(this, itemsOnClick, gd);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	// 返回
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	// 重写dispatchKeyEvent方法
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event is consumed, but only the first press down calls back(), so key-up
		// and repeats do not finish the activity again.
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				back(null);
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A user tap pages with animation, and any id other than radioIds[0] goes to page 1. When
		// finishUpdate has set the flag, the page is already shown, so the flag is only cleared.
		if (!ischange) {
			if (checkedId == (radioIds[0])) {
				viewPager.setCurrentItem(0, true);
			} else {
				viewPager.setCurrentItem(1, true);
			}
		} else {
			ischange = false;
		}

		// The old selection is painted black and the new one white; this runs for both taps and
		// pager-driven updates.
		RadioButton old = (RadioButton) findViewById(currentRbId);
		currentRbId = checkedId;
		old.setTextColor(Color.rgb(0, 0, 0));
		RadioButton rb = (RadioButton) findViewById(checkedId);
		rb.setTextColor(Color.rgb(255, 255, 255));

	}

	class myViewPagerAdapter extends FragmentStatePagerAdapter {

		public myViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = viewPager.getCurrentItem();
			ischange = true;
			onCheckedChanged(radioGroup, radioIds[currentItem]);
			RadioButton rb = (RadioButton) findViewById(radioIds[currentItem]);
			rb.setChecked(true);
		}

	}

	// 更多
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// Dismissed first, so the popup does not stay over the next screen.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				// 跳转到主页面
				Intent intent = new Intent(Funds_CycleFund_Tj.this, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;

			case R.id.share:
				// 分享
				Intent shareIntent = new Intent(Funds_CycleFund_Tj.this, share_edit.class);
				shareIntent.putExtra("Type", "share");
				// The share link ends with the current user's id from Tools.getUserId; the title
				// and summary are fixed text.
				String share_url = "http://wap2.fundapp.example/Share_DsInvest.asp?&v=0&uid=" + Tools.getUserId(Funds_CycleFund_Tj.this);
				String content = "这是示例定投基金池,请点击查看详细";
				shareIntent.putExtra("url_Title", "示例定投推荐");
				shareIntent.putExtra("url_message", share_url);// 调用收到消息的url
				shareIntent.putExtra("url_Sum", content);// 调用收到消息的简述
				startActivity(shareIntent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;

			default:
				break;
			}
		}
	};
}
