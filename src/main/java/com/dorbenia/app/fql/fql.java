/*
 * Lists dividend records in pages fetched by POST from a web service, and loads the next page when
 * the user pulls up at the list end. getData appends every object of the response's "data" array
 * to list, which is the adapter's only source, and records in rowNum how many rows that page
 * returned. onRefresh uses rowNum to decide whether another page may exist; if so it rebuilds the
 * URL with the incremented page and fetches it. Tapping a row copies the texts it displays into an
 * intent for share_edit.
 */
package com.dorbenia.app.fql;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.share_edit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fql extends Activity implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView pullToRefreshView;
	private ImageView imageView;

	private MyAdapter myAdapter;
	private JSONArray RemoteJsonArray;
	/**
	 * Page of the most recent request, starting at 1; onRefresh increments it before fetching the
	 * next page.
	 */
	private int page = 1;
	/**
	 * Built once from page = 1 when the activity is constructed, so a later change to page takes
	 * effect only when onRefresh rebuilds it.
	 */
	private String url = "http://192.168.0.125:8888/WebService/Ashx/Get_FhInfo.ashx?user_id=4&pagenum="
			+ page + "&f_type=0";
	boolean isfirst = true;
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Row count of the most recently loaded page; onRefresh compares it with 30 to decide whether
	 * more pages may follow.
	 */
	private int rowNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia_app_fql);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_dorbenia_app_fql_listview);
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开开始加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pullToRefreshView.setOnRefreshListener(this);

		imageView = (ImageView) findViewById(R.id.layout_dorbenia_app_fql_imageBtn_back);
		// The back image closes the activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fql.this.finish();
			}
		});

		getData(url);

	}

	private void getData(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Sends one POST per call with no body; the query string carries the user, page and type.
		client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (statusCode == 200) {
						RemoteJsonArray = response.getJSONArray("data");
						rowNum = RemoteJsonArray.length();

						for (int i = 0; i < RemoteJsonArray.length(); i++) {
							// Appending keeps the earlier pages, so after pages of 30 and 12 rows
							// the list holds 42 items.
							list.add(RemoteJsonArray.getJSONObject(i));
						}

						if (isfirst) {
							myAdapter = new MyAdapter();
							pullToRefreshView.setAdapter(myAdapter);
							isfirst = false;
						} else {
							myAdapter.notifyDataSetInvalidated();
							pullToRefreshView.onRefreshComplete();
						}

						// Reassigned after every successful load. It reads the tapped row's views,
						// so the extras carry the formatted display text, such as the amount with
						// its unit suffix, rather than the raw JSON values.
						pullToRefreshView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, final long id) {
										TextView textView_jjdm = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_ds_fql_jjdm);
										TextView textView_jjmc = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_ds_fql_jjmc);
										TextView textView_fh = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_fql_fh);
										TextView textView_data = (TextView) view
												.findViewById(R.id.activity_dorbenia_app_fql_data);

										Intent intent = new Intent(fql.this,
												share_edit.class);
										intent.putExtra("Type", "fh");
										intent.putExtra("f_jysdm",
												textView_jjdm.getText());
										intent.putExtra("f_jjmc",
												textView_jjmc.getText());
										intent.putExtra("khmc",
												textView_fh.getText());
										intent.putExtra("syl",
												textView_data.getText());
										startActivity(intent);
										overridePendingTransition(R.anim.in,
												R.anim.out);
									}
								});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	class ViewHolder {
		private TextView fql_jjmc;
		private TextView fql_jjdm;
		private TextView fql_fh;
		private TextView fql_data;
		private ImageView imageView;
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts every loaded page, not just the last response.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_dorbenia_app_fql_item, null);
				holder = new ViewHolder();
				holder.fql_jjmc = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_fql_jjmc);
				holder.fql_jjdm = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_fql_jjdm);
				holder.fql_fh = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_fql_fh);
				holder.fql_data = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_fql_data);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.activity_dorbenia_ds_fql_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.fql_jjmc.setText(list.get(position).getString("f_name"));
				holder.fql_jjdm
						.setText(list.get(position).getString("f_jysdm"));
				String fh = (list.get(position).getString("f_0002"));

				// f_0002 must be a decimal string. A value such as "1.2345" is shown as 1.23, and
				// "0.125" as 0.13, since HALF_UP rounds a dropped half upward.
				BigDecimal bd = new BigDecimal(fh);

				holder.fql_fh.setText(bd.setScale(2, BigDecimal.ROUND_HALF_UP) + "元/份");
				holder.fql_data.setText(list.get(position).getString("f_date"));
				// Sets the share icon on every bind, so reused rows always show it.
				holder.imageView.setImageResource(R.drawable.fx2);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A page of exactly 30 rows is taken to mean more may follow. Page 1 with 30 rows leads to
		// a request for page 2, while a page of 12 rows stops the loading.
		if (rowNum == 30) {
			page += 1;
			// the url holds the page number, so it has to be rebuilt for the next page
			url = "http://192.168.0.125:8888/WebService/Ashx/Get_FhInfo.ashx?user_id=4&pagenum="
					+ page + "&f_type=0";
			getData(url);
		} else {
			// No request is sent in this branch; a toast is shown, and the refreshing label and
			// drawable are changed to mark the end of the data.
			Toast.makeText(fql.this, "亲，数据已经加载完了哟！", Toast.LENGTH_LONG).show();
			pullToRefreshView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("亲，已经没有数据了哟！");
			pullToRefreshView.getLoadingLayoutProxy(false, true)
					.setLoadingDrawable(null);
		}
	}

}
