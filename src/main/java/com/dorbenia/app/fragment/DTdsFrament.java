/*
 * Pull-to-refresh list of recommended funds, shown through DtTJAdapter. getData sends the user id
 * and getF_type to the server, appends each object of the response's data array to funds, and sets
 * a new adapter. onResume and a pull-down both clear funds first, so each load starts from an
 * empty list. Subclasses change the source only by overriding getF_type. The success and failure
 * callbacks both end the refresh animation and hide the loading view.
 */
package com.dorbenia.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.adapter.DtTJAdapter;
import com.dorbenia.app.util.Tools;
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
 * 定投推荐-德圣推荐：示例定投基金池里的基金，及其自推荐以来按月定投的期数和收益。
 * 行由 DtTJAdapter 显示；每次回到页面都重新加载，所以加载前先清空 funds。
 */
public class DTdsFrament extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mListView;
	private ArrayList<JSONObject> funds = new ArrayList<JSONObject>();
	private LinearLayout loading;// 加载动画
	private TextView noDataText;// 无数据显示
	private DtTJAdapter adapter;

	/** 推荐来源：0 德圣推荐，1 分行推荐 */
	protected int getF_type() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dt_tj_list, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		noDataText = (TextView) view.findViewById(R.id.tv);
		noDataText.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
		// PULL_FROM_START never triggers onPullUpToRefresh, so that method is left empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mListView.setOnRefreshListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		funds.clear();
		getData();
	}

	/** 请求数据 */
	public void getData() {
		loading.setVisibility(View.VISIBLE);
		noDataText.setVisibility(View.GONE);
		String url = "http://wap2.fundapp.example/WebService/Ashx/Get_DtTjFund.ashx?user_id="
				+ Tools.getUserId(getActivity()) + "&f_type=" + getF_type();
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				try {
					// An empty body counts as no data rather than a parse error. Otherwise the
					// body must be a JSON object with a data array; if it isn't, the JSONException
					// path skips the adapter update.
					JSONArray data = response.isEmpty() ? new JSONArray() : new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						funds.add(data.getJSONObject(i));
					}
					// The hint is shown only when this response added no rows to the cleared list.
					if (funds.isEmpty()) {
						noDataText.setVisibility(View.VISIBLE);
						noDataText.setText("暂无数据");
					}
					// Each successful load sets a new adapter instead of notifying the old one.
					adapter = new DtTJAdapter(getActivity(), funds);
					mListView.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// finally ends the refresh and hides the loading view even when parsing fails.
					mListView.onRefreshComplete();
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// getActivity is null once the fragment is detached, so the toast is skipped in
				// that case.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				mListView.onRefreshComplete();
				loading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing funds and notifying the adapter before the request empties the visible list
		// while the refresh runs.
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
