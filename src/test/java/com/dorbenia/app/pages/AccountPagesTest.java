/*
 * Loads the account asset pages in a browser, calls each page's entry function with the logged-in
 * user's id, and checks the rendered text and the bridge call each button produces, read back with
 * last(). The add, change and delete test runs in a fixed order and carries data across pages. The
 * client saved on the first page must be listed on the next. Its id comes from the digits of the
 * edit call, and the rename is checked when the list is reloaded.
 */
package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The account pages in a browser against the web-service replacement: what they show, what they call. */
@Category(Browser.class)
public class AccountPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	@Test
	public void accountIndexListsTheClientsAndOpensOne() throws Exception {
		Page p = Page.open("AccountIndex.html").run("AccIndexReady('" + UID + "')");
		assertTrue(p.text(), p.text().contains("客户总数") && p.text().contains("刘建国"));
		String c = p.click("查看").last();
		// Splitting the call on '|' and dropping ')' gives the client name. The page must show it:
		// openGetAccSyFund(A10001|1001|刘建国) gives 刘建国.
		assertTrue(c, c.matches("openGetAccSyFund\\(A1000\\d\\|100\\d\\|.+\\)") && p.text().contains(c.split("\\|")[2].replace(")", "")));
		assertTrue(p.click("健诊").last(), p.last().matches("GoToReport\\(A1000\\d\\|.+\\)"));
		assertEquals("OpenAddPage()", p.click("新增用户").last());
		assertEquals("OpenChangeAccInfo()", p.click("客户信息修改").last());
	}

	@Test
	public void fundHoldersLeadToTheClientAndItsFunds() throws Exception {
		Page h = Page.open("AccFhInfo_View.html").run("pageReady('" + UID + "','160501')");
		assertTrue(h.text(), h.text().contains("刘建国"));
		assertEquals("openGetAccSyFund(A10001|1001|刘建国)", h.click("查看").last());
		Page p = Page.open("AccSyIndex.html").run("AccSyIndexReady('" + UID + "','A10001','1001','刘建国');");
		assertTrue(p.text(), p.text().contains("稳健型") && p.text().contains("160501"));
		assertTrue(p.click("赎回").last(), p.last().matches("GoToPageSH\\(.+\\|160501\\|A10001\\|1001\\|[\\d.]+\\)"));
		assertTrue(p.click("转投").last(), p.last().matches("GoToPageZT\\(160501\\|A10001\\|1001\\|[\\d.]+\\|50\\|-10\\)"));
		assertTrue(p.click("历史记录").last(), p.last().matches("GoToPageHistory\\(.+\\|160501\\|A10001\\|50\\|-10\\)"));
		// last() still holds the history call, so splitting it on '(' or '|' gives its first
		// argument at index 1, which the detail call must repeat as its second.
		assertEquals("openFund(160501|" + p.last().split("[(|]")[1] + "|)", p.click("详情").last());
		assertEquals("GoSBuyPage(A10001|1001||)", p.click("购买").last());
		assertEquals("GoToInv(A10001|1001||)", p.click("定投").last());
	}

	@Test
	public void addChangeAndDeleteAClient() throws Exception {
		Page a = Page.open("AddAccount.html").run("SetUserId('" + UID + "');");
		a.type("name", "测试客户").type("fg", "激进型").type("accsyup", "12");
		assertEquals("closeAddUser()", a.click("保存").last());

		Page c = Page.open("ChangeAccInfo.html").run("PageReady('" + UID + "');");
		assertTrue(c.text(), c.text().contains("测试客户") && c.text().contains("盈利提醒 12%"));
		// Removing every non-digit from the edit call leaves the client id, which the edit form is
		// then opened with.
		String cid = c.click("修改", row(c, "测试客户")).last().replaceAll("\\D", "");

		Page e = Page.open("AddAccount.html").run("GetAccInfoForChange('" + UID + "','" + cid + "');");
		assertTrue(e.text(), e.text().contains("客户信息修改") && e.text().contains("激进型"));
		e.type("name", "测试客户乙");
		assertEquals("closeAddUser()", e.click("保存").last());

		// PageReady is run again to reload the list after the rename, so the new name has its own
		// row.
		c.run("PageReady('" + UID + "');");
		c.click("删除", row(c, "测试客户乙")).click("确定删除");
		// Both the old and the new name contain 测试客户, so this single check covers the client under
		// either name.
		assertFalse(c.text(), c.text().contains("测试客户"));
	}

	/** The index of the client row showing name. */
	private static int row(Page p, String name) {
		// Only lines containing the delete label count as rows, so the index matches the nth
		// delete button. Matching the name plus a space keeps 测试客户 from matching the line of
		// 测试客户乙. A missing name fails with the whole page text.
		List<String> rows = Arrays.stream(p.text().split("\n")).filter(l -> l.contains("删除")).toList();
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(name + " ")) return i;
		throw new AssertionError(name + " not in\n" + p.text());
	}

	@Test
	public void reportsShowWithoutTheBridge() throws Exception {
		// The format call fills in the report id, and substring(1) drops the opening parenthesis,
		// so the first call reads getStrategy('1','<uid>', '1001', '501', 'A10001').
		String args = "('" + UID + "', '1001', '%s', 'A10001')";
		assertTrue(Page.plain("AccountZczd.html").run("getStrategy('1'," + String.format(args, "501").substring(1)).text().contains("集中度偏高"));
		assertTrue(Page.plain("AccountYhjy.html").run("getStrategy('2'," + String.format(args, "502").substring(1)).text().contains("降低组合波动"));
		assertTrue(Page.plain("AccountYhxg.html").run("getConfiguration('3'," + String.format(args, "503").substring(1)).text().contains("波动率下降"));
	}
}
