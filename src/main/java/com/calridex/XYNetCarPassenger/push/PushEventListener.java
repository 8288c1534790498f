/*
 * Callbacks for push connection events; ClientSessionHandler calls the first five, passing the
 * session and decoded message to onPushMessageReceived.
 */
package com.calridex.XYNetCarPassenger.push;

import org.apache.mina.core.session.IoSession;

/**
 * socket 链接事件监听器
 * 
 * 
 */
public interface PushEventListener {

	void onPushConnected();

	void onPushDisConnected();

	void onPushExceptionCaught();

	void onPushMessageSent();

	void onPushMessageReceived(IoSession session, Object message);

	void onPushMessageReceived();
}
