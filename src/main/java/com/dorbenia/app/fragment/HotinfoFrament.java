/*
 * Shows the articles of one class_id, 12 per page, in a list that only grows by pulling up.
 * getData fetches page pageNum, turns each "data" entry into a HotInformation appended to
 * hotinfos, and notifies the shared adapter. Once a reply reports a totalCount below 12, isloading
 * is cleared and later pull-ups only stop the spinner and show a no-more-data toast. Tapping a row
 * opens information_details with the article's title, summary and either its ToUrl or a share link
 * built from its ID. setclass_id must run before the view is created, because onCreateView starts
 * the first load.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.MoreHotInfos;
import com.dorbenia.app.adapter.HotInformationdapter;
import com.dorbenia.app.bean.HotInformation;
import com.dorbenia.app.information_details;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotinfoFrament extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private Activity activity;
	private PullToRefreshListView mListView;
	private int pageNum = 1;
	/**
	 * Compared with the static MoreHotInfos.pageid, so the empty-result toast appears only for the
	 * page whose id matches.
	 */
	private int pageid;
	/**
	 * True while more pages may exist; set false once a reply has totalCount below 12, and never
	 * set back in this class.
	 */
	private boolean isloading = true;
	private int class_id = 0;
	ArrayList<HotInformation> hotinfos = new ArrayList<HotInformation>();
	private HotInformationdapter adapter = null;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		activity = a;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hotinfolistview, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
		// Only pull-up is enabled, which is why onPullDownToRefresh is empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");// 刷新时
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Expects the row's HotInformation in the tag of its rdzx_image view; the click
				// position is not used.
				HotInformation hotinfo = (HotInformation) view.findViewById(
						R.id.rdzx_image).getTag();
				Intent intent = new Intent(activity, information_details.class);
				intent.putExtra("url_Title", hotinfo.Title);
				intent.putExtra("url_Sum", hotinfo.Summary);
				// An empty Tourl falls back to a share page built from the article ID; otherwise
				// ToUrl is opened as given.
				if (hotinfo.Tourl == ""
						|| hotinfo.Tourl.equals(""))
					intent.putExtra("url_message",
							"http://wap2.fundshare.example/Share_ArticleDet.asp?userid=0&a_id="
									+ hotinfo.ID);
				else
					intent.putExtra("url_message", hotinfo.Tourl);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.in, R.anim.out);

			}
		});
		mListView.setOnRefreshListener(this);
		adapter = new HotInformationdapter(activity, hotinfos);
		mListView.setAdapter(adapter);
		// Each new view starts from page 1 with an empty list, so recreating the view reloads from
		// the start.
		hotinfos.clear();
		pageNum = 1;
		Log.e("UUU", "class_id" + class_id);
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setclass_id(int type, int pageid) {
		class_id = type;
		this.pageid = pageid;
		
	}

	/**
	 * Fetches one page of 12 for class_id; results are always appended, never replacing earlier
	 * pages.
	 */
	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundinfo.example/WebService/jsondata/article/Get_Article.aspx?pageNum="
				+ pageNum + "&pageSize=12&action=listbyid&class_id=" + class_id
				+ "&json=1";

		Log.e("UUU", url);
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray data = response.getJSONArray("data");
					int totalCount = response.getInt("totalCount");
					// A totalCount below 12 ends paging; for example totalCount 5 adds those 5
					// rows and stops further loads, and totalCount 0 also shows a toast when
					// pageid matches.
					if (totalCount < 12){
						if(totalCount==0&&MoreHotInfos.pageid==pageid){
							Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
							isloading = false;
					}
					for (int i = 0; i < data.length(); i++) {
						HotInformation hotinfo = new HotInformation();
						hotinfo.ID = data.getJSONObject(i).getString("ID");
						hotinfo.Image = data.getJSONObject(i).getString(
								"Image");
						hotinfo.Title = data.getJSONObject(i).getString(
								"Title");
						hotinfo.Summary = data.getJSONObject(i).getString(
								"Summary");
						hotinfo.PostDate = data.getJSONObject(i).getString(
								"PostDate");
						hotinfo.Tourl = data.getJSONObject(i).getString(
								"ToUrl");
						hotinfos.add(hotinfo);

					}
					// Notifies the adapter, then stops the spinner after 1 s; a parse error skips
					// both, along with any entries not yet added.
					adapter.notifyDataSetChanged();
					mListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					}, 1000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure a network-error toast shows and the spinner stops after 1 s; pageNum
			// keeps its incremented value.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// While more pages may exist, the next one is requested; otherwise the spinner is stopped
		// after a second with a no-more-data toast.
		if (isloading) {
			pageNum++;
			getData();
		} else {
			mListView.postDelayed(new Runnable() {// 1秒后执行 run()里的代码，也就是隐藏掉正在刷新的view

						@Override
						public void run() {
							mListView.onRefreshComplete();
							Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
					}, 1000);

		}
	}
}
