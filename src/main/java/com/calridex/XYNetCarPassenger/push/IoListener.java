/*
 * Implements every IoServiceListener callback as empty, so a subclass overrides only the events it
 * needs.
 */
package com.calridex.XYNetCarPassenger.push;

import org.apache.mina.core.service.IoService;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * An IoServiceListener that does nothing by itself; PushManager overrides sessionDestroyed to
 * reconnect.
 */
public class IoListener implements IoServiceListener {

    @Override
    public void serviceActivated(IoService service) throws Exception {
    }

    @Override
    public void serviceIdle(IoService service, IdleStatus idleStatus) throws Exception {
    }

    @Override
    public void serviceDeactivated(IoService service) throws Exception {
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
    }

    /**
     * Called once a session is fully torn down; an override here is where to react to a lost
     * connection, since this base does nothing.
     */
    @Override
    public void sessionDestroyed(IoSession session) throws Exception {
    }
}
