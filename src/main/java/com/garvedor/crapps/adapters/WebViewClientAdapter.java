/*
 * Lets the WebView load each navigated URL itself, since returning false from
 * shouldOverrideUrlLoading keeps navigation in the view.
 */
package com.garvedor.crapps.adapters;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientAdapter extends WebViewClient {

	public WebViewClientAdapter() {
		super();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
