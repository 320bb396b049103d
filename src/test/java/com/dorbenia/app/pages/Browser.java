package com.dorbenia.app.pages;

/** The category of the tests that run the asset pages in HtmlUnit (their own Surefire run, see pom.xml). */
public interface Browser {
}
