/*
 * Shows the user's accounts as a paged, sortable pull-to-refresh list. getAccountdata first loads
 * summary counts into num; when the total is nonzero it resets paging and calls getData, which
 * appends one page of ten rows to the shared accounts list and creates or updates the
 * SuspensionAdapter. Pulling up increments pageNum and loads the next page, while sort, sort1 and
 * refresh set pageNum to 1 and clear the list before loading. Two copies of the sort header
 * (ljsy/jiantou and ljsy1/jiantou1) are kept in step, and a floating header appears once the list
 * scrolls past the leading rows.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.adapter.SuspensionAdapter;
import com.dorbenia.app.bean.Account;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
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

public class AccountManage extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private Activity activity;
	private TextView title;
	private LinearLayout loading;
	private PullToRefreshListView listView;
	private ArrayList<Account> accounts = new ArrayList<Account>();
	private SuspensionAdapter adapter;
	private TextView ljsy, jiantou;
	private TextView ljsy1, jiantou1;
	private String orderBy = "0";// 0代表ljsy，1代表dqsz
	private String orderSx = "desc";// 升序或者降序
	/**
	 * Filter values appended as they are to the account query; they start empty and nothing in
	 * this class assigns them.
	 */
	private String cname = "";
	private String syls = "";
	private String syle = "";
	private String szs = "";
	private String sze = "";
	/**
	 * Page number sent to the server, starting at 1; pull-up increments it, a failed load steps it
	 * back, and every reset sets it to 1.
	 */
	private int pageNum = 1;
	private MyPopWindow pop;
	private RelativeLayout bottom;
	private RelativeLayout nodata;
	private View header;
	LayoutInflater inflater;
	/**
	 * getData sets this to 0 when totalCount equals kc and to 1 otherwise; the scroll listener and
	 * the adapter's size argument (index+2) both read it. Being static, its value outlives a
	 * single activity instance.
	 */
	private static int index = 1;// 初始默认为第1个位置
	private int[] gd;
	private MyApplication mp;
	private int[] num = new int[4];// 0 totalCount 1 zsy 2 fsy 3 kc

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manage);
		activity = this;
		inflater = LayoutInflater.from(this);

		ljsy = (TextView) findViewById(R.id.ljsy);
		jiantou = (TextView) findViewById(R.id.jiantou);
		title = (TextView) findViewById(R.id.title);
		title.setText("账户管理");
		loading = (LinearLayout) findViewById(R.id.loading);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		nodata = (RelativeLayout) findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		mp = (MyApplication) getApplication();
		header = (View) findViewById(R.id.tou);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With index 1 the floating header shows from firstVisibleItem 2 onward; with
				// index 0, from 1 onward.
				if (firstVisibleItem >= index+1) {
					// 标题固定
					header.setVisibility(View.VISIBLE);
				} else {
					header.setVisibility(View.GONE);
				}
			}
		});
		// Only pulling from the end is enabled, which drives onPullUpToRefresh to load the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		listView.setOnRefreshListener(this);

		getAccountdata();

	}

	/**
	 * The account list is fetched only from inside this request's success callback, so num is
	 * filled before getData builds the adapter.
	 */
	public void getAccountdata() {
		nodata.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		// The user id is the encrypted id produced by Tools.
		String url = "http://wap.fundportal.example/WebService/jsondata/account/GetAccIndexPie.aspx?userid="
				+ Tools.getencryptId(activity)+ "";

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!re.isEmpty()) {
					try {
						JSONArray data = new JSONObject(re)
								.getJSONArray("data");
						// Only the first element of data is read; an empty array or a missing key
						// throws JSONException, which is printed and leaves the list unchanged.
						JSONObject item = data.getJSONObject(0);
						num[0] = item.getInt("totalCount");
						num[1] = item.getInt("zsy");
						num[2] = item.getInt("fsy");
						num[3] = item.getInt("kc");
						// Paging is reset and the list cleared before the check, so a zero total
						// leaves an empty list behind the no-data view.
						pageNum = 1;
						accounts.clear();
						if (num[0] == 0) {
							loading.setVisibility(View.GONE);
							bottom.setVisibility(View.GONE);
							nodata.setVisibility(View.VISIBLE);
						} else {
							bottom.setVisibility(View.VISIBLE);
							getData();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A failure only hides the spinner; no message is shown and the list keeps its
				// rows.
				loading.setVisibility(View.GONE);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "账户管理");
		// The flag lives in the application object; it is cleared before refresh so one change
		// leads to one reload.
		if (mp.getChange()) {
			mp.setChange(false);
			refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "账户管理");
	}

	public void back(View v) {
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back event, including the key-up, is consumed by returning true; only the first
		// ACTION_DOWN with no repeats closes the screen. Other keys use the default dispatch.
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
		// Entries passed to MyPopWindow; the listener below handles the home and refresh ids.
		gd = new int[] { 1, 2 };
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
			case R.id.refresh:
				getAccountdata();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 54 and 60 reload only the list; 52, the add-account page opened by dealAccount,
		// goes through getAccountdata so num is reloaded as well.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 54:
			case 60:
				refresh();
				break;
			case 52:
				getAccountdata();
			default:
				break;
			}
		}
	}

	/**
	 * Loads page pageNum (ten rows) with the current sort and filters and appends the rows to
	 * accounts. Callers wanting a fresh list must clear accounts and set pageNum to 1 first, as
	 * refresh, sort and sort1 do.
	 */
	public void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap.fundportal.example/WebService/jsondata/account/Get_Account_new.aspx?uid="
				+ Tools.getencryptId(this)
				+ "&orderBy="+ orderBy
				+ "&orderSx="+ orderSx 
				+ "&cname="+ cname
				+ "&pageNum=" + pageNum
				+ "&pageSize=10&syls=" + syls 
				+ "&syle="+ syle 
				+ "&szs="+ szs
				+ "&sze=" + sze;

		Log.e("Url", url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				loading.setVisibility(View.GONE);
				String re = new String(bytes);
				// An empty body shows a no-more-data toast and stops the pull spinner.
				if (!"".equals(re)) {
					try {
						JSONArray data = new JSONObject(re)
								.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							Account account = new Account();
							account.pm = item.getInt("pm");
							account.CUST_NAME = item.getString("CUST_NAME");
							account.zsyl = item.getString("zsyl");
							account.zyk = item.getString("zyk");
							account.sz = item.getString("sz");
							account.AutoId = item.getString("AutoId");
							account.ACCOUNT_ID = item.getString("ACCOUNT_ID");
							account.SyUp = item.getString("SyUp");
							account.SyDown = item.getString("SyDown");
							accounts.add(account);
						}
						// Example: totalCount 5 and kc 5 give index 0 and size 2; otherwise index
						// 1 and size 3.
						if (num[0] == num[3]) {
							index = 0;
						} else {
							index = 1;
						}
						// The adapter is built once; later loads give it the new counts and size
						// and notify it.
						if (adapter == null) {
							adapter = new SuspensionAdapter(activity,
									accounts, num, index+2);
							listView.setAdapter(adapter);
						} else {
							adapter.setnum(num);
							adapter.setsize(index+2);
							adapter.notifyDataSetChanged();
						}
						listView.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT)
							.show();
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				loading.setVisibility(View.GONE);
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				// A failed load-more steps pageNum back so the next pull asks for the same page;
				// page 1 is never decremented.
				if (pageNum > 1) {
					pageNum--;
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum++;
		getData();
	}

	/**
	 * Receives a second arrow view and starts it with the main arrow's visibility and text so both
	 * headers match.
	 */
	public void setjiantou1(TextView jiantou1) {
		this.jiantou1 = jiantou1;
		jiantou1.setVisibility(jiantou.getVisibility());
		jiantou1.setText(jiantou.getText().toString().trim());
	}

	public void setljsy1(TextView ljsy1) {
		this.ljsy1 = ljsy1;

		ljsy1.setText(ljsy.getText().toString().trim());
	}

	/**
	 * Handles clicks on the second header copy with the same rules as sort, then copies its state
	 * to the main header. setljsy1 and setjiantou1 must have been called first, since ljsy1 and
	 * jiantou1 are used here.
	 */
	public void sort1(View v) {
		pageNum = 1;
		accounts.clear();
		switch (v.getId()) {
		case R.id.ljsy1:
			orderBy = "0";
			jiantou1.setVisibility(View.GONE);
			// Cumulative-return clicks turn ↓ into ↑ (asc); from ↑ or no arrow they give ↓ (desc).
			// The current-value arrow is hidden so only one column shows a direction.
			if (ljsy1.getText().toString().trim().contains("↓")) {
				ljsy1.setText("累计收益↑");
				orderSx = "asc";
			} else {
				if (ljsy1.getText().toString().trim().contains("↑")) {
					ljsy1.setText("累计收益↓");
					orderSx = "desc";
				} else {
					ljsy1.setText("累计收益↓");
					orderSx = "desc";
				}
			}

			break;
		case R.id.dqsz1:
			orderBy = "1";
			ljsy1.setText("累计收益");
			// Current-value clicks show ↓ (desc) when the arrow was hidden, otherwise flip between
			// ↓ and ↑; the return label loses its arrow.
			if (jiantou1.getVisibility() == View.GONE) {
				jiantou1.setText("↓");
				jiantou1.setVisibility(View.VISIBLE);
				orderSx = "desc";
			} else {
				if (jiantou1.getText().toString().trim().contains("↓")) {
					jiantou1.setText("↑");
					orderSx = "asc";
				} else {
					if (jiantou1.getText().toString().trim().contains("↑")) {
						jiantou1.setText("↓");
						orderSx = "desc";
					}
				}
			}
			break;
		default:
			break;
		}
		jiantou.setVisibility(jiantou1.getVisibility());
		jiantou.setText(jiantou1.getText().toString().trim());
		ljsy.setText(ljsy1.getText().toString().trim());
		getData();
	}

	/**
	 * Handles clicks on the main header with the same toggle rules, then mirrors the result into
	 * ljsy1 and jiantou1, which must already be set.
	 */
	public void sort(View v) {
		pageNum = 1;		
		accounts.clear();
		switch (v.getId()) {
		case R.id.ljsy:
			orderBy = "0";
			jiantou.setVisibility(View.GONE);
			if (ljsy.getText().toString().trim().contains("↓")) {
				ljsy.setText("累计收益↑");
				orderSx = "asc";
			} else {
				if (ljsy.getText().toString().trim().contains("↑")) {
					ljsy.setText("累计收益↓");
					orderSx = "desc";
				} else {
					ljsy.setText("累计收益↓");
					orderSx = "desc";
				}
			}

			break;
		case R.id.dqsz:
			orderBy = "1";
			ljsy.setText("累计收益");
			if (jiantou.getVisibility() == View.GONE) {
				jiantou.setText("↓");
				jiantou.setVisibility(View.VISIBLE);
				orderSx = "desc";
			} else {
				if (jiantou.getText().toString().trim().contains("↓")) {
					jiantou.setText("↑");
					orderSx = "asc";
				} else {
					if (jiantou.getText().toString().trim().contains("↑")) {
						jiantou.setText("↓");
						orderSx = "desc";
					}
				}
			}
			break;
		default:
			break;
		}
		jiantou1.setVisibility(jiantou.getVisibility());
		jiantou1.setText(jiantou.getText().toString().trim());
		ljsy1.setText(ljsy.getText().toString().trim());
		getData();
	}
	public void refresh() {
		pageNum = 1;
		accounts.clear();
		getData();
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * Both add ids open the web page with request code 52 so onActivityResult reloads the counts;
	 * the filter page opens without a result.
	 */
	public void dealAccount(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.add_account:
		case R.id.add:
			intent.setClass(activity, PublicWebView.class);
			intent.putExtra("name", 52);
			intent.putExtra("haveinterface", true);
			startActivityForResult(intent, 52);
			break;
		case R.id.filter_account:
			intent.setClass(activity, FilterPage.class);
			intent.putExtra("iscz", true);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		default:
			break;
		}
		// The transition is applied even when the id matches no case.
		overridePendingTransition(R.anim.in, R.anim.out);
	}
}
