package com.calridex.XYNetCarPassenger.push;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

import java.nio.charset.Charset;

/**
 * The push socket's codec: BunProtocalEncoder for outgoing frames, BunProtocalDecoder for incoming
 * ones, both with the given charset. One encoder and one decoder serve every session; the decoder
 * keeps each session's partial frame in that session.
 */
public class BunProtocalCodecFactory implements ProtocolCodecFactory {

    private final BunProtocalEncoder encoder;
    private final BunProtocalDecoder decoder;

    public BunProtocalCodecFactory(Charset charset) {
        encoder = new BunProtocalEncoder(charset);
        decoder = new BunProtocalDecoder(charset);
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
