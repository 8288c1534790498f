/*
 * Shows the common-questions page in a WebView with a progress bar. initViews loads a fixed
 * address and keeps every link inside the same WebView. Load progress is shown in the activity
 * title until it reaches 100%; then the title returns to the app name and the bar is hidden.
 * onResume and onPause report to the Umeng analytics agent.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseTitleActivity;
import com.umeng.analytics.MobclickAgent;

/***
 * 常见问题
 */
public class CommonProblemActivity extends BaseTitleActivity {
    private WebView webView;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneypack_common_problem);
        initHead("常见问题", false, "");
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.webview_wb);
        initWebView();
    }

    private void initWebView() {
        progressBar = findViewById(R.id.pb);
        String url = "https://www.baidu.com/";
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                CommonProblemActivity.this.setTitle("页面加载中，请稍候..." + newProgress + "%");
                // Activity progress runs from 0 to 10000, so a page at 45% is reported as 4500.
                CommonProblemActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    CommonProblemActivity.this.setTitle(R.string.app_name);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics agent sees when this screen
        // starts and stops being visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    public void confirmClick(View view) {

    }

    @Override
    public void initEvents() {

    }
}
