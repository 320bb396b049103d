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
import com.dorbenia.app.activity.Funds_CycleFund_Tj;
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
}
