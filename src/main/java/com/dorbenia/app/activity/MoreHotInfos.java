/*
 * Shows news categories as a horizontal row of radio buttons above a ViewPager of HotinfoFrament
 * pages, one page per category. onCreate builds buttons and pages from the category list cached in
 * SharedPreferences, and getType then fetches the list from the server. It saves the list back,
 * adds or removes buttons to match, rebuilds every page and notifies the adapter. Radio checks and
 * pager moves meet in changeTAB. A check moves the pager, and each adapter finishUpdate scrolls
 * the strip and checks the button of the current page. Each button's id equals its index, so an
 * id, a pager position and a prefs key suffix all name the same category.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.fragment.HotinfoFrament;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreHotInfos extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener
{
	private RadioGroup radioGroup;

	private HorizontalScrollView scrollView;

	private ViewPager viewPager;

	private ArrayList<Fragment> pageViews;

	private myViewPagerAdapter viewPagerAdapter;

	/**
	 * Static, so it is shared across instances. changeTAB writes the index of the last selected
	 * tab here.
	 */
	public static int pageid = 0;

	private MyPopWindow pop;

	private int[] menuItemIds;

	private TextView title;

	private Activity activity;

	private static final String SHAREDPREFERENCES_NAME = "my_pref";

	/**
	 * Caches "hottypelen", plus "type"+i and "tag"+i for each index, between launches.
	 */
	private SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences(SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		setContentView(R.layout.more_hotinfos);
		activity = this;
		title = (TextView) findViewById(R.id.title);
		title.setText("资讯热点");
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.hotinfotype);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<Fragment>();
		// Before any fetch has been saved the length is 0, so there are no tabs or pages until the
		// server answers.
		len = settings.getInt("hottypelen", 0);
		// The screen is split into 4 slots when there are more than 3 categories, otherwise into
		// 3. For example, width 1080 with 5 categories gives 270, and with 2 categories gives 360.
		// This must run before addRadioButton, which sizes each button with it.
		tabWidth = Tools.screenWidth(this) / (len > 3 ? 4 : 3);
		for (int i = 0; i < len; i++)
		{
			addRadioButton(i);
		}
		viewPagerAdapter = new myViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		getType();
	}

	/**
	 * Index of the highlighted button. It starts at 0, the button addRadioButton checks.
	 */
	private int curre_id = 0;

	private int tabWidth;

	/**
	 * Tabs 0 to 2 keep the strip at its start. From 3 on, the selected tab is scrolled to the
	 * third visible slot: item 5 with tabWidth 270 scrolls to x 810.
	 */
	public void scroll(int item)
	{
		if (item < 3)
		{
			scrollView.scrollTo(0, 0);
		} else
		{

			scrollView.scrollTo((item - 2) * tabWidth, 0);
		}
	}

	private int len = 0;

	public void addRadioButton(int id)
	{
		RadioButton rd = (RadioButton) getLayoutInflater().inflate(
				R.layout.type_view, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		rd.setLayoutParams(lp);
		// The id is the index, so findViewById(i) in getType and changeTAB finds button i.
		rd.setId(id);
		// The tag holds the cached category id, with 0 when nothing is cached.
		rd.setTag(settings.getInt("tag" + id, 0));
		rd.setText(settings.getString("type" + id, ""));
		// The button joins the group before it is checked, so the group takes part in the check.
		radioGroup.addView(rd, radioGroup.getChildCount());
		if (id == 0)
		{
			rd.setChecked(true);
			rd.setTextColor(Color.rgb(255, 86, 86));
		}
		// This page is only used until getType answers, since getType clears pageViews and builds
		// every page again.
		HotinfoFrament page = new HotinfoFrament();
		page.setclass_id(settings.getInt("tag" + id, 0), id);
		pageViews.add(page);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void getType()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundsite.example/WebService/jsondata/GetArticleTypeName.aspx";
		// A single editor collects every write, and the finally commit saves whatever was written
		// before a JSON error stopped the loop.
		final SharedPreferences.Editor editor = settings.edit();
		client.get(url, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					JSONArray data = response.getJSONArray("data");
					editor.putInt("hottypelen", data.length());
					if (data.length() < len)
					{
						// remove from the end so the remaining indexes stay valid
						for (int j = len - 1; j >= data.length(); j--)
						{
							radioGroup.removeViewAt(j);
						}
					}
					if (data.length() > len)
					{
						for (int j = len; j < data.length(); j++)
						{
							// New buttons read prefs keys not yet written for their index. The
							// loop below then replaces their text and tag.
							addRadioButton(j);
						}
					}
					// This clear also drops the pages addRadioButton just added, so the list ends
					// with exactly one page per server entry.
					pageViews.clear();
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject jsonObject = data.getJSONObject(i);
						editor.putString("type" + i,
								jsonObject.getString("class_name"));
						RadioButton rd = (RadioButton) findViewById(i);
						HotinfoFrament page = new HotinfoFrament();
						page.setclass_id(jsonObject.getInt("id"), i);
						pageViews.add(page);
						rd.setText(jsonObject.getString("class_name"));
						rd.setTag(jsonObject.getInt("id"));
						// The server id is kept both on the button and under "tag"+i for the next
						// launch.
						editor.putInt("tag" + i, jsonObject.getInt("id"));
					}

					// getItemPosition returns POSITION_NONE, so this makes the pager rebuild every
					// page from the new list.
					viewPagerAdapter.notifyDataSetChanged();
				} catch (JSONException e)
				{
					e.printStackTrace();
				} finally
				{
					editor.commit();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		changeTAB(checkedId, true);
	}

	public void changeTAB(int checkedId, boolean ischange)
	{
		// The old button is looked up by curre_id before curre_id is overwritten. It is greyed,
		// and the new one turns red.
		RadioButton old = (RadioButton) findViewById(curre_id);
		old.setTextColor(Color.rgb(55, 55, 55));
		RadioButton cur = (RadioButton) findViewById(checkedId);
		cur.setTextColor(Color.rgb(255, 86, 86));
		curre_id = checkedId;
		pageid = curre_id;
		// A radio check passes true and moves the pager. finishUpdate passes false because the
		// pager is already there, so only the button is checked. That check can call back into
		// onCheckedChanged, which then moves the pager only to the page it already shows.
		if (ischange)
		{
			viewPager.setCurrentItem(curre_id);
		} else
		{
			cur.setChecked(true);
		}
	}

	class myViewPagerAdapter extends FragmentStatePagerAdapter
	{
		public myViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the instances prebuilt in pageViews, not new ones.
			return pageViews.get(position);
		}

		@Override
		public int getCount()
		{
			return pageViews.size();
		}

		// The pages are rebuilt when the server's categories arrive, so none is kept by position.
		@Override
		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			super.finishUpdate(container);
			int currentItem = viewPager.getCurrentItem();
			scroll(currentItem);
			// With no pages there is no tab to mark.
			if (getCount() > 0)
			{
				changeTAB(currentItem, false);
			}
		}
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
		menuItemIds = new int[]
		{ 1, 2 };
		pop = new MyPopWindow(MoreHotInfos.this, itemsOnClick, menuItemIds);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The share and about items only show a toast.
			pop.dismiss();
			switch (v.getId())
			{
			case R.id.home:
				Intent intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.share:
				Toast.makeText(activity, "分享", Toast.LENGTH_SHORT).show();
				break;
			case R.id.about:
				Toast.makeText(activity, "关于软件", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
