/*
 * An Activity that shows a paged list of records fetched as JSON and loads the next page when the
 * user pulls up from the bottom. getData posts to the URL and appends every object in the
 * response's "data" array to list, which MyAdapter reads directly. The first successful response
 * creates and attaches the adapter. Later responses invalidate it and stop the pull indicator.
 * onRefresh asks for another page only when the last response held exactly 100 rows. Tapping a row
 * copies its displayed texts into an Intent that opens share_edit.
 */
package com.dorbenia.app.tomakemoneys;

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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tomakemoney extends Activity implements
		PullToRefreshBase.OnRefreshListener<ListView>
{
	private PullToRefreshListView pullToRefreshView;
	private MyAdapter myAdapter;
	private ImageView imageView;

	private int page = 1;
	/**
	 * The concatenation runs once at construction with page 1, so later changes to page have no
	 * effect until onRefresh rebuilds this string.
	 */
	private String url = "http://203.0.113.10:8012/JsonData/GetTomakemoney.aspx?user_id=4&action=1&pageNum="
			+ page + "&pageSize=100&maxID=140";
	boolean isfirst = true;
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();

	/**
	 * Row count of the most recent successful response. onRefresh uses it to decide whether
	 * another page may exist.
	 */
	private int rowNum = 0;

	private JSONArray RemoteJsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dorbenia_app_tomakemoneys);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.activity_dorbenia_app_tomakemoneys_listview);
		// Only pull-up loading is enabled, and the labels are set on the end (bottom) loading
		// layout only.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开开始加载");
		pullToRefreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pullToRefreshView.setOnRefreshListener(this);
		imageView = (ImageView) findViewById(R.id.layout_dorbenia_app_tomakemoneys_imageBtn_back);
		imageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});

		getData(url);

	}

	private void getData(String url)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					// Only status 200 is handled. If "data" is missing, a JSONException is thrown,
					// caught below, and list is left unchanged.
					if (statusCode == 200)
					{
						RemoteJsonArray = response.getJSONArray("data");
						rowNum = RemoteJsonArray.length();
						for (int i = 0; i < RemoteJsonArray.length(); i++)
						{
							list.add(RemoteJsonArray.getJSONObject(i));

						}
						
						
						// isfirst makes the first success attach a new adapter. Later pages notify
						// the existing adapter and end the pull-to-load animation.
						if (isfirst)
						{
							myAdapter = new MyAdapter();
							pullToRefreshView.setAdapter(myAdapter);
							isfirst = false;
						} else
						{
							myAdapter.notifyDataSetInvalidated();

							pullToRefreshView.onRefreshComplete();
						}
						// Set again on every success, and each time it replaces the previous
						// listener.
						pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								
								// Values are read from the tapped row's views, not from list, so
								// they arrive as displayed, and syl carries its "%" suffix.
								TextView textView_khmc=(TextView) view.findViewById(R.id.activity_dorbenia_app_tomakemoneys_khmc);
								TextView textView_jjdm=(TextView) view.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_jjdm);
								TextView textView_jjmc=(TextView) view.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_jjmc);
								TextView textView_syl=(TextView) view.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_syl);
								Intent intent = new Intent(
										tomakemoney.this,
										share_edit.class);
								// The fund code extra comes from the jjdm view but is stored under
								// "f_jysdm".
								intent.putExtra("Type", "t");
								intent.putExtra("f_jysdm", textView_jjdm.getText());
								intent.putExtra("f_jjmc", textView_jjmc.getText());
								intent.putExtra("khmc", textView_khmc.getText());
								intent.putExtra("syl", textView_syl.getText());
								startActivity(intent);
								overridePendingTransition(R.anim.in, R.anim.out);
							
							}
						});

					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse)
			{
				Toast.makeText(tomakemoney.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
				pullToRefreshView.onRefreshComplete();
				// Undoes the increment made in onRefresh: if the request for page 2 fails, page
				// returns to 1, and the next pull asks for page 2 again.
				page--;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable)
			{
				// A failure with a plain-text body goes through the JSON variant with a null body,
				// so both paths share the toast and page rollback.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// 100 equals pageSize in the URL. A full page of 100 rows triggers a request for the next
		// page. A page of, say, 37 rows means the end was reached, so the end message and label
		// are shown instead.
		if (rowNum == 100)
		{
			page++;
			url = "http://203.0.113.10:8012/JsonData/GetTomakemoney.aspx?user_id=4&action=1&pageNum="
					+ page + "&pageSize=100&maxID=140";
			getData(url);

		} else
		{
			Toast.makeText(tomakemoney.this, "亲，数据已经加载完了哟！", Toast.LENGTH_LONG)
					.show();
			pullToRefreshView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("亲，已经没有数据了哟！");
			pullToRefreshView.getLoadingLayoutProxy(false, true)
					.setLoadingDrawable(null);
			pullToRefreshView.onRefreshComplete();
		}

	}

	/**
	 * Reads the outer list field directly, so new rows show after the next notify call on this
	 * adapter.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// New rows inflate the layout and cache their child views in a ViewHolder tag.
			// Recycled rows reuse that tag instead of calling findViewById again.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(
						R.layout.activity_dorbenia_app_tomakemoneys_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tomakemoneys_khmc = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_tomakemoneys_khmc);
				viewHolder.tomakemoneys_jjmc = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_jjmc);
				viewHolder.tomakemoneys_jjdm = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_jjdm);
				viewHolder.tomakemoneys_ljsy = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_ljsy);
				viewHolder.tomakemoneys_syl = (TextView) convertView
						.findViewById(R.id.activity_dorbenia_app_ds_tomakemoneys_syl);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.activity_dorbenia_ds_tomakemoneys_share);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// If a key is missing, the fields set before it show new values. Later fields keep
			// whatever the recycled view showed before.
			try
			{
				viewHolder.tomakemoneys_khmc.setText(list.get(position)
						.getString("CUST_NAME"));
				viewHolder.tomakemoneys_jjmc.setText(list.get(position)
						.getString("f_name"));
				viewHolder.tomakemoneys_jjdm.setText(list.get(position)
						.getString("f_jysdm"));
				viewHolder.tomakemoneys_ljsy.setText(list.get(position)
						.getString("Amount"));
				// The yield gets a percent sign appended, so "5.2" displays as "5.2%".
				viewHolder.tomakemoneys_syl.setText(list.get(position)
						.getString("f_sy") + "%");
				viewHolder.imageView.setImageResource(R.drawable.fx2);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views of one row so getView can reuse them without looking them up again.
	 */
	class ViewHolder
	{
		private TextView tomakemoneys_khmc;
		private TextView tomakemoneys_jjmc;
		private TextView tomakemoneys_ljsy;
		private TextView tomakemoneys_jjdm;
		private TextView tomakemoneys_syl;
		private ImageView imageView;
	}

}
