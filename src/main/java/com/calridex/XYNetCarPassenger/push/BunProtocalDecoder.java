/*
 * Splits the push connection's byte stream into frames for the MINA codec chain. Each session
 * keeps a Context, stored as a session attribute, whose auto-expanding buffer collects bytes
 * across reads. decode appends each read, cuts out every complete frame and writes it on as its
 * own IoBuffer, then moves any partial frame to the buffer's start for the next read. A frame is a
 * 13-byte header (1 byte, a short, a short body length, 8 bytes) followed by the body and two more
 * bytes. dispose drops the session's Context.
 */
package com.calridex.XYNetCarPassenger.push;

import com.calridex.XYNetCarPassenger.utils.TLog;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class BunProtocalDecoder implements ProtocolDecoder{
    public static int MaxLineLength = 1024;//缓冲区初始大小
    public static int maxPackLength = 100*1024*1024;//允许总包最大恶意包过大溢出问题
    private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");
    private final Charset charset;
    /**
     * Header size is 1 + 2 + 2 + 8 bytes; the loop waits until at least this many bytes are
     * buffered.
     */
    private int packHeadLength = 13;

    public BunProtocalDecoder(Charset charset) {
        this.charset = charset;
    }

    public BunProtocalDecoder() {
        this(Charset.defaultCharset());
    }

    public int getMaxLineLength() {
        return maxPackLength;
    }

    public void setMaxLineLength(int maxPackLength) {
        if(maxPackLength <= 0) {
            throw new IllegalArgumentException("maxLineLength: " + maxPackLength);
        }else {
            this.maxPackLength = maxPackLength;
        }
    }


    /**
     * Creates the session's Context on first use, so buffered partial frames carry over between
     * decode calls of the same session.
     */
    private Context getContext(IoSession session) {
        Context context = (Context)session.getAttribute(this.CONTEXT);
        if(context == null) {
            context = new Context();
            session.setAttribute(this.CONTEXT, context);
        }

        return context;
    }

    public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

        Context ctx = this.getContext(session);
        // A read of exactly 4 bytes, with no partial frame buffered, is passed on as a single int,
        // the shape the keep-alive factory checks for.
        if(in.limit() ==4 && ctx.getBuffer().position() == 0){ //解决心跳
            ctx.append(in);
            IoBuffer line = ctx.getBuffer();
            line.flip();
            // The int is copied into a fresh buffer that is flipped for reading, and the clear
            // below leaves the context buffer empty again.
            IoBuffer outBuf = IoBuffer.allocate(line.remaining()).setAutoExpand(true);
            line.mark();
            outBuf.putInt(line.getInt());
            outBuf.flip();
            out.write(outBuf);
            line.clear();
            return ;
        }

        //有恶意攻击过大包或者空包 释放直接释放掉
        if(in.limit() > maxPackLength || in.limit() <0){
            TLog.d("长度["+in.limit()+"] 大于最大允许包大小["+maxPackLength+"]或者小于等于0" );
            in.flip();
            return ;
        }

        // Between calls the context buffer is in write mode, with its position equal to the number
        // of bytes held; flip turns it into read mode over all of them.
        ctx.append(in);
        IoBuffer line = ctx.getBuffer();
        line.flip();
        while (line.remaining() >= packHeadLength) {//限制最小获取存在
            byte[] b = null;
            IoBuffer outBuf = IoBuffer.allocate(line.remaining()).setAutoExpand(true);
            line.mark();

            b = new byte[1];
            line.get(b);
            outBuf.put(b);

            short cmdType = line.getShort();
            outBuf.putShort(cmdType);

            // The body length is read as a signed short, so values of 0x8000 and above come out
            // negative and fall into the rejection below.
            int bodyLen = line.getShort();
            outBuf.putShort((short) bodyLen);

            b = new byte[8];
            line.get(b);
            outBuf.put(b);

            // A bad length discards everything buffered, including any bytes after this header.
            if(bodyLen<=0 || bodyLen>maxPackLength){
                TLog.d("长度["+bodyLen+"] 大于最大允许包大小["+maxPackLength+"]或者小于等于0" );
                line.clear();
                return ;
            }
            // Two bytes follow the body; for a body length of 10 the frame needs 12 bytes after
            // the header, 25 bytes in total.
            bodyLen += 2;

            //报文边界防护
            if(bodyLen > line.remaining()) {
                line.reset();
                break;
            }

            // The limit is narrowed to the body and restored afterwards, so the loop goes on with
            // the bytes that follow this frame.
            int oldLimit = line.limit();//备份原始边际
            line.limit(line.position()+bodyLen);
            b = new byte[bodyLen];
            line.get(b);
            outBuf.put(b);
            //恢复原始边际
            line.limit(oldLimit);
            outBuf.flip();
            out.write(outBuf);
        }
        // The leftover partial frame is copied out, the buffer cleared and the copy written back,
        // leaving those bytes at the start with the position equal to their count.
        if (line.hasRemaining()) {
            IoBuffer temp = IoBuffer.allocate(line.limit()).setAutoExpand(true);
            temp.put(line);
            temp.flip();
            line.clear();
            line.put(temp);
        } else {
            line.clear();
        }
    }
    /**
     * Removing the Context drops any partial frame still buffered for the session.
     */
    public void dispose(IoSession session) throws Exception {
        Context ctx = (Context)session.getAttribute(this.CONTEXT);
        if(ctx != null) {
            session.removeAttribute(this.CONTEXT);
        }

    }

    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
    }

    /**
     * Per-session decoder state; decode uses only the buffer, which starts at MaxLineLength bytes
     * and grows as needed.
     */
    private class Context {
        private final CharsetDecoder decoder;
        private IoBuffer buf;
        private int matchCount = 0;
        private int overflowPosition = 0;

        public Context() {
            this.decoder = charset.newDecoder();
            this.buf = IoBuffer.allocate(BunProtocalDecoder.MaxLineLength).setAutoExpand(true);
        }

        public CharsetDecoder getDecoder() {
            return this.decoder;
        }

        public IoBuffer getBuffer() {
            return this.buf;
        }

        public int getOverflowPosition() {
            return this.overflowPosition;
        }

        public int getMatchCount() {
            return this.matchCount;
        }

        public void setMatchCount(int matchCount) {
            this.matchCount = matchCount;
        }

        public void reset() {
            this.overflowPosition = 0;
            this.matchCount = 0;
            this.decoder.reset();
        }

        public void append(IoBuffer in) {
            this.getBuffer().put(in);
        }
    }

}
