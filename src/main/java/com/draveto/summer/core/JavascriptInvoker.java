package com.draveto.summer.core;

/**
 * Something that loads a URL, "javascript:" ones included, into a page.
 */
public interface JavascriptInvoker {

	void loadUrl(String url);
}
