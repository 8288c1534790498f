/*
 * Keeps one push connection to a fixed host and port over an Apache MINA NIO connector and packs
 * outgoing text and position messages into binary frames that start and end with 0x7e. openPush
 * builds the connector with codec and keep-alive filters, and a listener that retries every 4 s
 * after a session is destroyed. Connect runs the blocking connect on a single-thread executor and
 * stores the future and session that the send methods read, so sends fail until it succeeds.
 * disConnect removes the listener before closing the session, so a deliberate close does not start
 * a retry, and clears the connector so openPush can build a new one.
 */
package com.calridex.XYNetCarPassenger.push;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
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
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class PushManager1 {
    private static final String BUNHOST = "push-server.example";
    private static final int BUNPORT = 60010;
    private static final long DEFAULT_TIMEOUT = 30000L;

    /**
     * Filled lazily by getInstance, which returns the same object on each later call.
     */
    private static PushManager1 pushManager;
    private NioSocketConnector connector;
    private IoSession session = null;
    private ConnectFuture connectFuture;
    private int carnat;
    private IoListener listener;
    /**
     * Each connect attempt runs on this one thread, so concurrent Connect calls queue behind each
     * other.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();


    public static PushManager1 getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager1();
        }
        return pushManager;
    }

    /*
    * 设置推送事件监听器
    */
    public void setPushEventListener(PushEventListener pushEventListener) {
        // Takes effect only while a connector with its ClientSessionHandler exists, i.e. between
        // openPush and disConnect.
        if (connector != null && connector.getHandler() != null && connector.getHandler() instanceof ClientSessionHandler) {
            ((ClientSessionHandler) connector.getHandler()).setPushEventListener(pushEventListener);
        }
    }


    /*
    * 开启推送
    */
    public void openPush() {
        // A later call does nothing until disConnect has cleared the connector.
        if (connector != null) {
            return;
        }
        connector = new NioSocketConnector();
        // Sessions report both-idle events after KEEP_ALIVE_TIME_INTERVAL seconds; the heartbeat
        // filter below watches reader idleness.
        connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, Config.KEEP_ALIVE_TIME_INTERVAL);
        connector.setConnectTimeoutMillis(DEFAULT_TIMEOUT);

        connector.getSessionConfig().setUseReadOperation(true);


        // The codec comes first, then the heartbeat; with no executor filter, filter and handler
        // work runs on the connector's I/O threads.
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new BunProtocalCodecFactory(Charset.forName("UTF-8"))));
        connector.getFilterChain().addLast(
                "heartbeat",
                new KeepAliveFilter(new ClientKeepAliveMessageFactoryImp(),//客户端心跳工厂类
                        IdleStatus.READER_IDLE, new ExceptionHandler(), Config.KEEP_ALIVE_TIME_INTERVAL, Config.KEEP_ALIVE_RESPONSE_TIMEOUT));

        // setPushEventListener can reach the handler only after this line.
        connector.setHandler(new ClientSessionHandler());
        /*设置断线重连*/
        listener = new IoListener() {


            @Override
            public void sessionDestroyed(final IoSession session) throws Exception {
                super.sessionDestroyed(session);
                Log.i("TAG", "------session-------------" + session);
                // Retries every 4 s until a connect succeeds or disConnect clears the connector.
                // Every exception, including an interrupt, is swallowed.
                while (true) {
                    try {
                        // Sleeping first gives a 4000 ms delay before even the first attempt.
                        Thread.sleep(4000);
                        // disConnect sets connector to null, which stops the loop at its next
                        // check.
                        if (connector == null) {
                            break;
                        }
                        if (Connect()) {
                            Log.i("TAG", "-------------------connect是连接的----------");

                            break;
                        }
                    } catch (Exception e) {

                    }
                }
            }


        };
        connector.addListener(listener);
        // openPush returns without waiting for this thread; Connect passes the address itself and
        // does not rely on this default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connector.setDefaultRemoteAddress(new InetSocketAddress(BUNHOST, BUNPORT));
            }
        }).start();

    }

    /**
     * Returns false with no network or no connector; returns true without connecting when the
     * connector is active and the future's session is connected; otherwise blocks until a connect
     * on executorService finishes.
     */
    public boolean Connect() {
        boolean value = false;
        if (!NetworkUtil.isNetworkConnect()) {

            return value;
        }

        if (connector == null) {
            return value;
        }
        // The session is read from connectFuture here, so a failed check on any part starts a
        // fresh connect.
        if (connector == null || !connector.isActive() || connectFuture == null || !connectFuture.isConnected() || connectFuture.getSession() == null || !connectFuture.getSession().isConnected()) {
            FutureTask futureTask = new FutureTask(new Callable() {

                @Override
                public Object call() {

                    try {
                        // 启动客户端连接
                        connectFuture = connector.connect(new InetSocketAddress(BUNHOST, BUNPORT));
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
                e.printStackTrace();
                value = false;
            }
        } else {
            value = true;
        }

        return value;
    }


    private void sendMsg(byte[] msg) {
        Log.i("bufferrrrrr", msg.length + "");

        // The buffer has exactly the frame's size; flip sets position 0 and limit to the length so
        // the whole frame is written. Callers must have checked that session is connected.
        IoBuffer buffer = IoBuffer.allocate(msg.length);
        buffer.put(msg);
        buffer.flip();
        Log.i("--------5", 0 + "");
        session.write(buffer);
        Log.i("bufferrrrrr", buffer + "");
    }


    /**
     * Frame layout: 0x7e, msgId (2 bytes), body length (2 bytes), the byte 3, a 5-byte number from
     * msgSn, the short 1, the body, the byte 1, 0x7e; a 10-byte body gives a 25-byte frame.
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
     * Same layout with the byte 2 before the 5-byte number; msgSn is a long here, and a 40-byte
     * position body gives a 55-byte frame.
     */
    public byte[] buildReqDataGPS(int msgId, long msgSn, byte[] body) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream datos = new DataOutputStream(baos);

        try {
            int ID_7E = 0x7e; // 标识位
            datos.write(ID_7E);

            // 消息头
            int length = body.length;


            datos.writeShort(msgId); // 消息ID

            datos.writeShort(length); // 消息体长度
            Log.i("carNat---", carnat + "");

            datos.writeByte(2);


            Log.i("icub---", carnat == 0 ? 2 + "" : 3 + "");
            // The 5 bytes come from ConvertUtil.long2Bytes, not from the long2Bytes defined in
            // this class.
            byte[] deviceNum = ConvertUtil.long2Bytes(msgSn, 5);

            datos.write(deviceNum); // 终端编号
            datos.writeShort(1);// 消息流水号

            // 消息体
            datos.write(body);

            datos.write(1);
            datos.write(ID_7E); // 标识位
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("eeeeee", e + "");
        }
        return baos.toByteArray();
    }


    public boolean sendMsg(int msgId, int msgSN, String msg) {
        if (session == null || !session.isConnected()) {
            return false;
        }
        if (session == null || !session.isConnected()) {
            return false;
        }
        try {
            // A null msg throws inside the try and gives false; true only means the frame was
            // handed to session.write.
            sendMsg(buildReqData(msgId, msgSN, msg.getBytes("UTF-8")));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*发送GPS*/
    public boolean sendMsg(int msgId, long msgSN, double lat, double lng, double longi, double ww, double ff) {
        // The body is five 8-byte big-endian doubles in argument order, 40 bytes in all.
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

            datos.writeDouble(longi);

            datos.writeDouble(ww);
            datos.writeDouble(ff);

            byte[] msg = baos.toByteArray();
            sendMsg(buildReqDataGPS(msgId, msgSN, msg));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the low byteNum bytes of num big-endian; num 0x0102 with byteNum 5 gives 00 00 00 01
     * 02.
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
        if (connector != null && listener != null) {
            // Removing the listener first means the close below does not trigger the reconnect
            // loop.
            connector.removeListener(listener);
        }
        if (session != null && session.isConnected()) {
            // closeNow drops pending writes instead of waiting for them.
            session.closeNow();
        }

        if (connectFuture != null && connectFuture.isConnected()) {
            connectFuture.cancel();
        }

        if (connector != null && !connector.isDisposed()) {
            connector.dispose();
        }

        // A disposed connector cannot be reused, so the field is cleared for openPush to rebuild.
        connector = null;
    }


    /**
     * 描述: 发送字符串
     *
     * @return boolean
     */
    public boolean sendMessage(String msg) {
        if (session == null || !session.isConnected()) {
            return false;
        }

        // Sends the hex text of msg and blocks until the write completes; returns whether it was
        // written.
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
     * 描述: 字符串转换为16进制字符串
     *
     * @return String
     */
    public String str2HexStr(String str) {

        // Uses the platform default charset; each byte becomes two uppercase hex digits and a
        // space, trimmed at the end, so "AB" gives "41 42".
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


    /**
     * On a heartbeat timeout, closes the session at once; the close triggers sessionDestroyed and
     * the 4 s retry loop.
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
