/*
 * A simpler variant of the push service built on PushManager1. Each start reloads saved
 * credentials, opens the singleton and makes one connection attempt on the calling thread, sending
 * the signed JSON login frame only if that attempt succeeds. The listener is registered whether or
 * not the connection came up. Each incoming frame is split into a header short and a UTF-8 JSON
 * body, and the header's text form from ConvertUtil, plus a few raw header values, selects which
 * broadcasts are sent; heartbeat frames are echoed back on the session.
 */
package com.calridex.XYNetCarPassenger.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.TLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class PushService1 extends Service {
    //通知ID
    private static int NOTI_ID = 123321;
    private PushManager1 pushManager;     //推送socket长连接

    private String passId;

    private String tokenId;          //本地token

    private String phoneNumber;          //本地手机号

    private short head;

    private String loginMsg;           //登录发给服务器的信息

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i("TAG", "service start command" + android.os.Process.myPid() + "-" + android.os.Process.myTid());
        super.onStartCommand(intent, flags, startId);

        // Credentials are refreshed only when a non-empty passId is saved; otherwise earlier
        // values, or null on the first start, are kept, and a null phone number skips the login
        // frame.
        SharedPreferences config = BaseApplication.getAppContext().getSharedPreferences("config", MODE_PRIVATE);
        if (!TextUtils.isEmpty((config.getString("passId", "")))) {
            passId = config.getString("passId", "");
            tokenId = config.getString("tocken", "");
            phoneNumber = config.getString("phoneNumber", "");


        }


        pushManager = PushManager1.getInstance();
        pushManager.openPush();

        //socket 连接成功
        if (pushManager.Connect() == true) {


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

            // ApiUtils.sign derives the signature from the same fields as the JSON (except sign)
            // and this secret; version is the string "1.0" in both.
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


            // The login frame goes out with type 256 and second argument 0, and only when a phone
            // number is known.
            if (loginMobile != null && !loginMobile.equals("")) {
                pushManager.sendMsg(256, 0, loginMsg);
            }

        }


        //设置server事件接收实现
        pushManager.setPushEventListener(new PushEventListener() {
            @Override
            public void onPushConnected() {
                Log.i("TAG", "-----onPushConnected");
            }

            @Override
            public void onPushExceptionCaught() {
                Log.i("TAG", "-----onPushExceptionCaught");
            }

            @Override
            public void onPushMessageSent() {
                Log.i("TAG", "-----onPushMessageSent");
            }

            @Override
            public void onPushMessageReceived() {
                Log.i("TAG", "-----onPushMessageReceived");
            }

            @Override
            public void onPushMessageReceived(IoSession session, Object message) {
                String json;
                Log.i("TAG", "onPushMessageReceived:" + message.toString());
                //服务器发过来的消息，获取指定长度
                IoBuffer ioBuffer = (IoBuffer) message;
                byte[] temp = new byte[ioBuffer.limit()];
                //获取指定长度的数据
                ioBuffer.get(temp);
                Log.i("TAG", "socket连接已接受到新的数据" + temp.length);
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
                    // Unlike PushService, the body is used as is, without stripping backslashes or
                    // line-break sequences.
                    json = new String(body, "UTF-8");
                    Log.i("TAG", "Json数据>>  " + json);


                    Log.i("TAG", "head>>00  " + head);
                    String head1 = ConvertUtil.short2HexStr(head);
                    Log.i("TAG", "head>>11  " + head1);


                    // One intent with no action, limited to this app's package, is reused by every
                    // branch below. The checks are independent ifs, so a header matching several
                    // of them triggers several broadcasts, and the later ones still carry the
                    // extras added earlier.
                    Intent intent = new Intent();
                    intent.setPackage(getPackageName());

                    //         订单信息  8401
                    if (head1.contains("8401")) {
                        intent.putExtra("orderInfo", json);
                        sendBroadcast(intent);
                    }

                    //        8501
                    if (head1.contains("8501")) {

                        sendBroadcast(intent);

                    }

                    //            8403
                    if ((head == 1027) || (head1.contains("8403"))) {

                        intent.putExtra("goPassenters", json);
                        sendBroadcast(intent);
                    }
                    //            8404
                    if ((head == 1028) || (head1.contains("8404"))) {

                        intent.putExtra("waitPassenters", json);
                        sendBroadcast(intent);
                    }
                    //            8405
                    if ((head == 1029) || (head1.contains("8405"))) {

                        intent.putExtra("ksPassenters", json);
                        sendBroadcast(intent);
                    }
                    //            取消订单  8406
                    if ((head == 1030) || (head1.contains("8406"))) {

                        intent.putExtra("cancleOrder", json);
                        sendBroadcast(intent);
                    }

                    //            账号在别处登录    8901
                    if (head1.contains("8901")) {

                        Intent intent1 = new Intent("OtherLogin");
                        sendBroadcast(intent1);

                    }

                    //服务发回来的心跳数据消息    8990
                    if (head1.contains("8990")) {

                        // The reply runs on its own thread so the blocking awaitUninterruptibly()
                        // does not hold up the callback; it writes one 0x01 byte at the buffer's
                        // current position, and flip() sets the content to run from the start to
                        // just after that byte.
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

                    //收款信息   8600
                    if (head1.contains("8600")) {

                        intent.putExtra("shouqian", json);
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onPushDisConnected() {
                Log.d("pushService", "onPushDisConnected");
            }
        });


        // START_STICKY has the system restart the service after it is killed, running the
        // credential reload and the single connect attempt again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Here the superclass runs first, then the socket is closed and any foreground
        // notification removed; the log line is written only when a manager exists.
        super.onDestroy();
        if (pushManager != null) {
            pushManager.disConnect();
            Log.i("TAG", "PushService====onDestroy----------------------------------------------------------");
        }


        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
