/*
 * Keeps clicked links loading inside the WebView that showed them.
 */
package com.gallaria.cishoroscopesun;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OurBanner extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returns true because the loadUrl call above already handles the navigation.
		return true;
	}
}
