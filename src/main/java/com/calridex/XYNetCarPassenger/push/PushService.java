/*
 * Keeps a long-lived push socket open for the passenger app as a sticky Android service. Each
 * start reads the saved passenger credentials and opens the PushManager singleton. A background
 * thread then connects with retries, sends a signed JSON login frame and registers a listener. The
 * listener splits each incoming binary frame into a header short and a UTF-8 JSON body, echoes
 * heartbeat frames back on the same session, and either opens the main call-car screen or
 * rebroadcasts and stores the message. passId, tokenId and phoneNumber are written before the
 * thread starts and read by it; head is overwritten by each frame long enough to hold it.
 */
package com.calridex.XYNetCarPassenger.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.controller.callcar.activity.CallcarMainActivity;
import com.calridex.XYNetCarPassenger.controller.callcar.gsonfile.DriverInfoFile;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.SPUtil;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class PushService extends Service {

    /**
     * Retry counter for the connect loop; it is reset to 0 at the start of each connect thread.
     */
    int flag;

    private PushManager pushManager;     //推送socket长连接

    private String passId;

    private String tokenId;          //本地token

    private String phoneNumber;          //本地手机号

    /**
     * Header value of the latest frame, written on the socket callback thread and used only to
     * pick heartbeat handling.
     */
    short head;

    private String loginMsg;           //登录发给服务器的信息


    @Override
    public void onCreate() {
        super.onCreate();
        TLog.d("push service onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        TLog.d("push service onStartCommand");

        // Credentials are refreshed only when a non-empty passId is saved; otherwise the fields
        // keep the values from an earlier start, or stay null on the first one, and then the login
        // frame is skipped because loginMobile is null.
        SharedPreferences config = BaseApplication.getAppContext().getSharedPreferences("config", MODE_PRIVATE);
        if (!TextUtils.isEmpty((config.getString("passId", "")))) {
            passId = config.getString("passId", "");
            tokenId = config.getString("tocken", "");
            phoneNumber = config.getString("phoneNumber", "");


        }

        // The singleton is opened here on the calling thread, so the first Connect() inside the
        // thread runs against this instance.
        pushManager = PushManager.getInstance();
        pushManager.openPush();


        //连socket：在子线程里连接，未连上时重试，最多重试几次
        new Thread() {
            @Override
            public void run() {
                flag = 0;
                // The first pass uses the result of the initial Connect(); each later pass starts
                // with connected forced to false, so a failed check at the bottom always goes back
                // through the sleep-and-rebuild branch.
                for (boolean connected = pushManager.Connect(); ; connected = false) {
                    // On failure it waits 2 s, drops the static singleton so getInstance() builds
                    // a fresh PushManager, reopens it and connects again; flag counts these
                    // rebuilds, and the loop gives up when the fourth rebuild still fails (flag
                    // goes 1, 2, 3, 4, and 4 > 3 breaks).
                    if (!connected) try {
                        Thread.sleep(2000);

                        TLog.e("pushService  socket未连接");
                        PushManager.pushManager = null;
                        pushManager = PushManager.getInstance();
                        pushManager.openPush();
                        connected = pushManager.Connect();
                        flag++;
                        if (flag > 3 && !connected) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Connect() is called once more, and its own result decides whether to log in;
                    // on false the loop goes back for another rebuild.
                    if (pushManager.Connect() == false) {
                        Log.i("pushdebug", "pushService  socket没连上啊啊啊啊啊");
                        continue;
                    }

                    Log.i("pushdebug", "pushService  socket连上啦");
                    TLog.e("pushService  socket连上啦");

                    //发登录消息注册socket
                    String loginMobile = phoneNumber;
                    String appKey = "android";
                    String messageFormat = "json";
                    String userType = "2";
                    // 服务器据此签名确认这个请求是用户的请求
                    String tokenId1 = tokenId;            //本地token
                    String icu = "0";
                    double version = 1.0;

                    // The map holds the same fields as the JSON below except sign, and
                    // ApiUtils.sign derives the signature from it and this secret; version goes in
                    // as the string "1.0", which matches the text the double produces in the JSON.
                    String secret = "YOUR_SIGN_SECRET";
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("loginMobile", loginMobile);
                    maps.put("appKey", appKey);
                    maps.put("messageFormat", messageFormat);
                    maps.put("userType", userType);
                    maps.put("tokenId", tokenId1);
                    maps.put("icu", icu);
                    maps.put("version", String.valueOf(1.0));

                    String sign = ApiUtils.sign(maps, secret);
                    //拼接登录用的JSON串，注意JSON的格式
                    loginMsg = " {" + "\"loginMobile\"" + ":" + "\"" + loginMobile + "\""
                            + "," + "\"appKey\"" + ":" + "\"" + appKey + "\""
                            + "," + "\"messageFormat\"" + ":" + "\"" + messageFormat + "\""
                            + "," + "\"userType\"" + ":" + "\"" + userType + "\""
                            + "," + "\"sign\"" + ":" + "\"" + sign + "\""
                            + "," + "\"tokenId\"" + ":" + "\"" + tokenId1 + "\""
                            + "," + "\"icu\"" + ":" + "\"" + icu + "\""
                            + "," + "\"version\"" + ":" + "\"" + version + "\"" + "}";


                    // The login frame goes out with type 256 and second argument 0, but only when
                    // a phone number is known; either way the loop ends here once a connection
                    // check has passed.
                    if (loginMobile != null && !loginMobile.equals("")) {
                        pushManager.sendMsg(256, 0, loginMsg);
                    }
                    break;
                }

                //设置Push回调方法
                pushManager = PushManager.getInstance();
                pushManager.setPushEventListener(new PushEventListener() {
                    @Override
                    public void onPushConnected() {

                        TLog.d("service push open");
                    }

                    @Override
                    public void onPushDisConnected() {

                        TLog.d("onPushDisConnected");
                    }

                    @Override
                    public void onPushExceptionCaught() {

                        TLog.d("onPushExceptionCaught");
                    }

                    @Override
                    public void onPushMessageSent() {

                    }

                    @Override
                    public void onPushMessageReceived() {


                    }

                    @Override
                    public void onPushMessageReceived(IoSession session, Object message) {
                        String json;
                        //服务器发过来的消息，获取指定长度
                        IoBuffer ioBuffer = (IoBuffer) message;
                        byte[] temp = new byte[ioBuffer.limit()];
                        //获取指定长度的数据
                        ioBuffer.get(temp);
                        //获取对象的流
                        ByteArrayInputStream by = new ByteArrayInputStream(temp);
                        //data专用流，能指定读取数据的长度
                        DataInputStream dd = new DataInputStream(by);
                        try {
                            //跳过第一个字节
                            dd.skip(1);
                            //取得头文件
                            head = dd.readShort();
                            //取得json长度，占两个字节
                            short bodyLength = dd.readShort();
                            //跳过8个字节
                            dd.skip(8);
                            //根据json长度，制作byte数组
                            byte[] body = new byte[bodyLength];
                            //从流中读取数据到数组
                            dd.read(body);
                            json = new String(body, "UTF-8");
                            // Removes the four-character text sequence backslash-r-backslash-n,
                            // then every remaining backslash, so escaped quotes inside the body
                            // become plain quotes before Gson parses it.
                            json = json.replace("\\r\\n", "").replace("\\", "");
                            String head1 = ConvertUtil.short2HexStr(head);
                            Log.i("TAG", head1 + "     \thead1");
                            //服务发回来的心跳数据消息
                            if (head1.contains("8990")) {
                                {
                                    Log.i("TAG", "8990");
                                    // The reply runs on its own thread so the blocking
                                    // awaitUninterruptibly() does not hold up the callback; it
                                    // writes one 0x01 byte at the buffer's current position, and
                                    // flip() sets the content to run from the start to just after
                                    // that byte before it is written to the session.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            byte[] temp = new byte[1];
                                            temp[0] = 0x01;
                                            ioBuffer.put(temp);
                                            ioBuffer.flip();
                                            //向服务器发送心跳
                                            session.write(ioBuffer).awaitUninterruptibly();

                                        }
                                    }.start();
                                }
                            } else {

                                TLog.e("Json数据>>  " + json);

                                Gson gson = new Gson();
                                //用gson解析Json字符串, 传入数据对象的封装类的.class
                                DriverInfoFile gsonstation = gson.fromJson(json, DriverInfoFile.class);

                                if (gsonstation.getOptionType() != null) {

                                    // Option type "8" sets a flag in SPUtil storage and opens the
                                    // call-car screen; NEW_TASK is needed because the activity is
                                    // started from a service context.
                                    if (gsonstation.getOptionType().equals("8")) {

                                        TLog.e("OptionType888" + "\t" + json);

                                        SPUtil spUtil = new SPUtil();
                                        spUtil.put(getApplicationContext(), "other", "other", "other");
                                        Intent intent = new Intent(PushService.this, CallcarMainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);


                                    } else {
                                        // Any other option type is broadcast only to this app's
                                        // package, with the cleaned JSON as the "json" extra; its
                                        // msg and optionType are then saved in the "sp_demo"
                                        // preferences, and commit() writes synchronously on this
                                        // callback thread.
                                        Intent intent = new Intent("com.calridex.XYNetCarPassenger.service");
                                        intent.setPackage(getPackageName());
                                        intent.putExtra("json", json);
                                        sendBroadcast(intent);
                                        DriverInfoFile messageBean = gson.fromJson(json, DriverInfoFile.class);
                                        SharedPreferences.Editor editor = getSharedPreferences("sp_demo", MODE_PRIVATE).edit();
                                        editor.putString("msg", messageBean.getMsg());
                                        editor.putString("optionType", messageBean.getOptionType());

                                        TLog.i("json123" + "  \t" + messageBean.getMsg() + messageBean.getOptionType());
                                        editor.commit();
                                    }
                                }
                                TLog.e("json" + "\t\t" + "为空");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TLog.e("printStackTrace" + "\t\t" + e);

                            // Only an EOFException with no message gives exactly this string, as
                            // from a frame cut short before its header or length field.
                            if (e.toString().equals("java.io.EOFException")) {
                                TLog.e("eeeeeeeeeeeeee");
                            }
                        }
                    }
                });
            }
        }.start();


        // START_STICKY has the system restart the service after it is killed, calling
        // onStartCommand again with a null intent; this method never reads the intent, so the
        // credential reload and connect thread simply run again.
        return START_STICKY;

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {

        // Removes any foreground notification and broadcasts a destroy action before the socket is
        // closed.
        stopForeground(true);

        Intent sendIntent = new Intent("com.dbjtech.waiqin.destroy");
        sendBroadcast(sendIntent);

        if (pushManager != null) {
            pushManager.disConnect();
        }
        Log.i("TAG", "PushService====onDestroy----------------------------------------------------------");
        super.onDestroy();
    }


}
