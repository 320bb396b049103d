/*
 * Lists the funds of one theme class, fetched page by page from a web service, with
 * pull-to-refresh, sortable return columns and a popup menu for home and share. getData builds its
 * request from page, orderBy, ziDuan and f_classID, and appends each result to funds, the list
 * that myAdapter reads. sort and a pull-down reset page to 1 and clear funds before fetching. A
 * pull-up only advances page, so new rows are added at the end. Tapping a row opens Fund_BaseInfo
 * with the code, the name and the f_0030 value stored as a tag when the row was bound.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeFunds extends SwipeBackActivity implements
		OnRefreshListener2<ListView> {
	private PullToRefreshListView listView;
	private myAdapter adapter;
	private LinearLayout loading;
	private TextView my_info,head;
	private TextView column2,column3;
	private Activity activity;
	/**
	 * The first query sorts descending by field "2", the same field a column3 tap selects. sort
	 * changes both values.
	 */
	private String orderBy = "desc", ziDuan = "2", f_classID;
	private int page = 1;
	private MyPopWindow pop;
	private int[] menuItemIds;
	/**
	 * getData appends to this list, the adapter reads it, and sort and onPullDownToRefresh clear
	 * it.
	 */
	private ArrayList<JSONObject> funds = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_funds);
		activity = this;
		my_info = (TextView) findViewById(R.id.my_info);
		head = (TextView) findViewById(R.id.title);
		column2 = (TextView)findViewById(R.id.column2);
		column3 = (TextView)findViewById(R.id.column3);
		
		head.setText(getIntent().getStringExtra("name"));
		f_classID = getIntent().getStringExtra("classID");

		loading = (LinearLayout) findViewById(R.id.loading);
		listView = (PullToRefreshListView) findViewById(R.id.listview);

		// 设置拉动模式
		listView.setMode(Mode.BOTH);

		// 设置拉动提示
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Values come from the tapped row's views rather than from funds by position. The
				// tag set in getView holds f_0030 and is sent on as type.
				TextView tv = (TextView)view.findViewById(R.id.f_jysdm);
				TextView tv_name = (TextView)view.findViewById(R.id.F_NAME);
				Intent intent = new Intent(activity, Fund_BaseInfo.class);
				intent.putExtra("type", tv.getTag().toString());
				intent.putExtra("f_jysdm", tv.getText());
				intent.putExtra("f_name", tv_name.getText());
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
		// The spinner is hidden again in both onSuccess and onFailure.
		loading.setVisibility(View.VISIBLE);
		getData();

	}

	/** 获取主题基金数据 */
	public void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Pages hold 30 rows and page starts at 1. For example, the second pull-up with the
		// default order requests page=3&pageSize=30&orderBy=desc&ziDuan=2.
		String url = "http://wap.fundsite.example/WebService/Ashx/ThemeClass.ashx?action=band&f_classID="
				+ f_classID
				+ "&page="
				+ page
				+ "&pageSize=30&orderBy="
				+ orderBy + "&ziDuan=" + ziDuan;
		
		Log.e("UUU", url);
		client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				// A non-empty body must be a JSON object with a data array. Its rows are appended
				// in order, and a parse error is only printed.
				if (!re.isEmpty()) {
					try {
						JSONArray data = new JSONObject(re).getJSONArray("data");
						for (int j = 0; j < data.length(); j++) {
							funds.add(data.getJSONObject(j));
						}
						// The adapter is created on the first successful response and is only
						// notified afterwards.
						if (adapter == null) {
							adapter = new myAdapter();
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (funds.size() != 0) {
					page--;
					Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
				}
				// 设置加载数据完后的提示时间后消失
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
				// The empty-state text shows only when no rows have been loaded at all.
				if (funds.size() == 0) {
					my_info.setVisibility(View.VISIBLE);
				} else {
					my_info.setVisibility(View.GONE);
				}
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure, page and funds keep their values and the refresh ends at once,
				// without the one-second delay.
				loading.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		});

	}

	/**
	 * 判断是否为负数
	 */
	public boolean isNegativeOrEmpty(String data) {
		// True when the text holds a minus sign anywhere or is empty. For example, "-1.20" and ""
		// give true and "3.5" gives false. getView colours true green and false red.
		boolean flag = false;
		if (data.contains("-") || data.isEmpty()) {
			flag = true;
		}
		return flag;
	}

	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and items come straight from funds, so each change to that list must be
			// followed by notifyDataSetChanged.
			return funds.size();
		}

		@Override
		public Object getItem(int position) {
			return funds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row view is inflated only when there is none to recycle. Its TextViews are cached
			// in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.theme_funds_items, null);
				viewHolder = new ViewHolder();
				viewHolder.F_NAME = (TextView) convertView
						.findViewById(R.id.F_NAME);
				viewHolder.f_jysdm = (TextView) convertView
						.findViewById(R.id.f_jysdm);
				viewHolder.f_0004 = (TextView) convertView
						.findViewById(R.id.f_0004);
				viewHolder.f_0009 = (TextView) convertView
						.findViewById(R.id.f_0009);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject jsonObject = funds.get(position);
			try {
				viewHolder.F_NAME.setText(jsonObject.getString("F_NAME"));
				viewHolder.f_jysdm.setText(jsonObject.getString("f_jysdm"));
				// The f_0030 value sits on the code view's own tag, separate from the row's
				// ViewHolder tag; the item click listener reads it back.
				viewHolder.f_jysdm.setTag(jsonObject.getString("f_0030"));
				// A percent sign is appended to the raw string, so an empty value shows just %.
				viewHolder.f_0004.setText(jsonObject.getString("f_0004") + "%");
				viewHolder.f_0009.setText(jsonObject.getString("f_0009") + "%");

				viewHolder.f_0004
						.setTextColor(isNegativeOrEmpty(jsonObject.getString("f_0004")) ? Color
								.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
				viewHolder.f_0009
						.setTextColor(isNegativeOrEmpty(jsonObject.getString("f_0009")) ? Color
								.rgb(65, 159, 85) : Color.rgb(255, 85, 85));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's four TextViews, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView F_NAME, f_jysdm, f_0004, f_0009;
	}

	/** 排序 */
	public void sort(View view) {
		// Starts a fresh query at page 1 with an empty list. The adapter is notified so the old
		// rows disappear before the response arrives.
		loading.setVisibility(View.VISIBLE);
		page = 1;
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		TextView textView = (TextView) view;
		String text = textView.getText().toString();
		// 1升序，2降序，3 默认
		int type;
		// The arrow at the end of the tapped label gives the current order. ↓ switches to
		// ascending, ↑ switches to descending, and a label without an arrow starts at descending.
		// So 今年收益率 becomes 今年收益率↓ (desc), then 今年收益率↑ (asc), then ↓ again.
		if (text.contains("↓")) {
			orderBy = "asc";
			type = 1;
		} else if (text.contains("↑")) {
			orderBy = "desc";
			type = 2;
		} else {
			orderBy = "desc";
			type = 3;
		}

		changText(type, textView, view.getId());

		// column2 sorts by field "3" and column3 by field "2". Any other view keeps the previous
		// field.
		switch (view.getId()) {
		case R.id.column2://今年收益率
			ziDuan = "3";
			break;
		case R.id.column3://近三月收益率
			ziDuan = "2";
			break;

		default:
			break;
		}
		getData();
	}

	/**
	 * Types 1 and 2 drop the label's last character, the arrow, and append the opposite one. Type
	 * 3 keeps the whole text and appends ↓. It also resets the other column's label to plain text,
	 * so only one column shows an arrow.
	 */
	public void changText(int type, TextView tv, int id) {
		switch (type) {
		case 1:
			tv.setText(tv.getText().toString()
					.substring(0, tv.getText().toString().length() - 1)
					+ "↑");
			break;
		case 2:
			tv.setText(tv.getText().toString()
					.substring(0, tv.getText().toString().length() - 1)
					+ "↓");
			break;
		case 3:
			tv.setText(tv.getText().toString()
					.substring(0, tv.getText().toString().length())
					+ "↓");
			if(id==R.id.column2){
				column3.setText("近三月收益率");
			}else{
				column2.setText("今年收益率");
			}
				
			break;

		default:
			break;
		}
	}

	/** 下拉刷新 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same reset as sort, but the current orderBy and ziDuan are kept.
		page = 1;
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();

	}

	/** 上拉加载 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances page before fetching. onSuccess steps it back if that page comes back empty.
		page++;
		getData();

	}

	/** 跳转到搜索页面 */
	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/** 返回按钮 **/
	public void back(View v) {
		// Unlike a result-setting back, this only finishes and animates.
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	};

	/** 捕捉返回按钮的点击事件 **/
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed, but only the first key-down calls back. Other keys go
		// to the superclass.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	/** 弹出菜单项的点击事件 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			pop.dismiss();
			Intent intent;
			switch (v.getId()) {
			case R.id.home:
				intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.share:
					intent = new Intent(activity,
							share_edit.class);
					intent.putExtra("Type", "share");
					// The share link is built from the classID extra as given. The title appends a
					// fixed suffix to the theme name.
					intent
							.putExtra("url_message",
									"http://wap.fundsite.example/Share_ZtFund.asp?typeid="
											+ getIntent().getStringExtra("classID"));
					intent.putExtra("url_Sum", getIntent().getStringExtra("name"));
					intent.putExtra("url_Title", getIntent().getStringExtra("name")+"主题基金列表");
					startActivity(intent);
				break;
			}
		}
	};
	public void moreFunctions(View view) {
		// The listener above handles only the home and share ids. Any other clicked id just closes
		// the popup.
		menuItemIds = new int[] {1, 3};
		pop = new MyPopWindow(ThemeFunds.this, itemsOnClick,
				menuItemIds);
		pop.showAtLocation((View) ThemeFunds.this.findViewById(R.id.main),
				Gravity.TOP, 0, 0);
	}
}
