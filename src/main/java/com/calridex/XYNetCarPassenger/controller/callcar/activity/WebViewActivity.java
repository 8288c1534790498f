/*
 * Shows a web page in an in-app WebView, with the URL taken from the "loadUrl" extra and the title
 * from the "type" extra. onCreate sets up the view with JavaScript, zoom without on-screen
 * controls and a GBK default encoding, and passes the progress bar to MyWebChromeClient. onDestroy
 * detaches the WebView from its container, then stops and destroys it. A missing URL leaves the
 * page blank and a missing type keeps the layout's title.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.customview.MyWebChromeClient;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    //返回键
    private ImageView callcarMsgBack;
    //标题
    private TextView title;
    //加载进度
    private ProgressBar webprogress;
    //加载控件
    private WebView webviewProtocol;
    //外部容器
    private LinearLayout liContainer;
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        String type = getIntent().getStringExtra("type");
        loadUrl = getIntent().getStringExtra("loadUrl");
        callcarMsgBack = (ImageView) findViewById(R.id.callcar_msg_back);
        callcarMsgBack.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        if (type != null) {
            title.setText(type);
        }
        webprogress = (ProgressBar) findViewById(R.id.webprogress);
        webviewProtocol = (WebView) findViewById(R.id.webview_protocol);
        liContainer = (LinearLayout) findViewById(R.id.li_container);

        // A plain WebViewClient makes clicked links load inside this WebView rather than in an
        // outside browser; it is set again below.
        webviewProtocol.setWebViewClient(new WebViewClient());
        if (webprogress != null) {
            webprogress.setVisibility(View.VISIBLE);
        }
        //WebView加载web资源
        webviewProtocol.getSettings().setJavaScriptEnabled(true);
        webviewProtocol.getSettings().setBuiltInZoomControls(true);//设置支持缩放
        webviewProtocol.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webviewProtocol.getSettings().setPluginState(WebSettings.PluginState.ON);
        webviewProtocol.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webviewProtocol.getSettings().setDefaultTextEncodingName("GBK");
        webviewProtocol.getSettings().setDisplayZoomControls(false);//设置隐藏缩放组件
        webviewProtocol.setWebViewClient(new WebViewClient());
        webviewProtocol.setWebChromeClient(new MyWebChromeClient(webprogress));
        //WebView加载页面优化
        if (Integer.valueOf(Build.VERSION.SDK) >= 14) {
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        if (loadUrl != null) {
            webviewProtocol.loadUrl(loadUrl);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of its parent first, because it must be detached from the view
        // tree before destroy is called.
        liContainer.removeView(webviewProtocol);
        webviewProtocol.stopLoading();
        webviewProtocol.getSettings().setJavaScriptEnabled(false);
        webviewProtocol.clearHistory();
        webviewProtocol.removeAllViews();
        webviewProtocol.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The case has no break and falls into an empty default, so it only finishes the
            // screen.
            case R.id.callcar_msg_back:
                this.finish();
                default:
        }
    }
}
