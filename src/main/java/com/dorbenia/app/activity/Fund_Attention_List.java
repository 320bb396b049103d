/*
 * Shows a pull-to-refresh list of fund names fetched as JSON from a fixed web endpoint. onCreate
 * sets up the list and requests data once. Each pull-up stamps the last-updated label with the
 * current time and repeats the same request. On reply, RemoteJsonArray is replaced, and MyAdapter
 * reads it for both the row count and each row's f_name.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fund_Attention_List extends Activity
{

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts empty, so the adapter reports zero rows before the first reply arrives.
	 */
	private JSONArray RemoteJsonArray = new JSONArray();
	/**
	 * Running total of rows received across all replies.
	 */
	private int CurViewRows;
	MyAdapter adapter = null;
	int CurPage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_attention_list);
		CurPage=1;
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);

		// Set the Refreshing Listener
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				GetData(Fund_Attention_List.this);
			}
		});
		// Only pulling from the end triggers the refresh listener.
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		adapter = new MyAdapter(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		GetData(this);
	}

	private void GetData(Context cont)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		int i=CurPage;
		// The same fixed query is sent every time, so a pull-up fetches the same list again.
		String getUrl = "http://192.168.0.188:8012/Ashx/Fund_Attention.ashx?User_Id=4&action=list&orderBy=1&orderSx=desc";
		client.get(getUrl, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					JSONArray arrayJson = null;

					String JsonStr = new String(responseBody);
					JSONObject jsonObj = new JSONObject(JsonStr);
					arrayJson = jsonObj.getJSONArray("data");
					// The new array replaces the old one rather than being appended, so the list
					// shows only the latest reply while CurViewRows keeps adding up.
					CurViewRows=CurViewRows+arrayJson.length();
					RemoteJsonArray=arrayJson;
					adapter.notifyDataSetChanged();
					// Runs only after a response parses. After bad JSON, the refresh is not
					// completed here; onFailure completes it after a failed request.
					mPullRefreshListView.onRefreshComplete();
				}
				catch (JSONException e)
				{
					System.out.println("Something wrong...");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				Log.d("msg", "请示服务器错误");
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Row count follows whichever array the last reply installed.
			return RemoteJsonArray.length();
		}

		@Override
		public Object getItem(int position)
		{
			// No item or id lookup is provided; getView binds rows straight from RemoteJsonArray
			// by position.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fund_attention_item, null);
				holder.FNAME = (TextView)convertView.findViewById(R.id.FNAME);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// Binding errors, such as a missing f_name, are swallowed so that one entry does not
			// interrupt drawing the list.
			try
			{
				JSONObject tempJson = RemoteJsonArray.optJSONObject(position);
				holder.FNAME.setText(tempJson.getString("f_name"));
			}
			catch (Exception ex)
			{
			}
			return convertView;
		}

	}

	/**
	 * Holds the row's name view as the row tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder
	{
		public TextView FNAME;
	}
}
