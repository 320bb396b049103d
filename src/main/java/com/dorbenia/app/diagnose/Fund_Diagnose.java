/*
 * Shows a pull-to-refresh list of questions and their answers, fetched as JSON from a web service.
 * getData sends the GET request. Its success callback stores the response's "data" array in
 * RemoteJsonArray, and MyAdapter reads that array directly for the row count and each row's
 * contents. The first successful response creates and attaches the adapter; later ones invalidate
 * it and end the pull indicator. Pulling up at the list end, and coming back with RESULT_OK from
 * the question screen that ask opens, both reload the whole list rather than fetching another
 * page.
 */
package com.dorbenia.app.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.activity.QuestionContent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fund_Diagnose extends Activity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView pullToRefreshView;

	private MyAdapter myAdapter;
	private JSONArray RemoteJsonArray;
	private String[] data_arr;
	private List<String> data;
	private String[] type_arr;
	private List<String> type;
	private String[] qc_arr;
	private List<String> qc;

	private String url = "http://wap2.example/WebService/Ashx/Get_Question_List.ashx?User_Id=10&t_Action=ListAll&typeid=1";
	/**
	 * Stays true until the first successful response, so the adapter is created once and every
	 * later response only invalidates it.
	 */
	boolean isfirst = true;
	private ArrayList<JSONArray> list = new ArrayList<JSONArray>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia_app_specialist_diagnose);

		// The request is asynchronous and its callback runs after onCreate returns, so
		// pullToRefreshView, assigned below, is already set by the time the callback uses it.
		getData(url);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_dorbenia_app_specialist_diagnose_listview);
		// Only pulling up from the bottom triggers onRefresh, which is why the labels below are
		// set on the end loading layout (second argument true).
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开开始加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pullToRefreshView.setOnRefreshListener(this);

	}

	private void getData(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Each call creates a new client and sends one GET request; the callbacks below update the
		// list or end the pull indicator.
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				
				if (statusCode == 200) {
					try {
						// Replaces the previous array with the full response instead of appending
						// to it, so every reload shows exactly the latest list.
						RemoteJsonArray = response.getJSONArray("data");
						if (isfirst) {
							myAdapter = new MyAdapter();
							pullToRefreshView.setAdapter(myAdapter);
							isfirst = false;
						} else {
							// Makes the list rebuild every row from the new array that was just
							// stored.
							myAdapter.notifyDataSetInvalidated();
							pullToRefreshView.onRefreshComplete();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Ends the pull indicator even when the response has no "data" array.
						pullToRefreshView.onRefreshComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pullToRefreshView.onRefreshComplete();
				Toast.makeText(Fund_Diagnose.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Text responses that are not JSON are passed on with a null JSON body, so they
				// take the same path: the indicator ends and the toast is shown.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});

	}

	/**
	 * Holds the row's text views in the row's tag, so that recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private TextView specialist_diagnose_textView_qc;
		private TextView specialist_diagnose_textView_textView_hd;
		private TextView specialist_diagnose_textView_type_d;
		private TextView specialist_diagnose_textView_type;
		private TextView specialist_diagnose_textView_type_data;
	}

	public class MyAdapter extends BaseAdapter {
		public int getCount() {
			// RemoteJsonArray is non-null here because the adapter is only created after a
			// successful parse has set it.
			return RemoteJsonArray.length();
			
		}

		public Object getItem(int position) {
			Object item = null;
			try {
				// An out-of-range position throws JSONException, which is caught, so this method
				// then returns null.
				item = RemoteJsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered, and its holder is then
			// stored as the row's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_dorbenia_app_specialist_diagnose_item,
						null);
				holder = new ViewHolder();
				holder.specialist_diagnose_textView_qc = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_textView_qc);
				holder.specialist_diagnose_textView_textView_hd = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_textView_textView_hd);
				holder.specialist_diagnose_textView_type_d = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_textView_type_d);
				holder.specialist_diagnose_textView_type = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_textView_type);
				holder.specialist_diagnose_textView_type_data = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_specialist_diagnose_textView_type_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.specialist_diagnose_textView_qc.setText(((JSONObject) RemoteJsonArray
						.get(position)).getString(
								"t_Question_Content"));
				holder.specialist_diagnose_textView_type_data
						.setText(((JSONObject) RemoteJsonArray.get(position))
								.getString("t_Question_Time"));
				int type = ((JSONObject) RemoteJsonArray.get(position)).getInt(
						"t_Question_Type");

				// Codes 1 to 4 map to fixed labels. Any other code leaves whatever text the view
				// already holds, which on a recycled row is the earlier item's label.
				switch (type) {
				case 1:
					holder.specialist_diagnose_textView_type.setText("类型：基金");
					break;
				case 2:
					holder.specialist_diagnose_textView_type.setText("类型：策略");
					break;
				case 3:
					holder.specialist_diagnose_textView_type.setText("类型：健诊");
					break;
				case 4:
					holder.specialist_diagnose_textView_type.setText("类型：需求");
					break;

				default:
					break;
				}
				String qcontent = ((JSONObject) RemoteJsonArray.get(position))
						.getString("t_HandleContent");
				// A blank answer such as "  " trims to empty and hides both the answer and its
				// prefix label. Otherwise both are made visible again, which matters because a
				// recycled row may have hidden them.
				if (qcontent.trim().equals("")) {
					holder.specialist_diagnose_textView_textView_hd
							.setVisibility(View.GONE);
					holder.specialist_diagnose_textView_type_d
							.setVisibility(View.GONE);
				} else {
					holder.specialist_diagnose_textView_textView_hd
							.setVisibility(View.VISIBLE);
					holder.specialist_diagnose_textView_textView_hd
							.setText(((JSONObject) RemoteJsonArray.get(position))
									.getString("t_HandleContent"));
					holder.specialist_diagnose_textView_type_d
							.setVisibility(View.VISIBLE);
					holder.specialist_diagnose_textView_type_d.setText("答：");
				}

			} catch (JSONException e) {
				// A missing key stops filling at that field and leaves the rest of the row as it
				// was.
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads the same URL; this list has no paging, so a pull just refreshes it.
		getData(url);

	}

	// 提问
	public void ask(View v) {
		Intent intent = new Intent(Fund_Diagnose.this, QuestionContent.class);
		// Request code 1001 is matched in onActivityResult below.
		startActivityForResult(intent,1001);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for that request reloads the list, so leaving the question screen any
		// other way leaves the list unchanged.
		if(requestCode == 1001&&resultCode == RESULT_OK){
			getData(url);
		}
	}

}
