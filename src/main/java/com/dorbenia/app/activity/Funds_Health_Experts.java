/*
 * Shows a paged list of expert-answered questions for one of four question types, loaded as JSON
 * over HTTP. A type tap, a pull-down refresh or an OK return from the ask screen resets pageNum to
 * 1, empties question_datas and calls getData. A pull-up only raises pageNum before calling
 * getData, so those results are appended. getData adds each parsed item to question_datas, creates
 * the adapter on the first parsed response and notifies it later, and ends the refresh animation
 * and hides the loading view on every exit path. The inner adapter renders each stored JSON object
 * directly from that list.
 */
package com.dorbenia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.R;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SwipeBackActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Funds_Health_Experts extends SwipeBackActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView mListView;
	private BaseAdapter adapter;
	/**
	 * Stays true until a response parses. While true, getData shows the loading view, and the
	 * success handler creates and attaches the adapter instead of notifying it.
	 */
	private boolean isfirst = true;
	private boolean isloading = true;
	/**
	 * Id of the highlighted type tab. It starts at R.id.wjj to match typeid 1, and select clears
	 * this tab's highlight before moving it.
	 */
	private int curre_id;
	/**
	 * Sent as the typeid query parameter and passed to the ask screen as the questypeid extra.
	 */
	private int typeid = 1;
	private ArrayList<JSONObject> question_datas = new ArrayList<>();
	/**
	 * Indexed by t_Question_Type minus one, so type 3 displays types[2].
	 */
	private String[] types = { "基金", "策略", "健诊", "需求" };
	private LinearLayout loading;
	/**
	 * One-based page sent to the server. getData steps it back by one when a page comes back
	 * empty.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_experts);
		TextView title = (TextView) findViewById(R.id.title);

		mListView = (PullToRefreshListView) findViewById(R.id.p_listview);

		// BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
		// page. The (true, false) proxy labels the header and the (false, true) proxy labels the
		// footer.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在刷新...");
		mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		mListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");

		mListView.setOnRefreshListener(this);

		loading = (LinearLayout) findViewById(R.id.loading);

		title.setText("专家健诊");
		curre_id = R.id.wjj;

		getData();
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "专家健诊");
	}

	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "专家健诊");
	}

	public void ask(View view) {
		Intent intent = new Intent(this, QuestionContent.class);
		intent.putExtra("questypeid", typeid + "");
		// Request code 1001 is what onActivityResult checks before reloading the list.
		startActivityForResult(intent, 1001);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on both down and up. Only the first non-repeated down calls
		// back, so the activity finishes once and with the custom transition.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	/**
	 * 选择问题类型
	 * 
	 */
	public void select(View v) {
		// Switching type restarts paging from the first page.
		pageNum = 1;
		isloading = true;
		TextView tv = (TextView) findViewById(curre_id);
		tv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		tv.setTextColor(getResources().getColor(R.color.white));

		tv = (TextView) v;
		curre_id = v.getId();
		// Cleared before fetching because getData only appends to this list.
		question_datas.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		// A view id other than these four leaves typeid unchanged, and the list reloads the
		// previous type.
		switch (curre_id) {
		case R.id.wjj:
			typeid = 1;
			break;
		case R.id.wcl:
			typeid = 2;
			break;
		case R.id.zjz:
			typeid = 3;
			break;
		case R.id.txq:
			typeid = 4;
			break;
		}
		mListView.scrollTo(0, 0);
		tv.setBackgroundResource(R.drawable.bg_circle);
		tv.setTextColor(getResources().getColor(R.color.red));
		loading.setVisibility(View.VISIBLE);
		getData();
	}

	public void getData() {
		// Page size is fixed at 15. For example, typeid 2 and pageNum 3 request the third page of
		// type 2.
		String url = "http://www.fundsite" + ".example/WebService/ASHX/"
				+ "get_question_list.ashx?User_Id=" + Tools.getUserId(this)
				+ "&t_Action=ListAll&json=1&typeid=" + typeid + "&pageNum="
				+ pageNum + "&pageSize=15";
		Log.e("OK", url);
		if (isfirst) {
			loading.setVisibility(View.VISIBLE);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				// An empty body or "N" means no rows. For example, a pull-up from page 3 to 4 that
				// gets "N" returns pageNum to 3, so the next pull-up asks for page 4 again.
				if (re.isEmpty() || "N".equals(re)) {
					Toast.makeText(Funds_Health_Experts.this, "暂无数据！",
							Toast.LENGTH_SHORT).show();
					// step back to the last page that had data
					pageNum = pageNum > 1 ? pageNum - 1 : pageNum;
					mListView.onRefreshComplete();
					loading.setVisibility(View.GONE);
					return;
				}
				try {
					JSONObject obj = new JSONObject(re);
					JSONArray result = obj.getJSONArray("data");
					for (int i = 0; i < result.length(); i++) {
						// Null entries in the data array are skipped rather than stored.
						if (result.getJSONObject(i) != null) {
							question_datas.add(result.getJSONObject(i));
						}
					}

					if (isfirst) {
						adapter = new myAdapter();
						mListView.setAdapter(adapter);
						isfirst = false;
					} else {
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs after a parse failure too, so the pull animation and loading view never
					// stay on screen.
					mListView.onRefreshComplete();
					loading.setVisibility(View.GONE);
				}
			}

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request leaves pageNum where it was, so after a failed pull-up the next
				// pull-up skips that page.
				mListView.onRefreshComplete();
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Reads rows straight from question_datas, so callers must notify it after every change to
	 * that list.
	 */
	class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return question_datas.size();
		}

		@Override
		public Object getItem(int position) {
			return question_datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold = null;
			// New rows are inflated once and cache their child views in a ViewHold tag, and
			// recycled rows reuse that tag.
			if (convertView == null) {
				viewHold = new ViewHold();
				convertView = getLayoutInflater().inflate(
						R.layout.health_experts_item, null);
				viewHold.type = (TextView) convertView
						.findViewById(R.id.wen_type);
				viewHold.time = (TextView) convertView
						.findViewById(R.id.wen_date);
				viewHold.question_content = (TextView) convertView
						.findViewById(R.id.question_content);
				viewHold.answer_content = (TextView) convertView
						.findViewById(R.id.da_content);
				viewHold.ly = (RelativeLayout) convertView.findViewById(R.id.ly);

				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}

			JSONObject question = question_datas.get(position);
			try {
				viewHold.type.setText("类型："
						+ types[question.getInt("t_Question_Type") - 1]);
				viewHold.time
						.setText(question.getString("t_Question_Time"));
				viewHold.question_content.setText(question
						.getString("t_Question_Content"));
				// The answer block is shown only when t_HandleContent is non-empty. Otherwise it
				// is hidden, so a recycled row never shows a stale answer.
				if (!"".equals(question.getString("t_HandleContent"))) {
					viewHold.ly.setVisibility(View.VISIBLE);
					viewHold.answer_content.setText(question
							.getString("t_HandleContent"));
				} else {
					viewHold.ly.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHold {
			private TextView type;
			private TextView time;
			private TextView question_content;
			private TextView answer_content;
			private RelativeLayout ly;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Cleared and notified before the request so the old rows disappear at once.
		question_datas.clear();
		pageNum = 1;

		if (adapter != null)
			adapter.notifyDataSetChanged();

		getData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before fetching, and the results are appended to the existing rows.
		pageNum++;
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only when the ask screen started by ask returns RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			question_datas.clear();
			pageNum = 1;
			if (adapter != null)
				adapter.notifyDataSetChanged();
			getData();
		}
	}
}
