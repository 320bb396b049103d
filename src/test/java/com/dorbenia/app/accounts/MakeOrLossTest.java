package com.dorbenia.app.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenia.app.R;
import com.dorbenia.app.TestSupport;
import com.dorbenia.app.activity.CustomerFundDetails;
import com.dorbenia.app.activity.MakeOrLossMoney;
import com.dorbenia.app.share_edit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** MakeOrLossMoney (赚钱啦 / 亏损了) with its unread and read MakeorLossPage lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Acc.TALL)
public class MakeOrLossTest {

	private MakeOrLossMoney screen;

	private void open(Intent intent) {
		TestSupport.login("zhangming", "zm123456");
		screen = TestSupport.launch(intent);
	}

	private View page(int position) {
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
				.getView();
	}

	/** Both pages have their first (per-fund) answer: a tap on 按客户 before it would get that late answer added to its list. */
	private void loaded() {
		assertTrue(TestSupport.idleUntil(() -> page(0).findViewById(R.id.loading).getVisibility() == View.GONE
				&& page(1).findViewById(R.id.loading).getVisibility() == View.GONE, 5000));
	}

	@Test
	public void fundAlertIsSharedAndMarkedRead() {
		open(TestSupport.intent(MakeOrLossMoney.class));
		assertEquals("赚钱啦", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertTrue(Acc.shows(screen, "恒远成长股票"));
		loaded();
		View row = Acc.row(Acc.listWith(page(0), "恒远成长股票"), "恒远成长股票");
		TextView client = (TextView) row.findViewById(R.id.column1);
		assertEquals("刘建国", client.getText().toString());
		row.findViewById(R.id.share).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(share_edit.class.getName(), share.getComponent().getClassName());
		assertEquals("t", share.getStringExtra("Type"));
		assertEquals("160501", share.getStringExtra("f_jysdm"));
		assertEquals("刘建国", share.getStringExtra("khmc"));
		// the server takes the read mark: the name turns grey, and the alert moves to 已查阅
		assertTrue(TestSupport.idleUntil(() -> client.getCurrentTextColor() == Color.rgb(134, 134, 134), 5000));
		screen.findViewById(R.id.zsy_list).performClick();
		assertTrue(Acc.shows(screen, "18836.86"));
		screen.findViewById(R.id.dzjj_list).performClick();
		assertTrue(TestSupport.idleUntil(() -> Acc.listWith(page(1), "恒远成长股票") != null, 5000));
	}

	@Test
	public void lossPerClientOpensHoldings() {
		open(TestSupport.intent(MakeOrLossMoney.class).putExtra("action", 2));
		assertEquals("亏损了", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		loaded();
		screen.findViewById(R.id.zsy_list).performClick();
		assertTrue(Acc.shows(screen, "杨光"));
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.head2).getVisibility());
		ListView list = Acc.listWith(page(0), "杨光");
		View row = Acc.row(list, "杨光");
		// per client: the total profit/loss (a loss here) and the yield
		assertTrue(((TextView) row.findViewById(R.id.column21)).getText().toString().startsWith("-"));
		assertTrue(((TextView) row.findViewById(R.id.column22)).getText().toString().endsWith("%"));
		row.findViewById(R.id.item).performClick();
		ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(54, open.requestCode);
		assertEquals(CustomerFundDetails.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("A10003", open.intent.getStringExtra("accid"));
		// each tap sends a read mark: wait for its answer (the name turns grey), so no late mark reaches the next test's data
		TextView name = (TextView) row.findViewById(R.id.column1);
		assertTrue(TestSupport.idleUntil(() -> name.getCurrentTextColor() == Color.rgb(134, 134, 134), 5000));
		row = list.getAdapter().getView(list.getPositionForView(row), row, list); // drawn again, the name dark
		assertEquals(Color.rgb(55, 55, 55), name.getCurrentTextColor());
		row.findViewById(R.id.share).performClick();
		assertEquals("Hzh", shadowOf(screen).getNextStartedActivity().getStringExtra("Type"));
		assertTrue(TestSupport.idleUntil(() -> name.getCurrentTextColor() == Color.rgb(134, 134, 134), 5000));
	}

	/** The row of page 0 showing text once its column 32 is shown (per fund) or not (per client). */
	private View row0(String text, boolean perFund) {
		View[] found = new View[1];
		assertTrue(TestSupport.idleUntil(() -> {
			ListView list = Acc.listWith(page(0), text);
			found[0] = list == null ? null : Acc.row(list, text);
			return found[0] != null && (found[0].findViewById(R.id.column32).getVisibility() == View.VISIBLE) == perFund;
		}, 10000));
		return found[0];
	}

	@Test
	public void fundYieldComesBackAfterClientsAndRotationKeepsThePages() throws Exception {
		TestSupport.stub(null, null); // 杨光's alerts unread, whatever ran before
		TestSupport.login("zhangming", "zm123456");
		ActivityController<MakeOrLossMoney> c = Robolectric.buildActivity(MakeOrLossMoney.class,
				TestSupport.intent(MakeOrLossMoney.class).putExtra("action", 2)).setup();
		screen = c.get();
		loaded();
		screen.findViewById(R.id.zsy_list).performClick();
		View client = row0("杨光", false);
		// back to 按基金: a row recycled from the client list shows its fund's yield again
		screen.findViewById(R.id.dzjj_list).performClick();
		ListView funds = (ListView) row0("杨光", true).getParent();
		View again = funds.getAdapter().getView(funds.getHeaderViewsCount(), client, funds);
		assertEquals(View.VISIBLE, again.findViewById(R.id.column32).getVisibility());
		assertTrue(((TextView) again.findViewById(R.id.column32)).getText().toString().endsWith("%"));
		// a rotation with 按客户 chosen, then 按基金 on the new screen: the pages stay the unread losses
		screen.findViewById(R.id.zsy_list).performClick();
		row0("杨光", false);
		c.recreate();
		screen = c.get();
		row0("杨光", false);
		screen.findViewById(R.id.dzjj_list).performClick();
		TextView amount = (TextView) row0("杨光", true).findViewById(R.id.column31);
		assertEquals(Color.rgb(65, 169, 85), amount.getCurrentTextColor());
	}
}
