package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

public class HttpUtil {

    /**
     * One client is shared by every call, so settings such as the timeout apply to all requests
     * made through it.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        asyncClient.get(url, params, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler){
        Log.d("HTTP GET", url);
        asyncClient.get(url, params, handler);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler){
        Log.d("HTTP GET", url);
        asyncClient.get(context, url, params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler){
        Log.d("HTTP post", url);
        // Sets the shared client's timeout to 60 seconds; GETs and the post without this line also
        // use the value from then on.
        asyncClient.setTimeout(60000);
        asyncClient.post(url, params, handler);
    }

    public static void post(Context context, String url, HttpEntity params,String ssss, AsyncHttpResponseHandler handler) {
        Log.d("HTTP post", url);
        asyncClient.setTimeout(60000);
        asyncClient.post(context, url, params, ssss, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Log.d("HTTP post", url);
        asyncClient.post(context, url, params, handler);
    }

    public static boolean checkInterwebs(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network type 0 is mobile and 1 is Wi-Fi; either one being connected counts as online.
        if (manager.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.CONNECTED || manager.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.CONNECTED){
            return true;
        }
        else if (manager.getNetworkInfo(0).getState() == android.net.NetworkInfo.State.DISCONNECTED || manager.getNetworkInfo(1).getState() == android.net.NetworkInfo.State.DISCONNECTED){
            // The toast shows only when one of them is reported disconnected; other states return
            // false without it.
            Toast.makeText(context, "You are not currently connected to the internet!", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
