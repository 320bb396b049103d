/*
 * Shows seven tabs of fund lists for the fund code passed in the "Pub_Jysdm" intent extra, with
 * one MysFrament per tab, each given its tab index and that code. A row of radio buttons inside a
 * horizontal scroll view and a ViewPager stay in step. Checking a button moves the pager. After
 * each adapter update, the button for the current page is checked and the row is scrolled so that
 * tab stays visible. The fund company name reported back by the fragments is kept for the share
 * text offered in the popup menu.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.fragment.MysFrament;
import com.dorbenia.app.fragment.MysFrament.CompanyLister;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.view.MyPopWindow;

import java.util.ArrayList;

public class Fund_Fellow_fund extends FragmentActivity implements OnCheckedChangeListener, CompanyLister {
	private RadioGroup radioGroup;
	/**
	 * rb[i] is the button for page i; this order must match the page order in pageViews and the
	 * switch in onCheckedChanged.
	 */
	private RadioButton[] rb = new RadioButton[7];
	private HorizontalScrollView scrollView;
	private ViewPager viewPager;
	private ArrayList<Fragment> pageViews;
	private boolean scroll = false;
	/**
	 * Width in pixels of every tab button, copied from the first button's layout params; scroll()
	 * also uses it as the step per tab.
	 */
	private int w;
	private String f_jysdm;
	private String f_company = "";
	private MyPopWindow pop;
	private int[] gd;
	/**
	 * Id of the button currently painted as selected, so the next check change can repaint it in
	 * the normal color.
	 */
	private int cur_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fellow_fund);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.hsc);
		TextView title = (TextView) findViewById(R.id.title);
		rb[0] = (RadioButton) findViewById(R.id.rb1);
		rb[1] = (RadioButton) findViewById(R.id.rb2);
		rb[2] = (RadioButton) findViewById(R.id.rb3);
		rb[3] = (RadioButton) findViewById(R.id.rb4);
		rb[4] = (RadioButton) findViewById(R.id.rb5);
		rb[5] = (RadioButton) findViewById(R.id.rb6);
		rb[6] = (RadioButton) findViewById(R.id.rb7);

		// Every button gets the width of the first one, so the tabs are equal and scroll() can
		// compute offsets as whole multiples of w.
		this.w = rb[0].getLayoutParams().width;

		for (int i = 0; i < rb.length; i++) {
			setW(rb[i]);
		}
		title.setText("同系基金");
		f_jysdm = this.getIntent().getStringExtra("Pub_Jysdm");// 获取基金交易所代码
		viewPager = (ViewPager) findViewById(R.id.vPager);

		// Page i is a MysFrament set up with type i and the same fund code; the page count must
		// stay equal to rb.length because finishUpdate indexes rb by page number.
		pageViews = new ArrayList<Fragment>();
		MysFrament fragment = new MysFrament();
		fragment.setf_type(0, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(1, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(2, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(3, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(4, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(5, f_jysdm);
		pageViews.add(fragment);
		fragment = new MysFrament();
		fragment.setf_type(6, f_jysdm);
		pageViews.add(fragment);



		viewPager.setAdapter(new myViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		// Matches page 0 and gives the first onCheckedChanged call a previous button to repaint.
		cur_id = R.id.rb1;
	}

	public void setW(RadioButton rb) {
		ViewGroup.LayoutParams lp;
		lp = rb.getLayoutParams();
		lp.width = w;
		rb.setLayoutParams(lp);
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
			scroll(currentItem);
			scroll = true;
			rb[currentItem].setChecked(true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "同系基金");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "同系基金");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The old tab is repainted grey and the new one red before the pager moves, so the colors
		// follow both taps and page swipes.
		RadioButton old = (RadioButton) findViewById(cur_id);
		old.setTextColor(Color.rgb(55, 55, 55));
		RadioButton cur = (RadioButton) findViewById(checkedId);
		cur_id = checkedId;
		cur.setTextColor(Color.rgb(255, 86, 86));
		switch (checkedId) {
		case R.id.rb1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rb2:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rb3:
			viewPager.setCurrentItem(2);
			break;
		case R.id.rb4:
			viewPager.setCurrentItem(3);
			break;
		case R.id.rb5:
			viewPager.setCurrentItem(4);
			break;

		case R.id.rb6:
			viewPager.setCurrentItem(5);
			break;

		case R.id.rb7:
			viewPager.setCurrentItem(6);
			break;

		}


	}

	@Override
	public void sendF_COMPANY(String f_company) {
		this.f_company = f_company;
	}

	/**
	 * Keeps the current tab in view: pages 0 to 2 scroll to the start, and later pages scroll by
	 * (i - 2) tab widths. For example, with w = 100, page 4 scrolls to x = 200, leaving that tab
	 * third from the left.
	 */
	public void scroll(int i) {
		if (i < 3) {
			scrollView.scrollTo(0, 0);
		} else {
			i = (i - 2) * w;
			scrollView.scrollTo(i, 0);
		}
	}

	// 更多
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed before acting, so it does not stay over the next screen.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				// 跳转到主页面
				Intent intent = new Intent(Fund_Fellow_fund.this, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;

			case R.id.share:
				// 分享
				Intent shareIntent = new Intent(Fund_Fellow_fund.this.getApplicationContext(), share_edit.class);
				shareIntent.putExtra("Type", "share");
				// The share link carries the fund code from the intent, and the summary includes
				// the company name reported by the fragments.
				String url = "http://wap2.fundapp.example/Share_TxFund.asp?f_jysdm=" + f_jysdm;
				shareIntent.putExtra("url_message", url);// 调用收到消息的url
				shareIntent.putExtra("url_Title", "同系基金");// 调用收到消息的标题
				shareIntent.putExtra("url_Sum", "这是" + f_company + "公司旗下基金业绩表");// 调用收到消息的简述
				startActivity(shareIntent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;

			default:
				break;
			}
		}
	};

	// 更多
	public void moreFunctions(View view) {
		// A new popup is built on each call and kept in pop, so itemsOnClick can dismiss it.
		gd = new int[] { 1, 3 };
		pop = new MyPopWindow(this, itemsOnClick, gd);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	// 查找
	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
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
		// and auto-repeat events do not finish the activity a second time.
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
}
