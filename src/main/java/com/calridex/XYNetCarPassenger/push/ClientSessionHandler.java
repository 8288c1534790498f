/*
 * Handles MINA events for the push connection and forwards them to an optional PushEventListener;
 * with none set, events are only logged. On creation each session gets socket settings and a
 * both-idle timeout. When that idle time passes with no reads or writes, the session is closed,
 * which leads on to sessionClosed and onPushDisConnected.
 */
package com.calridex.XYNetCarPassenger.push;

import android.util.Log;

import com.calridex.XYNetCarPassenger.utils.TLog;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

public class ClientSessionHandler extends IoHandlerAdapter {
	PushEventListener pushEventListener;

	public void setPushEventListener(PushEventListener pushEventListener) {
		this.pushEventListener = pushEventListener;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		System.out.println("服务器与客户端创建连接...");
		// Idle time is in seconds; Config.KEEP_ALIVE_TIME_INTERVAL is 10, so 10 s without traffic
		// in either direction fires sessionIdle.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, Config.KEEP_ALIVE_TIME_INTERVAL);
		SocketSessionConfig cfg = (SocketSessionConfig) session.getConfig();
		cfg.setReceiveBufferSize(2 * 1024 * 1024); //2M
		cfg.setReadBufferSize(2 * 1024 * 1024);
		cfg.setKeepAlive(true);
		// A linger of 0 makes close abort the connection at once, dropping unsent data instead of
		// waiting for it to go out.
		cfg.setSoLinger(0);
	} 


	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		if (pushEventListener != null) {
			pushEventListener.onPushConnected();
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		if (pushEventListener != null) {
			pushEventListener.onPushDisConnected();
		}
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		TLog.d("-客户端与服务端连接[空闲] - " + status.toString());
		if (session != null) {
            // close(true) closes immediately, without flushing queued writes.
            session.close(true);
        }
		super.sessionIdle(session, status);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		super.exceptionCaught(session, cause);
		TLog.e("-客户端与服务端连接exceptionCaught - " + cause.toString());
		if (pushEventListener != null) {
			pushEventListener.onPushExceptionCaught();
		}
	}

	@Override
	public void messageReceived(IoSession session, Object bumessage) throws Exception {
		super.messageReceived(session, bumessage);
		Log.e("TAG", "messageReceived：："+bumessage);

		if (pushEventListener != null) {
			// Passes the session along with the decoded message, so the listener can write a reply
			// on the same session.
			pushEventListener.onPushMessageReceived(session, bumessage);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
		TLog.d("messageSent：：" + message);
		if (pushEventListener != null) {
			pushEventListener.onPushMessageSent();
		}
	}
}
