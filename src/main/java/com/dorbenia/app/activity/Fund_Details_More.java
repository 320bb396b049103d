/*
 * Shows eight pages of extra detail for one fund, each a fragment loading a bundled HTML asset,
 * under a strip of radio-button tabs kept in step with a ViewPager. onCreate sizes the tabs, then
 * builds every fragment up front with its asset URL and a JavaScript call carrying the fund code
 * and name from the launching intent. Tab taps move the pager through onCheckedChanged, and after
 * each pager update finishUpdate checks the matching tab and scrolls the strip, so both controls
 * share curre_id, rb and w.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.fragment.FundDetailsMoreFrament;
import com.dorbenia.app.view.MyPopWindow;

import java.util.ArrayList;

/**
 * 基金详情-更多界面
 * 说明：数据源是html5 网页，使用viewpager
 */
public class Fund_Details_More extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView title;
	private RadioGroup radioGroup;
	/**
	 * Id of the tab last colored as selected; onCheckedChanged greys this button before coloring
	 * the new one.
	 */
	private int curre_id = R.id.rb1; // 默认选中第一页
	private RadioButton rb[] = new RadioButton[8];
	private HorizontalScrollView scrollView;
	private ViewPager viewPager; // ##页面切换
	private ArrayList<Fragment> pageViews; // ##页面切换
	private Activity activity;
	private DisplayMetrics dm;
	/**
	 * Measured pixel width of the eighth tab, the distance scroll() moves per tab.
	 */
	private int w;
	private String[] urls = new String[] {
			"file:///android_asset/FundSurvey.html",
			"file:///android_asset/FundRate.html",
			"file:///android_asset/FundAllocation.html",
			"file:///android_asset/FundBullish.html",
			"file:///android_asset/FundCombination.html",
			"file:///android_asset/FundAssetAllocation.html",
			"file:///android_asset/FundBonus.html",
			"file:///android_asset/Fund_MoreNav.html" };
	/**
	 * Only indices 0 to 6 are read, one per page that calls InterFMoreInfo; the eighth page calls
	 * pageReady and takes no type.
	 */
	String[] types = new String[] {"Survey", "Rate", "Allocation", "Bullish","Combination","Assets","Bonus" };

	/**
	 * 通过getItem方法返回引用来实现必要的刷新
	 */
	public static interface refreshListener {
		public abstract void refresh();
	}
	refreshListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_details_more);
		activity = this;
		title = (TextView) findViewById(R.id.title);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.hotinfotype);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<Fragment>();
		dm = getResources().getDisplayMetrics(); // ##获取屏幕信息
		rb[0] = (RadioButton) findViewById(R.id.rb1);
		rb[1] = (RadioButton) findViewById(R.id.rb2);
		rb[2] = (RadioButton) findViewById(R.id.rb3);
		rb[3] = (RadioButton) findViewById(R.id.rb4);
		rb[4] = (RadioButton) findViewById(R.id.rb5);
		rb[5] = (RadioButton) findViewById(R.id.rb6);
		rb[6] = (RadioButton) findViewById(R.id.rb7);
		rb[7] = (RadioButton) findViewById(R.id.rb8);
		w = rb[7].getLayoutParams().width;
		// Layout has not run yet in onCreate, so the button is measured with unspecified specs to
		// get the width its content asks for.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		rb[7].measure(widthSpec, heightSpec);
		w = rb[7].getMeasuredWidth();
		// The first three tabs get 80% and the fourth 90% of that width; a measured 200 px gives
		// 160 px and 180 px.
		int w1= (int) (w*0.8);
		int w2= (int) (w*0.9);
		for (int i = 0; i < 4; i++) {
			if (i==3) {
				rb[i].getLayoutParams().width = w2;
			}else{				
				rb[i].getLayoutParams().width = w1;
			}
		}
		// Scroll step for scroll(): the measured width is already in pixels, so it is kept as it is
		// at any display density.
		w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, w, dm);
		String jjdm = getIntent().getStringExtra("jjdm");// 基金代码
		String jjmc = getIntent().getStringExtra("jjmc");// 基金名称
		title.setText(jjmc);
		// All eight fragments are built now and kept in pageViews, so the adapter hands out these
		// same instances and the refresh menu can reach the visible one by index.
		for (int i = 0; i < 8; i++) {
			FundDetailsMoreFrament fragment = new FundDetailsMoreFrament();
			String initFunction=null;
			// With code 000001 and type Rate this yields
			// javascript:InterFMoreInfo('000001','<escaped name>','Rate').
			if (i!=7) {
				 initFunction = "javascript:InterFMoreInfo('" + jsString(jjdm) + "','"
					+ jsString(jjmc) + "','" + types[i] + "')";
			}else{
				initFunction="javascript:pageReady('" + jsString(jjdm) + "','"
						+jsString(getIntent().getStringExtra("pub_DetType"))+ "','"
						+1+ "')";
			}
			fragment.seturl(urls[i],initFunction);
			pageViews.add(fragment);
		}
		viewPager.setAdapter(new myViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Tabs 0 to 3 fit at the strip's start, so it is reset; from tab 4 on it moves one tab width
	 * per extra tab, e.g. item 5 with w of 200 px scrolls to 400 px.
	 */
	public void scroll(int item) {
		if (item < 4) {
			scrollView.scrollTo(0, 0);
		} else {
			scrollView.scrollTo((item - 3) * w, 0); // 滚动到指定位置
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton old = (RadioButton) findViewById(curre_id);
		old.setTextColor(Color.rgb(55, 55, 55));
		RadioButton cur = (RadioButton) findViewById(checkedId);
		cur.setTextColor(Color.rgb(255, 86, 86));
		curre_id = checkedId;
		cur.setChecked(true);
		// Maps the eight button ids to pages 0 to 7; any other id leaves the page as it is.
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
		case R.id.rb8:
			viewPager.setCurrentItem(7);
			break;
		default:
			break;
		}
	}

	/**
	 * ## 页面切换
	 * 
	 */
	class myViewPagerAdapter extends FragmentStatePagerAdapter {
		public myViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the prebuilt fragment, so each page keeps the URL and script set in onCreate.
		 */
		@Override
		public Fragment getItem(int position) {
			
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}
		/**
		 * Runs after every pager update, swipes included; checking the current page's tab fires
		 * onCheckedChanged, which recolors the tabs and selects the same page again, so swiping
		 * and tapping end in the same state.
		 */
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			int currentItem = viewPager.getCurrentItem();
			scroll(currentItem);
			rb[currentItem].setChecked(true);
		}
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * The back key is consumed on both down and up; only its first non-repeated press closes the
	 * screen with the animation, while other keys take the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	private MyPopWindow pop;
	private int[] menuItemIds;
	// 弹出窗
	public void moreFunctions(View view) {
		// The menu is rebuilt on each tap, so pop refers to the window last shown, which
		// itemsOnClick dismisses.
		menuItemIds = new int[] { 1, 2 };
		pop = new MyPopWindow(this, itemsOnClick, menuItemIds);
		pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.refresh:
				// The assignment compiles only because FundDetailsMoreFrament is a
				// refreshListener; the page refreshed is the one currently visible.
				listener = (FundDetailsMoreFrament) pageViews
						.get(viewPager.getCurrentItem());
				listener.refresh();
				break;
			case R.id.share:
				Toast.makeText(activity, "分享", Toast.LENGTH_SHORT).show();

				break;
			case R.id.about:
				Toast.makeText(activity, "关于软件", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

}
