package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The fund pages in a browser against the web-service replacement: what they show, what they call. */
@Category(Browser.class)
public class FundPagesTest {

	private static final String UID = "7F3A9C21D4E8B605"; // zhangming

	@Test
	public void attentionListShowsTheFundsAndOpensOne() throws Exception {
		Page p = Page.open("Fund_Attention_List.html").run("ReloadAttentionFund('" + UID + "')");
		assertTrue(p.text(), p.text().contains("160501"));
		p.click("详情");
		assertTrue(p.last(), p.last().startsWith("openFund("));
		p.run("ShareAttention()");
		assertTrue(p.last(), p.last().startsWith("ShareAttention(http://wap.fundportal.example/Share_Attention.asp?userid=" + UID));
	}
}
