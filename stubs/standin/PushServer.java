// Stand-in for the app's push server (push.PushManager's socket to BUNHOST), on MINA and 127.0.0.1
// only: it reads the app's frames (login 0x0100) and 4-byte heartbeats, answers them, and sends
// the order events of the API stand-in (ApiServer.driverEvent) to the session of the user's token.
package standin;

import standin.Db.Rec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Frames both ways are 0x7E, msgId (2), body length (2), 8 header bytes, the UTF-8 JSON body, a
 * check byte and 0x7E (PushManager.buildReqData, BunProtocalDecoder). Heartbeats are 4-byte ints:
 * the app's 0x8103 is answered with 0x8103. Event bodies are what PushService reads into
 * DriverInfoFile (code, msg, optionType, driverId, response).
 */
public class PushServer {

    static final int LOGIN = 0x0100;
    static final int LOGIN_ACK = 0x8100;
    static final int EVENT = 0x8300;
    static final int HEARTBEAT = 0x8103;

    private static NioSocketAcceptor acceptor;
    /** Push sessions by the token they logged in with. */
    private static final Map<String, IoSession> SESSIONS = new ConcurrentHashMap<>();

    static synchronized void start() throws Exception {
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ProtocolEncoderAdapter() {
            @Override
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                out.write(message);
            }
        }, new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
                if (in.remaining() > 0 && in.get(in.position()) != 0x7E) {
                    if (in.remaining() < 4) {
                        return false;
                    }
                    out.write(in.getInt());
                    return true;
                }
                if (in.remaining() < 13) {
                    return false;
                }
                int start = in.position();
                int length = in.getUnsignedShort(start + 3);
                if (in.remaining() < 15 + length) {
                    return false;
                }
                byte[] body = new byte[length];
                in.position(start + 13);
                in.get(body);
                in.position(start + 15 + length);
                out.write(new Object[]{in.getUnsignedShort(start + 1), new String(body, StandardCharsets.UTF_8)});
                return true;
            }
        }));
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                if (message instanceof Integer) {
                    if ((Integer) message == HEARTBEAT) {
                        session.write(IoBuffer.allocate(4).putInt(HEARTBEAT).flip());
                    }
                    return;
                }
                Object[] frame = (Object[]) message;
                if ((Integer) frame[0] == LOGIN) {
                    login(session, frame[1].toString().trim());
                }
            }

            @Override
            public void sessionClosed(IoSession session) {
                SESSIONS.values().remove(session);
            }

            @Override
            public void exceptionCaught(IoSession session, Throwable cause) {
                ApiServer.log("push session error: " + cause);
                session.closeNow();
            }
        });
        acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
    }

    static int port() {
        return acceptor == null ? 0 : acceptor.getLocalAddress().getPort();
    }

    static synchronized void stop() {
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose(false);
            acceptor = null;
        }
        SESSIONS.clear();
    }

    /** A push login: the session then belongs to the token; an old token hears it was replaced. */
    private static void login(IoSession session, String json) {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        String token = body.has("tokenId") ? body.get("tokenId").getAsString() : "";
        synchronized (ApiServer.class) {
            Rec user = ApiServer.db.userBy("tokenId", token);
            if (user == null) {
                ApiServer.log("push login with a token that is not current: " + token);
                for (Rec other : ApiServer.db.users.values()) {
                    if (((java.util.List<?>) other.get("oldTokens")).contains(token)) {
                        session.write(frame(EVENT, Db.rec("code", "0000", "msg", AccountApi.ELSEWHERE, "optionType", "8")));
                    }
                }
                return;
            }
            SESSIONS.put(token, session);
            ApiServer.log("push login of " + user.s("loginMobile"));
            session.write(frame(LOGIN_ACK, Db.rec("code", "0000", "msg", "登录成功")));
        }
    }

    /** Sends an event body to the session of the token; false when that token has no session. */
    static boolean send(String token, Rec body) {
        IoSession session = token == null ? null : SESSIONS.get(token);
        ApiServer.log("push to " + token + (session == null ? " (no session)" : "") + ": " + ApiServer.GSON.toJson(body));
        if (session == null || !session.isConnected()) {
            return false;
        }
        session.write(frame(EVENT, body));
        return true;
    }

    static void drop(String token) {
        if (token != null) {
            SESSIONS.remove(token);
        }
    }

    static IoBuffer frame(int msgId, Object body) {
        byte[] b = ApiServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        IoBuffer buf = IoBuffer.allocate(15 + b.length);
        buf.put((byte) 0x7E).putShort((short) msgId).putShort((short) b.length).put((byte) 3).put(new byte[5])
                .putShort((short) 1).put(b).put((byte) 1).put((byte) 0x7E);
        return buf.flip();
    }
}
