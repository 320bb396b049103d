/*
 * Shows a paged, pull-to-refresh list of accounts fetched as JSON over HTTP, with swipe actions to
 * edit or delete each row. getData builds a query from the sort fields, filter fields and pageNum,
 * and appends each returned row to accounts, which the inner adapter renders. refresh, sort and a
 * filter result reset to page 1 and clear the list first, while pulling up fetches the next page.
 * The detail screen, edits and deletions set ischange, so leaving through back reports a change to
 * MyApplication and to the caller.
 */
package com.dorbenia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.R;
import com.dorbenia.app.adapter.BaseSwipeAdapter;
import com.dorbenia.app.bean.Account;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.ZListView;
import com.dorbenia.app.view.ZSwipeItem;
import com.dorbenia.app.webview.ProductDescribeWebView;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountList extends Activity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Rows from every page loaded so far; getData only appends, so any caller that starts over
	 * must clear it first.
	 */
	private ArrayList<Account> accounts = new ArrayList<Account>();
	LayoutInflater inflater;
	private myadapter adapter;
	private ZListView listView;
	/**
	 * Sort column sent to the server: "0" when the ljsy header is tapped, "1" for the dqsz header;
	 * orderSx holds "asc" or "desc".
	 */
	private String orderBy = "0";
	private String orderSx = "desc";
	/**
	 * Filter values sent as query parameters; empty by default and replaced from intent extras in
	 * onCreate or from the filter screen result.
	 */
	private String cname = "";
	private String syls = "";
	private String syle = "";
	private String szs = "";
	private String sze = "";
	/**
	 * 1-based page requested by getData; pull-up raises it before the request and a failed request
	 * lowers it back.
	 */
	private int pageNum = 1;
	private Activity activity;
	private TextView ljsy;
	private TextView jiantou;
	private TextView title;
	private MyPopWindow pop;
	private int[] menuIds;
	private MyApplication mp;
	/**
	 * Set when a child screen returns RESULT_OK or a delete succeeds; back() passes it on to
	 * MyApplication and the caller.
	 */
	private boolean ischange=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);
		inflater = LayoutInflater.from(this);
		activity = this;
		ljsy = (TextView) findViewById(R.id.ljsy);
		jiantou = (TextView) findViewById(R.id.jiantou);
		title = (TextView) findViewById(R.id.title);
		mp = (MyApplication) getApplication();

		listView = (ZListView) findViewById(R.id.listview);
		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page); the two
		// label groups below set the header and footer texts separately.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		listView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开开始刷新");
		listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");

		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag is the Account set in fillValues, so the clicked row's data
				// comes from the view rather than from the position.
				Account account = (Account) view.getTag();

				Intent intent = new Intent(activity, CustomerFundDetails.class);
				intent.putExtra("accid", account.ACCOUNT_ID);
				intent.putExtra("cid", account.AutoId);
				intent.putExtra("cname", account.CUST_NAME);
				intent.putExtra("SyDown", account.SyDown);
				intent.putExtra("SyUp", account.SyUp);
				intent.putExtra("haveinterface", true);
				// Request code 54 is matched in onActivityResult, where an OK result marks a
				// change and reloads the list.
				startActivityForResult(intent, 54);
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
		// When started with iscz, the filter extras seed the query and the title switches to the
		// search-result text; otherwise the list loads unfiltered.
		if (getIntent().getBooleanExtra("iscz", false)) {
			String filtercname = getIntent().getStringExtra("filtercname");
			String filtersystart = getIntent().getStringExtra("filtersystart");
			String filtersyend = getIntent().getStringExtra("filtersyend");
			String filterszstart = getIntent().getStringExtra("filterszstart");
			String filterszend = getIntent().getStringExtra("filterszend");
			if ("".equals(filtercname)) {
				filtercname = "";
			}
			cname = filtercname;

			if ("".equals(filtersystart)) {
				filtersystart = "";
			}
			syls = filtersystart;
			if ("".equals(filtersyend)) {
				filtersyend = "";
			}
			syle = filtersyend;
			if ("".equals(filterszstart)) {
				filterszstart = "";
			}
			szs = filterszstart;
			if ("".equals(filterszend)) {
				filterszend = "";
			}
			sze = filterszend;
			title.setText("查找列表");
		} else {
			title.setText("客户列表");
		}
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 666 is the filter screen started by tjsx: its values replace the filter fields, then
			// the list is cleared and reloaded from page 1.
			case 666:
				String filtercname = data.getStringExtra("filtercname");
				String filtersystart = data.getStringExtra("filtersystart");
				String filtersyend = data.getStringExtra("filtersyend");
				String filterszstart = data.getStringExtra("filterszstart");
				String filterszend = data.getStringExtra("filterszend");
				if ("".equals(filtercname)) {
					filtercname = "";
				}
				cname = filtercname;

				if ("".equals(filtersystart)) {
					filtersystart = "";
				}
				syls = filtersystart;
				if ("".equals(filtersyend)) {
					filtersyend = "";
				}
				syle = filtersyend;
				if ("".equals(filterszstart)) {
					filterszstart = "";
				}
				szs = filterszstart;
				if ("".equals(filterszend)) {
					filterszend = "";
				}
				sze = filterszend;
				pageNum = 1;
				accounts.clear();
				if (adapter != null) {
					// Notifying before the request lets the emptied list show while the new page
					// loads.
					adapter.notifyDataSetChanged();
				}
				getData();
				break;
			// 54 is the detail screen and 60 the modify web view; either returning OK may have
			// changed data, so the list reloads.
			case 54:case 60:
				ischange = true;
				refresh();
				break;
			}
		}
	}

	/**
	 * Requests one page of 20 rows using the current sort, filter and page fields, and appends the
	 * parsed rows to accounts. The first successful parse creates the adapter; later ones only
	 * notify it. An empty body shows a toast and ends the refresh indicator without touching the
	 * list.
	 */
	public void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wap.fundapp.example/WebService/jsondata/account/Get_Account_new.aspx?uid=" + Tools.getencryptId(this) + "&orderBy=" + orderBy + "&orderSx=" + orderSx + "&cname=" + cname
				+ "&pageNum=" + pageNum + "&pageSize=20&syls=" + syls + "&syle=" + syle + "&szs=" + szs + "&sze=" + sze;
		Log.e("Url", url);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String re = new String(bytes);
				if (!"".equals(re)) {
					try {
						JSONObject object = new JSONObject(re);
						JSONArray datas = object.getJSONArray("data");
						// Each element must have every listed key; getInt or getString throws
						// JSONException on a missing key, which stops the loop for this page,
						// though rows added before it stay in accounts.
						for (int i = 0; i < datas.length(); i++) {
							JSONObject a = datas.getJSONObject(i);
							Account account = new Account();
							account.pm = a.getInt("pm");
							account.CUST_NAME = a.getString("CUST_NAME");
							account.zsyl = a.getString("zsyl");
							account.zyk = a.getString("zyk");
							account.sz = a.getString("sz");
							account.AutoId = a.getString("AutoId");
							account.ACCOUNT_ID = a.getString("ACCOUNT_ID");
							account.SyUp = a.getString("SyUp");
							account.SyDown = a.getString("SyDown");
							accounts.add(account);
						}

						if (adapter == null) {
							adapter = new myadapter();
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						listView.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(activity, "暂无更多数据", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				// Undoes the increment made by onPullUpToRefresh so the same page is asked for on
				// the next pull-up; page 1 is never lowered.
				if (pageNum > 1) {
					pageNum--;
				}
			}
		});
	}

	/**
	 * Swipe adapter over accounts: generateView inflates an account_item row and fillValues binds
	 * it, while getSwipeLayoutResourceId names the ZSwipeItem inside that row, the same view
	 * fillValues looks up.
	 */
	class myadapter extends BaseSwipeAdapter {

		@Override
		public int getCount() {

			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {

			return R.id.a_item;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			return inflater.inflate(R.layout.account_item, parent, false);
		}

		class ViewHolder {
			private TextView pw_num;
			private TextView zsyl;
			private TextView zyk;
			private TextView account_name;
			private TextView sz;
			private ImageView pw_image;
		}

		@Override
		public void fillValues(int position, View convertView) {
			// Final so the click and dialog callbacks below can close this row's swipe item after
			// acting.
			final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.a_item);
			TextView modify = (TextView) convertView.findViewById(R.id.modify);
			TextView delete = (TextView) convertView.findViewById(R.id.delete);
			ViewHolder holder = new ViewHolder();
			holder.pw_num = (TextView) convertView.findViewById(R.id.pw_num);
			Typeface tf = Typeface.createFromAsset(getAssets(), "font/TT0365M.TTF");
			holder.pw_num.setTypeface(tf);
			holder.account_name = (TextView) convertView.findViewById(R.id.account_name);
			holder.zsyl = (TextView) convertView.findViewById(R.id.zsyl);
			holder.zyk = (TextView) convertView.findViewById(R.id.zyk);
			holder.sz = (TextView) convertView.findViewById(R.id.sz);
			holder.pw_image = (ImageView) convertView.findViewById(R.id.pw_image);

			Account account = accounts.get(position);

			// Read back by the item click listener in onCreate.
			convertView.setTag(account);
			// Ranks 1 to 3 show an image instead of the number; any other rank, e.g. 4, shows the
			// text "4".
			switch (account.pm) {
			case 1:
				holder.pw_num.setVisibility(View.GONE);
				holder.pw_image.setVisibility(View.VISIBLE);
				holder.pw_image.setImageResource(R.mipmap.yi);
				break;
			case 2:
				holder.pw_num.setVisibility(View.GONE);
				holder.pw_image.setVisibility(View.VISIBLE);
				holder.pw_image.setImageResource(R.mipmap.er);
				break;
			case 3:
				holder.pw_num.setVisibility(View.GONE);
				holder.pw_image.setVisibility(View.VISIBLE);
				holder.pw_image.setImageResource(R.mipmap.san);
				break;

			default:
				holder.pw_num.setVisibility(View.VISIBLE);
				holder.pw_image.setVisibility(View.GONE);
				holder.pw_num.setText(account.pm + "");
				break;
			}
			holder.account_name.setText(account.CUST_NAME);

			holder.zsyl.setText(account.zsyl + "%");
			// A minus sign anywhere in the text picks green, otherwise red; e.g. "-3.2" shows
			// "-3.2%" in green and "5.1" shows "5.1%" in red.
			holder.zsyl.setTextColor(account.zsyl.contains("-") ? Color.rgb(65, 159, 85) : Color.rgb(255, 0, 0));

			holder.zyk.setText(Tools.formatData(account.zyk));
			holder.sz.setText(account.sz);
			// Each button carries its Account as a tag, so its listener acts on the account most
			// recently bound to this row.
			modify.setTag(account);
			modify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Account a = (Account) v.getTag();

					final Intent intent = new Intent(activity, PublicWebView.class);
					intent.putExtra("name", 60);
					intent.putExtra("cid", a.AutoId);
					intent.putExtra("haveinterface", true);
					// Request code 60 makes an OK result reload the list and mark a change.
					startActivityForResult(intent, 60);
					overridePendingTransition(R.anim.in, R.anim.out);
					swipeItem.close();
				}
			});

			delete.setTag(account);
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion starts only after the user confirms; cancelling just dismisses the
					// dialog and leaves the row swiped open.
					final Account a = (Account) v.getTag();

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("您确定要删除此客户吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteAccount(a.AutoId, swipeItem);
						}
					});
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();

				}
			});
		}

	}

	/**
	 * Opens the popup menu anchored to the top of R.id.main; itemsOnClick handles its entries.
	 */
	public void moreFunctions(View view) {
		menuIds = new int[] { 1, 6 };
		pop = new MyPopWindow(AccountList.this, itemsOnClick, menuIds);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed first for every entry, including ids not handled below.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home:
				Intent intent = new Intent(AccountList.this, LoginedMain.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in, R.anim.out);
				finish();
				break;
			case R.id.e_mail:
				final Intent emailIntent = new Intent(activity, ProductDescribeWebView.class);
				// The mail page gets the same sort and filter fields and the current pageNum as
				// the list query, but with a page size of 15.
				String url = "http://wap.fundapp.example/webservice/jsondata/account/SendEmail.html?1=1&type=2&uid=" + Tools.getencryptId(activity) + "&orderBy=" + orderBy + "&orderSx=" + orderSx
						+ "&cname=" + cname + "&pageNum=" + pageNum + "&pageSize=15&syls=" + syls + "&syle=" + syle + "&szs=" + szs + "&sze=" + sze;
				emailIntent.putExtra("url", url);
				emailIntent.putExtra("email", true);
				startActivity(emailIntent);
				overridePendingTransition(R.anim.in, R.anim.out);
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before fetching so getData asks for the next page; onFailure lowers it again.
		pageNum++;
		getData();
	}

	/**
	 * Clears the list and reloads page 1 sorted by the tapped header. Tapping ljsy picks orderBy
	 * "0" and flips its arrow: ↓ becomes ↑ with asc, and anything else becomes ↓ with desc; the
	 * dqsz arrow is hidden. Tapping dqsz picks "1", removes ljsy's arrow, and shows ↓ with desc if
	 * its arrow was hidden, otherwise flips ↓ and ↑.
	 */
	public void sort(View view) {
		pageNum = 1;
		accounts.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		switch (view.getId()) {
		case R.id.ljsy:
			orderBy = "0";
			jiantou.setVisibility(View.GONE);
			if (ljsy.getText().toString().trim().contains("↓")) {
				ljsy.setText("累计收益↑");
				orderSx = "asc";
			} else if (ljsy.getText().toString().trim().contains("↑")) {
				ljsy.setText("累计收益↓");
				orderSx = "desc";
			} else {
				ljsy.setText("累计收益↓");
				orderSx = "desc";
			}
			break;
		case R.id.dqsz:
			orderBy = "1";
			ljsy.setText("累计收益");
			if (jiantou.getVisibility() == View.GONE) {
				jiantou.setText("↓");
				jiantou.setVisibility(View.VISIBLE);
				orderSx = "desc";
			} else {
				if (jiantou.getText().toString().trim().contains("↓")) {
					jiantou.setText("↑");
					orderSx = "asc";
				} else if (jiantou.getText().toString().trim().contains("↑")) {
					jiantou.setText("↓");
					orderSx = "desc";
				}
			}
			break;
		}
		getData();
	}

	/**
	 * Restarts paging with page 1, an empty list and a fresh request; used by pull-down, child
	 * results and successful deletes.
	 */
	public void refresh() {
		pageNum = 1;
		accounts.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		getData();
	}

	/**
	 * Opens the filter screen with type 3; its OK result arrives as request code 666.
	 */
	public void tjsx(View view) {
		Intent intent = new Intent(this, FilterPage.class);
		intent.putExtra("type", 3);
		startActivityForResult(intent, 666);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	public void search(View view) {
		Intent intent = new Intent(this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	/**
	 * Also run for the hardware back key through dispatchKeyEvent, with a null view.
	 */
	public void back(View v) {
		if(ischange){
			mp.setChange(ischange);
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		// Back is always consumed: returning true without calling super keeps the default handling
		// from running, so back() alone closes the screen, once per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 返回键被拦截の后续处理事件（只考虑DOWN事件）
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				back(null);
			}
			dispatch = true;
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}
	/**
	 * Asks the server to delete customer cid; only a body of exactly "OK" counts as success, which
	 * closes the row, reloads from page 1 and marks a change.
	 */
	public void deleteAccount(String cid,final ZSwipeItem swipeItem){
		AsyncHttpClient client =new AsyncHttpClient();
		String url ="http://wap.fundapp.example/WebService/JsonData/AddAccount.aspx?user_id="+Tools.getencryptId(activity)+"&cid="+cid+"&name=&t1=&fg=&fx=&nx=&sy=&type=3&sex=&accsyup=&accsydown=&syup=&sydown=";
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				String data = new String(bytes);
				if("OK".equals(data)){
					swipeItem.close();
					refresh();
					ischange=true;
				}else{
					Toast.makeText(AccountList.this, "删除失败", Toast.LENGTH_SHORT).show();
					swipeItem.close();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(AccountList.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
