package com.calridex.XYNetCarPassenger.push;

/**
 * 描述：推送消息
 */
public class ClientPushMessage {
}
