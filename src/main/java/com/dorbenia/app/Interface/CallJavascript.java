/*
 * Exposes Android methods to JavaScript in a WebView, so buttons in web pages can open native
 * screens, hand results back to the screen that launched the page, or save values. Most methods
 * build an Intent from their string arguments, start a target screen, and apply the R.anim.in/out
 * transition. Routes started for a result use the same integer as the request code and as the
 * "name" extra. Methods that end with setResult and finish return data to whichever activity
 * launched the current one. The held Context is cast to Activity throughout, FundDAO records fund
 * codes in history, and the "my_pref" preferences store login-related values.
 */
package com.dorbenia.app.Interface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorbenia.app.CompareDet.Pk_view_com;
import com.dorbenia.app.DBOperation.FundDAO;
import com.dorbenia.app.R;
import com.dorbenia.app.activity.AccountList;
import com.dorbenia.app.activity.FundSearch;
import com.dorbenia.app.activity.Fund_Fellow_fund;
import com.dorbenia.app.activity.Login_UI;
import com.dorbenia.app.activity.QuestionContent;
import com.dorbenia.app.activity.textactivity;
import com.dorbenia.app.information_details;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.util.Tools;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.GameWebView;
import com.dorbenia.app.webview.MenuWebView;
import com.dorbenia.app.webview.PublicWebView;

/**
 * All state is fixed at construction: the context, a FundDAO and the preferences handle. Calls
 * affect each other only through those preferences, the DAO history and static fields of other
 * screen classes, such as PublicWebView.activity and textactivity.isjj.
 */
public class CallJavascript {

	/**
	 * Name of the private preferences file that GoToLogin and LoginInfo write into.
	 */
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private Context context;	
	private FundDAO dao;
	private SharedPreferences sp;
	/**
	 * The context is stored as given and later cast to Activity by almost every method, and to
	 * GameWebView by back(). Passing a non-Activity context makes those casts throw
	 * ClassCastException.
	 */
	public CallJavascript(Context context) {
		this.context = context;
		dao=new FundDAO(context);
		sp = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		
	}

	/**个人中心--》其他-》公募持仓基金-》基金基本资料
	 * 基金详情
	 * @param f_jysdm
	 * @param f_name
	 */
	@JavascriptInterface
	public void openFund(String f_jysdm,String f_name,String f_from){
		// Opens the native fund profile with the code under "f_jysdm" and the name under "f_name",
		// the same keys the share screens use for fund code and name elsewhere in this class.
		Intent intent = new Intent(context,
				Fund_BaseInfo.class);
		intent.putExtra("f_jysdm", f_jysdm);
		intent.putExtra("f_name", f_name);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		context.startActivity(intent);
	}
	/**
	 * 基金详情
	 * @param Pub_Jysdm
	 * @param Pub_FName
	 * @param Tourl
	 */
	@JavascriptInterface
	public void ToUrlMoreInfo_app(String Pub_Jysdm,String Pub_FName,String Tourl){
		// PublicWebView gets an integer under "name" that differs per method (88 here), plus
		// "haveinterface" set to true. The fund code, fund name and target URL travel under their
		// own keys.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("name", 88);
		intent.putExtra("haveinterface", true);
		intent.putExtra("Pub_Jysdm", Pub_Jysdm);
		intent.putExtra("Pub_FName", Pub_FName);
		intent.putExtra("Tourl", Tourl);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	
	/**
	 * 分享排名
	 * @param url
	 * @param title
	 * @param content
	 */
	@JavascriptInterface
	public void shareVoteRank(String url,String title,String content) {
		// shareVoteRank, OpenShareMytj, SharePK, openFund_jjdy, openInvestListShare,
		// ShareAttention, fund_newfund_share, fundShareNewFundDet and shareacc_rep each send
		// share_edit Type "share" with url_message, url_Sum and url_Title. They differ only in
		// JavaScript name and argument order. Here the order is url, title, content, so the third
		// argument lands in url_Sum.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", url);
		intent.putExtra("url_Sum", content);
		intent.putExtra("url_Title", title);
		Log.e("11111","11111");
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@JavascriptInterface
	public void OpenShareMytj(String ShareUrl, String ShareContent,String title) {
		// Arguments arrive as url, content, title, so the last two swap places compared with
		// shareVoteRank.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
		
	}
	@JavascriptInterface
	public void SharePK(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		
	}
	@JavascriptInterface
	public void openFund_jjdy(String ShareUrl, String title,String ShareContent) {
		// Takes title before content: the second argument goes to url_Title and the third to
		// url_Sum, the reverse of SharePK despite the same parameter types.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void openInvestListShare(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		Log.e("sssssssssss", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		
	}
	@JavascriptInterface
	public void openFundShare(String fund_manager_name,String fund_dm,String fund_name,String fund_sy) {
		// Unlike the URL shares, this sends fund fields: Type "t", code, name, manager name under
		// "khmc" and return under "syl". openFundShareH sends identical keys with Type "h".
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "t");
		intent.putExtra("f_jysdm", fund_dm);
		intent.putExtra("f_jjmc", fund_name);
		intent.putExtra("khmc", fund_manager_name);
		intent.putExtra("syl", fund_sy);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@JavascriptInterface
	public void ShareAttention(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
		
	}
	
	@JavascriptInterface
	public void fund_newfund_share(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		
	}

	/**
	 * 分享信息
     * @param ShareUrl
     * @param ShareContent
     * @param title
     */
	@JavascriptInterface
	public void fundShareNewFundDet(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	@JavascriptInterface
	public void shareacc_rep(String ShareUrl, String ShareContent,String title) {
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "share");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Sum", ShareContent);
		intent.putExtra("url_Title", title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		
	}
	
	@JavascriptInterface
	public void openFundShareH(String fund_manager_name,String fund_dm,String fund_name,String fund_sy) {
		Intent intent = new Intent(context, share_edit.class);
		// Same payload as openFundShare; only the Type value differs.
		intent.putExtra("Type", "h");
		intent.putExtra("f_jysdm", fund_dm);
		intent.putExtra("f_jjmc", fund_name);
		intent.putExtra("khmc", fund_manager_name);
		intent.putExtra("syl", fund_sy);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void openFqlShare(String f_name,String f_jysdm,String f_value,String f_date,String num) {
		// Reuses the khmc and syl keys of openFundShare for other data. For Type "fh", khmc
		// carries f_date, syl carries f_value, and "num" carries a count.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "fh");
		intent.putExtra("num", num);
		intent.putExtra("f_jysdm", f_jysdm);
		intent.putExtra("f_jjmc",f_name);
		intent.putExtra("khmc", f_date);
		intent.putExtra("syl", f_value);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void openHrlShare(String f_name,String f_jysdm,String f_manage,String f_state,String f_date,String num) {
		// For Type "hr", khmc carries the manager and state carries f_state. syl carries f_date
		// after Tools.formatDate, so here it holds a formatted date, not a return figure.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", "hr");
		intent.putExtra("f_jysdm", f_jysdm);
		intent.putExtra("num", num);
		intent.putExtra("f_jjmc",f_name);
		intent.putExtra("khmc", f_manage);
		intent.putExtra("syl", Tools.formatDate(f_date));
		intent.putExtra("state", f_state);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void openFundTomakemoneyShareZH(String v_accountname,String v_zsy,String v_syl,String Tzh) {
		// The Type extra is whatever string the page passes as Tzh, so share_edit's branch is
		// chosen by the JavaScript caller. The account name, total gain and rate go under their v_
		// keys.
		Intent intent = new Intent(context, share_edit.class);
		intent.putExtra("Type", Tzh);
		intent.putExtra("v_accountname", v_accountname);
		intent.putExtra("v_zsy", v_zsy);
		intent.putExtra("v_syl", v_syl);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void openFundCompare(String CompareNum,String f1,String f2,String f3,String dt1, String dt2, String option){
		// Opens the comparison screen with up to three fund codes.
		Intent intent = new Intent(context,Pk_view_com.class);
		intent.putExtra("CompareNum", CompareNum);
		intent.putExtra("f1", f1);
		intent.putExtra("f2", f2);
		intent.putExtra("f3", f3);
		// Each code is written to history in order f1, f2, f3 before the screen opens. An empty
		// slot is passed to addHistory unchanged.
		dao.addHistory(f1);
		dao.addHistory(f2);
		dao.addHistory(f3);

		intent.putExtra("dt1", dt1);
		intent.putExtra("dt2", dt2);
		intent.putExtra("option", option);
		intent.putExtra("haveinterface", true);
		// Copies the current screen's own "login" flag forward, defaulting to false when the
		// launching intent lacks it.
		intent.putExtra("login",((Activity) context).getIntent().getBooleanExtra("login", false));
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * 批次分享
	 * @param v_name
	 * @param v_jys
	 * @param num
	 */
	@JavascriptInterface
	public void openNoTouch(String v_name,String v_jys,String num){
		// Type "no" carries only fund code, name and count; no URL or return value is sent.
		Intent intent = new Intent(context,share_edit.class);
		intent.putExtra("Type", "no");
		intent.putExtra("f_jysdm", v_jys);
		intent.putExtra("num", num);
		intent.putExtra("f_jjmc", v_name);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	/**
	 * 新基金首页
	 * @param f_jysdm
	 * @param f_name
	 */
	@JavascriptInterface
	public void NewFundDetReady(String f_jysdm,String f_name){
		// Opens page 51 and then finishes the current activity, so pressing back from the new page
		// skips the screen that called this.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("f_jysdm", f_jysdm);
		intent.putExtra("f_name", f_name);
		intent.putExtra("name", 51);
		intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
		((Activity)context).finish();
	}
	/**观点详情
	 * @param title
	 * @param Strategy_ID
	 * @param Summary
	 */
	@JavascriptInterface
	public void goAdviceInfo_andr(String title,String Strategy_ID,String Summary){
		// Strategy ID and title go under their own keys. Summary is sent under url_Sum, the key
		// the share routes use for body text.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("Strategy_ID", Strategy_ID);
		intent.putExtra("title", title);
		intent.putExtra("name", 96);
		intent.putExtra("url_Sum", Summary);
		intent.putExtra("haveinterface", true);
		Log.e("ssssssssssss", Strategy_ID+title);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**文章详情
	 * @param ArticleID
	 * @param url
	 * @param title
	 * @param Summary
	 */
	@JavascriptInterface
	public void goArticleDet_andr(String ArticleID,String url,String title,String Summary){
		Intent intent = new Intent(context,information_details.class);
		intent.putExtra("ArticleID", ArticleID);
		// A non-empty url is used as is. An empty string falls back to a share address built from
		// Tools.getUserId(context) and ArticleID. url must not be null, because equals is called
		// on it first.
		if (!url.equals("") && url != "") {
			intent.putExtra("url_message", url);
		} else {
			intent.putExtra("url_message", "http://wap2.fundapp.example/Share_ArticleDet.asp?userid='"+Tools.getUserId(context)+"'&a_id="+ArticleID );
		}
		intent.putExtra("url_Sum", Summary);
		intent.putExtra("url_Title", title);
		// login is forced to true here, rather than copied from the current intent as
		// openFundCompare does.
		intent.putExtra("login", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**添加用户
	 * 
	 */
	@JavascriptInterface
	public void OpenAddPage(){
		// Request code 52 equals the "name" extra, so this page's result comes back tagged 52.
		// closeAddUser sets RESULT_OK and finishes, which ends such a page with a success result.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 52);
			intent.putExtra("haveinterface", true);

		((Activity)context).startActivityForResult(intent, 52);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**关闭添加用户页面
	 * 添加用户成功后调用
	 */
	@JavascriptInterface
	public void closeAddUser(){
		((Activity)context).setResult(Activity.RESULT_OK);
		((Activity)context).finish();
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
		/**投资向导-》添加账户-》返回首页-》页面跳转
	 *投资向导-》账户签到-》申购赎回-》返回首页-》页面跳转
	 * @param accountid
	 * @param clientid
	 */
	@JavascriptInterface
	public void openGotoInvestAdd(String accountid,String clientid,String f_code,String Pub_DtSyUp,String Pub_DtSyDown){
		// Records f_code in history before anything else.
		dao.addHistory(f_code);
			// Reuses the intent that launched this activity as the result data instead of a new
			// one. The caller gets the original extras plus these, with "id" reset to an empty
			// string.
			Intent intent=((Activity) context).getIntent();
			intent.putExtra("id", "");
			intent.putExtra("accountid", accountid);
			intent.putExtra("clientid", clientid);
			intent.putExtra("Pub_DtSyUp", Pub_DtSyUp);
			intent.putExtra("Pub_DtSyDown", Pub_DtSyDown);
			Log.e("accountid","accountid"+Pub_DtSyUp+"clientid"+Pub_DtSyDown);
			((Activity) context).setResult(Activity.RESULT_OK,intent);
			((Activity) context).finish();
		
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * 提问
	 * @param questypeid
	 */
	@JavascriptInterface
	public void AddQustion(String questypeid){
		// Request code 1001 tags results from the question screen. GoToHealth opens the same class
		// without a request code.
		Intent intent = new Intent(context,QuestionContent.class);
		intent.putExtra("questypeid", questypeid);
		((Activity) context).startActivityForResult(intent, 1001);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	/**定投
	 * 
	 */
	@JavascriptInterface
	public void GoToDtPage(){
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 53);
			intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**微净值-》分享信息
	 * 
	 */
	@JavascriptInterface
	public void shareNavList(String ShareUrl,String title,String content){
		Intent intent = new Intent(context,share_edit.class);
		intent.putExtra("Type", "navlist");
		intent.putExtra("url_message", ShareUrl);
		intent.putExtra("url_Title", title);
		intent.putExtra("url_Sum", content);
		context.startActivity(intent);
		
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**更换基金-》资产负责
	 *智投宝策略详情-》查看全部
	 *风险测评-》推荐基金
	 * @param accid 
	 * @param cid 账户
	 * @param cname 姓名
	 */
	@JavascriptInterface
	public void openGetAccSyFund(String accid,String cid,String cname){
		// Request code and "name" are both 54. accid, cid and cname are forwarded unchanged.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("name", 54);
		intent.putExtra("accid", accid);
		intent.putExtra("cid", cid);
		intent.putExtra("cname", cname);
		intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 54);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
		
	/**我的持仓-》基金持仓
	 *定投-》定投计划-》+
	 * @param accids 
	 * @param cids	账户
	 */
	@JavascriptInterface
	public void GoSBuyPage(String accids,String cids,String pub_djSyUp,String pub_djSyDown){
		// Uses 56, the same code openNewSearch assigns when id is "Buy_Jysdm". The two pub_djSy
		// bounds are forwarded as strings without parsing.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("name", 56);
		intent.putExtra("accids", accids);
		intent.putExtra("cids", cids);
		intent.putExtra("pub_djSyUp", pub_djSyUp);
		intent.putExtra("pub_djSyDown", pub_djSyDown);
		intent.putExtra("haveinterface", true);
		Log.e("initFunction",pub_djSyUp+pub_djSyDown);
		((Activity)context).startActivityForResult(intent, 56);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * 
	 * @param accids
	 */
	@JavascriptInterface
	public void GoToReport(String accids,String acc_name){
		// Started without a result request, so nothing returns to the caller from page 59.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("name", 59);
		intent.putExtra("accids", accids);
		intent.putExtra("acc_name", acc_name);
		intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**资产中心-》基金持仓
	 * 
	 * @param accids 账户
	 * @param cids 用户
	 * @param fe 是否初始化
	 */
	@JavascriptInterface
	public void GoToPageZT(String f_jysdm,String accids,String cids,String fe,String pub_djSyUp,String pub_djSyDown){
		// Page and request code 58. fe and the two bounds stay strings and are passed through as
		// received.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 58);
			intent.putExtra("f_jysdm", f_jysdm);
			intent.putExtra("accids", accids);
			intent.putExtra("cids", cids);
			intent.putExtra("fe", fe);
			intent.putExtra("pub_djSyUp", pub_djSyUp);
			intent.putExtra("pub_djSyDown", pub_djSyDown);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 58);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**公募持仓--》智投宝策略列表--》策略详情
	 * @param f_name
	 * @param f_jysdm
	 * @param accids
	 * @param cids
	 * @param fe
	 */
	@JavascriptInterface
	public void GoToPageSH(String f_name,String f_jysdm,String accids,String cids,String fe){
		// Page and request code 57, carrying fund name and code along with account and client ids.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 57);
			intent.putExtra("f_name", f_name);
			intent.putExtra("f_jysdm", f_jysdm);
			intent.putExtra("accids", accids);
			intent.putExtra("cids", cids);
			intent.putExtra("fe", fe);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 57);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**
	 * 历史收益
	 * @param f_name
	 * @param f_jysdm
	 * @param accids
	 * @param syup
	 * @param sydown
	 */
	@JavascriptInterface
	public void GoToPageHistory(String f_name,String f_jysdm,String accids,String syup,String sydown){
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 92);
			intent.putExtra("f_name", f_name);
			intent.putExtra("accids", accids);
			intent.putExtra("f_jysdm", f_jysdm);
			intent.putExtra("syup", syup);
			intent.putExtra("sydown",sydown);
			// haveinterface is false here. Every other route in this class that opens
			// PublicWebView sets it to true.
			intent.putExtra("haveinterface", false);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**风格详情
	 * 
	 */
	@JavascriptInterface
	public void OpenThemeFund_more(String classID,String f_name){
		// OpenThemeFund_more and OpenThemeFund send identical extras; they differ only in "name",
		// 100 here and 94 there.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 100);
			intent.putExtra("classID", classID);
			intent.putExtra("f_name",f_name);
			intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**风格详情
	 * 
	 */
	@JavascriptInterface
	public void OpenThemeFund(String classID,String f_name){
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 94);
			intent.putExtra("classID", classID);
			intent.putExtra("f_name",f_name);
			intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	@JavascriptInterface
	public void GoToInv(String accids,String cids,String pub_djSyUp,String pub_djSyDown){
		// Page and request code 90, with account and client ids and the two bounds.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("accids", accids);
		intent.putExtra("cids", cids);
		intent.putExtra("name", 90);
		intent.putExtra("haveinterface", true);
		intent.putExtra("pub_djSyUp", pub_djSyUp);
		intent.putExtra("pub_djSyDown", pub_djSyDown);
		((Activity)context).startActivityForResult(intent, 90);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**我的投资
	 * 添加新账户
	 * @param Pub_AccountId
	 * @param Pub_ClientId
	 */
	@JavascriptInterface
	public void add_new_accInvestList(String Pub_AccountId,String Pub_ClientId,String pub_djSyUp,String pub_djSyDown){
		// Page and request code 91, the same code openNewSearch assigns when id is "Inv_FName".
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("Pub_AccountId", Pub_AccountId);
			intent.putExtra("Pub_ClientId", Pub_ClientId);
			intent.putExtra("name", 91);
			intent.putExtra("pub_djSyUp", pub_djSyUp);
			intent.putExtra("pub_djSyDown", pub_djSyDown);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 91);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	/**类别列表
	 * 
	 */
	@JavascriptInterface
	public void GoToUpdTradeList(String id){
		// Page and request code 111, carrying one id string.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("id", id);
			intent.putExtra("name", 111);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 111);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	/**返回--》刷新缓存
	 * 
	 */
	@JavascriptInterface
	public void GoBackPage_andr(){

		// Sets RESULT_OK before finishing, so a caller that started this screen for a result sees
		// success. GoBackPage finishes without setting a result.
		Log.e("sssssssssss","ss");
		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**持仓持有--》开户--》返回首页--》页面跳转 
	 * 定投--》定投计划--》闲钱计划--》开通约定申购--》开通成功--》下一步
	 * @param jjdm
	 */
	@JavascriptInterface
	public void acc_kh(String jjdm,String acc_userid){
		// Page 89 is started plainly, not for a result.
		Intent intent = new Intent(context,PublicWebView.class);
		intent.putExtra("acc_userid", acc_userid);
		intent.putExtra("jjdm", jjdm);
		intent.putExtra("name", 89);
		intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**
	 * 转化申购
	 * @param f_jysdm
	 * @param money
	 * @param dtpl
	 * @param sdate
	 * @param fl
	 * @param devi_type
	 */
	@JavascriptInterface
	public void GoToInvUp_andr(String f_jysdm,String money,String dtpl,String sdate,String fl,String devi_type,String Pub_AccountId,String Pub_ClientId,String edate,String syUp,String syDown){
		// Each argument is forwarded under its own name. The page number 99 also serves as the
		// request code.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("f_jysdm", f_jysdm);
			intent.putExtra("money", money);
			intent.putExtra("dtpl", dtpl);
			intent.putExtra("sdate", sdate);
			intent.putExtra("fl", fl);
			intent.putExtra("devi_type", devi_type);
			intent.putExtra("Pub_AccountId", Pub_AccountId);
			intent.putExtra("Pub_ClientId", Pub_ClientId);
			intent.putExtra("name", 99);
			intent.putExtra("edate", edate);
			intent.putExtra("syUp", syUp);
			intent.putExtra("syDown", syDown);
			intent.putExtra("haveinterface", true);
			
		((Activity)context).startActivityForResult(intent, 99);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**消息readed
	 * 
	 */
	@JavascriptInterface
	public void NoticeSee(String type_sys_mess){
		// Page 98 with the message type string; no result is requested.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 98);
			intent.putExtra("haveinterface", true);
			intent.putExtra("type_sys_mess", type_sys_mess);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**绑定恒生，跳转行情
	 * 
	 */
	@JavascriptInterface
	public void openbindhqdata_maret(){
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 95);
			intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**智投宝-》更换基金
	 * 
	 */
	@JavascriptInterface
	public void OpenChangePage(String cid){
		// Page and request code 60, carrying only the client id.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 60);
			intent.putExtra("cid", cid);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 60);
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void OpenChangeAccInfo(){
		// Page and request code 104 with no data extras.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 104);
			intent.putExtra("haveinterface", true);
		((Activity)context).startActivityForResult(intent, 104);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/** 
	 * 首页跳转
	 * 公募交易-》持仓持有-》基金-》返回首页
	 * @param accids
	 * @param cids
	 */
	@JavascriptInterface
	public void openGoToPageAccIndex(String accids,String cids,String fund_code){
		// Follows the same return path as openGotoInvestAdd: a history entry, then the launching
		// intent returned with "id" cleared and account and client ids set.
		dao.addHistory(fund_code);
		Intent intent=((Activity) context).getIntent();
		intent.putExtra("id", "");
		intent.putExtra("accountid", accids);
		intent.putExtra("clientid", cids);
		((Activity) context).setResult(Activity.RESULT_OK,intent);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/** 
	 * 开户 -》 开户
	 * accountID 表示：客户账号
	 * ClientID 表示 ：交易账号
	 * @param accids
	 * @param cids
	 */
	@JavascriptInterface
	public void openGoToPageAccsh(String accids,String cids){
		// Unlike openGoToPageAccIndex, leaves "id" and the history untouched and only sets
		// accountid and clientid on the launching intent.
		Intent intent=((Activity) context).getIntent();
		intent.putExtra("accountid", accids);
		intent.putExtra("clientid", cids);
		((Activity) context).setResult(Activity.RESULT_OK,intent);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	/**
	 * 交易分析-》投资详情-》买入
	 * @param f_jysdm1
	 * @param mony
	 * @param result1
	 * @param result
	 * @param dtje
	 * @param result3
	 * @param dtpl
	 * @param dtfl
	 * @param type
	 */
	@JavascriptInterface
	public void openjtfx(String f_jysdm1,String mony,String result1,String result,String dtje,String result3,String dtpl,String dtfl,String type){
		// Page 114 receives each of the nine arguments under its own parameter name.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 114);
			intent.putExtra("f_jysdm1", f_jysdm1);
			intent.putExtra("mony", mony);
			intent.putExtra("result1",result1);
			intent.putExtra("result", result);
			intent.putExtra("dtje", dtje);
			intent.putExtra("result3", result3);
			intent.putExtra("dtpl", dtpl);
			intent.putExtra("dtfl", dtfl);
			intent.putExtra("type", type);
			intent.putExtra("haveinterface", true);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**
	 * 至简回测
	 * @param fjysdm
	 * @param fmoney
	 * @param fstard
	 * @param fendd
	 * @param ffl
	 * @param fdpnum
	 * @param fdpsty
	 * @param ffhfs
	 */
	@JavascriptInterface
	public void openUsendData(String fjysdm,String fmoney,String fstard,String fendd,String ffl,String fdpnum,String fdpsty,String ffhfs,String FNum,String FName,String IsList){
		// Backtest page 102. IsList is stored under lowercase "islist", the key openPageReady also
		// uses.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 102);
			intent.putExtra("fjysdm", fjysdm);
			intent.putExtra("fmoney", fmoney);
			intent.putExtra("fstard", fstard);
			intent.putExtra("fendd", fendd);
			intent.putExtra("ffl", ffl);
			intent.putExtra("fdpnum", fdpnum);
			intent.putExtra("fdpsty", fdpsty);
			intent.putExtra("ffhfs", ffhfs);
			intent.putExtra("FName", FName);
			intent.putExtra("FNum", FNum);
			intent.putExtra("haveinterface", true);
			intent.putExtra("islist", IsList);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**至简策略-》回测页面
	 * 
	 */
	@JavascriptInterface
	public void openPageReady(String f_jysdm,String f_name,String f_sdate,String f_edate,String islist){
		// Opens the same page 102 with the same keys as openUsendData, but fixes most inputs:
		// fmoney "1000", ffl "0.5", fdpnum "1M", fdpsty "0", ffhfs "0", FNum "1". Only code, name,
		// dates and islist come from the caller.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 102);
			intent.putExtra("fjysdm", f_jysdm);
			intent.putExtra("fmoney", "1000");
			intent.putExtra("fstard", f_sdate);
			intent.putExtra("fendd", f_edate);
			intent.putExtra("ffl", "0.5");
			intent.putExtra("fdpnum", "1M");
			intent.putExtra("fdpsty", "0");
			intent.putExtra("ffhfs","0");
			intent.putExtra("FName", f_name);
			intent.putExtra("FNum", "1");
			intent.putExtra("haveinterface", true);
			intent.putExtra("islist", islist);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**收益中心-》基金持仓
	 * @param accountid 账户
	 * @param clientid 用户号
	 * @param f_jysdm2 基金代码2
	 */
	@JavascriptInterface
	public void openGoToPageAccSYIndex(String accountid,String clientid,String f_jysdm2){
		// Returns account and client ids through the launching intent, the same way
		// openGoToPageAccsh does.
		Intent intent=((Activity) context).getIntent();
		intent.putExtra("accountid", accountid);
		intent.putExtra("clientid", clientid);
		((Activity) context).setResult(Activity.RESULT_OK,intent);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	
	/**基金详情-》定投-》转入-》登录
	 * 定投-》定投-》持有基金-》返回
	 * @param fjysdm
	 * @param fname
	 */
	@JavascriptInterface
	public void GoToLogin(String fjysdm,String fname,String BaseUrl){
		// The login screen always gets extra type 1. The value saved to preferences differs: 2
		// when BaseUrl is "NewFundDet", otherwise 1.
		Intent intent=new Intent(context,Login_UI.class);
		intent.putExtra("type", 1);
		SharedPreferences.Editor ed=sp.edit();
		if ("NewFundDet".equals(BaseUrl)) {
			ed.putInt("type", 2);
		}else{
			ed.putInt("type", 1);
		}
		
		// Saves the fund code and name beside the type, so they are available after login.
		ed.putString("fjysdm",fjysdm);
		ed.putString("fname",fname);
		// commit writes synchronously, so the values are stored before the screens below are
		// finished.
		ed.commit();
		((Activity) context).startActivity(intent);
		((Activity) context).finish();
		// For "NewFundDet", the static PublicWebView.activity is finished and must be non-null.
		// Otherwise MenuWebView.activity is finished only when it is set.
		if ("NewFundDet".equals(BaseUrl)) {
			PublicWebView.activity.finish();
		}else if(MenuWebView.activity!=null){
			MenuWebView.activity.finish();
		}
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	@JavascriptInterface
	public void UpdAttention(){
		// Opens page 61, then finishes both the activity held in PublicWebView.activity and this
		// one. That static must be set, or the finish call throws NullPointerException.
		Intent intent = new Intent(context,PublicWebView.class);
			intent.putExtra("name", 61);
			intent.putExtra("haveinterface", true);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
		PublicWebView.activity.finish();
		((Activity) context).finish();
	}
	@JavascriptInterface
	public void Attention(){
		// Opens MenuWebView with type 2 and the extra "interface" rather than "haveinterface". It
		// then finishes MenuWebView.activity, which must be non-null, and this activity.
		Intent intent = new Intent(context,MenuWebView.class);
			intent.putExtra("type", 2);
			intent.putExtra("interface", true);
		context.startActivity(intent);
		MenuWebView.activity.finish();
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		((Activity) context).finish();
	}
/*公募交易-》交易记录     补充客户风险测评    根据情况调用
	 */
	@JavascriptInterface
	public void GoToHealth(String Pub_Jysdm,String Pub_FName){
		// questypeid is fixed to "1", and the fund code and name ride along. Unlike AddQustion, no
		// request code is used.
		Intent intent = new Intent(context,QuestionContent.class);
		intent.putExtra("questypeid", "1");
		intent.putExtra("Pub_Jysdm", Pub_Jysdm);
		intent.putExtra("Pub_FName", Pub_FName);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.in, R.anim.out);
	}
/**
 * //网络异常
 */
	@JavascriptInterface
	public void LoadError(){
		// Only shows a long toast; no navigation or state change follows.
		Toast.makeText(context, "网络异常!刷新一下", Toast.LENGTH_LONG).show();
	}
	/**基金资讯。微信登录时使用
	 * @param name 用户名
	 * @param pwd 密码
	 */
	@JavascriptInterface
	public void LoginInfo(String name,String pwd){
		// Writes the name under "acount" and the password under "password", then finishes with
		// RESULT_OK.
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putString("acount",name);
		editor.putString("password", pwd);
		// commit completes the write before setResult and finish run.
		editor.commit();
		((Activity) context).setResult(Activity.RESULT_OK);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**返回
	 * 公告-》返回
	 */
	@JavascriptInterface
	public void GoBackPage(){
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);
	}
	/**
	 *公告-》>  ok 
	 *涨跌分析-》 筛选条件
	 * @param TypeList
	 * @param BankList
	 * @param CompList
	 * @param DateList
	 * @param content
	 */
	@JavascriptInterface
	public void fun2(String TypeList,String BankList,String CompList,String DateList,String plList,String content){
		// The intent has no target class; it only carries data back through setResult. GoBackPage
		// then finishes. The order matters, because a result set after finish is not delivered.
		Intent intent=new Intent();
		intent.putExtra("DateList", DateList);
		intent.putExtra("TypeList", TypeList);
		intent.putExtra("BankList", BankList);
		intent.putExtra("CompList", CompList);
		intent.putExtra("plList", plList);
		// eDateForNav is always sent as an empty string from this route, unlike fun1, which passes
		// a caller value.
		intent.putExtra("eDateForNav", "");
		Log.e("ssssssssssss",plList);
		intent.putExtra("content", content);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		GoBackPage();
	}
	
	/**
	 *公告-》>  ok 
	 *涨跌分析-》 筛选条件
	 * @param TypeList
	 * @param BankList
	 * @param CompList
	 * @param content
	 */
	@JavascriptInterface
	public void fun1(String TypeList,String BankList,String CompList,String content,String sDateForNav,String eDateForNav,String filterStr){
		Intent intent=new Intent();
		intent.putExtra("DateList", "");
		intent.putExtra("TypeList", TypeList);
		intent.putExtra("BankList", BankList);
		intent.putExtra("CompList", CompList);
		intent.putExtra("content", content);
		// DateList was set to "" above and is replaced here. The returned intent therefore carries
		// sDateForNav under DateList, for example "2020-01-01" rather than "".
		intent.putExtra("DateList", sDateForNav);
		intent.putExtra("eDateForNav", eDateForNav);
		intent.putExtra("filterStr", filterStr);
		Log.e("sssssssss",content);
		((Activity) context).setResult(Activity.RESULT_OK, intent);
		GoBackPage();
	}
	
	/**
	 *账户管理-》客户筛选条件
	 *为结果打开时交回结果，否则打开查找列表
	 * @param filtercname
	 * @param filtersystart
	 * @param filtersyend
	 * @param filterszstart
	 * @param filterszend
	 */
	@JavascriptInterface
	public void fun3(String filtercname,String filtersystart,String filtersyend,String filterszstart,String filterszend){
		Intent intent=new Intent();
		intent.putExtra("filtercname", filtercname);
		intent.putExtra("filtersystart", filtersystart);
		intent.putExtra("filtersyend", filtersyend);
		intent.putExtra("filterszstart", filterszstart);
		intent.putExtra("filterszend", filterszend);
		// When this screen was started for a result, the filters are returned to the caller.
		// Otherwise the same intent is retargeted to AccountList with iscz true and started.
		// Either way GoBackPage then finishes this screen.
		if (((Activity) context).getCallingActivity() != null) {
			((Activity) context).setResult(Activity.RESULT_OK, intent);
		} else {
			intent.setClass(context, AccountList.class);
			intent.putExtra("iscz", true);
			context.startActivity(intent);
		}
		GoBackPage();
	}
	
	/**智投宝-》开启智投宝
	 * 定投-》添加基金
	 * 
	 */
	
	
	@JavascriptInterface
	public void openNewSearch(String id){
		// Maps the field id to a type used as both extra and request code. For example, "Fname1"
		// gives 102, and an unrecognised or null id keeps the default 8. The string comparisons
		// are called on the literals, so a null id is safe.
		int type=8;
		if ("Buy_Jysdm".equals(id)) {
			type=56;
		}else if ("Inv_FName".equals(id)) {
			type=91;
		}else if("Fname".equals(id)){
			type=101;
		}else if("Fname1".equals(id)){
			type=102;
		}else if("jtfx_Fname".equals(id)){
			type=113;
		}
		
		Intent intent = new Intent(context,FundSearch.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		Log.e("sssssss", ""+id);
		((Activity)context).startActivityForResult(intent, type);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
	}
	/**去往测试页面
	 * 
	 */
	@JavascriptInterface
	public void GoToPracticeTest(String ID,String modname,String answers){
		// Sets textactivity's static isjj and isexit flags before starting it. These statics are
		// shared by every instance, and ResetInfo sets the same two flags.
		Intent intent=new Intent(context,textactivity.class);
		intent.putExtra("name", 106);
		intent.putExtra("modID", ID);
		intent.putExtra("modname", modname);
		intent.putExtra("answers", answers);
		intent.putExtra("haveinterface", true);
		textactivity.isjj=true;
		textactivity.isexit=true;
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
	}
	@JavascriptInterface
	public void openHistory(){
		// Page 109 is started plainly, with no extras beyond the interface flag.
		Intent intent=new Intent(context,PublicWebView.class);
		intent.putExtra("name", 109);
		intent.putExtra("haveinterface", true);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
	}
	@JavascriptInterface
	public void opentime(){
		// Page 110 is started plainly, like openHistory.
		Intent intent=new Intent(context,PublicWebView.class);
		intent.putExtra("name", 110);
		intent.putExtra("haveinterface", true);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
	}
	/**铁粉基金页面
	 * 
	 */
	@JavascriptInterface
	public void ToTxFundList(String Pub_Jysdm){
		// Opens the fund list screen with only the fund code under "Pub_Jysdm".
		Intent intent=new Intent(context,Fund_Fellow_fund.class);
		intent.putExtra("Pub_Jysdm", Pub_Jysdm);
		((Activity)context).overridePendingTransition(R.anim.in, R.anim.out);
		context.startActivity(intent);
	}
	
	/**
	 * 重新测评
	*/
	@JavascriptInterface
	public void ResetInfo(){
		// Changes only textactivity's statics: both flags become true and the stored answers
		// become empty. No screen is opened, so the effect shows the next time textactivity reads
		// them.
		textactivity.isjj=true;
		textactivity.isexit=true;
		textactivity.answers="";
	}
	
	/**
	 * 战胜猴子
	 * 返回
	 */
	
	
	@JavascriptInterface
	public void goBack(){
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(
				R.anim.in, R.anim.out);

	}
	@JavascriptInterface
	public void back(){
		// Posts message code 23 to the GameWebView handler instead of acting directly, so the
		// handling runs on that handler's thread. The context must be a GameWebView, or the cast
		// throws ClassCastException.
		Message message = new Message();
		message.what = 23;
		((GameWebView)context).getHandler().sendMessage(message);		
	}
	
	
}
