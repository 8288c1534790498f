/*
 * Shows one invoice PDF from the "imageUrl" extra, lets the user download it, and then lets them
 * share the downloaded file. onCreate registers a DownloadReceiver for download-complete and
 * notification-click broadcasts, which onDestroy unregisters. It then calls init, which follows
 * the address to its final URL on a worker thread and stores the result in realUrl. loadPDF runs
 * on the UI thread, retries init while realUrl is null, and loads a bundled asset page with
 * realUrl as its query. The save button queues realUrl with DownloadManager; when the receiver
 * sees the download finish, it records fileName and shows the send button, which shares that file
 * as application/pdf.
 */
package com.calridex.XYNetCarPassenger.controller.moneypackage.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calridex.XYNetCarPassenger.R;
import com.calridex.XYNetCarPassenger.base.BaseActivity;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeButton;
import com.calridex.XYNetCarPassenger.controller.personcentre.utils.TimeEmailButton;
import com.calridex.XYNetCarPassenger.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BillPdfActivity extends BaseActivity {
    private WebView webView;
    private String urlPDF;
    /**
     * url and realUrl are set on the worker thread started by init and read later on the UI
     * thread.
     */
    URL url = null;
    String fileName = null;
    private Context context;
    /**
     * Counts the init retries started from loadPDF; once it is above 2, loading stops with a
     * toast.
     */
    int flag;
    private TextView textViewSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pdf);
        webView = findViewById(R.id.webview);
        context = this;
        initHead("发票展示", true, "保存发票");
        urlPDF = getIntent().getStringExtra("imageUrl");
        Log.i("aaaa", urlPDF + "aaaa");
        // Registered for both actions, so one receiver handles a finished download and a tap on
        // its notification.
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, filter);
        //加载url
        init();
    }

    public void initHead(String title, Boolean flag, String confirm) {
        TextView title_black = findViewById(R.id.title_tv);
        TextView ok_tv = findViewById(R.id.base_confirm_tv);
        textViewSend = findViewById(R.id.send_tv);
        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("aaaa", String.valueOf(fileName));
                // There is nothing to share until DownloadReceiver has set fileName after a
                // finished download.
                if (fileName == null) {

                    return;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri apkUri = FileProvider.getUriForFile(context, "com.calridex.XYNetCarPassenger", new File(fileName));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(fileName));
                }
                shareIntent.setType("application/pdf");
                // Lets the chosen app read the FileProvider content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_settings)));
            }
        });
        title_black.setText(title);
        ok_tv.setText(confirm);
        if (flag)
            ok_tv.setVisibility(View.VISIBLE);
        else
            ok_tv.setVisibility(View.GONE);

    }

    public void backClick(View view) {
        // Clears the static time values held by TimeButton and TimeEmailButton before the screen
        // closes.
        TimeButton.time = 0;
        TimeEmailButton.time = 0;
        finish();
    }

    public void confirmClick(View view) {
        downloadFile2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {// 注销掉广播接受者
            unregisterReceiver(downloadReceiver);
        }
    }

    String realUrl;

    private void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //会被block住,不能在主线程运行
                try {
                    url = new URL(urlPDF);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // getResponseCode forces the request to be sent; afterwards getURL reports the
                    // address at the end of any redirects HttpURLConnection followed.
                    conn.getResponseCode();
                    realUrl = conn.getURL().toString();
                    conn.disconnect();
                    loadPDF();
                    Log.e("asd", "真实URL:" + realUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    loadPDF();
                } catch (IOException e) {
                    e.printStackTrace();
                    loadPDF();
                }
            }
        }).start();
    }

    // 加载PDF文件
    private void loadPDF() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebSettings webSettings = webView.getSettings();
//支持js脚本
                webSettings.setJavaScriptEnabled(true);
                //启用支持缩放
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
                //不显示webview缩放按钮
                webSettings.setDisplayZoomControls(false);

                    // flag starts at 0, and each null realUrl restarts init and adds one, so three
                    // retries follow the first attempt; if the fourth attempt also fails, flag is
                    // 3 and the failure toast ends the loop.
                    if (flag > 2) {
                        ToastUtils.showTaost(context, "加载文件失败，请稍后重试");
                        return;
                    }
                if (realUrl == null) {
                    init();
                    flag++;
                }

                // File access, including access from file URLs to other origins, is enabled for
                // the asset page loaded below.
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
                webSettings.setDomStorageEnabled(true);
                // 从assets目录下面的加载html
                webView.loadUrl("file:///android_asset/index.html?" + realUrl);
            }
        });
    }

    DownloadReceiver downloadReceiver;


    @SuppressLint("InlinedApi")
    private void downloadFile2() {
        // realUrl is null until init has resolved the address, so pressing save before that, or
        // after every attempt failed, only shows a toast.
        if (realUrl == null) {
            ToastUtils.showTaost(BillPdfActivity.this, "下载失败，请稍后重试");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(realUrl));
        //下载的目录 显示给用户看的
        request.setVisibleInDownloadsUi(true);
        //网络限制
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // 通知栏设置
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Title and description appear in the notification; the saved name is the text after the
        // last slash of realUrl, so a URL ending in /abc.pdf is saved as abc.pdf.
        request.setTitle("发票下载");
        request.setDescription("发票下载中");
        // 指定下载保存的文件名
        request.setDestinationInExternalPublicDir("", realUrl.substring(realUrl.lastIndexOf("/") + 1));
        //将下载请求放入队列
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The id returned by enqueue is not stored; the receiver looks up the file by the id
        // carried in the broadcast.
        downloadManager.enqueue(request);

    }

    /**
     * An inner class, so it can set fileName and show textViewSend on the activity.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("aaaa", intent.getAction().toString());
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                //download_id 是和通知栏的id是对应的，这样就可以获取这个下载请求然后获取下载的文件了。
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downId);
                // Queries DownloadManager for that id; an id with no row leaves fileName
                // unchanged.
                Cursor cur = manager.query(query);
                if (cur.moveToFirst()) {
                    @SuppressLint("Range") String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // Above API 23 the local URI is turned into a path and a null URI is skipped;
                    // older versions read COLUMN_LOCAL_FILENAME directly.
                    if (Build.VERSION.SDK_INT > 23) {
                        if (uriString != null) {
                            fileName = Uri.parse(uriString).getPath();
                            textViewSend.setVisibility(View.VISIBLE);
                        }
                    } else {
                        int columnIndex = cur.getColumnIndex(
                                DownloadManager.COLUMN_LOCAL_FILENAME);
                        String path = cur.getString(columnIndex);
                        fileName = path;
                        textViewSend.setVisibility(View.VISIBLE);
                    }
                }
                // The cursor is closed whichever way moveToFirst turned out.
                cur.close();
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                // A tap on the download notification removes those downloads from DownloadManager,
                // which also stops any that are still running.
                long[] referenceIds = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                //点击通知栏取消下载
                manager.remove(referenceIds);
                ToastUtils.showTaost(context, "已经取消下载");
            }
        }
    }

    private void openAssignFolder(String path) {
        File file = new File(path);
        Log.i("aaaa", path + "...");
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "file/*");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

}
