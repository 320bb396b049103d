/*
 * Shows the subclasses of one theme class in a GridView, loaded from the server with the "classID"
 * intent extra. Tapping a cell opens ThemeFunds with that cell's name and class id. getdata
 * appends parsed items to Items and then creates or notifies the adapter, and the refresh menu
 * clears Items before calling it again. Cell style depends on the class: for class "2" every cell
 * is red, otherwise hot items are blue with an icon and the rest get an outlined background.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreTheme extends SwipeBackActivity
{

	/**
	 * Only getdata adds to this list, and only the refresh menu empties it.
	 */
	private ArrayList<HotItem> Items = new ArrayList<HotItem>();

	private GridView gridView;

	/**
	 * Set to the number of entries in the latest response and used as the loop bound.
	 */
	private int size = 0;

	private MyGridViewAdapter adapter;

	private TextView head;

	private Activity activity;

	private MyPopWindow pop;

	private DisplayMetrics dm;

	private TextView type_name;

	private int[] menuItemIds;

	/**
	 * Used both in the request query and in getView to choose the cell style.
	 */
	private String f_classID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_theme);
		activity = this;
		dm = getResources().getDisplayMetrics();
		head = (TextView) findViewById(R.id.title);
		head.setText("更多主题");
		type_name = (TextView) findViewById(R.id.type_name);
		type_name.setText(getIntent().getStringExtra("name"));
		f_classID = getIntent().getStringExtra("classID");
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// getView tags the name view with the item's class id, so the click reads it there
				// instead of looking in Items.
				TextView name = (TextView) view.findViewById(R.id.name);
				Intent intent = new Intent(activity, ThemeFunds.class);
				intent.putExtra("name", name.getText().toString());
				intent.putExtra("classID", (String) name.getTag());
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
			}

		});
		getdata();
	}

	class HotItem
	{
		public String f_name;

		public String f_classID;

		public boolean f_hot;
	}

	public void getdata()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap2.fundsite.example/WebService/Ashx/ThemeClass.ashx?action=qy&f_classID="
				+ f_classID;
		client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
			{
				// The body is decoded with the platform default charset. An empty body is skipped
				// and leaves the grid unchanged.
				String re = new String(bytes);
				if (!re.isEmpty())
				{
					try
					{
						JSONObject response = new JSONObject(re);
						JSONArray data = response.getJSONArray("data");
						size = data.length();
						for (int j = 0; j < size; j++)
						{
							JSONObject item = data.getJSONObject(j);
							HotItem hotItem = new HotItem();
							hotItem.f_name = item.getString("f_name");
							hotItem.f_classID = item.getString("f_classID");
							// f_hot is true only for the exact string "1". A missing key throws,
							// which ends the loop, and items already added stay in the list.
							hotItem.f_hot = "1".equals(item.getString("f_hot"));
							Items.add(hotItem);
						}
						// The adapter is made on the first parsed response, and later responses
						// only notify it.
						if (adapter == null)
						{
							adapter = new MyGridViewAdapter();
							gridView.setAdapter(adapter);
						} else
						{
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable)
			{

			}

		});
	}

	class ViewHolder
	{
		private RelativeLayout rl;

		private ImageView imageView;

		private TextView name;
	}

	public class MyGridViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return Items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return Items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Views are inflated only when none is recycled, and their children are cached in a
			// ViewHolder stored as the view's tag.
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = activity.getLayoutInflater().inflate(
						R.layout.hot_pursuit_cell, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.rl = (RelativeLayout) convertView
						.findViewById(R.id.rl);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HotItem item = Items.get(position);
			viewHolder.name.setText(item.f_name);
			viewHolder.name.setTag(item.f_classID);
			// Every branch sets background, text colour and icon visibility, so a recycled cell
			// keeps nothing from its previous item.
			if ("2".equals(f_classID))
			{
				viewHolder.rl.setBackgroundColor(Color.rgb(255, 85, 85));
				viewHolder.name.setTextColor(Color.rgb(255, 255, 255));
				viewHolder.imageView.setVisibility(View.GONE);
			} else
			{
				// A hot item gets its icon and a rgb(0,191,255) background with white text, and
				// other items get the stroke_red_bg outline with grey text.
				viewHolder.imageView.setVisibility(item.f_hot ? View.VISIBLE
						: View.GONE);
				if (item.f_hot)
				{
					viewHolder.rl.setBackgroundColor(Color
							.rgb(0, 191, 255));
					viewHolder.name.setTextColor(Color.rgb(255, 255, 255));
				} else
				{
					viewHolder.rl
							.setBackgroundResource(R.drawable.stroke_red_bg);
					viewHolder.name.setTextColor(Color.rgb(55, 55, 55));
				}
			}

			return convertView;
		}
	}

	public void search(View view)
	{

		Intent intent = new Intent(this, LoginedMain.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void back(View v)
	{
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Only the first down event calls back, but every back event is consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
			{
				back(null);
			}
			return true;
		} else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 弹出 功能菜单
	 * 
	 * @param view
	 */
	public void moreFunctions(View view)
	{
		// The two ids are passed to MyPopWindow unchanged.
		menuItemIds = new int[]
		{ 1, 2 };
		pop = new MyPopWindow(MoreTheme.this, itemsOnClick, menuItemIds);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			pop.dismiss();
			switch (v.getId())
			{
			case R.id.home:
				Intent intent = new Intent(activity, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.refresh:
				// The list is emptied and shown empty before fetching, so the new response is
				// appended to nothing and does not duplicate cells.
				Items.clear();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				getdata();
				break;
			default:
				break;
			}
		}
	};
}
