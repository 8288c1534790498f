/*
 * Posts form parameters to a server synchronously and returns the response body as text.
 * Separately, it turns a JSON string into an object of a given class with Gson. The request URL
 * passes through HttpUtil.url, so the same address rewriting applies as for the asynchronous
 * calls.
 */
package com.calridex.XYNetCarPassenger.utils;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class GsonFrame<T> {

    //服务器交互功能
    public static String getData(String url, List<NameValuePair> list) {
        // Stays null unless the status is 200, and also when any step throws, so callers must
        // check for null.
        String data = null;
        HttpClient client = new DefaultHttpClient();

        try {
            HttpPost httpPost = new HttpPost(HttpUtil.url(url));
            httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
            // 设置连接超时和 Socket 超时
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
            HttpResponse response = client.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                data = EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each call builds its own client and shuts its connection manager down here, whether
            // or not the request succeeded.
            client.getConnectionManager().shutdown();
        }
        return data;
    }

    //Gson解析功能
    public T parseDataWithGson(String data, Class<T> clazz) {
        Gson gson = new Gson();
        T detail = gson.fromJson(data, clazz);
        return detail;
    }
}
