/*
 * Search screen for funds and, when opened with type 0, fund managers too. Each text change in
 * either input box restarts the search from the first page. Fund matches come from the local
 * FundDAO, and each pull-up advances the num offset by 15 and appends the next rows. Manager
 * matches are fetched page by page from a web service and appended to managers when the reply
 * arrives. A blank query shows the stored history and the clear-history box. The one
 * PullToRefreshListView switches between myAdapter and managerAdapter according to jjsearch, and
 * tapping a row either opens a detail screen or returns the chosen fund to the caller.
 */
package com.dorbenia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.R;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.bean.Manager;
import com.dorbenia.app.util.KeyboardUtil;
import com.dorbenia.app.util.KeyboardUtil.MyListener;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.SwipeBackActivity;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundSearch extends SwipeBackActivity implements TextWatcher,OnItemClickListener, MyListener, OnCheckedChangeListener, OnRefreshListener2<ListView>
{
	/**
	 * et takes input from the custom KeyboardView; et1 is the second box that SwitchSystemkeyboard
	 * moves the text into for the system keyboard. Both boxes feed afterTextChanged.
	 */
	private EditText et, et1;
	private TextView title;
	private FundDAO dao;
	/**
	 * Rows shown by myAdapter. afterTextChanged may swap in a new list object, and the adapters
	 * read this field on every call rather than holding their own reference.
	 */
	ArrayList<Fund> funds = new ArrayList<Fund>();
	/**
	 * Rows shown by managerAdapter. Server replies append to it, so it grows page by page until
	 * the next text change clears it.
	 */
	ArrayList<Manager> managers = new ArrayList<Manager>();
	/**
	 * Row offset passed to getFundsByCondition: 0 for the first fund page, then 15, 30 and so on
	 * after each pull-up.
	 */
	private int num = 0;
	/**
	 * Page index sent to the manager service. It starts at 1, and each manager pull-up adds one
	 * before it sends the request.
	 */
	private int pageNum = 1;
	private ImageView search, other;
	private KeyboardView keyboardView;
	private KeyboardUtil util;
	private myAdapter adapter;
	private managerAdapter managerAdapter;
	private RadioGroup radioGroup;
	/**
	 * True while searching funds, false for managers. The radio group sets it, and the text
	 * handler, reply handler, item click, pull-up and clear-history all branch on it.
	 */
	private boolean jjsearch = true;
	private RadioButton jj, jjjl;
	private TextView tv;
	private CheckBox clear;
	/**
	 * Set by a manager pull-up load and cleared by each text change. While it is true, manager
	 * results refresh the existing managerAdapter instead of installing a new one.
	 */
	private boolean loading = false;
	/**
	 * True when the current query is blank, so the list holds history instead of results; a fund
	 * pull-up then loads nothing more.
	 */
	private boolean empty=true;
	private PullToRefreshListView lv;
	private Intent myIntent;
	/**
	 * Mode taken from the caller's type extra. 0 is the plain search with the fund/manager switch
	 * and detail screens; any other value makes a fund tap return the choice to the caller.
	 */
	private int type;
	/**
	 * Last non-blank query, or empty. Pull-up pages use it, and manager replies are compared with
	 * it.
	 */
	private String tjj;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_search);
		dao = new FundDAO(this);
		Tools.addData(dao);
		clear=(CheckBox)findViewById(R.id.clear);
		title = (TextView)findViewById(R.id.title);
		other = (ImageView)findViewById(R.id.other);
		other.setVisibility(View.GONE);
		search = (ImageView)findViewById(R.id.search);
		search.setVisibility(View.GONE);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		tv = (TextView)findViewById(R.id.tv);
		myIntent = getIntent();
		jj = (RadioButton)findViewById(R.id.jj);
		jjjl = (RadioButton)findViewById(R.id.jjjl);
		// Only the listed type values set a title; any other value keeps the layout's title text.
		type = myIntent.getIntExtra("type", 0);
		radioGroup.setVisibility(View.GONE);
		switch (type)
		{
			case 0:
				title.setText("基金搜索");
				radioGroup.setVisibility(View.VISIBLE);
				break;
			case 8:
				title.setText("基金比较");
				break;
			case 56:
				title.setText("购买");
				break;
			case 91:
				title.setText("添加定投");
				break;
			case 101:
				title.setText("定投分析");
				break;
			case 102:
				title.setText("定投分析");
				break;
			case 113:
				title.setText("解套分析");
				break;
		}
		tjj="";
		keyboardView = (KeyboardView)this.findViewById(R.id.keyboard_view);
		et = (EditText)this.findViewById(R.id.et);
		et1 = (EditText)this.findViewById(R.id.et1);
		et.setHint("代码/名字/拼音/别名");
		et.addTextChangedListener(this);// 为文本框添加监听事件
		et1.addTextChangedListener(this);// 为文本框添加监听事件
		et1.setHint("代码/名字/拼音/别名");
		hideInputType(); // 这里用于设置屏蔽系统键盘
		util = new KeyboardUtil(this, et, keyboardView);
		// Returning false lets the EditText still handle the touch itself, such as placing the
		// cursor, after the custom keyboard is shown.
		et.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				util.showKeyboard();
				return false;
			}
		});
		lv = (PullToRefreshListView)findViewById(R.id.lv);
		// Only pull-up is enabled; it loads the next page through onPullUpToRefresh.
		lv.setMode(Mode.PULL_FROM_END);
		lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开开始加载");
		lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		lv.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
		// The screen starts with the saved fund history, and its size decides whether the clear
		// box is visible.
		funds = dao.getHistory();
		showClear(funds.size());
		adapter = new myAdapter();
		lv.setAdapter(adapter);
	}

	/**
	 * Shows the clear-history box only when size is positive. Callers pass the history size, or 0
	 * while search results are shown.
	 */
	public void showClear(int size)
	{
		if(size>0)
		{
			clear.setVisibility(View.VISIBLE);
		}
		else
		{
			clear.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this, title.getText().toString());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, title.getText().toString());
	}

	/** 隐藏软键盘 */
	private void hideInputType()
	{
		// On API 10 and lower, TYPE_NULL alone keeps the soft keyboard away. Newer versions hide
		// it for the window and call setShowSoftInputOnFocus(false) through reflection, and any
		// failure there is only logged.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			et.setInputType(InputType.TYPE_NULL);
		}
		else
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try
			{
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(et, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Also closes a soft keyboard that is already open for the focused view; with no
			// focused view this step is skipped.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View v = getCurrentFocus();
			if (v != null)
			{
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Every edit restarts the search. Both result lists are emptied and paging returns to the
		// first page before the new text is examined.
		empty=false;
		funds.clear();
		managers.clear();
		pageNum = 1;
		loading = false;
		num = 0;
		String text=s.toString();
		// Text that is empty after trimming, such as three spaces, shows history instead of
		// searching.
		if(text.trim().isEmpty())
		{
			empty=true;
			if (jjsearch)
			{
				funds = dao.getHistory();
				showClear(funds.size());
			}
			else
			{
				// Clearing tjj makes a later manager pull-up show the no-results toast instead of
				// sending a request.
				tjj="";
				managers = dao.getManagerHistory();
				showClear(managers.size());
				if (!loading)
				{
					managerAdapter = new managerAdapter();
					lv.setAdapter(managerAdapter);
				}
				else
				{
					managerAdapter.notifyDataSetChanged();
				}
			}
		}else
		{
			// Results hide the clear box, and tjj records the query for later pull-up pages.
			showClear(0);
			tjj=text;
			if (jjsearch)
			{
				funds = dao.getFundsByCondition(text, num);
			}
			else
			{
				// Manager results arrive asynchronously, so this path installs no adapter; the
				// reply handler does that.
				getFundMange(text);
			}			
		}
		// Fund mode always installs a fresh adapter over the new funds list, whether it holds
		// history or results. The toast appears only for a non-blank query with no matches.
		if (jjsearch)
		{
			if(funds.size()==0&&!empty)
			{
				Toast.makeText(FundSearch.this, "没有符合条件的相关数据", Toast.LENGTH_SHORT).show();
			}
			adapter = new myAdapter();
			lv.setAdapter(adapter);
			lv.onRefreshComplete();
		}
	}

	/**
	 * Requests one page of managers matching text and appends them to managers. Every outcome but a
	 * dropped late reply calls onRefreshComplete so the pull-up indicator stops.
	 */
	public void getFundMange(final String text)
	{
		// If UTF-8 is unavailable, the raw text goes into the URL unencoded.
		String word;
		try
		{
			word = URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			word = text;
		}
		// pageNum is read here, so a pull-up must increment it before calling.
		String url = "http://wap2.fundsite.example/WebService/jsondata/getresultbymana.aspx?word=" + word + "&pageNum="
				+ pageNum;
		Log.e("URL", url);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// A reply to an older query, or one that comes after a switch to funds, is dropped.
				if (jjsearch || !text.equals(tjj))
				{
					return;
				}
				// The body is decoded with the platform default charset.
				String data = new String(responseBody);
				if (data.isEmpty())
				{
					Toast.makeText(FundSearch.this, "没有符合条件的相关数据", Toast.LENGTH_SHORT).show();
					lv.onRefreshComplete();
				}
				else
				{
					try
					{
						// Expects an object whose data array holds F_ID, F_Name and f_pysx
						// entries. A missing key throws JSONException, which is only logged, and
						// rows parsed before it stay in managers.
						JSONArray result = new JSONObject(data).getJSONArray("data");
						for (int i = 0; i < result.length(); i++)
						{
							JSONObject jsonObject = result.getJSONObject(i);
							Manager manager = new Manager();
							manager.F_ID = jsonObject.getString("F_ID");
							manager.F_Name = jsonObject.getString("F_Name");
							manager.f_pysx = jsonObject.getString("f_pysx");
							managers.add(manager);
						}
						// A first page replaces the list's adapter; a pull-up page, flagged by
						// loading, only refreshes the adapter already showing managers.
						if (!loading)
						{
							managerAdapter = new managerAdapter();
							lv.setAdapter(managerAdapter);
						}
						else
						{
							managerAdapter.notifyDataSetChanged();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					} finally
					{
						lv.onRefreshComplete();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Unlike onSuccess, this handler makes no mode or query check before reporting.
				Toast.makeText(FundSearch.this, "网络异常", Toast.LENGTH_SHORT).show();
				lv.onRefreshComplete();
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row data is read back from the tapped row's views, not from the adapter's list.
		hideInputType();
		if (jjsearch)
		{
			TextView fjysdm = (TextView)view.findViewById(R.id.fjysdm);
			TextView FNAME = (TextView)view.findViewById(R.id.FNAME);
			Fund fund = new Fund();
			fund.fjysdm = fjysdm.getText().toString().trim();
			fund.FNAME = FNAME.getText().toString().trim();
			// Every fund tap is saved to history before the screen acts on it, in every mode.
			dao.addHistory(fund.fjysdm);
			Intent intent = null;
			switch (type)
			{
				case 0:// 基金信息
					intent = new Intent(this, Fund_BaseInfo.class);
					intent.putExtra("f_jysdm", fjysdm.getText().toString().trim());
					intent.putExtra("f_name", FNAME.getText().toString().trim());
					startActivity(intent);
					break;
				// Any non-zero type puts the code and name on the launching intent, sets RESULT_OK
				// and closes the search.
				default:
					myIntent.putExtra("f_jysdm", fjysdm.getText().toString().trim());
					myIntent.putExtra("f_name", FNAME.getText().toString().trim());
					setResult(RESULT_OK, myIntent);
					finish();
					break;
			}
			overridePendingTransition(R.anim.in, R.anim.out);
		}
		else
		{
			TextView fjysdm = (TextView)view.findViewById(R.id.fjysdm);
			Intent intent = new Intent(this, PublicWebView.class);
			// managerAdapter stores each row's Manager as the tag of its fjysdm view, and that tag
			// is read here.
			Manager manager = (Manager)fjysdm.getTag();
			intent.putExtra("name", 112);
			intent.putExtra("manage", manager.F_ID + "");
			intent.putExtra("managename", manager.F_Name + "");
			intent.putExtra("haveinterface", true);
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
			dao.addManagerHistory(manager);
		}
	}

	@Override
	public void SwitchSystemkeyboard()
	{
		// Moves the query from et to et1 and hands input to the system keyboard. Both setText
		// calls reach afterTextChanged, first with the moved text and then with an empty string.
		et.setVisibility(View.GONE);
		et1.setVisibility(View.VISIBLE);
		et1.setText(et.getText());
		et.setText("");
		util.hideKeyboard();
		// et1 gets a plain text input type and focus, and the cursor is placed after the moved
		// text before the soft keyboard is forced open.
		et1.setInputType(InputType.TYPE_CLASS_TEXT);
		et1.setFocusable(true);
		et1.setFocusableInTouchMode(true);
		et1.requestFocus();
		Editable ea = et1.getText();
		et1.setSelection(ea.length());
		keyboardView.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et1, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Highlights the chosen button and sets the hints, label and title for that mode. Choosing
		// managers also switches input to the system keyboard.
		if (checkedId == R.id.jj)
		{
			jjjl.setTextColor(Color.rgb(0x37, 0x37, 0x37));
			jj.setTextColor(Color.rgb(0xff, 0x56, 0x56));
			et1.setHint("代码/名字/拼音/别名");
			et.setHint("代码/名字/拼音/别名");
			tv.setText("选择基金");
			jjsearch = true;
			title.setText("基金搜索");
		}
		else
		{
			jj.setTextColor(Color.rgb(0x37, 0x37, 0x37));
			jjjl.setTextColor(Color.rgb(0xff, 0x56, 0x56));
			et1.setHint("姓名/拼音/简称");
			et.setHint("姓名/拼音/简称");
			tv.setText("选择基金经理");
			jjsearch = false;
			title.setText("基金经理搜索");
			SwitchSystemkeyboard();
		}
		// jjsearch is already set when both boxes are cleared, so afterTextChanged runs under the
		// new mode and shows that mode's history.
		et.setText("");
		et1.setText("");
	}

	/**
	 * View holder stored as each row's tag so recycled rows skip findViewById.
	 */
	class ListViewItem
	{
		TextView fjysdm, FNAME;
	}

	class myAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return funds.size();
		}

		@Override
		public Object getItem(int position)
		{
			return funds.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListViewItem listViewItem = null;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.fund_search_item, null);
				listViewItem = new ListViewItem();
				listViewItem.fjysdm = (TextView)convertView.findViewById(R.id.fjysdm);
				listViewItem.FNAME = (TextView)convertView.findViewById(R.id.FNAME);
				convertView.setTag(listViewItem);
			}
			else
			{
				listViewItem = (ListViewItem)convertView.getTag();
			}
			listViewItem.fjysdm.setText(funds.get(position).fjysdm);
			listViewItem.FNAME.setText(funds.get(position).FNAME);
			return convertView;
		}
	}

	/**
	 * Uses the same row layout as myAdapter with the name view hidden. The manager's name goes
	 * into the fjysdm view, and the Manager object becomes its tag for onItemClick.
	 */
	class managerAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return managers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return managers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ListViewItem listViewItem = null;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.fund_search_item, null);
				listViewItem = new ListViewItem();
				listViewItem.fjysdm = (TextView)convertView.findViewById(R.id.fjysdm);
				listViewItem.FNAME = (TextView)convertView.findViewById(R.id.FNAME);
				listViewItem.FNAME.setVisibility(View.GONE);
				convertView.setTag(listViewItem);
			}
			else
			{
				listViewItem = (ListViewItem)convertView.getTag();
			}
			Manager manager = managers.get(position);
			listViewItem.fjysdm.setText(manager.F_Name);
			listViewItem.fjysdm.setTag(manager);
			return convertView;
		}
	}

	/**
	 * Never triggered, because the list mode is PULL_FROM_END only.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Fund results page synchronously. The offset grows by 15 and the DAO's next rows are
		// appended; for example, the second pull-up asks for offset 30.
		if (jjsearch&&!empty)
		{
			num += 15;
			ArrayList<Fund> data = dao.getFundsByCondition(tjj, num);
			for (int i = 0; i < data.size(); i++)
			{
				funds.add(data.get(i));
			}
			lv.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Managers page by pageNum. loading makes the reply refresh the current adapter
			// instead of replacing it.
			if(!jjsearch && !tjj.isEmpty())
			{
				pageNum++;
				loading = true;
				getFundMange(tjj);
			}
			else
			{
				// With no query to page, as when history is shown, a no-results toast appears and
				// the indicator stops after 500 ms.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						Toast.makeText(FundSearch.this, "没有符合条件的相关数据", Toast.LENGTH_SHORT).show();
						lv.onRefreshComplete();
					}
				}, 500);
				
			}
		}
	}

	/**
	 * Shared by the title-bar back view and the back key; it hides the keyboard before finishing.
	 */
	public void back(View v)
	{
		hideInputType();
		finish();
		overridePendingTransition(R.anim.in, R.anim.out); // 出栈动画
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean state;
		// The back key is always consumed here. Only its first down event closes the screen;
		// repeats and the up event do nothing more.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0))
			{
				back(null);
			}
			state = true;
		}
		else
		{
			state = super.dispatchKeyEvent(event);
		}
		return state;
	}

	/**
	 * Handler for the clear box. It deletes the current mode's stored history (argument 1 for
	 * funds, 2 for managers), empties the shown list and resets paging.
	 */
	public void clearHistory(View view)
	{
		num = 0;
		pageNum = 1;
		if (jjsearch)
		{
			Toast.makeText(FundSearch.this, "清空基金历史", Toast.LENGTH_SHORT).show();
			dao.clearHistory(1);
			funds.clear();
			adapter.notifyDataSetChanged();
		}
		else
		{
			Toast.makeText(FundSearch.this, "清空经理历史", Toast.LENGTH_SHORT).show();
			dao.clearHistory(2);
			managers.clear();
			managerAdapter.notifyDataSetChanged();
		}
		showClear(0);
	}
}
