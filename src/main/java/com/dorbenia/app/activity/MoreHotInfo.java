/*
 * Shows a paged list of hot-information articles, filtered by a category tab and loaded twelve per
 * page from a JSON web service. A tab tap goes to select, which resets the shared list and page
 * counter, maps the tab to a class_id and calls getData. getData appends each parsed page to
 * hotinfos, and showListView binds that same list to the adapter. Pulling up from the end requests
 * the next page until a response reports fewer than twelve items in total. Tapping a row opens the
 * article details screen.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.adapter.HotInformationdapter;
import com.dorbenia.app.bean.HotInformation;
import com.dorbenia.app.information_details;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreHotInfo extends SwipeBackActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	
	/**
	 * Only pull-from-end is enabled (see onCreate), so this view raises only the pull-up callback.
	 */
	PullToRefreshListView mListView;
	private HotInformationdapter adapter = null;
	    /**
	     * 资讯热点简介
	     */
	ArrayList<HotInformation> hotinfos; 
	/**
	 * True until the first select call, which has no previous tab to un-highlight.
	 */
	private boolean isfirst = true;
	/**
	 * View id of the highlighted tab; select uses it to restore that tab's style before switching.
	 */
	private int curre_id;
	/**
	 * Category sent to the service: 0 for the qb tab, and 3, 4 or 5 for the other tabs.
	 */
	private int class_id = 0;
	private TextView title,qb;
	/**
	 * Cleared once a response reports a total below 12, which stops further pull-up requests;
	 * select sets it again for each new tab.
	 */
	private boolean isloading = true;
	/**
	 * 1-based page index, sent with pageSize=12.
	 */
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_hotinfo);

		title = (TextView) findViewById(R.id.title);
		qb = (TextView) findViewById(R.id.qb);
		title.setText("资讯热点");
		
		 hotinfos = new ArrayList<HotInformation>();
		 
		 //设置ListView
		 mListView = (PullToRefreshListView) findViewById(R.id.p_listview);
			mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
			mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示
			mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");// 上拉到一定距离时

			mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			mListView.setOnRefreshListener(this);
		 
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's article comes from the tag on its rdzx_image view, so the adapter must
				// set that tag for every row.
				HotInformation hotinfo =  (HotInformation) view.findViewById(R.id.rdzx_image).getTag();
				Intent intent=new Intent(MoreHotInfo.this,information_details.class);
				intent.putExtra("url_Title", hotinfo.Title);
				intent.putExtra("url_Sum", hotinfo.Summary);
				// A non-empty Tourl is passed on as-is; otherwise a share URL is built from the
				// article ID.
				if(hotinfo.Tourl != "" && !hotinfo.Tourl.equals("")){
					intent.putExtra("url_message", hotinfo.Tourl);
				}else{
					intent.putExtra("url_message", "http://wap.fundportal.example/Share_ArticleDet.asp?userid=0&a_id="+hotinfo.ID);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
		 
			// Loads the qb tab (class_id 0) first; isfirst is still true, so no earlier tab is
			// reset.
			select(qb);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "资讯热点");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "资讯热点");
	}
	
	public void select(View v) {
		if (isfirst) {
			isfirst = false;
		} else {
			isloading = true;
			// findViewById(curre_id) still finds the previous tab because curre_id is only
			// overwritten below.
			TextView oldView = (TextView) findViewById(curre_id);
			oldView.setBackgroundColor(Color.argb(00, 00, 00, 00));
			oldView.setTextColor(this.getResources().getColor(R.color.white));
		}
		TextView tv = (TextView) v;
		curre_id = v.getId();
		// Clearing the list and resetting pageNum makes the next getData fill the list from page 1
		// of the new category.
		hotinfos.clear();
		pageNum = 1;
		// 请求新数据class_id
		switch (curre_id) {
		case R.id.qb:
			class_id = 0;
			break;
		case R.id.hjtj:
			class_id = 3;
			break;
		case R.id.tzcl:
			class_id = 4;
			break;

		case R.id.scgz:
			class_id = 5;
			break;
		}
		//获取资讯数据
		
		mListView.scrollTo(0, 0);
			tv.setBackgroundResource(R.drawable.bg_circle);
			tv.setTextColor(this.getResources().getColor(R.color.red));
			getData();
	
	}

		/**
		 * 资讯数据的获取（解析JSON数据）
		 */
		private void getData(){
			// The request is asynchronous, so several pull-ups in a row can each start a request.
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://wap.fundportal.example/WebService/jsondata/article/Get_Article.aspx?pageNum="+pageNum+"&pageSize=12&action=listbyid&class_id=" + class_id+"&json=1";

			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						JSONArray data = response.getJSONArray("data");
						int totalCount = response.getInt("totalCount");
						// The check uses the response's totalCount, not the size of this page.
						// With totalCount 8, loading stops after page 1; with totalCount 30, it
						// stays on and each pull-up asks for the next page.
						if (totalCount < 12) {
							isloading = false;
						}
						for (int i = 0; i < data.length(); i++) {

							HotInformation info = new HotInformation();
							info.ID = data.getJSONObject(i).getString("ID");
							info.Image = data.getJSONObject(i).getString("Image");
							info.Title = data.getJSONObject(i).getString("Title");
							info.Summary = data.getJSONObject(i).getString("Summary");
							info.PostDate = data.getJSONObject(i).getString("PostDate");
							info.Tourl = data.getJSONObject(i).getString("ToUrl");
							hotinfos.add(info);
						}
						showListView();
					
						// The pull-up indicator is closed one second after the rows are bound.
						mListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						}, 1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				};
			});
		};
		
		private void showListView(){
			// The adapter is created once over hotinfos; later pages only notify it, because they
			// are added to that same list.
			if(adapter==null){
       			 adapter = new HotInformationdapter(MoreHotInfo.this,hotinfos);
       			mListView.setAdapter(adapter);
       			
       		}else{
       			adapter.notifyDataSetChanged();
       		}
		};

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isloading) {
				pageNum++;
				getData();
			} else {
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
						Toast.makeText(MoreHotInfo.this, "已经没有数据", Toast.LENGTH_SHORT).show();
					}
				}, 1000);
			}
		}
		
		public void search(View view) {
			Intent intent = new Intent(this, FundSearch.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.in, R.anim.out);
		}

		public void back(View v) {
			this.finish();
			this.overridePendingTransition(R.anim.in, R.anim.out);
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Every BACK event is consumed. Only the first key-down (repeat count 0) calls back,
			// so a held key or the key-up does not finish the activity twice.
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
		private MyPopWindow pop;
		private int[] gd;
		public void moreFunctions(View view) {
			gd =new int[]{1,2};
			pop = new MyPopWindow(this, itemsOnClick,gd);
			pop.showAtLocation((View) this.findViewById(R.id.main), Gravity.TOP, 0, 0);// 显示窗口
		}
		/**
		 * The popup is dismissed before acting. Home opens LoginedMain and finishes this screen;
		 * share and about only show a toast.
		 */
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				switch (v.getId()) {
				case R.id.home:
					Intent intent = new Intent(MoreHotInfo.this, LoginedMain.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
					finish();
					break;
				case R.id.share:
					Toast.makeText(MoreHotInfo.this, "分享", Toast.LENGTH_SHORT).show();
					break;
				case R.id.about:
					Toast.makeText(MoreHotInfo.this, "关于软件", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
}
