/*
 * One activity serves many menu pages, chosen by the integer "type" extra. The type picks the
 * bundled HTML asset, the JavaScript entry call run once it loads, the title and the page name
 * sent to StatService. The same type later decides the pop-up menu's entries and what home,
 * refresh and share do. It also sets what onResume reruns and which page function receives results
 * from screens the page starts. The static activity field lets a home tap in one instance also
 * close a type-2 instance, alongside PublicWebView.activity.
 */
package com.dorbenia.app.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.Dorbenia_App_Login;
import com.dorbenia.app.R;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.LoginedMain;
import com.dorbenia.app.bean.Fund;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.view.MyPopWindow;
import com.dorbenia.app.view.SwipeBackActivity;

import java.util.ArrayList;

/**
 * 菜单界面，赚钱啦，亏损了，收益排行，基金比较等界面
 */

public class MenuWebView extends SwipeBackActivity {

	private WebView webView;
	/**
	 * Read once from the "type" extra (0 when absent) and consulted by every later switch in this
	 * class.
	 */
	private int type;
	private TextView title;
	private int[] gd;
	private MyPopWindow pop;
	private FundDAO dao;
	private String initFunction;
	private String url;
	/**
	 * From the "interface" extra, default false, and passed to each Tools.initWeb call.
	 */
	private boolean haveinterface;
	private ArrayList<Fund> history = new ArrayList<Fund>();
	private String userid;
	/**
	 * Static, so it outlives any one instance; only type 2 assigns it, and onDestroy of any
	 * instance clears it.
	 */
	public static Activity activity;
	private RelativeLayout ask;
	/**
	 * Page name used for StatService start and end; it stays null for a type the switch does not
	 * list.
	 */
	String UIname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		title = (TextView) findViewById(R.id.title);
		dao = new FundDAO(MenuWebView.this);
		history = dao.getHistory();
		String userStock = "";
		// Joins each stored fund as "FNAME,fjysdm" followed by '|'; funds (A,001) and (B,002) give
		// "A,001|B,002|" before the trim below.
		for (int i = 0; i < history.size(); i++) {
			Fund fund = history.get(i);
			userStock += fund.FNAME + "," + fund.fjysdm + "|";
		}
		// The trailing '|' is cut only when at least one fund was added, so an empty history
		// leaves "".
		if (!"".equals(userStock)) {
			userStock = userStock.substring(0, userStock.length() - 1);
		}
		webView = (WebView) findViewById(R.id.webView);
		ask =(RelativeLayout) findViewById(R.id.ask);
		type = getIntent().getIntExtra("type", 0);
		haveinterface = getIntent().getBooleanExtra("interface", false);
		// Unlike Fund_BaseInfo, an empty id is kept as ""; only types 9 and 13 replace it with 0
		// when building their calls.
		userid = Tools.getUserId(MenuWebView.this);
		// Each case sets title, UIname, asset URL and init call; an unlisted type leaves url and
		// initFunction null when they reach Tools.initWeb.
		switch (type) {
		// 热点追踪
		case 11:
			title.setText("热点追踪");
			UIname="热点追踪";
			url = "file:///android_asset/ThemeClass.html";
			initFunction = "javascript:loadThemeClass()";
			break;
		// 推荐基金
		case 756:
			title.setText("示例推荐");
			UIname="示例推荐";
			url = "file:///android_asset/Fund_Dstj.html";
			initFunction = "javascript:GetFundZh(11)";
			break;
		// 定投推荐
		case 103:
			title.setText("定投推荐");
			UIname="定投推荐";
			url = "file:///android_asset/CycleFund_Tj.html";
			initFunction = "javascript:pageReady('" + userid + "');";
			break;
		// 定投排行
		case 53:
			title.setText("定投排行");
			UIname="定投排行";
			url = "file:///android_asset/InvestList.html";
			initFunction = "javascript:InvestReady('" + userid + "')";
			break;
		// 定投分析
		case 101:
			title.setText("定投分析");
			UIname="定投分析";
			url = "file:///android_asset/VoteRanking.html";
			initFunction = "javascript:alert();";
			break;
		// 考场
		case 105:
			title.setText("模拟考场");
			UIname="模拟考场";
			url = "file:///android_asset/TestLaw.html";
			initFunction = "javascript:loadList('" + userid + "');";
			break;
		// 专家健诊
		case 12:
			title.setText("专家健诊");
			UIname="专家健诊";
			url = "file:///android_asset/Question_List.html";
			initFunction = "javascript:loadList('" + userid + "')";
			// Type 12 is the only page that shows the ask button, which is handled by ask.
			ask.setVisibility(View.VISIBLE);
			break;
		// 新发基金
		case 9:
			title.setText("新发基金");
			UIname="新发基金";
			url = "file:///android_asset/Fund_NewFund.html";
			if ("".equals(userid)) {
				// The bank name from Tools.getBankName is the second argument; a logged-out user
				// is sent as an unquoted 0 rather than a quoted id.
				initFunction = "javascript:ListNewFundReady(0,'"+ Tools.getBankName(MenuWebView.this) + "')";
			} else {
				initFunction = "javascript:ListNewFundReady('" + userid + "','"+ Tools.getBankName(MenuWebView.this) + "')";
			}
			Log.e("ssssss", initFunction);
			break;
		// 分钱了
		case 10:
			title.setText("分钱啦");
			UIname="分钱啦";
			url = "file:///android_asset/Fhcf.html";
			initFunction = "javascript:fql('" + userid + "',0)";
			break;
		// 换人了
		case 6:
			title.setText("换人啦");
			UIname="换人啦";
			url = "file:///android_asset/ChangeManager.html";
			initFunction = "javascript:ChangeManager('" + userid + "',0)";
			break;
		// 赚钱啦
		case 3:
			title.setText("赚钱啦");
			UIname="赚钱啦";
			url = "file:///android_asset/ToMakeMoney.html";
			initFunction = "javascript:Tomakemoney('" + userid + "',0)";
			break;
		// 亏损了
		case 4:
			title.setText("亏损了");
			UIname="亏损了";
			url = "file:///android_asset/HaveRisk.html";
			initFunction = "javascript:Haverisk('" + userid + "',0)";
			break;
		// 有风险
		case 7:
			title.setText("有风险");
			UIname="有风险";
			url = "file:///android_asset/NoTouch.html";
			initFunction = "javascript:NoTouch('" + userid + "')";
			break;
		// 基金比较
		case 8:
			title.setText("基金比较");
			UIname="基金比较";
			url = "file:///android_asset/FundCompare.html";
			initFunction = "javascript:CompareIndexReady();";
			break;
		// 账户管理
		case 5:
			title.setText("账户管理");
			UIname="账户管理";
			url = "file:///android_asset/AccountIndex.html";
			initFunction = "javascript:AccIndexReady('" + userid + "')";
			break;
		// 我的关注
		case 2:
			title.setText("我的关注");
			UIname="我的关注";
			// Recorded so the home item of a later instance can finish this screen too.
			activity=this;
			url = "file:///android_asset/Fund_Attention_List.html";
			initFunction = "javascript:ReloadAttentionFund('" + userid + "')";
			Log.e("sssssss", initFunction);
			break;
		// 收益排行
		case 13:
			title.setText("收益排行");
			UIname="收益排行";
			url = "file:///android_asset/Fund_ListNav.html";
			if ("".equals(userid)) {
				initFunction = "javascript:ListNavReady('0')";
			} else {
				initFunction = "javascript:ListNavReady('" + userid + "')";
			}
			break;
		// 趋势判断
		case 14:
			title.setText("趋势判断");
			UIname="趋势判断";
			url = "file:///android_asset/Strategy_list.html";
			initFunction = "javascript:pageReady()";
			break;
		// 解套分析
		case 113:
			title.setText("解套分析");
			UIname="解套分析";
			url = "file:///android_asset/Jtfx.html";
			initFunction = "javascript:alert();";
			break;
		default:
			break;
		}
		// A single load for every type, run after the switch has filled url and initFunction.
		Tools.initWeb(MenuWebView.this, webView, url, initFunction,
				haveinterface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(MenuWebView.this, UIname);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(MenuWebView.this, UIname);
		// Type 2 reruns its list call on each resume, so attention changes made on other screens
		// show when the user returns here.
		switch (type) {
		case 2:
			webView.loadUrl("javascript:ReloadAttentionFund('" + userid + "')");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static reference even when another instance set it.
		if(activity!=null){
			activity=null;
		}
	}

	/**
	 * webView跳转后返回时操作：按请求码刷新页面或回填所选基金
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Request codes 52, 54, 90 and 104 all rerun
		// AccIndexReady for the account page.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 52:
				webView.loadUrl("javascript:AccIndexReady('" + userid + "')");
				break;

			case 54:
				webView.loadUrl("javascript:AccIndexReady('" + userid + "')");
				break;
			case 90:
				webView.loadUrl("javascript:AccIndexReady('" + userid + "')");
				break;
			case 104:
				webView.loadUrl("javascript:AccIndexReady('" + userid + "')");
				break;

			// 定投分析返回
			case 101:
				// Hands the chosen fund's id, code and name back to the page, each escaped with
				// jsString.
				webView.loadUrl("javascript:changeTextValForVote('"
						+ jsString(data.getStringExtra("id")) + "','"
						+ jsString(data.getStringExtra("f_jysdm")) + "','"
						+ jsString(data.getStringExtra("f_name")) + "')");
				break;
			// 解套分析基金查询返回
			case 113:
				webView.loadUrl("javascript:changeTextVal('"
						+ jsString(data.getStringExtra("id")) + "','"
						+ jsString(data.getStringExtra("f_jysdm")) + "','"
						+ jsString(data.getStringExtra("f_name")) + "')");
				break;
			// 基金比较返回
			case 8:
				// Logs the raw extras before they are escaped for the JavaScript call.
				Log.e("OK", data.getStringExtra("id") + ","
						+ data.getStringExtra("f_jysdm") + ","
						+ data.getStringExtra("f_name"));
				webView.loadUrl("javascript:changeTextVal('"
						+ jsString(data.getStringExtra("id")) + "','"
						+ jsString(data.getStringExtra("f_jysdm")) + "','"
						+ jsString(data.getStringExtra("f_name")) + "')");
				break;
			// Reloads the question list with the same call that the type-12 refresh uses.
			case 1001:
				webView.loadUrl("javascript:Ref_Ques()");
				break;
			}
		}
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	public void moreFunctions(View v) {
		// Types 53, 13, 103 and 2 get {1, 2, 3}, which are the same four types the share branch of
		// itemsOnClick handles; every other type gets {1, 2}.
		if (type == 53) {
			gd = new int[] { 1, 2, 3 };
		} else if (type == 13) {
			gd = new int[] { 1, 2, 3 };
		} else if (type == 103) {
			gd = new int[] { 1, 2, 3 };
		} else if (type == 101) {
			gd = new int[] { 1, 2 };
		} else if (type == 113) {
			gd = new int[] { 1, 2 };
		} else if (type == 2) {
			gd = new int[] { 1, 2, 3 };
		} else {
			gd = new int[] { 1, 2 };
		}
		// A new pop-up is built on each tap, so gd always matches the current type.
		pop = new MyPopWindow(MenuWebView.this, itemsOnClick, gd);
		// 设置layout在PopupWindow中显示的位置
		pop.showAtLocation((View) MenuWebView.this.findViewById(R.id.main),
				Gravity.TOP, 0, 0);
	}
	public void back(View v) {
		MenuWebView.this.finish();
		MenuWebView.this.overridePendingTransition(R.anim.in, R.anim.out);

	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back events are always consumed; only the first down event finishes the screen.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				back(null);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void search(View v) {
		Intent intent = new Intent(MenuWebView.this, FundSearch.class);
		startActivity(intent);
		MenuWebView.this.overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * Sets RESULT_OK for the caller before running the page's AddQustion function; the caller
	 * receives that result once this screen finishes.
	 */
	public void ask(View v) { 
		setResult(Activity.RESULT_OK);
		webView.loadUrl("javascript:AddQustion()");
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismissed first, so the pop-up closes before any navigation or reload.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.home: {
				Intent intent = null;
				// Only these five types check the login state, where an empty userid opens the
				// login screen; every other type always goes to LoginedMain.
				if (type == 13
						|| type == 11
						|| type == 9
						|| type == 14
						|| type == 8) {
					if ("".equals(userid)) {
						intent = new Intent(MenuWebView.this,
								Dorbenia_App_Login.class);
					} else {
						intent = new Intent(MenuWebView.this,
								LoginedMain.class);
					}
				} else {
					intent = new Intent(MenuWebView.this, LoginedMain.class);
				}

				startActivity(intent);
				MenuWebView.this.overridePendingTransition(R.anim.in,
						R.anim.out);
				MenuWebView.this.finish();
				// Also finishes the recorded type-2 instance and the activity held by
				// PublicWebView, so those screens close along with this one.
				if(activity!=null){
					activity.finish();
				}
				if(PublicWebView.activity!=null){
					PublicWebView.activity.finish();
				}
				break;
			}
			case R.id.refresh:
				// Most types rerun their init call inside the loaded page. Types 3 and 4 reload
				// the whole asset through initWeb, and 101 and 113 reload only the HTML with no
				// init call.
				switch (type) {
				// 热点追踪刷新
				case 11:
					webView.loadUrl("javascript:loadThemeClass()");
					break;
				case 756:
					webView.loadUrl("javascript:GetFundZh(11)");
					break;
				// 定投推荐
				case 103:
					webView.loadUrl("javascript:pageReady('" + userid + "');");
					break;
				// 趋势判断刷新
				case 14:
					webView.loadUrl("javascript:pageReady()");
					break;
				// 定投排行刷新
				case 53:
					webView.loadUrl("javascript:InvestReady('" + userid + "')");
					break;
				// 考场
				case 105:
					webView.loadUrl("javascript:loadList('" + userid + "');");
					break;
				// 专家健诊
				case 12:
					// Type 12 refreshes with Ref_Ques rather than the loadList call used on
					// creation.
					webView.loadUrl("javascript:Ref_Ques()");
					break;
				// 新发基金
				case 9:
					if ("".equals(userid)) {
						webView.loadUrl("javascript:ListNewFundReady(0,'"
								+ Tools.getBankName(MenuWebView.this) + "')");
					} else {
						webView.loadUrl("javascript:ListNewFundReady('"
								+ userid + "','"
								+ Tools.getBankName(MenuWebView.this) + "')");
					}
					break;
				// 分钱了刷新
				case 10:
					webView.loadUrl("javascript:fql('" + userid + "'," + 0 + ")");
					break;
				// 换人了
				case 6:
					webView.loadUrl("javascript:ChangeManager('" + userid
							+ "'," + 0 + ")");
					break;
				// 赚钱啦
				case 3:
					url = "file:///android_asset/ToMakeMoney.html";
					initFunction = "javascript:Tomakemoney('" + userid + "',"
							+ 0 + ")";
					Tools.initWeb(MenuWebView.this, webView, url, initFunction,
							haveinterface);
					break;
				// 亏损了
				case 4:
					url = "file:///android_asset/HaveRisk.html";
					initFunction = "javascript:Haverisk('" + userid + "',0)";
					Tools.initWeb(MenuWebView.this, webView, url, initFunction,
							haveinterface);
					break;
				// 有风险
				case 7:
					webView.loadUrl("javascript:NoTouch('" + userid + "')");
					break;
				// 基金比较
				case 8:
					// Type 8 refreshes with PK rather than CompareIndexReady.
					webView.loadUrl("javascript:PK()");
					break;
				// 账户管理刷新
				case 5:
					webView.loadUrl("javascript:AccIndexReady('" + userid + "')");
					break;
				// 我的关注刷新
				case 2:
					webView.loadUrl("javascript:ReloadAttentionFund('" + userid
							+ "')");
					break;
				// 收益排行刷新
				case 13:
					if ("".equals(userid)) {
						webView.loadUrl("javascript:ListNavReady('0')");
					} else {
						webView.loadUrl("javascript:ListNavReady('" + userid + "')");
					}
					break;
				case 113:
					webView.loadUrl("file:///android_asset/Jtfx.html");
					break;
				case 101:
					webView.loadUrl("file:///android_asset/VoteRanking.html");
					break;
				default:
					break;
				}
				break;
			case R.id.share:
				// Types 2, 13 and 53 call a share function inside the page, while 103 opens the
				// share_edit screen with fixed text extras.
				switch (type) {
				case 2:
					webView.loadUrl("javascript:ShareAttention()");
					break;
				case 13:
					webView.loadUrl("javascript:shareNavList()");
					break;
				case 53:
					webView.loadUrl("javascript:ShareReg()");
					Log.e("ssssss", "javascript:ShareReg()");
					break;
				case 103:
					//定投推荐分享
					Intent intent = new Intent(MenuWebView.this,share_edit.class);
					intent.putExtra("Type", "share");
					intent.putExtra("url_message", "http://wap.fundshare.example/Share_Invest.asp?");
					intent.putExtra("url_Sum", "这是示例定投基金池，请点击查看详细");
					intent.putExtra("url_Title", "示例定投推荐");
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

	};
}
