/*
 * Shows a paged list of new funds fetched as JSON over HTTP, twenty rows per request, and appends
 * each page to new_fund_list, which the adapter displays. More pages are requested either by the
 * pull-up gesture or by the adapter's scroll-to-last callback, and both compare pagenum with
 * totalpage before asking. Reordering by recommendation strength and applying filters returned
 * from FilterPage each clear the list, reset pagenum to 1 and call getData again. The filter
 * values and sort order are shared between the list request and the share URL built in the popup
 * menu.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.adapter.NewFundAdapter;
import com.dorbenia.app.bean.Newfund;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.ScrollToLastCallBack;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFund extends SwipeBackActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, ScrollToLastCallBack {
	PullToRefreshListView mListView;
	NewFundAdapter adapter;
	private TextView title;
	/**
	 * Set from each response's totalRows. For example, 45 rows gives (45+19)/20 = 3 pages, and 0
	 * rows gives 0. It stays 0 until the first response arrives, so a pull-up before then only
	 * shows the "no data" toast.
	 */
	private int totalpage;
	/**
	 * One-based page index sent as pageNum. It is raised before a request and lowered again on
	 * failure.
	 */
	private int pagenum = 1;
	private String orderSx = "desc";
	private String f_type = "";
	private String f_com = "";
	private String f_tgjg = "";
	private boolean isloading = false;
	ListView actualListView;
	ArrayList<Newfund> new_fund_list = new ArrayList<Newfund>();
	private MyPopWindow pop;
	private LinearLayout loading;
	String content = "";
	private String userid;
	private boolean sort = false;
	private boolean isSearch = false;
	/**
	 * Makes the loading overlay appear for the first request only, unless a filter has set
	 * isSearch.
	 */
	private boolean isfirst = true;
	private int[] gd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_fund);
		title=(TextView)findViewById(R.id.title);
		title.setText("新发基金");
		mListView = (PullToRefreshListView) findViewById(R.id.p_listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		mListView.setOnRefreshListener(this);
		userid = Tools.getUserId(this);
		loading=(LinearLayout)findViewById(R.id.loading);
		getData();
		// showListView hands this view to the adapter. It is called from the response callback,
		// which runs after onCreate has returned.
		actualListView = mListView.getRefreshableView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"新发基金");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"新发基金");
	}
	private void getData() {
		// isSearch stays true once a filter has been applied, so every later page load also shows
		// the overlay.
		if(isSearch || isfirst){
			loading.setVisibility(View.VISIBLE);
			isfirst = false;
		}
		if(sort){
			new_fund_list.clear();
			sort = false;
			loading.setVisibility(View.VISIBLE);
		}
		AsyncHttpClient client = new AsyncHttpClient();
        String url="http://mobile.fundportal.example/WebService/JsonData/GetNewFund.aspx?pageNum="+pagenum+"&pageSize=20&f_type="+f_type+"&f_bank="+f_tgjg+"&f_company="+f_com+"&f_jysdm=&otype=0&orderSx="+orderSx+"&bType=0&User_Id="+Tools.getUserId(this)+"&orderJz=0";
        Log.e("TTT", url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                JSONObject pageInfo;
				try {
					pageInfo = response.getJSONObject("pageInfo");
					// totalpage is the number of 20-row pages that the server's totalRows fill, and
					// pagenum is compared against it before another page is requested.
					totalpage = (pageInfo.getInt("totalRows") + 19) / 20;
					// Each row is parsed and appended, so the list holds every page loaded since
					// the last reset.
					JSONArray data = response.getJSONArray("data");
	                for (int i = 0; i < data.length(); i++) {
	                    Newfund newfund = Tools.analyticalNewfundJson(data.getJSONObject(i));
	                    new_fund_list.add(newfund);
	                }
					showListView(new_fund_list);
					// The pull indicator is closed a second after the rows are shown rather than
					// at once.
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
							if (isloading) {
								Toast.makeText(NewFund.this, "刷新成功", Toast.LENGTH_SHORT).show();
								isloading = false;
							}
						}
					}, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs even when parsing throws, so the overlay never stays over the list
					// after a bad response.
					loading.setVisibility(View.GONE);
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                loading.setVisibility(View.GONE);
                mListView.onRefreshComplete();
                Toast.makeText(NewFund.this, "网络异常", Toast.LENGTH_SHORT).show();
                // The page that failed is asked for again by the next pull-up or scroll.
                if (pagenum > 1) {
                    pagenum--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A non-JSON failure goes to the JSON overload, so both failure paths hide the
                // overlay, end the refresh and step pagenum back in the same way. The cast picks
                // that overload.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
	}
	private void showListView(ArrayList<Newfund> new_fund_list) {
		// The first call creates the adapter and registers item clicks. Later calls pass the same,
		// grown list to onDateChange.
		if (adapter == null) {
			mListView.setOnItemClickListener(this);
			adapter = new NewFundAdapter(NewFund.this,
					new_fund_list, actualListView,this);
			mListView.setAdapter(adapter);
		} else {
			adapter.onDateChange(new_fund_list);
		}
	}
	/**
	 * 推荐强度排序
	 * @param v
	 */
	public void sort(View v){
		TextView tv = (TextView)v;
		// Both the order and the new label are decided from the label as it reads before setText.
		// If it shows "↓", the request uses asc and the label becomes "↑". Otherwise the request
		// uses desc and the label becomes "↓".
		orderSx = tv.getText().toString().contains("↓") ? "asc" : "desc";
		tv.setText("推荐强度"+(tv.getText().toString().contains("↓") ? "↑" : "↓"));
		// 清除数组，重新加载
		new_fund_list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Restarts from the first page so the reordered rows are not appended after old ones.
		pagenum = 1;
		getData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The fund code and name are read from the tapped row's own TextViews, not from
		// new_fund_list by position.
		TextView f_jysdm = (TextView) view.findViewById(R.id.f_jysdm);
		TextView f_name = (TextView) view.findViewById(R.id.f_name);
		Intent intent = new Intent(NewFund.this, PublicWebView.class);
		intent.putExtra("f_jysdm", f_jysdm.getText().toString());
		intent.putExtra("f_name", f_name.getText().toString());
		intent.putExtra("name", 51);
		intent.putExtra("haveinterface",true);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	public void back(View v) {
		this.finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both down and up, but back runs only on the first down. A
		// held key therefore does not finish the activity repeatedly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the next page only while pages remain. Otherwise it ends the refresh after a
		// second and tells the user there is nothing more.
		if(pagenum<totalpage){
			pagenum++;
			getData();
		}else{
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
					Toast.makeText(NewFund.this,"已经没有数据", Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		}
	}
	/***** 滑动到底部加载更多 *****/
	@Override
	public void onScrollToLast(Integer pos) {
		// Same page check as the pull-up path, triggered when the adapter reports that the last
		// row has been reached.
		if(pagenum<totalpage){
			pagenum++;
			getData();
		}else{
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshComplete();
					Toast.makeText(NewFund.this,"已经没有数据", Toast.LENGTH_SHORT).show();
				}
			}, 1000);
		}
	}
	public void search(View view){
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	// 设置弹窗按钮的监听OnClick
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.share:
				// 分享
				String ShareUrl = "http://mobile.fundportal.example/Share_NewF.asp?n=3&f_type="+f_type+"&f_bank="+f_tgjg+"&f_company="+f_com+"&f_jysdm=&orderSx="+orderSx+"&sdate=&edate=";
				Intent intent = new Intent(NewFund.this, share_edit.class);
				intent.putExtra("Type", "share");
				intent.putExtra("url_message",ShareUrl);
				// Without a summary returned from the filter page, a fixed text is used instead.
				if(content.equals(""))
					content = "这是最新新发基金数据，欢迎朋友们点击查看";
				intent.putExtra("url_Sum",content);
				intent.putExtra("url_Title","新发基金");
				startActivity(intent);
				Log.e("ssssssss", ShareUrl);
				break;
			case R.id.home:// 返回首页
				if ("".equals(userid)) {
					Intent LoginIntent = new Intent(NewFund.this,
							Dorbenia_App_Login.class);
					startActivity(LoginIntent);
				} else {
					Intent MainIntent = new Intent(NewFund.this,
							LoginedMain.class);
					startActivity(MainIntent);
				}
				overridePendingTransition(R.anim.in, R.anim.out);
				NewFund.this.finish();
				break;
			}
		}
	};
	/**
	 * 更多事件
	 */
	public void moreFunctions(View view) {
		gd=new int[]{1,3};
		pop = new MyPopWindow(NewFund.this, itemsOnClick,gd);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}
	/**
	 * 筛选条件
	 * @param view
	 */
	public void tjsx(View view){
		Intent intent = new Intent(NewFund.this,FilterPage.class);
		intent.putExtra("type", 1);
		intent.putExtra("newfund", true);
		// The request code 666 is the one onActivityResult checks before reading the filter
		// extras.
		startActivityForResult(intent, 666);
		overridePendingTransition(R.anim.in, R.anim.out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 666){
			String TypeList = data.getStringExtra("TypeList");
			String BankList = data.getStringExtra("BankList");
			String CompList = data.getStringExtra("CompList");
			// The summary returned by FilterPage has its heading text replaced for this page
			// before being kept for sharing.
			content = data.getStringExtra("content").replaceAll("收益排行", "新发基金");
			f_type = "".equals(TypeList) ? "":TypeList;
			f_tgjg = "".equals(BankList) ? "":BankList;
			f_com = "".equals(CompList) ? "":CompList;
			// From now on, every page load shows the loading overlay.
			isSearch = true;
			// The old rows are cleared and the adapter is notified before reloading, so earlier
			// results do not stay on screen while page 1 of the filtered list loads.
			new_fund_list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pagenum = 1;
			getData();
		}
	}
}
