/*
 * Routes the app's network traffic through asynchronous GET and POST helpers that share one
 * AsyncHttpClient. Every address passes through url() or socket(), which leave it untouched until
 * standIn() sets a base. standIn() also replaces the JVM-wide default ProxySelector, or restores
 * the one captured at class load when given null. checkInterwebs reports whether the mobile or
 * Wi-Fi network is connected.
 */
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
     * One client serves every call, so a timeout set by a post overload stays in effect for later
     * gets and posts too.
     */
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    /**
     * The stand-in setting, off (null) by default so the code's own addresses stand. When set by
     * standIn(base, pushPort), e.g. to "http://127.0.0.1:8080", every request of the app goes to
     * the stand-in servers (stubs/standin) on 127.0.0.1: the HTTP calls through url(), the push
     * socket through socket(), and any other URL connection (image loaders) through a proxy.
     */
    public static String standInBase;
    private static int standInPushPort;
    /**
     * Captured once when the class loads, before standIn can replace the default, so passing null
     * restores the original selector.
     */
    private static final java.net.ProxySelector SYSTEM_PROXY = java.net.ProxySelector.getDefault();

    public static void standIn(String base, int pushPort) {
        standInBase = base;
        standInPushPort = pushPort;
        java.net.ProxySelector.setDefault(base == null ? SYSTEM_PROXY : new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
                }
                java.net.URI b = java.net.URI.create(standInBase);
                return java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new java.net.InetSocketAddress(b.getHost(), b.getPort())));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    /** The URL itself, or with the setting on, the same path and query on the stand-in. */
    public static String url(String url) {
        // The regex strips the scheme and authority, up to the first slash or question mark. E.g.
        // an input whose path is /a and query x=1 becomes standInBase followed by /a?x=1, and a
        // URL with nothing after the host yields standInBase alone.
        return standInBase == null ? url : standInBase + url.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
    }

    /** The push server's address, or with the setting on, the push stand-in's. */
    public static java.net.InetSocketAddress socket(String host, int port) {
        return standInBase == null ? new java.net.InetSocketAddress(host, port)
                : new java.net.InetSocketAddress("127.0.0.1", standInPushPort);
    }

    public static void get(String url, AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        asyncClient.get(url(url), params, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler){
        // Logs the URL as given, before url() rewrites it.
        Log.d("HTTP GET", url);
        asyncClient.get(url(url), params, handler);
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler){
        Log.d("HTTP GET", url);
        asyncClient.get(context, url(url), params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler){
        Log.d("HTTP post", url);
        // Sets the shared client's timeout to 60 seconds for this and every later request.
        asyncClient.setTimeout(60000);
        asyncClient.post(url(url), params, handler);
    }

    public static void post(Context context, String url, HttpEntity params,String ssss, AsyncHttpResponseHandler handler) {
        Log.d("HTTP post", url);
        asyncClient.setTimeout(60000);
        // ssss is handed to the library in its content-type position, with the HttpEntity sent as
        // the body.
        asyncClient.post(context, url(url), params, ssss, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        Log.d("HTTP post", url);
        // No timeout is set here, so the call uses whatever the shared client last had.
        asyncClient.post(context, url(url), params, handler);
    }

    public static boolean checkInterwebs(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Indexes 0 and 1 are the platform's mobile and Wi-Fi network types.
        NetworkInfo mobile = manager.getNetworkInfo(0);
        NetworkInfo wifi = manager.getNetworkInfo(1);
        if ((mobile != null && mobile.getState() == android.net.NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == android.net.NetworkInfo.State.CONNECTED)){
            return true;
        }
        else if ((mobile != null && mobile.getState() == android.net.NetworkInfo.State.DISCONNECTED) || (wifi != null && wifi.getState() == android.net.NetworkInfo.State.DISCONNECTED)){
            Toast.makeText(context, "You are not currently connected to the internet!", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
