package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorbenia.app.TestSupport;
import com.dorbenia.app.fql.fql;
import com.dorbenia.app.haverisks.haverisk;
import com.dorbenia.app.share_edit;
import com.dorbenia.app.tomakemoneys.tomakemoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The three LAN-address lists (分钱啦, 赚钱啦, 有风险): user 4's rows, a tap shares the row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class AlertListsTest {

	private Intent tapShares(Class<? extends Activity> cls, String row) {
		Activity screen = TestSupport.launch(TestSupport.intent(cls));
		assertTrue(Acc.shows(screen, row));
		ListView list = Acc.listWith(screen.getWindow().getDecorView(), row);
		Acc.tap(list, row);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), share.getComponent().getClassName());
		return share;
	}

	@Test
	public void dividendRowSharesItsValue() {
		Intent share = tapShares(fql.class, "恒远稳健债券A");
		assertEquals("fh", share.getStringExtra("Type"));
		assertEquals("160502", share.getStringExtra("f_jysdm"));
		assertEquals("0.03元/份", share.getStringExtra("khmc"));
		assertEquals("2015-06-15", share.getStringExtra("syl"));
	}

	@Test
	public void profitRowSharesClientAndYield() {
		Intent share = tapShares(tomakemoney.class, "恒远成长股票");
		assertEquals("t", share.getStringExtra("Type"));
		assertEquals("刘建国", share.getStringExtra("khmc"));
		assertTrue(share.getStringExtra("syl").endsWith("%"));
	}

	@Test
	public void riskRowSharesAsRisk() {
		Intent share = tapShares(haverisk.class, "恒远成长股票");
		assertEquals("h", share.getStringExtra("Type"));
		assertEquals("160501", share.getStringExtra("f_jysdm"));
	}
}
