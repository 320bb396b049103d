/*
 * Lists the user's recommended funds or followed funds, chosen by the "recome" intent extra, which
 * sets the title, the endpoint and the share text. getData builds the URL from the current sort
 * field (orderBy) and direction (orderSx), appends each returned JSON object to datasgz and
 * rebinds a new adapter. Pull-down refresh and a sort-header tap both clear datasgz and call
 * getData again, so each response replaces what is shown. A row tap either opens a choice popup or
 * goes straight to fund details, depending on whether the row's message view is visible.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.adapter.MyRecommendOrAttentionAdapter;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SelectDetailPoP;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecommendOrMyAttention extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private TextView title;// 标题栏
	/**
	 * True shows recommendations and false shows followed funds; read once from the intent in
	 * onCreate.
	 */
	private boolean recome;
	private LinearLayout loading;
	/**
	 * Raw JSON rows shared with the adapter; each successful response appends to it, so callers
	 * clear it before refetching.
	 */
	private ArrayList<JSONObject> datasgz = new ArrayList<JSONObject>();
	private TextView rzz, syl;// 排序
	/**
	 * Sort field is "0" or "1" (see sort), and direction is "desc" or "asc"; both are sent with
	 * every request.
	 */
	private String orderBy = "1";
	private String orderSx = "desc";
	private boolean sort = false;
	/**
	 * Set by pull-down refresh so getData leaves the full-screen loading overlay hidden while the
	 * list's own indicator is showing.
	 */
	private boolean isrefre =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recommend_or_attention);
		title = (TextView) findViewById(R.id.title);
		TextView change = (TextView) findViewById(R.id.change);
		rzz = (TextView) findViewById(R.id.rzzl_px);
		syl = (TextView) findViewById(R.id.syl);
		recome = getIntent().getBooleanExtra("recome", false);
		if (recome) {
			title.setText("我的推荐");
			change.setText("(推荐以来)");
		} else {
			title.setText("我的关注");
			change.setText("(关注以来)");
		}
		loading = (LinearLayout) findViewById(R.id.loading);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");// 下拉到一定距离时
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.f_jysdm);
				TextView tv_name = (TextView) view.findViewById(R.id.f_name);
				// Visible message shows the detail-choice popup and remembers the row in
				// curren_view for selectOnClick; gone opens fund info directly; invisible does
				// nothing.
				switch (view.findViewById(R.id.message).getVisibility()) {
				case View.VISIBLE:
					/* 弹出自定义PopupWindow */
					curren_view = view;
					Selectpop = new SelectDetailPoP(MyRecommendOrMyAttention.this, selectOnClick);
					// 显示窗口
					Selectpop.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
					break;
				case View.GONE:
					Intent intent = new Intent(MyRecommendOrMyAttention.this, Fund_BaseInfo.class);
					intent.putExtra("f_jysdm", tv.getText());
					intent.putExtra("f_name", tv_name.getText());
					intent.putExtra("userid", Tools.getUserId(MyRecommendOrMyAttention.this));
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
					break;
				}

			}
		});
		getData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, title.getText().toString());
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, title.getText().toString());
	}
	
	public void getData() {
		if(!isrefre){
			 loading.setVisibility(View.VISIBLE);
		}
	
		String url ;
		if (recome) {
			url = "http://wap.fundportal.example/WebService/JsonData/GetUserTjFund.aspx?userid="
			+ Tools.getUserId(MyRecommendOrMyAttention.this) + "&orderBy="+orderBy+"&orderSx="+orderSx;
		} else {
			url = "http://wap.fundportal.example/WebService/Ashx/Fund_Attention.ashx?User_Id="
			+ Tools.getUserId(MyRecommendOrMyAttention.this) + "&action=list&orderBy="+orderBy+"&orderSx="+orderSx;
		}
		Log.e("URL", url);
	
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// An empty body only hides the overlay and ends the refresh; no rows are added.
				String result = new String(bytes);
				isrefre = false;
				if (!"".equals(result)) {
					try {
						JSONObject response = new JSONObject(result);
						JSONArray data = response.getJSONArray("data");
						// Null entries are skipped, so datasgz holds only objects.
						for (int i = 0; i < data.length(); i++) {
							if (data.getJSONObject(i) != null) {
								datasgz.add(data.getJSONObject(i));
							}
						}
						// A new adapter is built on each success rather than notifying the old
						// one; it wraps the same datasgz list.
						adapter = new MyRecommendOrAttentionAdapter(MyRecommendOrMyAttention.this, datasgz, recome);
						listView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						loading.setVisibility(View.GONE);
						listView.onRefreshComplete();
					}
				} else {
					loading.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(MyRecommendOrMyAttention.this, R.string.networkerror, Toast.LENGTH_SHORT).show();
				loading.setVisibility(View.GONE);
				listView.onRefreshComplete();
				isrefre = false;
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// isrefre is set before getData so the overlay stays hidden, and the list is cleared and
		// notified first so the old rows disappear while loading.
		isrefre =true;
		datasgz.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.in, R.anim.out);
	}

	private MyPopWindow pop;
	private SelectDetailPoP Selectpop;
	private int[] gd;

	@SuppressWarnings("deprecation")
	public void moreFunctions(View view) {
		// The contents of gd are passed straight to MyPopWindow.
		gd = new int[] { 1, 3 };
		pop = new MyPopWindow(this, itemsOnClick, gd);
		pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP, 0, 0);// 显示窗口
	}

	public void back(View v) {
		this.finish();
		this.overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				back(null);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent = new Intent(MyRecommendOrMyAttention.this, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.share:
				 intent = new Intent(MyRecommendOrMyAttention.this, share_edit.class);
				intent.putExtra("Type", "share");
				if (recome) {
					// The shared recommendation link always uses orderBy=1 but carries the current
					// direction; the attention link has no sort parameters.
					String share_url = "http://wap.fundportal.example/Share_MeTJ.asp?userid="
							+ Tools.getUserId(MyRecommendOrMyAttention.this) + "&orderBy=1&orderSx=" + orderSx;
					String content = "这是我推荐的基金收益情况,欢迎朋友们点击查看";
					intent.putExtra("url_Title", "分享我的推荐列表");
					intent.putExtra("url_message", share_url);
					intent.putExtra("url_Sum", content);
				} else {
					String share_url = "http://wap.fundportal.example/Share_Attention.asp?userid="
							+ Tools.getUserId(MyRecommendOrMyAttention.this) + "&n=1";
					String content = "这是我关注的基金收益情况,欢迎朋友们点击查看";
					intent.putExtra("url_Title", "分享关注列表");
					intent.putExtra("url_message", share_url);
					intent.putExtra("url_Sum", content);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			}
		}
	};

	private View curren_view;
	private View.OnClickListener selectOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Selectpop.dismiss();
			// Name and code are read from the row saved in curren_view when the popup was opened,
			// and trimmed.
			String f_name = ((TextView) curren_view.findViewById(R.id.f_name)).getText().toString().trim();
			String f_jysdm = ((TextView) curren_view.findViewById(R.id.f_jysdm)).getText().toString().trim();

			switch (v.getId()) {
			case R.id.fund_detail:
				Intent intent = new Intent(MyRecommendOrMyAttention.this, Fund_BaseInfo.class);
				intent.putExtra("f_name", f_name);
				intent.putExtra("f_jysdm", f_jysdm);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;

			case R.id.user_detail:
				intent = new Intent(MyRecommendOrMyAttention.this, PublicWebView.class);
				intent.putExtra("acc_userid", Tools.getUserId(MyRecommendOrMyAttention.this));
				intent.putExtra("jjdm", f_jysdm);
				// Passed as an int, not a string.
				intent.putExtra("name", 89);
				intent.putExtra("haveinterface", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;

			}

		}
	};

	/**
	 * 排序
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void sort(View view) {
		// Sorting is refused while the overlay is visible, that is, while a request started
		// without pull-down is still running.
		if (loading.getVisibility() == View.VISIBLE) {
			Toast.makeText(MyRecommendOrMyAttention.this, "请数据加载完成后再点击排序！", Toast.LENGTH_SHORT).show();
		} else {
			switch (view.getId()) {
			case R.id.rzzl_px:
				changesort("0");
				break;
			case R.id.syl_px:
				changesort("1");
				break;
			}
			// As in pull-down refresh, the old rows are cleared and the adapter notified before
			// the new request; the header labels are updated first.
			sort = true;
			datasgz.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			setText();
			getData();
		}
	}

	public void changesort(String orby) {
		// Tapping the active column flips the direction; tapping the other column switches to it
		// in descending order. Example: "1"/desc, then tap syl_px → "1"/asc, then tap rzzl_px →
		// "0"/desc.
		if (orby.equals(orderBy)) {
			if ("desc".equals(orderSx)) {
				orderSx = "asc";
			} else {
				orderSx = "desc";
			}
		} else {
			orderBy = orby;
			orderSx = "desc";
		}
	}

	public void setText() {
		// Only the active column gets an arrow (↓ for desc, ↑ for asc); the other label is reset
		// to plain text.
		if ("1".equals(orderBy)) {
			rzz.setText("日增长率");
			if ("desc".equals(orderSx)) {
				syl.setText("收益率↓");
			} else {
				syl.setText("收益率↑");
			}
		} else {
			syl.setText("收益率");
			if ("desc".equals(orderSx)) {
				rzz.setText("日增长率↓");
			} else {
				rzz.setText("日增长率↑");
			}
		}
	}
}
