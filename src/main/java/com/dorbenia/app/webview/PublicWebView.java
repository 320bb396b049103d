/*
 * Hosts many HTML screens in one WebView activity, keyed by the integer extra "name": onCreate
 * picks the page address, title, analytics label and a JavaScript start call built from intent
 * extras and the user id, then hands url and initFunction to Tools.initWeb. Afterwards, the pop-up
 * menu (moreFunctions then itemsOnClick), onResume and onActivityResult re-run page functions by
 * loading "javascript:" URLs into the same WebView, branching on the same code. Fields filled in
 * onCreate (userid, jjdm, jjmc, type, acc_userid, fundName) are read by those later calls. The
 * static activity field lets other screens close a chosen instance.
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
import android.widget.Toast;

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

public class PublicWebView extends SwipeBackActivity
{
	/**
	 * Filled only by screens 89 (from "acc_userid") and 92 (from "accids"); read again by their
	 * refresh branches and by result 111.
	 */
	private String acc_userid;
	/**
	 * Fund code for screens 88, 89 and 92, kept so the refresh and result handlers can rebuild the
	 * same script call.
	 */
	private String jjdm;
	private String jjmc;
	/**
	 * "Tourl" extra of screen 88; it selects one of seven asset pages and is passed back into
	 * InterFMoreInfo on start and on refresh.
	 */
	private String type;
	/**
	 * From Tools.getUserId; an empty value is treated as logged out: the home menu then opens the
	 * login screen, and screens 51 and 53 send '0' instead.
	 */
	private String userid;
	/**
	 * Rebuilt on every moreFunctions call; itemsOnClick dismisses it first, so menu clicks rely on
	 * moreFunctions having shown it.
	 */
	private MyPopWindow pop;
	/**
	 * Item codes handed to MyPopWindow; recomputed each time the menu opens, from name.
	 */
	private int gd[];
	private WebView webView;
	private RelativeLayout ask;
	private String url;
	private String initFunction;
	private TextView title;
	/**
	 * Screen code from the "name" extra, default 0; a code with no case in onCreate leaves url and
	 * initFunction null when they reach Tools.initWeb.
	 */
	private int name;
	/**
	 * Read from the intent and only forwarded to Tools.initWeb.
	 */
	private boolean haveinterface = false;
	/**
	 * Becomes true only when a buy result (request 56) comes back; back() then reports RESULT_OK,
	 * but only on screen 54.
	 */
	private boolean isBuy = false;
	private boolean isexit = true;
	private FundDAO dao;
	/**
	 * Replaced in onCreate by the DAO's list; used only to build the history string passed to
	 * screens 58 and 91.
	 */
	private ArrayList<Fund> history = new ArrayList<Fund>();
	private String fundName;
	/**
	 * Page label sent to Baidu statistics in onResume and onPause; starts as "PublicWebView" plus
	 * the code, and most cases overwrite it.
	 */
	private String UIname;
	/**
	 * Static, so it holds the last instance that set it; only cases 51, 61 and 62 assign it, any
	 * instance's onDestroy clears it, and the home menu item finishes whatever it points to.
	 */
	public static Activity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.webView);
		ask = (RelativeLayout) findViewById(R.id.ask);
		// userid and name must be read before the switch, because nearly every case splices userid
		// into its script.
		userid = Tools.getUserId(this);
		name = getIntent().getIntExtra("name", 0);
		dao = new FundDAO(this);
		history = dao.getHistory();
		// Builds "name,code" pairs joined by "|"; e.g. funds A/001 and B/002 give "A,001|B,002|"
		// here, trimmed to "A,001|B,002" below.
		String data = "";
		for (int i = 0; i < history.size(); i++)
		{
			Fund fund = history.get(i);
			data += fund.FNAME + "," + fund.fjysdm + "|";
		}
		// The trim runs only on a non-empty string, since substring(0, -1) on "" would throw; an
		// empty history passes '' to the page.
		if (!"".equals(data))
		{
			data = data.substring(0, data.length() - 1);
		}
		haveinterface = getIntent().getBooleanExtra("haveinterface", false);
		// Fallback label, kept for any code whose case does not set its own.
		UIname = "PublicWebView" + name;

		// Each case sets the title, label, page address and start script; extras are spliced into
		// single-quoted JavaScript literals, so a missing extra arrives as the text null.
		switch (name)
		{

			case 51:
				// 新发基金详情
				UIname = "新发基金详情";
				title.setText(getIntent().getStringExtra("f_name"));
				activity = PublicWebView.this;
				url = "file:///android_asset/Fund_NewFundDet.html";
				// A logged-out user is sent as '0'; the fourth argument is the bank name from
				// Tools.
				initFunction = "javascript:NewFundDetReady('" + ("".equals(userid) ? "0" : userid) + "','"
						+ getIntent().getStringExtra("f_jysdm") + "','" + getIntent().getStringExtra("f_name") + "','"
						+ Tools.getBankName(this) + "');";
				Log.e("UU", initFunction);
				break;

			case 52:
				// 新增用户
				title.setText("新增用户");
				UIname = "新增用户";
				url = "file:///android_asset/AddAccount.html";
				initFunction = "javascript:SetUserId('" + userid + "');";
				break;

			case 53:
				// 定投排行
				title.setText("定投排行");
				UIname = "定投排行";
				url = "file:///android_asset/InvestList.html";
				initFunction = "javascript:InvestReady('" + ("".equals(userid) ? "0" : userid) + "');";
				break;

			case 54:
				// 单个客户首页
				UIname = "单个客户基金账户首页";
				title.setText(getIntent().getStringExtra("cname"));
				url = "file:///android_asset/AccSyIndex.html";
				initFunction = "javascript:AccSyIndexReady('" + userid + "','" + getIntent().getStringExtra("accid")
						+ "','" + getIntent().getStringExtra("cid") + "','" + getIntent().getStringExtra("cname") + "');";
				Log.e("ssssssssssssssss", initFunction);
				break;

			case 55:
				// 消息提醒界面
				UIname = "消息提醒界面";
				// f_type must be a numeric string, or Integer.valueOf throws; a code with no case
				// below (e.g. 3) leaves the title empty.
				int noticeType = Integer.valueOf(getIntent().getStringExtra("f_type"));
				String title_content = "";
				switch (noticeType)
				{
					case 1:
						title_content = "赚钱啦";
						break;
					case 2:
						title_content = "亏损了";
						break;
					case 4:
						title_content = "分钱啦";
						break;
					case 5:
						title_content = "换人啦";
						break;
					case 6:
						title_content = "专家健诊";
						break;
					case 100:
						title_content = "系统消息";
						break;
				}
				title.setText(title_content);
				url = "file:///android_asset/AccountNotice.html";
				// The raw f_type text, not the parsed number, goes to the page.
				initFunction = "javascript:BindNoticeList('" + userid + "','" + getIntent().getStringExtra("f_type")
						+ "')";
				break;

			case 56:
				// 购买
				title.setText("购买");
				UIname = "申购/认购";
				url = "file:///android_asset/AccountBuy.html";
				initFunction = "javascript:AccBuyReady('" + userid + "','" + getIntent().getStringExtra("accids") + "','"
						+ getIntent().getStringExtra("cids") + "','" + getIntent().getStringExtra("pub_djSyUp") + "','"
						+ getIntent().getStringExtra("pub_djSyDown") + "');";
				Log.e("initFunction", initFunction);
				break;

			case 57:
				// 赎回
				title.setText("赎回");
				UIname = "赎回";
				url = "file:///android_asset/Account_ShFe.html";
				initFunction = "javascript:loadShInfo('" + getIntent().getStringExtra("f_jysdm") + "','"
						+ getIntent().getStringExtra("accids") + "','" + getIntent().getStringExtra("fe") + "','"
						+ getIntent().getStringExtra("cids") + "');";
				break;

			case 58:
				// 转投资
				title.setText("转投资");
				UIname = "转投资";
				url = "file:///android_asset/AccountZtz.html";
				// Two calls in one script: the history list is loaded into the page before getInfo
				// runs with the holding's details.
				initFunction = "javascript:SetHistoryArr(StringToAarray('" + data + "'));getInfo('"
						+ getIntent().getStringExtra("f_jysdm") + "','" + getIntent().getStringExtra("fe") + "','"
						+ getIntent().getStringExtra("accids") + "','" + getIntent().getStringExtra("cids") + "','"
						+ getIntent().getStringExtra("pub_djSyUp") + "','" +
						getIntent().getStringExtra("pub_djSyDown") + "');";
				break;

			case 59:
				// 报表--》健诊
				title.setText("健诊");
				UIname = "健诊";
				// One of two cases that load a remote page instead of an asset; the account ids,
				// user id and account name ride in the query string.
				url = "http://wap2.fund-host.example/reportsonline.html?accids=" + getIntent().getStringExtra("accids") + "&userid=" + userid + "&acc_name="
						+ getIntent().getStringExtra("acc_name");
				initFunction = "javascript:alert()";
				break;

			case 60:
				// 客户信息修改
				title.setText("客户信息修改");
				UIname = "客户信息修改";
				url = "file:///android_asset/AddAccount.html";
				initFunction = "javascript:GetAccInfoForChange('" + userid + "','" + getIntent().getStringExtra("cid")
						+ "');";
				Log.e("sssssssss", "javascript:GetAccInfoForChange('" + userid + "','"
						+ getIntent().getStringExtra("cid") + "');");
				break;

			case 61:
				// 我的推荐
				title.setText("我的推荐");
				UIname = "我的推荐";
				activity = PublicWebView.this;
				url = "file:///android_asset/Fund_Metj.html";
				initFunction = "javascript:GetUserTjFund('" + userid + "');";
				break;

			case 62:
				// 网点推荐
				title.setText(Tools.getTitle(PublicWebView.this));
				UIname = Tools.getTitle(PublicWebView.this);
				activity = PublicWebView.this;
				url = "file:///android_asset/BranchRecom.html";
				initFunction = "javascript:BranshRecom('" + userid + "');";
				break;

			case 88:
				// 基金信息
				jjdm = getIntent().getStringExtra("Pub_Jysdm");
				jjmc = getIntent().getStringExtra("Pub_FName");
				// Tourl must be present, since equals is called on it; a value matching none of
				// the seven branches leaves url unset.
				this.type = getIntent().getStringExtra("Tourl");
				// 判断传输参数
				if (this.type.equals("Survey"))
				{
					title.setText("基金概况");
					UIname = "基金概况";
					url = "file:///android_asset/FundSurvey.html";

				} else if (this.type.equals("Rate"))
				{
					title.setText("基金费率");
					UIname = "基金费率";
					url = "file:///android_asset/FundRate.html";
				} else if (this.type.equals("Allocation"))
				{
					title.setText("行业配置");
					UIname = "行业配置";
					url = "file:///android_asset/FundAllocation.html";
				} else if (this.type.equals("Bullish"))
				{
					title.setText("重仓持股");
					UIname = "重仓持股";
					url = "file:///android_asset/FundBullish.html";
				} else if (this.type.equals("Combination"))
				{
					title.setText("债券组合");
					UIname = "债券组合";
					url = "file:///android_asset/FundCombination.html";
				} else if (this.type.equals("Assets"))
				{
					title.setText("资产配置");
					UIname = "资产配置";
					url = "file:///android_asset/FundAssetAllocation.html";
				} else if (this.type.equals("Bonus"))
				{
					title.setText("分红拆分");
					UIname = "分红拆分";
					url = "file:///android_asset/FundBonus.html";
				}
				// One script function serves all seven asset pages, told apart by the type
				// argument.
				initFunction = "javascript:InterFMoreInfo('" + jjdm + "','" + jjmc + "','" + this.type + "')";
				break;

			case 89:
				// 客户分红模式
				title.setText("客户列表");
				UIname = "客户列表";
				acc_userid = getIntent().getStringExtra("acc_userid");
				jjdm = getIntent().getStringExtra("jjdm");
				url = "file:///android_asset/AccFhInfo_View.html";
				// Screen 89's start call is pageReady; its refresh branch calls loadFhInfo with
				// the same two arguments.
				initFunction = "javascript:pageReady('" + acc_userid + "','" + jjdm + "')";
				Log.e("TSP", initFunction);
				break;

			case 90:
				// 客户定投列表
				title.setText("客户定投列表");
				UIname = "客户定投列表";
				String accids = getIntent().getStringExtra("accids");
				String cids = getIntent().getStringExtra("cids");
				url = "file:///android_asset/AccountInvestList.html";
				initFunction = "javascript:BindAccInvest('" + accids + "','" + cids + "','" + userid + "','"
						+ getIntent().getStringExtra("pub_djSyUp") + "','" + getIntent().getStringExtra("pub_djSyDown")
						+ "')";
				Log.e("sssssss", initFunction);
				break;

			case 91:
				// 添加定投
				title.setText("添加定投");
				UIname = "添加定投";
				String Pub_AccountId = getIntent().getStringExtra("Pub_AccountId");
				String Pub_ClientId = getIntent().getStringExtra("Pub_ClientId");
				url = "file:///android_asset/InvestAdd.html";
				// Same history prefix as screen 58, followed by the account and client ids and the
				// two limits.
				initFunction = "javascript:SetHistoryArr(StringToAarray('" + data + "'));AccountInvestAdd('" + userid
						+ "','" + Pub_AccountId + "','" + Pub_ClientId + "','" + getIntent().getStringExtra("pub_djSyUp") + "','"
						+ getIntent().getStringExtra("pub_djSyDown") + "')";
				Log.e("initFunction", initFunction);
				break;

			case 92:
				// 历史纪录
				UIname = "历史记录";
				fundName = getIntent().getStringExtra("f_name");
				title.setText(fundName);
				jjdm = getIntent().getStringExtra("f_jysdm");
				acc_userid = getIntent().getStringExtra("accids");
				url = "file:///android_asset/AccTradeList_view.html";
				initFunction = "javascript:loadTradeList('" + fundName + "','" + jjdm + "','" + acc_userid + "','"
						+ getIntent().getStringExtra("syup") + "','" + getIntent().getStringExtra("sydown") + "')";
				Log.e("aaaaaaa", initFunction);
				break;

			case 93:
				// 大盘行情
				title.setText("大盘行情");
				UIname = "大盘行情";
				url = "file:///android_asset/MarketQuotation.html";
				initFunction = "javascript:BindHqData_Market()";
				break;

			case 94:
				// 主题基金
				UIname = "主题基金";
				title.setText(getIntent().getStringExtra("f_name"));
				url = "file:///android_asset/ThemeFund.html";
				// Only classID varies; the remaining arguments are fixed literals.
				initFunction = "javascript:themeFund('" + getIntent().getStringExtra("classID") + "','desc','1','1'," + "'20');";
				break;

			case 95:
				// 大盘行情更多
				title.setText("大盘行情");
				UIname = "大盘行情";
				url = "file:///android_asset/MarketQuotationMore.html";
				initFunction = "javascript:BindMarketMore()";

				break;

			case 96:
				// 基金策略详情
				UIname = "基金策略详情";
				title.setText(getIntent().getStringExtra("title"));
				// The page address itself comes from the Strategy_ID extra; the share menu reuses
				// that same value as the link to share.
				url = getIntent().getStringExtra("Strategy_ID");
				initFunction = "javascript:alert();";
				break;

			case 97:
				// 按传入的标题和地址打开页面
				title.setText(getIntent().getStringExtra("title"));
				UIname = title.getText().toString();
				// Title and address both come from the caller; initFunction is empty rather than a
				// javascript: call.
				url = getIntent().getStringExtra("url");
				initFunction = "";
				break;

			case 98:
				// 系统消息
				int type_sys_mess = Integer.valueOf(getIntent().getStringExtra("type_sys_mess"));
				switch (type_sys_mess)
				{
					case 1:
						// 赚钱啦
						title.setText("赚钱啦");
						UIname = "赚钱啦";
						url = "file:///android_asset/ToMakeMoney.html";
						initFunction = "javascript:Tomakemoney('" + userid + "')";
						break;
					case 2:
						// 亏损了
						title.setText("亏损了");
						UIname = "亏损了";
						url = "file:///android_asset/HaveRisk.html";
						initFunction = "javascript:Haverisk('" + userid + "')";
						break;
					case 3:
						// 有风险
						title.setText("有风险");
						UIname = "有风险";
						url = "file:///android_asset/NoTouch.html";
						initFunction = "javascript:NoTouch('" + userid + "')";
						break;
					case 4:
						// 分钱啦
						title.setText("分钱啦");
						UIname = "分钱啦";
						url = "file:///android_asset/Fhcf.html";
						initFunction = "javascript:fql('" + userid + "')";
						break;
					case 5:
						// 换人啦
						title.setText("换人啦");
						UIname = "换人啦";
						url = "file:///android_asset/ChangeManager.html";
						initFunction = "javascript:ChangeManager('" + userid + "')";
						break;
					case 6:
						// 专家健诊
						title.setText("专家健诊");
						UIname = "专家健诊";
						url = "file:///android_asset/Question_List.html";
						initFunction = "javascript:loadList('" + userid + "')";
						// The ask bar is shown only for the expert-review list; every other screen
						// keeps its layout default.
						ask.setVisibility(View.VISIBLE);
						break;
				}
				break;

			case 99:
				// 定投修改
				title.setText("定投修改");
				UIname = "定投修改";
				url = "file:///android_asset/InvestModA.html";
				initFunction = "javascript:InvestUpReady('" + getIntent().getStringExtra("f_jysdm") + "','"
						+ getIntent().getStringExtra("money") + "','" + getIntent().getStringExtra("dtpl") + "','"
						+ getIntent().getStringExtra("sdate") + "','" + getIntent().getStringExtra("fl") + "','"
						+ getIntent().getStringExtra("devi_type") + "','" + getIntent().getStringExtra("Pub_AccountId")
						+ "','" + getIntent().getStringExtra("Pub_ClientId") + "','" + userid + "','"
						+ getIntent().getStringExtra("edate") + "','" + getIntent().getStringExtra("syUp") + "','"
						+ getIntent().getStringExtra("syDown") + "')";
				Log.e("TSP", initFunction);
				break;

			case 100:
				// 更多主题基金
				UIname = "更多主题基金";
				title.setText(getIntent().getStringExtra("f_name"));
				url = "file:///android_asset/ThemeClass_det.html";
				initFunction = "javascript:loadHotTheme('" + getIntent().getStringExtra("classID") + "','"
						+ getIntent().getStringExtra("f_name") + "')";
				break;

			case 102:
				// 基金定投分析结果
				title.setText("定投分析结果");
				UIname = "定投分析结果";
				url = "file:///android_asset/VoteRankingDet.html";
				initFunction = "javascript:pageReady('" + getIntent().getStringExtra("fjysdm") + "','"
						+ getIntent().getStringExtra("FName") + "','" + getIntent().getStringExtra("fstard") + "','"
						+ getIntent().getStringExtra("fendd") + "','" + getIntent().getStringExtra("fdpsty") + "','"
						+ getIntent().getStringExtra("fmoney") + "','" + getIntent().getStringExtra("ffhfs") + "','"
						+ getIntent().getStringExtra("ffl") + "','" + getIntent().getStringExtra("fdpnum") + "','"
						+ getIntent().getStringExtra("islist") + "');";
				Log.e("ssssssss", initFunction);
				break;

			case 104:
				// 客户信息修改
				title.setText("客户信息修改");
				UIname = "客户信息修改";
				url = "file:///android_asset/ChangeAccInfo.html";
				initFunction = "javascript:PageReady('" + userid + "');";
				break;

			case 107:
				// 修改密码
				title.setText("修改密码");
				UIname = "修改密码";
				url = "file:///android_asset/PasswordAmend.html";
				Log.e("sssssssss", getIntent().getStringExtra("jmuserid"));
				initFunction = "javascript:setjmuserid('" + getIntent().getStringExtra("jmuserid") + "')";
				break;

			case 108:
				// 修改资料
				title.setText("修改资料");
				UIname = "修改资料";
				url = "file:///android_asset/xgInfo.html";
				initFunction = "javascript:loadPage('" + getIntent().getStringExtra("upzl") + "')";
				Log.e("sssssssss", getIntent().getStringExtra("upzl"));
				break;

			case 109:
				// 历史考题
				title.setText("历史考题");
				UIname = "历史考题";
				url = "file:///android_asset/DelHistory.html";
				initFunction = "javascript:loadHistory('" + userid + "')";
				break;

			case 110:
				// 考试时间表
				title.setText("考试时间表");
				UIname = "考试时间表";
				url = "http://wap2.fund-host.example/user/PeopleTest.html";
				initFunction = "javascript:alert()";
				break;

			case 111:
				// 修改历史记录
				title.setText("修改历史记录");
				UIname = "修改历史记录";
				url = "file:///android_asset/UpdTradeList.html";
				initFunction = "javascript:UpdTradeReady('" + userid + "','" + getIntent().getStringExtra("id") + "');";
				Log.e("ssssssss", "" + initFunction);
				break;

			case 112:
				// 基金经理查询
				UIname = "基金经理查询";
				title.setText(getIntent().getStringExtra("managename"));
				url = "file:///android_asset/ManagerInfo.html";
				initFunction = "javascript:BindDate('" + getIntent().getStringExtra("manage") + "')";
				Log.e("sssssssssssss", initFunction);
				break;

			case 114:
				// 解套分析结果
				title.setText("解套分析结果");
				UIname = "解套分析结果";
				url = "file:///android_asset/Release_analysis.html";
				initFunction = "javascript:pageReady('" + getIntent().getStringExtra("f_jysdm1") + "','"
						+ getIntent().getStringExtra("dtje") + "','" + getIntent().getStringExtra("dtfl") + "','"
						+ getIntent().getStringExtra("dtpl") + "','" + getIntent().getStringExtra("type") + "','"
						+ getIntent().getStringExtra("result3") + "','" + getIntent().getStringExtra("mony") + "','"
						+ getIntent().getStringExtra("result1") + "','" + getIntent().getStringExtra("result") + "');";
				Log.e("ssssssss", initFunction);
				break;
		}
		// Every case converges here; the three values chosen above decide which page loads and
		// which start call it gets.
		Tools.initWeb(this, webView, url, initFunction, haveinterface);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared static even when another instance set it.
		if (activity != null)
		{
			activity = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 百度统计
		StatService.onPageStart(PublicWebView.this, UIname);
		switch (name)
		{
			case 61:
				// 我的推荐 刷新
				webView.loadUrl("javascript:GetUserTjFund('" + userid + "');");
				break;

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// 百度统计
		StatService.onPageEnd(PublicWebView.this, UIname);
	}
	/**
	 * 点击查询界面
	 * 
	 * @param view
	 */
	public void search(View view)
	{
		// Opens the fund search screen with the app's slide animation.
		Intent intent = new Intent(PublicWebView.this, FundSearch.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in, R.anim.out);

	}
	/**
	 * 点击返回
	 * 
	 * @param v
	 */
	public void back(View v)
	{
		// Lets the caller of screen 54 know that a purchase happened here, so it can refresh; any
		// other exit returns no result code.
		if (name == 54 && isBuy)
		{
			setResult(Activity.RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.in, R.anim.out);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The back key is consumed on both press and release; only the first press without
		// auto-repeat calls back(), so holding the key finishes once.
		boolean flag = true;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				back(null);
			}
		} else
		{
			// All other keys keep the default handling.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	/**
	 * 查询处的popwindows
	 * 
	 * @param view
	 */
	public void moreFunctions(View view)
	{
		// 对各个界面的popwindow进行处理
		if (name == 51)
			gd = new int[]
			{ 1, 2 };
		else if (name == 59)
			gd = new int[]
			{ 1, 2, 3, 6 };
		// 基金定投分析结果
		else if (name == 102)
			gd = new int[]
			{ 1, 2, 3 };
		else
			gd = new int[]
			{ 1, 2 };
		// 基金定投解套分析
		if (name == 114)
			gd = new int[]
			{ 1, 2 };

		// 主题基金
		if (name == 94)
			gd = new int[]
			{ 1, 2, 3 };

		// 我的推荐的菜单
		if (name == 61)
			gd = new int[]
			{ 1, 2, 3 };

		// 基金策略分享
		if (name == 96)
			gd = new int[]
			{ 1, 2, 3 };
		
		// Net effect of the chain: 59 gets {1,2,3,6}; 61, 62, 94, 96 and 102 get {1,2,3}; every
		// other code, 114 included, gets {1,2}.
		if (name == 62)
			gd = new int[]
			{ 1, 2, 3 };

		// A new window is built on each open, with itemsOnClick as its listener, shown at the top
		// of the main layout.
		pop = new MyPopWindow(PublicWebView.this, itemsOnClick, gd);
		pop.showAtLocation((View) findViewById(R.id.main), Gravity.TOP, 0, 0);

	}

	/**
	 * 点击弹出的popwindow
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Dismissed before any branch, so the window closes even when the item does nothing.
			pop.dismiss();
			Intent intent;
			switch (v.getId())
			{
				// Home clears the stack by hand: the static MenuWebView and PublicWebView
				// instances are finished, then this one, after the target starts.
				case R.id.home:
					// 回到首页
					if ("".equals(userid))
					{
						intent = new Intent(PublicWebView.this, Dorbenia_App_Login.class);
					} else
					{
						intent = new Intent(PublicWebView.this, LoginedMain.class);
					}
					if (MenuWebView.activity != null)
					{
						MenuWebView.activity.finish();
					}
					if (PublicWebView.activity != null)
					{
						PublicWebView.activity.finish();
					}
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
					finish();
					break;
				// Share has three kinds of branch: 61, 59, 102 and 51 call a share function inside
				// the page; 94, 96 and 62 open share_edit with link, title and summary extras; 114
				// only shows a toast; other codes do nothing.
				case R.id.share:
					switch (name)
					{
						case 61:
							// 我的推荐分享
							webView.loadUrl("javascript:ShareMytj('" + userid + "')");
							Log.e("sssssssssssssss", "sssssssssssssss");
							break;

						case 94:
							// 主题基金分享
							intent = new Intent(PublicWebView.this, share_edit.class);
							intent.putExtra("Type", "share");
							intent.putExtra("url_message",
									("http://wap2.fund-host.example/Share_ZtFund.asp?typeid=" + getIntent().getStringExtra("classID")));
							intent.putExtra("url_Sum", getIntent().getStringExtra("f_name"));
							intent.putExtra("url_Title", "主题基金 分享");

							PublicWebView.this.startActivity(intent);
							break;
						case 96:
							// 基金策略分享
							intent = new Intent(PublicWebView.this, share_edit.class);
							intent.putExtra("Type", "share");
							intent.putExtra("url_message", getIntent().getStringExtra("Strategy_ID"));
							intent.putExtra("url_Title", getIntent().getStringExtra("title"));
							intent.putExtra("url_Sum", getIntent().getStringExtra("url_Sum"));
							PublicWebView.this.startActivity(intent);
							break;
						
						case 62:
							// 网点推荐
							intent = new Intent(PublicWebView.this, share_edit.class);
							// The share link carries the user id; title and summary come from the
							// url_Title extra.
							String	shareUrl = "http://wap2.fund-host.example/" + "Share_FHTJ.asp?userid=" + userid;
							intent.putExtra("Type", "share");
							intent.putExtra("url_message", shareUrl);
							intent.putExtra("url_Title", getIntent().getStringExtra("url_Title") );
							intent.putExtra("url_Sum",  "这是"+getIntent().getStringExtra("url_Title")+"的基金收益情况，欢迎朋友们点击查看");
							PublicWebView.this.startActivity(intent);
							break;

						case 59:
							// 健诊报告分享
							webView.loadUrl("javascript:ShareRep()");
							break;
						case 102:
							// 定投分析分享
							webView.loadUrl("javascript:shareInfo()");
							break;
						case 51:
							// 新发基金详情分享
							webView.loadUrl("javascript:ShareNewFundDet()");
							break;
						case 114:
							// 解套分析分享
							Toast.makeText(getApplication(), "分享", Toast.LENGTH_LONG).show();
							break;
					}

					break;
				case R.id.about:
					Toast.makeText(PublicWebView.this, "关于软件", Toast.LENGTH_SHORT).show();
					break;
				case R.id.recommended:
					Toast.makeText(PublicWebView.this, "推荐", Toast.LENGTH_SHORT).show();
					break;
				case R.id.e_mail:
					// Opens a second web screen on a report-mailing address built from userid and
					// the accids extra, flagged with email true.
					intent = new Intent(PublicWebView.this, ProductDescribeWebView.class);
					String url = "http://wap2.fund-host.example/share/sendreporttoemail.aspx?uid=" + userid
							+ "&cid=" + getIntent().getStringExtra("accids") + "&sys=1";
					intent.putExtra("url", url);
					intent.putExtra("email", true);
					startActivity(intent);
					overridePendingTransition(R.anim.in, R.anim.out);
					break;
				// Refresh re-issues the current screen's script; 52 and 59 reload the page address
				// instead, and codes with no branch do nothing.
				case R.id.refresh:
					switch (name)
					{
						case 51:
							// 新发基金详情 刷新
							webView.loadUrl("javascript:NewFundDetReady('" + userid + "','" + getIntent().getStringExtra("f_jysdm") + "','"
									+ getIntent().getStringExtra("f_name") + "');");
							break;

						case 52:
							// 新增用户 刷新
							webView.loadUrl("file:///android_asset/AddAccount.html");
							break;

						case 53:
							// 定投排行 刷新
							webView.loadUrl("javascript:InvestReady('" + userid + "');");
							break;

						case 54:
							// 单个客户首页 刷新
							webView.loadUrl("javascript:AccSyIndexReady('" + userid + "','" + getIntent().getStringExtra("accid") + "','"
									+ getIntent().getStringExtra("cid") + "','" + getIntent().getStringExtra("cname") + "');");
							break;

						case 55:
							// 消息提醒界面
							webView.loadUrl("javascript:BindNoticeList('" + userid + "','" + getIntent().getStringExtra("f_type") + "')");
							break;

						case 56:
							// 购买 刷新
							webView.loadUrl("javascript:AccBuyReady('" + userid + "','" + getIntent().getStringExtra("accids") + "','"
									+ getIntent().getStringExtra("cids") + "');");
							break;

						case 57:
							// 赎回 刷新
							webView.loadUrl("javascript:loadShInfo('" + getIntent().getStringExtra("f_jysdm") + "','"
									+ getIntent().getStringExtra("accids") + "','" + getIntent().getStringExtra("fe") + "','"
									+ getIntent().getStringExtra("cids") + "');");
							break;

						case 58:
							// 转投资 刷新
							webView.loadUrl("javascript:getInfo('" + getIntent().getStringExtra("f_jysdm") + "','"
									+ getIntent().getStringExtra("fe") + "','" + getIntent().getStringExtra("accids") + "','"
									+ getIntent().getStringExtra("cids") + "','" + getIntent().getStringExtra("pub_djSyUp") + "','"
									+ getIntent().getStringExtra("pub_djSyDown") + "');");
							break;

						case 59:
							// 报表--》健诊 刷新
							webView.loadUrl("http://wap2.fund-host.example/reportsonline.html?accids=" + getIntent().getStringExtra("accids")
									+ "&userid=" + userid + "&acc_name=" + getIntent().getStringExtra("acc_name"));
							break;

						case 60:
							// 客户信息修改 刷新
							webView.loadUrl("javascript:GetAccInfoForChange('" + userid + "','" + getIntent().getStringExtra("cid")
									+ "');");
							break;

						case 61:
							// 我的推荐 刷新
							webView.loadUrl("javascript:GetUserTjFund('" + userid + "');");
							break;

						case 62:
							// 网点推荐 刷新
							webView.loadUrl("javascript:BranshRecom('" + userid + "');");
							break;

						case 88:
							// 基金信息 刷新
							webView.loadUrl("javascript:InterFMoreInfo('" + jjdm + "','" + jjmc + "','" + type + "')");
							break;

						case 89:
							// 客户分红模式 刷新
							webView.loadUrl("javascript:loadFhInfo('" + acc_userid + "','" + jjdm + "')");
							break;

						case 90:
							// 客户定投列表 刷新
							String accids = getIntent().getStringExtra("accids");
							String cids = getIntent().getStringExtra("cids");
							webView.loadUrl("javascript:BindAccInvest('" + accids + "','" + cids + "','" + userid + "','"
									+ getIntent().getStringExtra("pub_djSyUp") + "','"
									+ getIntent().getStringExtra("pub_djSyDown") + "')");
							break;

						case 91:
							// 添加定投 刷新
							String Pub_AccountId = getIntent().getStringExtra("Pub_AccountId");
							String Pub_ClientId = getIntent().getStringExtra("Pub_ClientId");
							webView.loadUrl("javascript:AccountInvestAdd('" + userid + "','" + Pub_AccountId + "','"
									+ Pub_ClientId + "')");
							break;

						case 92:
							// 历史纪录 刷新
							webView.loadUrl("javascript:loadTradeList('" + fundName + "','" + jjdm + "','" + acc_userid + "','"
									+ getIntent().getStringExtra("syup") + "','" + getIntent().getStringExtra("sydown") + "')");
							break;

						case 93:
							// 大盘行情 刷新
							webView.loadUrl("javascript:BindHqData_Market()");
							break;

						case 95:
							// 大盘行情更多 刷新
							webView.loadUrl("javascript:BindMarketMore();");
							break;

						case 102:
							// 基金定投分析结果 刷新
							initFunction = "javascript:pageReady('" + getIntent().getStringExtra("fjysdm") + "','"
									+ getIntent().getStringExtra("FName") + "','" + getIntent().getStringExtra("fstard") + "','"
									+ getIntent().getStringExtra("fendd") + "','" + getIntent().getStringExtra("fdpsty") + "','"
									+ getIntent().getStringExtra("fmoney") + "','" + getIntent().getStringExtra("ffhfs") + "','"
									+ getIntent().getStringExtra("ffl") + "','" + getIntent().getStringExtra("fdpnum") + "','"
									+ getIntent().getStringExtra("islist") + "');";
							webView.loadUrl(initFunction);
							break;

						case 114:
							// 解套分析结果刷新
							initFunction = "javascript:pageReady('" + getIntent().getStringExtra("f_jysdm1") + "','"
									+ getIntent().getStringExtra("dtje") + "','" + getIntent().getStringExtra("dtfl") + "','"
									+ getIntent().getStringExtra("dtpl") + "','" + getIntent().getStringExtra("type") + "','"
									+ getIntent().getStringExtra("result3") + "','" + getIntent().getStringExtra("mony") + "','"
									+ getIntent().getStringExtra("result1") + "','" + getIntent().getStringExtra("result") + "');";
							Log.e("ssssssssss", initFunction);
							webView.loadUrl(initFunction);
							break;

					}

					break;
			}
		}
	};
	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; request codes share numbers with the screen codes, and each
		// branch reads extras from data, so the child must return an Intent.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{

				case 52:
					// 新增用户 刷新
					Toast.makeText(this, "调账户管理页面的客户局部刷新接口", Toast.LENGTH_SHORT).show();
					break;

				case 56:
					// 购买 刷新
					if (data.getStringExtra("id").equals(""))
					{
						webView.loadUrl("javascript:AccSyIndexReady('" + userid + "','" + data.getStringExtra("accountid") + "','"
								+ data.getStringExtra("clientid") + "','" + title.getText().toString().trim() + "');");
					} else
					{
						// 只给页面赋值
						webView.loadUrl("javascript:changeTextVal('" + data.getStringExtra("id") + "','"
								+ data.getStringExtra("f_jysdm") + "','" + data.getStringExtra("f_name") + "')");

					}
					// Recorded so back() on screen 54 passes RESULT_OK upward.
					isBuy = true;
					break;

				case 57:
					// 赎回 刷新
					webView.loadUrl("javascript:AccSyIndexReady('" + userid + "','" + data.getStringExtra("accountid") + "','"
							+ data.getStringExtra("clientid") + "','" + title.getText().toString().trim() + "');");
					break;

				case 58:
					// 转投资 刷新
					webView.loadUrl("javascript:AccSyIndexReady('" + userid + "','" + data.getStringExtra("accountid") + "','"
							+ data.getStringExtra("clientid") + "','" + title.getText().toString().trim() + "');");
					break;

				case 60:
					// 客户信息修改 刷新
					webView.loadUrl("javascript:PageReady('" + userid + "');");
					// Passes the child's Intent on as this screen's own result, so the change
					// reaches the screen that opened this one; 91 and 99 do the same.
					setResult(Activity.RESULT_OK, data);
					break;

				case 90:
					// 客户定投列表 刷新
					webView.loadUrl("javascript:AccSyIndexReady('" + userid + "','" + data.getStringExtra("accountid") + "','"
							+ data.getStringExtra("clientid") + "','" + title.getText().toString().trim() + "');");

					break;

				case 91:
					// 添加定投 刷新
					if (data.getStringExtra("id").equals(""))
					{
						webView.loadUrl("javascript:BindAccInvest('" + data.getStringExtra("accountid") + "','"
								+ data.getStringExtra("clientid") + "','" + userid + "','"
								+ data.getStringExtra("Pub_DtSyUp") + "','"
								+ data.getStringExtra("Pub_DtSyDown") + "')");
					} else
					{
						webView.loadUrl("javascript:changeTextVal('" + data.getStringExtra("id") + "','"
								+ data.getStringExtra("f_jysdm") + "','" + data.getStringExtra("f_name") + "')");
					}
					setResult(Activity.RESULT_OK, data);
					break;

				case 99:
					// 定投修改 刷新
					webView.loadUrl("javascript:BindAccInvest('" + data.getStringExtra("accountid") + "','"
							+ data.getStringExtra("clientid") + "','" + userid + "','"
							+ data.getStringExtra("Pub_DtSyUp") + "','"
							+ data.getStringExtra("Pub_DtSyDown") + "')");
					setResult(Activity.RESULT_OK, data);
					break;

				case 102:
					// 基金定投分析结果 刷新
					webView.loadUrl("javascript:changeTextValForVote('" + data.getStringExtra("id") + "','"
							+ data.getStringExtra("f_jysdm") + "','" + data.getStringExtra("f_name") + "')");
					break;

				case 104:
					// 客户信息修改 刷新
					webView.loadUrl("javascript:AccIndexReady('" + userid + "');");
					break;

				case 111:
					// 修改历史记录 刷新
					initFunction = "javascript:loadTradeList('" + fundName + "','" + jjdm + "','" + acc_userid + "','"
							+ getIntent().getStringExtra("syup") + "','" + getIntent().getStringExtra("sydown") + "')";
					// Rebuilds the trade list from the fields stored for screen 92 and the
					// original syup/sydown extras, and keeps the call in initFunction.
					webView.loadUrl(initFunction);
					break;

			}
		}
	}
}
