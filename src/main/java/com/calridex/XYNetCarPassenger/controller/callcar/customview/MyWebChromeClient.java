/*
 * Mirrors a WebView's load progress onto an optional ProgressBar: while progress is below 100 the
 * bar is shown and updated, and once progress reaches 100 it is hidden.
 */
package com.calridex.XYNetCarPassenger.controller.callcar.customview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class MyWebChromeClient  extends WebChromeClient {
	ProgressBar mWebProgressbar;
	public MyWebChromeClient(ProgressBar mWebProgressbar){
		this.mWebProgressbar=mWebProgressbar;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(mWebProgressbar!=null){
	   		if (newProgress < 100) { 
	   			mWebProgressbar.setVisibility(View.VISIBLE);
	   		}
	
	   			mWebProgressbar.setProgress(newProgress);
		}
       super.onProgressChanged(view, newProgress);
       // Hiding happens after the superclass call. When the bar is null, both showing and hiding
       // are skipped.
       if(mWebProgressbar!=null){
       if (newProgress >= 100) {
       		// 网页加载完毕，隐藏进度条
       		mWebProgressbar.setVisibility(View.GONE);
       		}	
       }
	}

}
