/*
 * Checks the push socket's framing. PushManager.buildReqData makes a frame for message id 0x0100,
 * serial 42 and a small JSON body. The frame is then fed in pieces to the decoder from
 * BunProtocalCodecFactory through a MINA ProtocolCodecSession. The decode helper passes each piece
 * in turn and returns the first buffer in the session's output queue, or null if nothing was
 * decoded.
 */
package com.calridex.XYNetCarPassenger.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.junit.Test;

import java.nio.charset.Charset;
import java.util.Arrays;

/** The push socket's frames: PushManager builds them, the codec factory's decoder reads them back. */
public class PushFrameTest {

    private final byte[] body = "{\"passId\":\"7\"}".getBytes(Charset.forName("UTF-8"));
    /**
     * JUnit creates a new instance for each test, so every test gets a freshly built frame.
     */
    private final byte[] frame = PushManager.getInstance().buildReqData(0x0100, 42, body);

    private IoBuffer decode(ProtocolDecoder decoder, ProtocolCodecSession session, byte[]... reads) throws Exception {
        for (byte[] read : reads) {
            decoder.decode(session, IoBuffer.wrap(read), session.getDecoderOutput());
        }
        return (IoBuffer) session.getDecoderOutputQueue().poll();
    }

    @Test
    public void frameSplitOverTwoReadsComesOutWhole() throws Exception {
        ProtocolCodecSession session = new ProtocolCodecSession();
        ProtocolDecoder decoder = new BunProtocalCodecFactory(Charset.forName("UTF-8")).getDecoder(session);
        // The cut after 9 bytes falls inside the header.
        IoBuffer out = decode(decoder, session, Arrays.copyOfRange(frame, 0, 9), Arrays.copyOfRange(frame, 9, frame.length));
        assertEquals(frame.length, out.remaining());
        // The frame as read here is a 0x7e marker, the message id, the body length, 8 more header
        // bytes and then the body.
        assertEquals(0x7e, out.get() & 0xff);
        assertEquals(0x0100, out.getShort());
        assertEquals(body.length, out.getShort());
        out.skip(8);
        byte[] read = new byte[body.length];
        out.get(read);
        assertArrayEquals(body, read);
    }

    @Test
    public void partialFrameWaitsForTheRest() throws Exception {
        ProtocolCodecSession session = new ProtocolCodecSession();
        ProtocolDecoder decoder = new BunProtocalCodecFactory(Charset.forName("UTF-8")).getDecoder(session);
        // Missing its last byte, the frame yields nothing yet.
        assertEquals(null, decode(decoder, session, Arrays.copyOfRange(frame, 0, frame.length - 1)));
        // The missing byte alone completes the frame held back from the first read.
        assertTrue(decode(decoder, session, Arrays.copyOfRange(frame, frame.length - 1, frame.length)) != null);
    }

    @Test
    public void lastFourBytesOfASplitFrameAreNotTakenForAHeartbeat() throws Exception {
        ProtocolCodecSession session = new ProtocolCodecSession();
        ProtocolDecoder decoder = new BunProtocalCodecFactory(Charset.forName("UTF-8")).getDecoder(session);
        // The cut leaves exactly the last four bytes for the second read.
        IoBuffer out = decode(decoder, session, Arrays.copyOfRange(frame, 0, frame.length - 4), Arrays.copyOfRange(frame, frame.length - 4, frame.length));
        assertEquals(frame.length, out.remaining());
        assertEquals(0x0100, out.getShort(1));
    }
}
