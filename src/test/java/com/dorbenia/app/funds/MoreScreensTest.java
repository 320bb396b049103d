package com.dorbenia.app.funds;

import static com.dorbenia.app.funds.FundsSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.Fund_Attention_List;
import com.dorbenia.app.activity.Fund_Details_More;
import com.dorbenia.app.activity.Funds_CycleFund_Tj;
import com.dorbenia.app.activity.HotTrack;
import com.dorbenia.app.activity.MoreTheme;
import com.dorbenia.app.activity.SingleFundTab;
import com.dorbenia.app.activity.ThemeFunds;
import com.dorbenia.app.webview.Fund_BaseInfo;
import com.dorbenia.app.webview.PublicWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	private static PullToRefreshListView page(android.app.Activity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.vPager);
		PullToRefreshListView[] lv = new PullToRefreshListView[1];
		assertTrue(idle(() -> {
			View v = ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView();
			if (v == null)
				return false;
			lv[0] = (PullToRefreshListView) v.findViewById(R.id.p_listview);
			return v.findViewById(R.id.loading).getVisibility() == View.GONE;
		}));
		return lv[0];
	}

	@Test
	public void regularInvestmentPicksOfTheHouseAndOfTheBranch() {
		login();
		Funds_CycleFund_Tj c = TestSupport.launch(TestSupport.intent(Funds_CycleFund_Tj.class));
		PullToRefreshListView house = page(c, 0);
		assertEquals(3, rows(house)); // pool 67
		View r0 = row(house, 0);
		assertEquals("2014-06-30", ((TextView) r0.findViewById(R.id.f_slrq)).getText().toString());
		assertTrue(((TextView) r0.findViewById(R.id.f_syl)).getText().toString().endsWith("%"));
		c.findViewById(R.id.fhtj).performClick();
		PullToRefreshListView branch = page(c, 1);
		assertEquals(((ViewPager) c.findViewById(R.id.vPager)).getCurrentItem(), 1);
		assertEquals(3, rows(branch)); // bank 101's picks
		int held = -1;
		for (int i = 0; i < rows(branch); i++)
			if (row(branch, i).findViewById(R.id.number).getVisibility() == View.VISIBLE)
				held = i;
		View r = row(branch, held);
		r.findViewById(R.id.ly1).performClick();
		popupClick(R.id.fund_detail);
		Intent d = shadowOf(c).getNextStartedActivity();
		assertEquals(Fund_BaseInfo.class.getName(), d.getComponent().getClassName());
		assertEquals(((TextView) r.findViewById(R.id.fund_code)).getText().toString(), d.getStringExtra("f_jysdm"));
		r.findViewById(R.id.dtxq).performClick();
		Intent plan = shadowOf(c).getNextStartedActivity();
		assertEquals(PublicWebView.class.getName(), plan.getComponent().getClassName());
		assertEquals(102, plan.getIntExtra("name", 0));
		assertEquals(((TextView) r.findViewById(R.id.f_slrq)).getText().toString(), plan.getStringExtra("fstard"));
	}

	private static String shown(android.app.Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	@Test
	public void singleFundTabsShowScoreReviewAndManager() {
		SingleFundTab t = TestSupport.launch(TestSupport.intent(SingleFundTab.class).putExtra("fjysdm", "160501").putExtra("FNAME", "恒远成长股票"));
		assertEquals("恒远成长股票", ((TextView) t.findViewById(R.id.title)).getText().toString());
		android.app.Activity perf = t.getLocalActivityManager().getActivity("performanceanalysis");
		assertTrue(idle(() -> shown(perf).contains("股票型")));
		assertTrue(shown(perf).contains("东海银行"));
		t.findViewById(R.id.radio_button2).performClick();
		android.app.Activity review = t.getLocalActivityManager().getActivity("investmentreview");
		assertTrue(idle(() -> shown(review).contains("400-800-0101")));
		t.findViewById(R.id.radio_button3).performClick();
		android.app.Activity mgr = t.getLocalActivityManager().getActivity("fundmanager");
		assertTrue(idle(() -> shown(mgr).contains("陈立新")));
		android.widget.ListView history = (android.widget.ListView) mgr.findViewById(R.id.myList);
		assertTrue(idle(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0));
		t.findViewById(R.id.radio_button4).performClick();
		android.app.Activity more = t.getLocalActivityManager().getActivity("more");
		assertNotNull(more);
	}

	@Test
	public void detailsMorePagesAskTheirPageForTheFund() {
		Fund_Details_More m = TestSupport.launch(TestSupport.intent(Fund_Details_More.class).putExtra("jjdm", "160501").putExtra("jjmc", "恒远成长股票")
				.putExtra("pub_DetType", "1"));
		assertEquals("恒远成长股票", ((TextView) m.findViewById(R.id.title)).getText().toString());
		m.findViewById(R.id.rb3).performClick();
		ViewPager vp = (ViewPager) m.findViewById(R.id.vPager);
		assertEquals(2, vp.getCurrentItem());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.webkit.WebView w = (android.webkit.WebView) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(2).getView();
		assertEquals("file:///android_asset/FundAllocation.html", shadowOf(w).getLastLoadedUrl());
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/FundAllocation.html");
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("javascript:InterFMoreInfo('160501','"));
		assertTrue(shadowOf(w).getLastLoadedUrl().endsWith("','Allocation')"));
	}

	@Test
	public void newFundDetailShowsTermsAndRates() {
		com.dorbenia.app.Dorbenia_App_Fund_Det d = TestSupport.launch(TestSupport.intent(com.dorbenia.app.Dorbenia_App_Fund_Det.class)
				.putExtra("f_jysdm", "160506").putExtra("f_name", "恒远量化优选混合"));
		assertTrue(idle(() -> shown(d).contains("陈立新")));
		System.out.println("FUNDDET " + shown(d));
	}

	@Test
	public void themesFromCategoryToFunds() {
		HotTrack h = TestSupport.launch(TestSupport.intent(HotTrack.class));
		PullToRefreshListView cats = (PullToRefreshListView) h.findViewById(R.id.p_listview);
		assertTrue(idle(() -> rows(cats) == 3));
		View c0 = cats.getRefreshableView().getChildAt(cats.getRefreshableView().getHeaderViewsCount());
		android.widget.GridView grid = (android.widget.GridView) c0.findViewById(R.id.grid);
		assertTrue(idle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		c0.findViewById(R.id.getmore).performClick();
		Intent more = shadowOf(h).getNextStartedActivity();
		assertEquals(MoreTheme.class.getName(), more.getComponent().getClassName());
		assertEquals("1", more.getStringExtra("classID"));
		MoreTheme mt = TestSupport.launch(more);
		android.widget.GridView g = (android.widget.GridView) mt.findViewById(R.id.gridview);
		assertTrue(idle(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3));
		View cell = g.getAdapter().getView(0, null, g);
		g.performItemClick(cell, 0, 0);
		Intent tf = shadowOf(mt).getNextStartedActivity();
		assertEquals("医疗健康", tf.getStringExtra("name"));
		ThemeFunds f = TestSupport.launch(tf);
		PullToRefreshListView funds = (PullToRefreshListView) f.findViewById(R.id.listview);
		assertTrue(idle(() -> rows(funds) > 0));
		assertEquals("519802", cell(funds, 0, R.id.f_jysdm));
		click(funds, 0);
		Intent d = shadowOf(f).getNextStartedActivity();
		assertEquals(Fund_BaseInfo.class.getName(), d.getComponent().getClassName());
		assertEquals("股票型", d.getStringExtra("type"));
	}

	@Test
	public void managerPicksShowThePoolAndItsSummary() {
		com.dorbenia.app.view.Dorbenia_App_Ds_Recommend r = TestSupport.launch(TestSupport.intent(com.dorbenia.app.view.Dorbenia_App_Ds_Recommend.class));
		android.widget.ListView l = (android.widget.ListView) r.findViewById(R.id.activity_dorbenia_app_ds_recommend_listview);
		assertTrue(idle(() -> l.getAdapter() != null && l.getAdapter().getCount() == 3));
		System.out.println("DSREC " + shown(r));
		View row = l.getAdapter().getView(0, null, l);
		row.findViewById(R.id.activity_dorbenia_app_ds_recommend_textview_tzzjc).performClick();
		Intent i = shadowOf(r).getNextStartedActivity();
		com.dorbenia.app.view.dialog_recomm_layout_show d = TestSupport.launch(i);
		assertEquals("债券打底，波动小，适合保守型投资者长期持有。",
				((TextView) d.findViewById(R.id.dialog_recommend_editText)).getText().toString());
	}

	@Test
	public void untouchedFundsAndOldAttentionList() {
		com.dorbenia.app.notouchs.notouchs n = TestSupport.launch(TestSupport.intent(com.dorbenia.app.notouchs.notouchs.class));
		PullToRefreshListView lv = (PullToRefreshListView) n.findViewById(R.id.activity_dorbenia_app_notouchs_listview);
		assertTrue(idle(() -> rows(lv) > 0));
		System.out.println("NOTOUCH " + TestSupport.texts(row(lv, 0)));
		Fund_Attention_List a = TestSupport.launch(TestSupport.intent(Fund_Attention_List.class));
		PullToRefreshListView al = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		assertTrue(idle(() -> rows(al) == 4));
	}
}
