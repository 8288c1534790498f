/*
 * Push message subtype that holds one string content, given to its constructor.
 */
package com.calridex.XYNetCarPassenger.push;

/**
 * 描述：推送消息体
 */
public class ClientPushMessageHn extends ClientPushMessage {
    String content;
    public ClientPushMessageHn(String content){
        this.content = content;
    }
}
