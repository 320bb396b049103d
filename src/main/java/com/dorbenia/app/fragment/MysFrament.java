/*
 * Shows a pull-to-refresh list of fund rows fetched as JSON for an exchange code, a type and a
 * sort order. setf_type sets the code and type. onResume, a pull from the top and a tap on the
 * sort label each clear funds, tell the adapter, and call getData, whose async GET refills funds
 * and installs a fresh adapter. The loading view's visibility marks a request in flight and gates
 * re-sorting. While binding row 0, the adapter passes that fund's company to the host activity
 * through CompanyLister, and tapping a row opens a detail screen with its code and name.
 */
package com.dorbenia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.Fund_Fellow_fund;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.Fund_BaseInfo;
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
 * Lists one company's funds by exchange code and type, ordered by daily return. Each reply replaces
 * the rows in funds, and every reload clears it first.
 */
public class MysFrament extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView mListView;
	private ArrayList<JSONObject> funds = new ArrayList<JSONObject>();
	private LinearLayout loading;// 加载动画
	/**
	 * Static, so every instance shares it and each attach overwrites it; it serves as the context
	 * for toasts, intents and row inflation.
	 */
	private static Activity activity;
	private myAdapter adapter;
	private TextView noDataText;// 无数据显示
	private TextView rdsy;// 日度收益排序
	private CompanyLister listener;
	/**
	 * orderSx is the sort direction sent to the server, switched between desc and asc by the sort
	 * label.
	 */
	private String f_jysdm,orderSx="desc";
	/**
	 * Stays 0 until setf_type is called, and is sent as-is in the query string.
	 */
	private int f_type = 0;

	public interface CompanyLister {
		public void sendF_COMPANY(String f_COMPANY);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a Fund_Fellow_fund, or this cast throws ClassCastException at attach.
		listener = (Fund_Fellow_fund) activity;
		MysFrament.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mylistview, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		noDataText=(TextView)view.findViewById(R.id.tv);
		rdsy=(TextView)view.findViewById(R.id.rdsy);
		
		rdsy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible loading view means a request is pending, so the tap only shows a toast
				// instead of starting a second load.
				if(loading.getVisibility()!=View.VISIBLE){
					// The arrow in the label holds the current order: a down arrow switches to
					// ascending, anything else to descending.
					if(rdsy.getText().toString().contains("↓")){
						rdsy.setText("日度收益↑");
						orderSx="asc";
					}else{
						rdsy.setText("日度收益↓");
						orderSx="desc";
					}
					funds.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					getData(); 	
				}else{
					Toast.makeText(activity, "请数据加载完成后在排序", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		noDataText.setVisibility(View.GONE);
		mListView = (PullToRefreshListView) view.findViewById(R.id.p_listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Code and name are read back from the tapped row's views and trimmed, not taken
				// from funds.
				TextView fjysdm = (TextView) view.findViewById(R.id.f_jysdm);
				TextView FNAME = (TextView) view.findViewById(R.id.f_name);
				String jjdm = fjysdm.getText().toString().trim();
				String name = FNAME.getText().toString().trim();
				Intent intent = new Intent(activity, Fund_BaseInfo.class);
				intent.putExtra("f_jysdm", jjdm);
				intent.putExtra("f_name", name);
				startActivity(intent);	
				activity.overridePendingTransition(R.anim.in,R.anim.out);
			}
		});
		return view;
	}
	

	/** 点击传过来的f_type */
	public void setf_type(int f_type,String f_jjdm) {
		this.f_type = f_type;
		this.f_jysdm=f_jjdm;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, clearing first so the old rows go while loading.
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();
	}

	/** 请求数据 */
	public void getData() {
		loading.setVisibility(View.VISIBLE); 
		noDataText.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient(); 
		// For example, code 000001, type 2 and asc give ...?f_jysdm=000001&f_type=2&orderSx=asc.
		String url = "http://wap2.fundapp.example/WebService/jsondata/GetTxFundByJysdm.aspx?f_jysdm="+f_jysdm+"&f_type="+f_type+"&orderSx="+orderSx;

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response=new String(responseBody);
				// An empty reply, or one holding the text null anywhere, counts as no data. This
				// branch leaves funds and the adapter as they are, and because each caller cleared
				// funds first, the list shows empty under the message.
				if(response.isEmpty()||response.contains("null")){
					mListView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					noDataText.setVisibility(View.VISIBLE);
					noDataText.setText("暂无数据");
				}else{
					try {
						JSONObject result = new JSONObject(response);
						JSONArray data = result.getJSONArray("data");
						// Cleared again so that the reply replaces rows rather than adding to
						// them.
						funds.clear();
						for (int j = 0; j < data.length(); j++) {
							JSONObject json = data.getJSONObject(j);
							funds.add(json);
						}
						// A new adapter is built each time instead of notifying the old one, so
						// the list rebinds from the top.
						adapter = new myAdapter();
						mListView.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs on success and on a parse error alike, ending the pull animation
						// and hiding the loading view so sorting unlocks.
						mListView.onRefreshComplete();
						loading.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				// On network failure the rows are dropped and the adapter is told, leaving an
				// empty list without the no-data text.
				funds.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**适配器*/
	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ListViewItem listViewItem;
			// Rows are recycled: the holder of child views is built once per inflated view and
			// kept in its tag.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.fund_fellowitem, null);
				listViewItem = new ListViewItem();
				listViewItem.f_jysdm = (TextView) convertView.findViewById(R.id.f_jysdm);
				listViewItem.f_name = (TextView) convertView.findViewById(R.id.f_name);
				listViewItem.F_0003 = (TextView) convertView.findViewById(R.id.F_0003);
				listViewItem.f_date = (TextView) convertView.findViewById(R.id.f_date);
				listViewItem.F_0002 = (TextView) convertView.findViewById(R.id.F_0002);
				listViewItem.pm = (TextView) convertView.findViewById(R.id.pm);
				convertView.setTag(listViewItem);
			} else {
				listViewItem = (ListViewItem) convertView.getTag();
			}
			JSONObject fund = funds.get(position);
			try {
				// Reports the company each time row 0 is bound, so the callback can fire again on
				// scrolling back or refreshing.
				if(position==0){
					listener.sendF_COMPANY(fund.getString("F_COMPANY"));
				}
				
				listViewItem.f_jysdm.setText(fund.getString("F_JYSDM"));
				listViewItem.f_name.setText(fund.getString("F_NAME"));
				// A non-empty value is cut to at most its first six characters.
				listViewItem.F_0003.setText("".equals(fund.getString("F_0003"))?"--":fund.getString("F_0003").substring(0, Math.min(6, fund.getString("F_0003").length())));
				listViewItem.f_date.setText(Tools.formatDate(fund.getString("F_DATE")));
				listViewItem.F_0002.setText(dealdata(fund.getString("F_0002")));
				// Colour follows the sign of the raw string: a minus gives green (65,159,85),
				// anything else red (255,85,85).
				if(fund.getString("F_0002").contains("-")){
					listViewItem.F_0002.setTextColor(Color.rgb(65, 159, 85));
				}else{
					listViewItem.F_0002.setTextColor(Color.rgb(255, 85, 85));
				}
				// Shows F_0028/F_0037 with -- for an empty part. For example, "" and "120" give
				// --/120.
				listViewItem.pm.setText((fund.getString("F_0028").isEmpty()?"--":fund.getString("F_0028"))+"/"+(fund.getString("F_0037").isEmpty()?"--":fund.getString("F_0037")));
			} catch (JSONException e) {
				// A missing key stops binding at that field, so later fields of a recycled row
				// keep an earlier fund's text.
				e.printStackTrace();
			}
			return convertView;
		}
	}
	class ListViewItem {
		TextView f_jysdm, f_name, F_0003, f_date, F_0002, pm;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		funds.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();
	}

	/**
	 * Left empty because the mode allows pulling from the start only.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
		// 处理数据
		public String dealdata(String data) {
			// Empty becomes 0.00 with no percent sign, and -- passes through. Any other text is
			// parsed, multiplied by 100, formatted by Tools.formatData and given a %; for example,
			// 0.5 gives formatData("50.0") plus %. Non-numeric text throws NumberFormatException,
			// which getView's JSONException catch does not take.
			if ("".equals(data)) {
				data = "0.00";
			} else if (!"--".equals(data)) {
				if (data.contains("-")) {
					 data = (Tools.formatData(Double.valueOf(data) * 100 + "")) + "%";
				} else {
					 data = (Tools.formatData(Double.valueOf(data) * 100 + "")) + "%";
				}
			}
			return data;
		}
	
}
