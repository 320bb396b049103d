/*
 * Shows fund theme categories as a list whose rows each hold a grid of themes. getdata fetches the
 * categories from the ThemeClass web service into the shared hots list and binds
 * myListViewAdapter; binding a row then calls getItemData, which fetches that category's themes
 * and gives the row's grid a new MyGridViewAdapter. Tapping a theme opens ThemeFunds and tapping a
 * row's more link opens MoreTheme, each given a name and class id. The pop-up menu can go home or
 * refresh, which empties hots and runs getdata again.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyGridView;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点追踪
 * 
 */
public class HotTrack extends SwipeBackActivity {
	private Activity activity;
	private LinearLayout loading;
	private TextView head;
	private PullToRefreshListView mListView;
	/**
	 * Filled only by getdata, which appends, so it has to be emptied before a reload or rows
	 * repeat.
	 */
	private ArrayList<Hot> hots = new ArrayList<Hot>();
	private myListViewAdapter adapter;
	/**
	 * One category row; f_isShow decides whether its more link is shown.
	 */
	class Hot {
		public String f_name;
		public String f_classID;
		public boolean f_isShow;
	}

	class HotItem {
		public String f_name;
		public String f_classID;
		public boolean f_hot;
		public String syl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_pursuit);
		activity = this;
		loading = (LinearLayout) findViewById(R.id.loading);
		head = (TextView) findViewById(R.id.title);
		head.setText("热点追踪");
		mListView = (PullToRefreshListView) findViewById(R.id.p_listview);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED); // 去掉刷新
		getdata();
	}

	public void getdata() {
		loading.setVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundinfo.example/WebService/Ashx/ThemeClass.ashx?action=qy&f_classID=0";
		// On success each element of the reply's data array becomes one Hot, with f_isShow true
		// only for the string "1".
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				// For an empty body nothing is parsed and the loading view stays visible.
				if (!re.isEmpty()) {
					JSONObject result;
					try {
						result = new JSONObject(re);
						JSONArray data = result.getJSONArray("data");
						for (int j = 0; j < data.length(); j++) {
							JSONObject item = data.getJSONObject(j);
							Hot hot = new Hot();
							hot.f_name = item.getString("f_name");
							hot.f_classID = item.getString("f_classID");
							hot.f_isShow = "1"
									.equals(item.getString("f_isShow"));
							hots.add(hot);
						}
						// The adapter is created on the first successful reply; replies after a
						// refresh only notify it.
						if (adapter == null) {
							adapter = new myListViewAdapter();
							mListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						loading.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {
				loading.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * 获取热点数据
	 * 
	 * @param f_classID
	 *            热点类别
	 */
	public void getItemData(final String f_classID, final MyGridView gridView) {
		// A recycled row's grid asks again for its new category; the tag tells which reply is current.
		gridView.setTag(f_classID);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundinfo.example/WebService/Ashx/ThemeClass.ashx?action=isAll&f_classID="
				+ f_classID;
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				// Replies for a grid since rebound to another category are dropped, as are empty
				// bodies; a failure leaves the grid's earlier adapter in place.
				if (!re.isEmpty() && f_classID.equals(gridView.getTag())) {
					try {
						ArrayList<HotItem> Items = new ArrayList<HotItem>();
						JSONObject result = new JSONObject(re);
						JSONArray data = result.getJSONArray("data");
						for (int j = 0; j < data.length(); j++) {
							JSONObject item = data.getJSONObject(j);
							HotItem hotItem = new HotItem();
							hotItem.f_name = item.getString("f_name");
							hotItem.f_classID = item.getString("f_classID");
							hotItem.f_hot = "1".equals(item.getString("f_hot"));
							Items.add(hotItem);
						}
						// Each reply replaces the grid's adapter, passing the category id so the
						// cells can be styled by category.
						gridView.setAdapter(new MyGridViewAdapter(Items,
								f_classID));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {
			}

		});
	}

	/**
	 * hotpursuit cell
	 * 
	 */
	class ViewHolder1 {
		private TextView name;
		private RelativeLayout rl;
		private ImageView imageView;
	}

	/**
	 * hotpursuit gridview
	 * 
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		private ArrayList<HotItem> Items;
		private String classID;

		public MyGridViewAdapter(ArrayList<HotItem> Items, String classID) {
			this.Items = Items;
			this.classID = classID;
		}

		@Override
		public int getCount() {
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			return Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.hot_pursuit_cell, null);
				viewHolder = new ViewHolder1();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.rl = (RelativeLayout) convertView
						.findViewById(R.id.rl);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder1) convertView.getTag();
			}
			HotItem item = Items.get(position);
			viewHolder.name.setText(item.f_name);
			// The theme's class id rides on the name view, where the list adapter's item click
			// listener reads it back.
			viewHolder.name.setTag(item.f_classID);
			// Category "2" draws every cell red with white text and no icon; in other categories
			// hot themes get a blue fill and the icon, the rest the red-stroke background and dark
			// text.
			if ("2".equals(classID)) {
				viewHolder.rl.setBackgroundColor(Color.rgb(255, 85, 85));
				viewHolder.name.setTextColor(Color.rgb(255, 255, 255));
				viewHolder.imageView.setVisibility(View.GONE);
			} else {
				viewHolder.imageView.setVisibility(item.f_hot ? View.VISIBLE
						: View.GONE);
				if (item.f_hot) {
					viewHolder.rl.setBackgroundColor(Color.rgb(0, 191, 255));
					viewHolder.name.setTextColor(Color.rgb(255, 255, 255));
				} else {
					viewHolder.rl
							.setBackgroundResource(R.drawable.stroke_red_bg);
					viewHolder.name.setTextColor(Color.rgb(55, 55, 55));
				}
			}
			return convertView;
		}
	}

	/**
	 * hotpursuit ListView
	 * 
	 */
	class ViewHolder {
		private TextView type_name;
		private MyGridView gridView;
		private TextView getmore;
		private ImageView hot;
	}

	class myListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return hots.size();
		}

		@Override
		public Object getItem(int position) {
			return hots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Called each time a row is shown, so every bind issues a new request for the row's grid
		 * and sets fresh click listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.hot_pursuit_item, null);
				viewHolder = new ViewHolder();
				viewHolder.type_name = (TextView) convertView
						.findViewById(R.id.type_name);
				viewHolder.getmore = (TextView) convertView
						.findViewById(R.id.getmore);
				viewHolder.gridView = (MyGridView) convertView
						.findViewById(R.id.grid);
				viewHolder.hot = (ImageView) convertView.findViewById(R.id.hot);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Hot hot = hots.get(position);
			viewHolder.type_name.setText(hot.f_name);
			if ("2".equals(hot.f_classID)) {
				viewHolder.hot.setVisibility(View.VISIBLE);
			} else {
				viewHolder.hot.setVisibility(View.GONE);
			}
			if (hot.f_isShow) {
				viewHolder.getmore.setVisibility(View.VISIBLE);
				// The listener takes the Hot from the view's tag at click time, so it opens the
				// category the row shows when tapped.
				viewHolder.getmore.setTag(hot);
				viewHolder.getmore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Hot hot = (Hot) v.getTag();
						Intent intent = new Intent(activity,MoreTheme.class);
						intent.putExtra("name", hot.f_name);
						intent.putExtra("classID", hot.f_classID);
						startActivity(intent);
						overridePendingTransition(R.anim.in, R.anim.out);
					}
				});
			} else {
				viewHolder.getmore.setVisibility(View.GONE);
			}
			// 获取GridView 里面的内容
			getItemData(hot.f_classID, viewHolder.gridView);
			// Takes name and class id from the tapped cell's name view, as set by
			// MyGridViewAdapter.getView.
			viewHolder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							TextView name = (TextView) view
									.findViewById(R.id.name);
							Intent intent = new Intent(activity,ThemeFunds.class);
							intent.putExtra("name", name.getText().toString());
							intent.putExtra("classID", (String) name.getTag());
							startActivity(intent);
							overridePendingTransition(R.anim.in, R.anim.out);
						}
					});
			return convertView;
		}
	}
	
	/**
	 * Writes a percentage into textView, red with a leading plus unless data holds a minus sign,
	 * then green; an empty string counts as 0.00. The first and last characters are drawn at 12dp
	 * and the rest at 18dp, so if Tools.formatData returns 1.50 the text +1.50% shows + and %
	 * small and 1.50 large.
	 */
	public void formData(String data, TextView textView) {
		String datcontent="";
		datcontent = Tools
				.formatData(("".equals(data) ? "0.00" : data)) +"%";
		int color;
		if (data.contains("-")) {
			color = Color.rgb(44, 205, 146);
		} else {
			color = Color.rgb(255, 0, 0);
			datcontent = "+" + datcontent;
		}
		SpannableString text = new SpannableString(datcontent);
		text.setSpan(new ForegroundColorSpan(color), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new AbsoluteSizeSpan(18, true), 1, text.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new AbsoluteSizeSpan(12, true), text.length() - 1,
				text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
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
	 * Back is consumed on both down and up and closes the screen only on its first non-repeated
	 * press; other keys pass to the normal dispatch.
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
		// Rebuilt on every tap, so pop is the window itemsOnClick dismisses.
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
				// Clearing and notifying first empties the list at once and keeps getdata's append
				// from repeating rows.
				hots.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getdata();
				break;
			}

		}
	};
}
