package com.dorbenia.app.pages;

import static org.junit.Assert.assertTrue;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An asset page in HtmlUnit against the web-service replacement, as the app's WebView runs it: the
 * page, then the script the app runs into it. A recording object stands in for openFundListner: it has
 * the bridge methods of CallJavascript (same names and parameter counts) and keeps each call as
 * "name(arg1|arg2|…)".
 */
public final class Page {

	/** The bridge's source: Android's classes are not on this class path (HtmlUnit's JavaScript engine would take it for Android). */
	static final String SOURCE = "src/main/java/com/dorbenia/app/Interface/CallJavascript.java";
	static final Pattern BRIDGE = Pattern.compile("@JavascriptInterface\\s+public void (\\w+)\\(([^)]*)\\)");

	private final WebClient client = new WebClient(BrowserVersion.CHROME);
	private final HtmlPage page;

	private Page(String asset, boolean bridge) throws Exception {
		client.getOptions().setCssEnabled(false);
		client.getOptions().setThrowExceptionOnScriptError(true);
		page = client.getPage(new File("src/main/assets/" + asset).toURI().toURL());
		if (bridge) {
			StringBuilder js = new StringBuilder("var __calls = []; var openFundListner = {};");
			for (Matcher m = BRIDGE.matcher(Files.readString(Paths.get(SOURCE))); m.find();) {
				int n = m.group(2).isBlank() ? 0 : m.group(2).split(",").length;
				js.append("openFundListner.").append(m.group(1)).append(" = function () { if (arguments.length != ").append(n)
						.append(") throw new Error('").append(m.group(1)).append(" takes ").append(n).append("'); __calls.push('")
						.append(m.group(1)).append("(' + Array.prototype.join.call(arguments, '|') + ')'); };");
			}
			page.executeJavaScript(js.toString());
		}
	}

	/** Loads the page with the bridge, as a screen with haveinterface / interface true does. */
	public static Page open(String asset) throws Exception {
		return new Page(asset, true);
	}

	/** Loads the page without the bridge. */
	public static Page plain(String asset) throws Exception {
		return new Page(asset, false);
	}

	/** Runs a script as the app does (init, menu calls), then waits for the requests it started. */
	public Page run(String script) {
		page.executeJavaScript(script);
		client.waitForBackgroundJavaScript(5000);
		return this;
	}

	/** The text the page shows. */
	public String text() {
		return page.asNormalizedText();
	}

	/** Clicks the n-th (from 0) button or link showing label, then waits for what it started. */
	public Page click(String label, int n) throws Exception {
		int seen = 0;
		for (DomElement e : page.getDocumentElement().getDomElementDescendants())
			if ((e.getTagName().equals("button") || e.getTagName().equals("a")) && e.asNormalizedText().trim().equals(label)
					&& seen++ == n) {
				((HtmlElement) e).click();
				client.waitForBackgroundJavaScript(5000);
				return this;
			}
		throw new AssertionError("no control " + label + " #" + n + " on\n" + text());
	}

	public Page click(String label) throws Exception {
		return click(label, 0);
	}

	/** Types or picks a value into the input, text area or select with that id. */
	public Page type(String id, String value) {
		DomElement e = page.getElementById(id);
		if (e instanceof HtmlSelect)
			((HtmlSelect) e).setSelectedAttribute(value, true);
		else if (e instanceof HtmlTextArea)
			((HtmlTextArea) e).setText(value);
		else
			((HtmlInput) e).setValue(value);
		return this;
	}

	/** The bridge calls so far, in order. */
	public List<String> calls() {
		String all = String.valueOf(page.executeJavaScript("__calls.join('\\n')").getJavaScriptResult());
		return all.isEmpty() ? new ArrayList<>() : Arrays.asList(all.split("\n"));
	}

	/** The last bridge call, which must be there. */
	public String last() {
		List<String> calls = calls();
		assertTrue("no bridge call; page shows\n" + text(), !calls.isEmpty());
		return calls.get(calls.size() - 1);
	}
}
