package com.dorbenia.app.pages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every bridge method has a control on a page that has the bridge, but the ones no such page can call. */
@Category(Browser.class)
public class PageControlsTest {

	/** Callers that are no local page with the bridge: the remote 健诊 report, the remote game, the trade list (opened without it). */
	private static final Set<String> ELSEWHERE = Set.of("shareacc_rep", "back", "goBack", "GoToUpdTradeList");

	@Test
	public void eachBridgeMethodIsCalledFromAPage() throws Exception {
		Set<String> methods = new TreeSet<>(), called = new TreeSet<>();
		for (Matcher m = Page.BRIDGE.matcher(Files.readString(Paths.get(Page.SOURCE))); m.find();)
			methods.add(m.group(1));
		for (File f : new File("src/main/assets").listFiles((d, n) -> n.endsWith(".html") || n.endsWith(".js")))
			for (Matcher m = Pattern.compile("openFundListner\\.(\\w+)\\(").matcher(Files.readString(f.toPath())); m.find();)
				called.add(m.group(1));
		methods.removeAll(ELSEWHERE);
		methods.removeAll(called);
		assertEquals("bridge methods no page calls", Set.of(), methods);
	}
}
