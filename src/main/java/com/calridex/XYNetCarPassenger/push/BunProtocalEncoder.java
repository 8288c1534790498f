/*
 * Encodes outgoing messages, which must be byte arrays. encode copies the array into a new
 * IoBuffer, flips it and hands it to the output, and writes nothing for a null or empty array; any
 * other message type fails the cast with a ClassCastException.
 */
package com.calridex.XYNetCarPassenger.push;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class BunProtocalEncoder extends ProtocolEncoderAdapter {
    /**
     * 字符集编码
     */
    private final Charset charset;

    public BunProtocalEncoder(Charset charset) {
        this.charset = charset;
    }


    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        byte[] content = (byte[]) message;
        if (content != null && content.length > 0) {
            // 申请ByteBuffer,长度为输出的消息长度
            IoBuffer buff =IoBuffer.allocate(content.length);
            buff.setAutoExpand(true);
            buff.put(content);
            buff.flip();
            out.write(buff);
        }

    }
}
