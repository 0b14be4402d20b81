package com.misarel.android.faq;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misarel.gsp.android.config.GspConfigManager;

import java.util.Map;

/**
 * The feedback screen: the customer-service page from the config ("help_url", with the
 * "extra_params" as query parameters) in a WebView. Without a help URL it closes.
 */
public class FeedbackMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> config = GspConfigManager.getInstance().getCustomerServiceConfig();
        if (config == null || config.get("help_url") == null) {
            finish();
            return;
        }
        Uri.Builder url = Uri.parse(String.valueOf(config.get("help_url"))).buildUpon();
        Object extraParams = config.get("extra_params");
        if (extraParams instanceof Map) {
            for (Map.Entry<?, ?> param : ((Map<?, ?>) extraParams).entrySet()) {
                url.appendQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url.build().toString());
    }
}
