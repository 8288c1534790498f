package com.calridex.XYNetCarPassenger.push;

public class Config  {

    public static final long SOCKET_CONNECT_TIMEOUT = 30 * 1000l;//socket 连接超时时间为 30 s；单位毫秒 (从 connect 至连接成功的时间)
    /**
     * Also used as the both-idle time, so a silent connection is closed after this many seconds.
     */
    public static final int KEEP_ALIVE_TIME_INTERVAL = 10;//心跳包 时间 发送时间 10 s；单位秒

    /**
     * In seconds, counted from when the heartbeat is sent.
     */
    public static final int KEEP_ALIVE_RESPONSE_TIMEOUT = 5;// 心跳包 响应超时时间 5 s；单位 秒 (心跳包发出之后在这个时间内需要返回)


    public static final int CONNET_SERVICE = 1;
    public static final int PORT = 60010;
    public static final String HOSTNAME = "push.example";

    public static final String NOTICE_OPEN = "notice_open";
    public static final String TIME_OUT = "time_out";



}
