/*
 * Hosts three tabbed diagnosis pages for one account whose ids and name arrive as intent extras
 * and are exposed through getters. Each tab is a CanonSuggestFrament created on first use with its
 * position as type. getdata fetches three counts into badge views info1 to info3, whose tags 0 to
 * 2 match the tab positions; a badge shows only when its count is positive and its tab is not the
 * current page. refreshinfo, the listener callback, records the current page and either refetches
 * the counts or recomputes the badges from their text.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Interface.RefreshInfoListener;
import com.dorbenia.app.R;
import com.dorbenia.app.fragment.CanonSuggestFrament;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanonSuggest extends FragmentActivity implements
		RefreshInfoListener {

	private TextView head;
	private TextView info1, info2, info3;
	/**
	 * Fragment cache indexed by tab position, filled by getItem.
	 */
	private CanonSuggestFrament[] fragments = new CanonSuggestFrament[3];
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private DisplayMetrics dm;
	/**
	 * Current tab, compared with each badge's tag; it starts at 0, matching setCurrentItem(0).
	 */
	private int page = 0;
	private MyPopWindow pop;
	private int[] gd;
	private Activity activity;
	private String cid, aid, c_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canon_suggest);
		activity = this;

		head = (TextView) findViewById(R.id.title);
		aid = getIntent().getStringExtra("aid");
		cid = getIntent().getStringExtra("cid");
		c_name = getIntent().getStringExtra("c_name");

		head.setText("健诊");
		info1 = (TextView) findViewById(R.id.info1);
		// Each tag equals the tab position of its badge, read back in setTextinfo.
		info1.setTag(0);
		info2 = (TextView) findViewById(R.id.info2);
		info2.setTag(1);
		info3 = (TextView) findViewById(R.id.info3);
		info3.setTag(2);		
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIshaveinfo(true);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
		tabs.setFadeEnabled(true);
		pager.setCurrentItem(0);	
		getdata();
	}

	public String getAid() {
		return aid;
	}

	public String getCid() {
		return cid;
	}

	public String getC_name() {
		return c_name;
	}
	private void setTabsValue() {

		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are given in dp or sp and converted to pixels with the display metrics.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#fc761c"));
		tabs.setSelectedTextColor(Color.parseColor("#fc761c"));
		tabs.setTextColor(Color.parseColor("#373737"));
		tabs.setTabBackground(Color.TRANSPARENT);
	}

	@Override
	public void refreshinfo(int position, boolean refresh) {
		page = position;
		if (refresh) {
			getdata();
		} else {
			setTextVis(info1);
			setTextVis(info2);
			setTextVis(info3);
			switch (position) {
			case 0:
				info1.setVisibility(View.GONE);
				break;
			case 1:
				info2.setVisibility(View.GONE);
				break;
			case 2:
				info3.setVisibility(View.GONE);
				break;
			}
		}

	}

	public void setTextVis(TextView info) {
		// Text "0" or empty counts as having no badge.
		if ("0".equals(info.getText().toString().trim()) || info.getText().toString().trim().isEmpty()) {
			info.setVisibility(View.GONE);
		} else {
			info.setVisibility(View.VISIBLE);
		}

	}

	public void getdata() {
		// Requests the first page with page size 1 for the account from the intent.
		String url = "http://wap.fundportal.example/WebService/jsondata/GetAccountZdInfo.aspx?userid="
				+ Tools.getencryptId(activity) +"&accid="+aid+ "&f_type=0&action=0&pageSize=1&pageNum=1";
		Log.e("uuu", url);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					try {
						JSONArray data = new JSONObject(re)
								.getJSONArray("data1");
						// All three counts come from the first element of data1; a JSON error is
						// printed and the badges keep their old values.
						setTextinfo(data.getJSONObject(0).getInt("zczd"), info1);
						setTextinfo(data.getJSONObject(0).getInt("yhjy"), info2);
						setTextinfo(data.getJSONObject(0).getInt("yhpg"), info3);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {

			}
		});
	}

	/**
	 * A positive count is written and shown unless its tab is current; zero or a negative count is
	 * written as "0" and hidden, which setTextVis also treats as hidden.
	 */
	public void setTextinfo(int info_num, TextView info) {
		if (info_num > 0) {
			info.setText("" + info_num);
			if ((Integer) info.getTag() == page) {
				info.setVisibility(View.GONE);
			} else {
				info.setVisibility(View.VISIBLE);
			}
		} else {
			info.setText("" + 0);
			info.setVisibility(View.GONE);
		}
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "资产诊断", "优化建议", "优化评估" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			// Each position gets one fragment, reused on later calls, with f_type equal to the
			// position 0 to 2.
			if (fragments[position] == null) {
				fragments[position] = new CanonSuggestFrament();
				fragments[position].setf_type(position);
			}
			return fragments[position];
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "健诊");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "健诊");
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event is consumed; only the first ACTION_DOWN with no repeats closes the
		// screen, and other keys use the default dispatch.
		boolean dispatched = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			dispatched = super.dispatchKeyEvent(event);
		}
		return dispatched;
	}

	public void moreFunctions(View view) {
		// A single entry is passed, and the listener below handles only the home id.
		gd = new int[] { 1 };
		pop = new MyPopWindow(activity, itemsOnClick, gd);
		pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {

			case R.id.home:
				Intent intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			default:
				break;
			}
		}
	};
}
