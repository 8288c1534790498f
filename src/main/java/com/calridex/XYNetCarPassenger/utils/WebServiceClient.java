/*
 * Sends asynchronous form POSTs to a coupon and user gateway through Retrofit 1 over OkHttp. Each
 * public method forwards its arguments to the private AppServiceClient interface, whose
 * annotations map them to form fields on one gateway path, and wraps the caller's
 * WebServiceCallback in a MyCallbackClass. On success that wrapper also scans the raw JSON for
 * error code 90002 and broadcasts "action_token_exp"; on failure it reduces the error to a marker
 * string, "" or "500". Instances come only from getSharedClient or getTestClient.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calridex.XYNetCarPassenger.bean.BaseResponse;
import com.calridex.XYNetCarPassenger.bean.CouponResultResponse;
import com.calridex.XYNetCarPassenger.bean.HtmlResponse;
import com.calridex.XYNetCarPassenger.bean.UserSendCodeResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.OkHttpClient;

import java.io.Serializable;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;

public class WebServiceClient {

    private static final String API_GATEWAY001 = "/gateway/jeb_001.do";
    private static final String API_GATEWAY0011 = "/gateway/jeb_011.do";
    private static final String API_GATEWAY0014 = "/gateway/jeb_014.do";
    private static final String API_GATEWAY002 = "/gateway/jeb_002.do";
    private static final String API_GATEWAY004 = "/gateway/jeb_004.do";
    private static final String API_GATEWAY006 = "/gateway/jeb_006.do";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_CREATE_TIME = "create_time";
    private static final String PARAM_HEAD_PORTRAIT = "head_portrait";
    private static final String PARAM_KEEP = "keep";
    private static final String PARAM_NICK_NAME = "nick_name";
    private static final String PARAM_ORDERAMOUNT = "orderamount";
    private static final String PARAM_ORDER_NO = "order_no";
    private static final String PARAM_PAY_ORDER_NO = "pay_order_no";
    private static final String PARAM_PHONE_NUMBER = "phonenumber";
    private static final String PARAM_SEX = "sex";
    private static final String PARAM_SIGN = "sign";
    private static final String PARAM_SIGNATURE = "signature";
    private static final String PARAM_TABID = "tabid";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_TYPE2 = "type";
    private static final String PARAM_USER_NAME = "user_name";

    /**
     * Holds the most recently built client; each factory call builds a new one and replaces it, so
     * earlier callers keep their own instance.
     */
    private static WebServiceClient sClient;


    private AppServiceClient mAppServiceClient = null;
    private ACache mCache = null;
    private Boolean mDoCache = true;
    private Context mContext = null;

    /**
     * LogLevel.FULL reads every response body into the TypedByteArray that MyCallbackClass casts
     * it to; Log.NONE keeps the headers and bodies it reads out of the device log.
     */
    private WebServiceClient(Context context, String endPoint) {
        // Retrofit resolves each @POST path against the value returned by HttpUtil.url, so
        // getHtml, for example, posts to that base followed by /gateway/jeb_004.do.
        mAppServiceClient = new RestAdapter.Builder()
                .setEndpoint(HttpUtil.url(endPoint))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(RestAdapter.Log.NONE)
                .setClient(new OkClient(new OkHttpClient()))
                .build()
                .create(AppServiceClient.class);
        // MyCallbackClass uses this context to send the token-expiry broadcast.
        mContext = context;
        mCache = ACache.get(context);
    }

    /**
     * Reads the endpoint from the "couponapi" entry of the private "config" preferences, with an
     * empty string when the entry is absent, and builds a fresh client on every call; synchronized
     * only serializes the assignment to sClient.
     */
    public synchronized static WebServiceClient getSharedClient(Context context) {
        SharedPreferences setting = context.getSharedPreferences("config",
                Context.MODE_PRIVATE);

        sClient = new WebServiceClient(context, setting.getString("couponapi",""));
        return sClient;
    }

    /**
     * Same as getSharedClient, but with a fixed endpoint in place of the stored one.
     */
    public synchronized static WebServiceClient getTestClient(Context context) {
        sClient = new WebServiceClient(context, "http://192.168.88.113:9099");
        return sClient;
    }

    public void register(String phoneNumber,String userName,String nickName,String signature,String sex,String createTime,String headPortrait, String type, String sign, String keep,final WebServiceCallback<BaseResponse> cb) {
        mAppServiceClient.register(phoneNumber,userName,nickName,signature,sex,createTime,headPortrait,type,sign,keep,new MyCallbackClass<BaseResponse>(cb));
    }

    /**
     * This three-argument overload sends city to jeb_011, while the four-argument overload below
     * sends orderamount and keep to jeb_001.
     */
    public void getCoupon(String phoneNumber, String city, String sign,  final WebServiceCallback<CouponResultResponse> cb) {
        mAppServiceClient.getCoupon(phoneNumber,city,sign,new WebServiceClient.MyCallbackClass(cb));
    }

    public void verificationCoupon(String keep,String orderamount,String orderNo, String code, String type, String phoneNumber, String payOrderNo, String sign, final WebServiceCallback<BaseResponse> cb) {
        mAppServiceClient.verificationCoupon(keep,orderamount,orderNo,code,type,phoneNumber,payOrderNo,sign,new MyCallbackClass<BaseResponse>(cb));
    }

    public void getCoupon(String phoneNumber, String orderamount,String sign, final String keep, final WebServiceCallback<CouponResultResponse> cb) {
        mAppServiceClient.getCoupon(phoneNumber,orderamount,sign,keep,new WebServiceClient.MyCallbackClass(cb));
    }

    /**
     * Posts to the same jeb_001 path as the four-argument getCoupon and adds the city and
     * use_range fields.
     */
    public void getCoupon1(String phoneNumber, String orderamount, String city, String use_range, String sign, String keep, final WebServiceCallback<CouponResultResponse> cb) {
        mAppServiceClient.getCoupon1(phoneNumber,orderamount,city,use_range,sign,keep,new WebServiceClient.MyCallbackClass<CouponResultResponse>(cb));
    }


    public void getCoupon2(String phoneNumber, String sign, String showNum, final WebServiceCallback<CouponResultResponse> cb) {
        mAppServiceClient.getCoupon2(phoneNumber,sign,showNum,new MyCallbackClass<CouponResultResponse>(cb));
    }

    public void getHtml(String phoneNumber,String tabId,String sign, final WebServiceCallback<HtmlResponse> cb) {
        mAppServiceClient.getHtml(phoneNumber,tabId,sign,new WebServiceClient.MyCallbackClass<HtmlResponse>(cb));
    }

    /**
     * Adapts Retrofit's Callback to WebServiceCallback and reads the outer mContext for
     * broadcasts. The wrappers above build it with the callback alone, so mCache stays null and
     * the caching branch in success is skipped.
     */
    private class MyCallbackClass<T> implements Callback<T> {

        private WebServiceCallback<T> mCallback = null;
        private ACache mCache = null;
        private String mCacheKey = null;
        /**
         * Lifetime multiplier for cached entries: success stores data with mCacheHourCount * 60,
         * so the default of 1 gives 60.
         */
        private Integer mCacheHourCount = 1;

        public MyCallbackClass(WebServiceCallback<T> callback) {
            mCallback = callback;
        }

        public MyCallbackClass(WebServiceCallback<T> callback, ACache cache, String cacheKey) {
            mCallback = callback;
            mCache = cache;
            mCacheKey = cacheKey;
        }

        public MyCallbackClass(WebServiceCallback<T> callback, ACache cache, String cacheKey, Integer cacheHourCount) {
            mCallback = callback;
            mCache = cache;
            mCacheKey = cacheKey;
            mCacheHourCount = cacheHourCount;
        }

        @Override
        public void success(T data, Response response) {
            // With no callback, nothing happens at all. Otherwise each normal path ends in
            // success(data), even when data is null; the body parsing only decides whether a
            // broadcast goes out first.
            if (mCallback != null) {
                if (this.mCache != null && data != null) {
                    this.mCache.put(this.mCacheKey, (Serializable)data, this.mCacheHourCount * 60);
                }
                if (data != null) {
                    if (response.getBody() == null) {
                        mCallback.success(data);
                        return;
                    }
                    // Decodes the raw bytes with the platform default charset; an empty body skips
                    // the token check.
                    String responseBodyString = new String(((TypedByteArray)response.getBody()).getBytes());
                    if(responseBodyString.length()==0){
                        mCallback.success(data);
                        return;
                    }
                    Gson gson = new Gson();
                    // A body that isn't JSON of this shape throws JsonSyntaxException, which is
                    // swallowed so that success still follows.
                    try {
                        // 错误码 90002 时发送 token 过期广播
                        UserSendCodeResponse userSendCodeResponse = gson.fromJson(responseBodyString, UserSendCodeResponse.class);
                        // The body Retrofit already converted to T is parsed a second time only to
                        // read getResponse().getErrorCode(). For example, code 90002 sends the
                        // broadcast and still delivers data to the caller.
                        if (userSendCodeResponse != null && userSendCodeResponse.getResponse() != null && userSendCodeResponse.getResponse().getErrorCode().intValue() == 90002) {
                            Intent intent=new Intent();
                            intent.setAction("action_token_exp");
                            mContext.sendBroadcast(intent);
                        }
                    } catch (JsonSyntaxException e) {

                    }

                }
                mCallback.success(data);
            }

        }

        @Override
        public void failure(RetrofitError error) {
            // Only HTTP errors, where the server answered with a non-2xx status, have their body
            // inspected; network, conversion and unexpected errors go straight to failure(error,
            // "").
            if (error.getKind() == RetrofitError.Kind.HTTP) {
                // With no response or no body there is nothing to parse, so the marker is "".
                if (error.getResponse() == null|| error.getResponse().getBody()==null) {
                    mCallback.failure(error, "");
                    return;
                }
                String s = new String(((TypedByteArray)error.getResponse().getBody()).getBytes());
                if(s.length()==0){
                    mCallback.failure(error, "");
                    return;
                }
                Gson gson = new Gson();
                try {
                    // The parsed BaseResponse serves only as a validity test. Any body Gson reads
                    // without JsonSyntaxException yields the fixed marker "500", whatever the real
                    // status: a 404 with a JSON object body gives "500", while text Gson rejects
                    // gives "" through the catch.
                    BaseResponse baseResponse = gson.fromJson(s, BaseResponse.class);
                    if (mCallback != null) {
                        mCallback.failure(error, "500");
                    }
                } catch (JsonSyntaxException e) {
                    mCallback.failure(error, "");
                }
            }
            else {
                mCallback.failure(error, "");
            }


        }
    }


    /**
     * success receives the object Gson built from the response body; failure receives the
     * RetrofitError plus the marker chosen in MyCallbackClass.failure, "" or "500".
     */
    public interface WebServiceCallback<T> {
        void success(T cacheableResponse);
        void failure(RetrofitError error, String response);
    }

    private interface AppServiceClient {

        @FormUrlEncoded
        @POST(API_GATEWAY006)
        void register(@Field(PARAM_PHONE_NUMBER) String phoneNumber,
                      @Field(PARAM_USER_NAME) String userName,
                      @Field(PARAM_NICK_NAME) String nickName,
                      @Field(PARAM_SIGNATURE) String signature,
                      @Field(PARAM_SEX) String sex,
                      @Field(PARAM_CREATE_TIME) String createTime,
                      @Field(PARAM_HEAD_PORTRAIT) String headPortrait,
                      @Field(PARAM_TYPE) String type,
                      @Field(PARAM_SIGN) String sign,
                      @Field(PARAM_KEEP) String keep,
                      Callback<BaseResponse> cb);

        @FormUrlEncoded
        @POST(API_GATEWAY001)
        void getCoupon(@Field(PARAM_PHONE_NUMBER) String phoneNumber,
                       @Field(PARAM_ORDERAMOUNT) String orderamount,
                       @Field(PARAM_SIGN) String sign,
                       @Field(PARAM_KEEP) String keep,
                       Callback<CouponResultResponse> cb);

        @FormUrlEncoded
        @POST(API_GATEWAY002)
        void verificationCoupon(@Field(PARAM_KEEP) String keep,
                                @Field(PARAM_ORDERAMOUNT) String orderamount,
                                @Field(PARAM_ORDER_NO) String order_no,
                                @Field(PARAM_CODE) String code,
                                @Field(PARAM_TYPE) String type,
                                @Field(PARAM_PHONE_NUMBER) String phonenumber,
                                @Field(PARAM_PAY_ORDER_NO) String pay_order_no,
                                @Field(PARAM_SIGN) String sign,
                                Callback<BaseResponse> cb);


        /**
         * Overloading by parameter list keeps this method and the jeb_001 getCoupon apart, and
         * Retrofit maps each one to its own path.
         */
        @FormUrlEncoded
        @POST(API_GATEWAY0011)
        void getCoupon(@Field(PARAM_PHONE_NUMBER) String phoneNumber,
                       @Field(PARAM_CITY) String city,
                       @Field(PARAM_SIGN) String sign,
                       Callback<CouponResultResponse> cb);

        @FormUrlEncoded
        @POST(API_GATEWAY001)
        void getCoupon1(@Field(PARAM_PHONE_NUMBER) String phoneNumber,
                        @Field(PARAM_ORDERAMOUNT) String orderamount,
                        @Field(PARAM_CITY) String city,
                        @Field("use_range") String useRange,
                        @Field(PARAM_SIGN) String sign,
                        @Field(PARAM_KEEP) String keep,
                        Callback<CouponResultResponse> cb);

        /**
         * The keys here are literal camel-case strings, so the server receives phoneNumber, not
         * the phonenumber that the other endpoints send.
         */
        @FormUrlEncoded
        @POST(API_GATEWAY0014)
        void getCoupon2(@Field("phoneNumber") String phoneNumber,
                        @Field(PARAM_SIGN) String sign,
                        @Field("showNum") String showNum,
                        Callback<CouponResultResponse> cb);

        @FormUrlEncoded
        @POST(API_GATEWAY004)
        void getHtml(@Field(PARAM_PHONE_NUMBER) String phoneNumber,
                     @Field(PARAM_TABID) String tabId,
                     @Field(PARAM_SIGN) String sign,
                     Callback<HtmlResponse> cb);
    }



}
