/*
 * Keeps one push connection to a fixed host and port over an Apache MINA NIO connector, and packs
 * outgoing text and coordinate messages into binary frames that start and end with 0x7e. openPush
 * reads login values from the "config" SharedPreferences, builds the connector with executor,
 * codec and keep-alive filters, and adds a listener that retries the connection after a session is
 * destroyed. Connect runs the blocking connect on a single-thread executor and stores the future
 * and session that each send method reads, so sends return false until Connect has produced a
 * connected session. disConnect closes the session and clears the connector so that openPush can
 * build a new one.
 */
package com.calridex.XYNetCarPassenger.push;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calridex.XYNetCarPassenger.base.BaseApplication;
import com.calridex.XYNetCarPassenger.utils.ApiUtils;
import com.calridex.XYNetCarPassenger.utils.TLog;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class PushManager {
    private static final String BUNHOST = "push-server.example";
    private static final int BUNPORT = 60010;
    private static final long DEFAULT_TIMEOUT = 30000L;
    private static final String SIGNKEY = "YOUR_SIGN_KEY";

    /**
     * Filled lazily by getInstance; being public, other code can also read or replace it.
     */
    public static PushManager pushManager;
    private NioSocketConnector connector;
    private IoSession session = null;
    private ConnectFuture connectFuture;
    private RequestParams request = new RequestParams();
    private String passId;
    private String tokenId;
    private String phoneNumber;
    private String driverId;
    private int stauts;


    private IoListener listener;
    /**
     * Each connect attempt runs on this one thread, so Connect calls from several threads queue
     * behind each other.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    public static PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    /*
    * 设置推送事件监听器
    */
    public void setPushEventListener(PushEventListener pushEventListener) {
        // Takes effect only once openPush has installed the ClientSessionHandler; before that, or
        // after disConnect, the listener is silently not set.
        if (connector != null && connector.getHandler() != null && connector.getHandler() instanceof ClientSessionHandler) {
            ((ClientSessionHandler) connector.getHandler()).setPushEventListener(pushEventListener);
        }
    }


    /*
    * 开启推送
    */
    public void openPush() {
        SharedPreferences share = BaseApplication.getAppContext().getSharedPreferences("config", 0);
        // The credentials change only when a non-empty passId is stored; otherwise the earlier
        // values, possibly null, stay in use by the reconnect code.
        if (!TextUtils.isEmpty(share.getString("passId", ""))) {
            passId = share.getString("passId", "");
            tokenId = share.getString("tocken", "");
            phoneNumber = share.getString("phoneNumber", "");
        }

        // The connector is built once, and again after disConnect clears it; other calls only
        // refresh the credentials above.
        if (connector != null) {
            return;
        }
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(DEFAULT_TIMEOUT);

        // Lets IoSession.read() be used on sessions from this connector.
        connector.getSessionConfig().setUseReadOperation(true);

        //线程
        connector.getFilterChain().addLast("exceutor", new ExecutorFilter());
        // Filters run in the order added: executor, then codec, then heartbeat; a keep-alive
        // timeout goes to ExceptionHandler, whose close leads to sessionDestroyed and the retry
        // loop below.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new BunProtocalCodecFactory(Charset.forName("UTF-8"))));
        //心跳
        connector.getFilterChain().addLast(
                "heartbeat",
                new KeepAliveFilter(new ClientKeepAliveMessageFactoryImp(),//客户端心跳工厂类
                        IdleStatus.READER_IDLE, new ExceptionHandler(), Config.KEEP_ALIVE_TIME_INTERVAL, Config.KEEP_ALIVE_RESPONSE_TIMEOUT));

        // openPush returns without waiting for this thread; Connect passes the address itself, so
        // it does not rely on this default being set yet.
        new Thread() {
            @Override
            public void run() {
                connector.setDefaultRemoteAddress(com.calridex.XYNetCarPassenger.utils.HttpUtil.socket(BUNHOST, BUNPORT));
            }
        }.start();
        // setPushEventListener can only reach the handler after this line has run.
        connector.setHandler(new ClientSessionHandler());


        /*设置断线重连*/
        if (listener == null) {
            // Built only once, so every later connector built by openPush gets this same listener
            // object.
            listener = new IoListener() {
                @Override
                public void sessionDestroyed(final IoSession session) throws Exception {
                    super.sessionDestroyed(session);
                    // Retries every 3 s and blocks the thread that delivered sessionDestroyed
                    // until a connect succeeds or disConnect clears the connector.
                    try {
                        while (true) {
                            // Sleeping before each check gives a 3000 ms delay even before the
                            // first attempt.
                            Thread.sleep(3000L);
                            // disConnect sets connector to null, which stops the loop at its next
                            // check.
                            if (connector == null) {
                                break;
                            }
                            if (Connect()) {
                                TLog.e("断线监听----" + getStauts());

                                // This writes to the destroyed session passed in as the parameter,
                                // which hides the field that Connect just refreshed.
                                session.write("start after sessionDestroyed");

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("loginMobile", phoneNumber);
                                map.put("appKey", "android");
                                map.put("messageFormat", "json");
                                map.put("userType", "2");

                                map.put("tokenId", tokenId);

                                map.put("icu", "0");
                                map.put("version", "1.0");
                                // The signature covers exactly the seven keys put in the map, the
                                // same values that are written into d.
                                String sign = ApiUtils.sign(map, SIGNKEY);

                                // The double literal 1.0 concatenates as "1.0", matching the map's
                                // "version" value.
                                String d = " {\"loginMobile\":\"" + phoneNumber + "\","
                                        + "\"appKey\":\"android\","
                                        + "\"messageFormat\":\"json\","
                                        + "\"userType\":\"2\",\"sign\":" + "\"" + sign + "\"" + ","
                                        + "\"tokenId\":" + "\"" + tokenId + "\"," + "\"icu\":\"0\"," + "\"version\":" + "\"" + 1.0 + "\"" + "}";
                                // Returning and breaking both end the retry after a successful
                                // connect; the phone number only decides which of the two exits is
                                // taken.
                                if (phoneNumber == null || phoneNumber.equals("")) {
                                    return;
                                }
                                break;


                            } else {
                                TLog.e("断线了---");
                                Log.i("devlog", "PushManager 断线了---");
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including an InterruptedException from the sleep, ends
                        // the retry loop with no further attempts.
                        e.printStackTrace();
                    }
                }
            };
        }


        connector.addListener(listener);

    }

    /**
     * Returns false at once with no network or no connector; returns true without connecting when
     * the connector is active and both the stored future and the session are connected; otherwise
     * blocks the caller until a connect on executorService finishes.
     */
    public boolean Connect() {
        boolean value = false;
        if (!NetworkUtil.isNetworkConnect()) {

            return value;
        }

        if (connector == null) {
            return value;
        }
        // If any one of these checks fails, a new connect is started, replacing connectFuture and
        // session.
        if (connector == null || !connector.isActive() || connectFuture == null || !connectFuture.isConnected() || session == null || !session.isConnected()) {
            FutureTask futureTask = new FutureTask(new Callable() {

                @Override
                public Object call() {

                    try {
                        // 启动客户端连接
                        connectFuture = connector.connect(com.calridex.XYNetCarPassenger.utils.HttpUtil.socket(BUNHOST, BUNPORT));
                        connectFuture.awaitUninterruptibly();// 等待连接创建完成
                        // getSession throws when the connect failed, and the catch turns that into
                        // false.
                        session = connectFuture.getSession();// 获得session
                    } catch (Exception e) {
                        return false;
                    }

                    return true;
                }
            });
            executorService.submit(futureTask);
            try {
                // get blocks until the task ends; the Boolean result is unboxed by the cast.
                value = (boolean) futureTask.get();
            } catch (Exception e) {
                value = false;
            }
        } else {
            value = true;
        }

        return value;
    }


    /**
     * Copies the frame into a buffer of exact size; flip sets position 0 and limit to the length
     * so the whole frame is written. Callers must have checked that session is connected.
     */
    private void sendMsg(byte[] msg) {


        IoBuffer buffer = IoBuffer.allocate(msg.length);
        buffer.put(msg);
        buffer.flip();
        session.write(buffer);
    }


    /**
     * Frame layout: 0x7e, msgId (2 bytes), body length (2 bytes), the byte 3, a 5-byte number from
     * msgSn, the short 1, the body, the byte 1, 0x7e. A 10-byte body gives 15 + 10 = 25 bytes.
     * writeShort keeps only the low 16 bits of msgId and length.
     */
    public byte[] buildReqData(int msgId, int msgSn, byte[] body) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream datos = new DataOutputStream(baos);

        try {
            int ID_7E = 0x7e; // 标识位
            datos.write(ID_7E);

            // 消息头
            int length = body.length;


            datos.writeShort(msgId); // 消息ID

            datos.writeShort(length); // 消息体长度


            // The 5 bytes come from ConvertUtil.long2Bytes, not from the long2Bytes defined in
            // this class.
            byte[] deviceNum = ConvertUtil.long2Bytes(msgSn, 5);
            datos.writeByte(3);
            datos.write(deviceNum); // 终端编号
            datos.writeShort(1);// 消息流水号

            // 消息体
            datos.write(body);

            datos.write(1);
            datos.write(ID_7E); // 标识位

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Same layout as buildReqData except that the byte before the 5-byte number is 2 instead of 3;
     * a 16-byte coordinate body gives a 31-byte frame.
     */
    public byte[] buildReqDataGPS(int msgId, int msgSn, byte[] body) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream datos = new DataOutputStream(baos);

        try {
            int ID_7E = 0x7e; // 标识位
            datos.write(ID_7E);

            // 消息头
            int length = body.length;


            datos.writeShort(msgId); // 消息ID

            datos.writeShort(length); // 消息体长度

            datos.writeByte(2);


            byte[] deviceNum = ConvertUtil.long2Bytes(msgSn, 5);

            datos.write(deviceNum); // 终端编号
            datos.writeShort(1);// 消息流水号

            // 消息体
            datos.write(body);

            datos.write(1);
            datos.write(ID_7E); // 标识位
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }


    /**
     * A null msg throws inside the try and gives false; true means the frame was handed to
     * session.write, not that it reached the server.
     */
    public boolean sendMsg(int msgId, int msgSN, String msg) {
        if (session == null || !session.isConnected()) {
            return false;
        }
        if (session == null || !session.isConnected()) {
            return false;
        }
        try {
            TLog.e("PushManagerSendMsg\t" + msg);
            sendMsg(buildReqData(msgId, msgSN, msg.getBytes("UTF-8")));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*发送GPS*/
    public boolean sendMsg(int msgId, int msgSN, double lat, double lng) {
        // The body is lat then lng as two 8-byte big-endian doubles, 16 bytes in all.
        if (session == null || !session.isConnected()) {
            return false;
        }
        if (session == null || !session.isConnected()) {
            return false;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream datos = new DataOutputStream(baos);

            datos.writeDouble(lat);

            datos.writeDouble(lng);


            byte[] msg = baos.toByteArray();
            sendMsg(buildReqDataGPS(msgId, msgSN, msg));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the low byteNum bytes of num big-endian; for num 0x0102 and byteNum 5 the offsets are
     * 32, 24, 16, 8, 0, giving 00 00 00 01 02.
     */
    public static byte[] long2Bytes(long num, int byteNum) {
        byte[] byteNums = new byte[byteNum];
        for (int i = 0; i < byteNum; ++i) {
            int offset = 8 * (byteNum - 1 - i);
            byteNums[i] = (byte) (num >>> offset);
        }
        return byteNums;
    }


    /**
     * 描述: 关闭连接
     */
    public void disConnect() {
        // close(false) lets pending writes flush first; the close can start the reconnect loop,
        // which reads connector only after its 3 s sleep, by which time it is normally null.
        if (session != null && session.isConnected()) {
            session.close(false);
        }

        if (connectFuture != null && connectFuture.isConnected()) {
            connectFuture.cancel();
        }

        // The connector field is cleared, so a later openPush builds a new one.
        if (connector != null && !connector.isDisposed()) {
            // A disposed connector cannot be reused, so it is dropped by clearing the field below.
            connector.dispose();
        }
        connector = null;
    }


    /**
     * 描述: 发送字符串
     *
     * @return boolean
     */
    public boolean sendMessage(String msg) {
        // Sends the hex text of msg, not the raw string, and blocks until the write completes;
        // returns whether it was written.
        if (session == null || !session.isConnected()) {
            return false;
        }

        WriteFuture future = session.write(str2HexStr(msg));
        if (future == null)
            return false;

        future.awaitUninterruptibly();// 等待发送完成
        if (future.isWritten()) {
            Log.d("TAG", msg + "pushMessage-->sendMessage");
            return true;
        }
        return false;
    }

    /**
     * 描述: 发送的对象
     *
     * @return boolean
     */
    public boolean sendMessage(ClientPushMessage pushMessage) {
        if (session == null || !session.isConnected()) {
            return false;
        }

        // The object goes through the codec filter like any other write, and the call blocks until
        // the write completes.
        WriteFuture future = session.write(pushMessage);
        if (future == null)
            return false;

        future.awaitUninterruptibly();// 等待发送完成
        if (future.isWritten())
            return true;
        return false;
    }

    /**
     * 描述: 字符串转换为16进制字符串
     *
     * @return String
     */
    public String str2HexStr(String str) {

        // Uses the platform default charset; each byte becomes two uppercase hex digits followed
        // by a space, and trim drops the last space, so "AB" gives "41 42" and an empty string
        // gives "". Masking with 0xF0 before the shift keeps negative bytes in range, e.g. -1
        // gives "FF".
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();

        for (int i = 0; i < bs.length; i++) {
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);
            sb.append(' ');
        }

        return sb.toString().trim();
    }


    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }


    /**
     * Read here only by the reconnect log message.
     */
    public int getStauts() {
        return stauts;
    }

    public void setStauts(int stauts) {
        this.stauts = stauts;
    }

    /**
     * On a heartbeat timeout, closes the session at once; the close triggers sessionDestroyed and
     * so the retry loop.
     */
    class ExceptionHandler implements KeepAliveRequestTimeoutHandler {
        @Override
        public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
            //如果心跳不成功直接断开，再重连
            System.out.println("心跳超时");
            session.closeNow();
        }
    }


}
