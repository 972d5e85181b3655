package com.gallaria.cishoroscopesun;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OurBanner extends WebViewClient {
	public boolean shouldOverriderUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
