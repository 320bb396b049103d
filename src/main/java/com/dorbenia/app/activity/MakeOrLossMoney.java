/*
 * Shows two tabbed MakeorLossPage lists in a ViewPager under a PagerSlidingTabStrip. The header
 * text and the statistics page name both come from the "action" intent extra. action is handed to
 * each page when the adapter builds it, and the bottom RadioGroup reloads both pages with a type.
 * A popup menu either goes home or refreshes the page on screen. onResume and onPause report page
 * start and end to StatService under name, which onCreate sets first.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.fragment.MakeorLossPage;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.PagerSlidingTabStrip;

/**
 * 赚了或者亏损基金页面
 */
public class MakeOrLossMoney extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener
{

	private PagerSlidingTabStrip tabs;

	private DisplayMetrics dm;

	private ViewPager pager;

	/**
	 * Two pages, one per tab title. The adapter's getItem fills them lazily, and instantiateItem
	 * also takes the pages the pager gets back after a recreation, so the refresh menu and
	 * onCheckedChanged work on the same instances the pager shows.
	 */
	private MakeorLossPage[] fragments = new MakeorLossPage[2];

	private Activity activity;

	private RadioGroup bottom;

	/**
	 * Defaults to 1 and is replaced in onCreate. Only 1 picks the first title, and any other value
	 * picks the second.
	 */
	private int action = 1;

	private TextView head;

	private MyPopWindow pop;

	private int[] menuItemIds;

	/**
	 * Reported to StatService as the page name, so its start and end calls use the same string.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_or_loss_money);
		activity = this;
		head = ((TextView) findViewById(R.id.title));
		// A missing extra gives 1, the same as the field default.
		action = getIntent().getIntExtra("action", 1);
		if (action == 1)
		{
			head.setText("赚钱啦");
			name = "赚钱啦";
		} else
		{
			head.setText("亏损了");
			name = "亏损了";
		}
		bottom = (RadioGroup) findViewById(R.id.bottom);
		bottom.setOnCheckedChangeListener(this);
		// Must be read before setTabsValue, which converts every size with it.
		dm = getResources().getDisplayMetrics();

		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// The strip is given a pager that already has its adapter, so the two titles exist when it
		// is bound.
		tabs.setViewPager(pager);
		// Sizes are given in dp or sp and turned into pixels: 4 dp at density 2.0 gives an 8 px
		// indicator.
		setTabsValue();
		tabs.setFadeEnabled(true);
		pager.setCurrentItem(0);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter
	{

		private final String[] titles =
		{ "未查阅", "已查阅" };

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the pager finds the restored page by itself, without getItem.
			fragments[position] = (MakeorLossPage) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public Fragment getItem(int position)
		{
			// An entry already filled, here or by instantiateItem, is returned as is, so a page is
			// never built twice.
			if (fragments[position] == null)
			{
				fragments[position] = new MakeorLossPage();
				// Each page is built with 1, its own position, and the activity's action.
				fragments[position].setinit(1, position, action);
			}
			return fragments[position];
		}

	}

	private void setTabsValue()
	{
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff5555"));
		tabs.setSelectedTextColor(Color.parseColor("#ff5555"));
		tabs.setTextColor(Color.parseColor("#373737"));
		tabs.setTabBackground(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this, name);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, name);
	}

	public void search(View view)
	{

		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void back(View v)
	{
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the first down event of the back key calls back, but every back event returns true,
		// so the default back handling never runs. back ignores its view, so null is passed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
			{
				back(null);
			}
			return true;
		} else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 弹出 功能菜单
	 * 
	 * @param view
	 */
	public void moreFunctions(View view)
	{
		// The two ids are handed to MyPopWindow unchanged, and the window is shown at the top of
		// R.id.main.
		menuItemIds = new int[]
		{ 1, 2 };
		pop = new MyPopWindow(MakeOrLossMoney.this, itemsOnClick, menuItemIds);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The popup is dismissed before any action, including for unknown ids.
			pop.dismiss();
			switch (v.getId())
			{
			case R.id.home:
				Intent intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				// This screen is finished after home starts, so it does not stay beneath it.
				finish();
				break;
			case R.id.refresh:
				// The current tab, 0 or 1, is the index of the page to refresh.
				int page_type = pager.getCurrentItem();
				fragments[page_type].Refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int id)
	{
		// Any radio change returns to the first tab and reloads both pages with the new f_type. An
		// unmatched id keeps f_type 1. A radio state restored before the pager has taken back its
		// pages changes nothing: the restored pages keep their own f_type.
		if (fragments[0] == null)
		{
			return;
		}
		pager.setCurrentItem(0);
		int f_type = 1;
		switch (id)
		{
		case R.id.dzjj_list:
			f_type = 1;
			break;
		case R.id.zsy_list:
			f_type = 2;
			break;
		}
		// Both pages get the same f_type, each with its own position.
		fragments[0].refreshdata(f_type, 0);
		fragments[1].refreshdata(f_type, 1);
	}

}
