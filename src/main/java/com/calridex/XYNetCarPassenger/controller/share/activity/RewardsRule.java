/*
 * Shows the reward rules page in a WebView. Links open inside the same view, and while the page
 * loads the window title shows the load percentage; at 100 the title returns to the app name and
 * the progress bar is hidden.
 */
package com.calridex.XYNetCarPassenger.controller.share.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;

public class RewardsRule extends BaseTitleActivity {
    private ProgressBar progressBar;
    private WebView ruleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_rule);
        initHead("奖励规则", false, "");
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {

        ruleView = (WebView) findViewById(R.id.rule_wb);
        initWebView();
    }

    private void initWebView() {
        progressBar = (ProgressBar) findViewById(R.id.rule_pb);
        ruleView.loadUrl("https://api.ride.example/html/");
        ruleView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        ruleView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                RewardsRule.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
                // Scales 0–100 to the Activity progress range of 0–10000, e.g. 45 becomes 4500.
                RewardsRule.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    RewardsRule.this.setTitle(R.string.app_name);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initEvents() {

    }

    @Override
    public void confirmClick(View v) {

    }
}
