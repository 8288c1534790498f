/*
 * Supplies the heartbeat messages for MINA's keep-alive filter as 4-byte big-endian ints. The
 * client sends 0x8103 (bytes 00 00 81 03) on each getRequest. An incoming 4-byte buffer holding
 * 0x0002 counts as a request, and one holding 0x8103 counts as a response. getResponse returns
 * null, so nothing is sent back for a request.
 */
package com.calridex.XYNetCarPassenger.push;

import com.calridex.XYNetCarPassenger.utils.TLog;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * 定义消息包，实现类
 * 
 */
public class ClientKeepAliveMessageFactoryImp implements
		KeepAliveMessageFactory {

	/**
	 * 心跳包变量
	 */
	private static final int int_rep = 0x0002;
	private static final int int_req = 0x8103;

	/**
	 * 心跳包 请求
	 */
	private static final IoBuffer KAMSG_REQ = IoBuffer
			.wrap(ConvertUtil.intToBytes(int_req));

	/**
	 * 心跳包 应答
	 */
	private static final IoBuffer KAMSG_REP = IoBuffer
			.wrap(ConvertUtil.intToBytes(int_rep));

	public Object getRequest(IoSession session) {
		TLog.d("发送心跳包" + int_req);
		// A duplicate shares the static buffer's bytes but has its own position, so sending it
		// leaves the shared buffer unread.
		return KAMSG_REQ.duplicate();
	}

	public boolean isRequest(IoSession session, Object message) {
		TLog.d("isRequest---------------");
		if (!(message instanceof IoBuffer)) {
			return false;
		}

		IoBuffer request = (IoBuffer) message;
		// Only 4-byte buffers qualify, matching the single int that the decoder passes on for
		// 4-byte reads.
		if (request.limit() != 4) {
			return false;
		}

		// The buffer is rewound before reading and again afterwards, so later handlers read the
		// message from its start.
		request.rewind();
		// 判断客户端发来的内容
		int req01 = request.getInt();
		boolean result = req01 == int_rep;
		if(result){
			TLog.d("客户端接受到心跳包77");
			KAMSG_REQ.duplicate();
		}else{
			TLog.d("客户端接受到心跳包772response"+ req01);
			KAMSG_REQ.duplicate();
		}
		request.rewind();
		return result;
	}

	public boolean isResponse(IoSession session, Object message) {
		if (!(message instanceof IoBuffer)) {
			return false;
		}

		IoBuffer response = (IoBuffer) message;
		if (response.limit() != 4) {
			return false;
		}

		response.rewind();
		// 判断服务端发来的内容
		int repContent = response.getInt();
		boolean result = repContent == int_req;
		if(result){
			TLog.d("客户端接受到心跳包2");
			KAMSG_REQ.duplicate();
		}else{
			TLog.d("客户端接受到心跳包22response"+ repContent);
			KAMSG_REQ.duplicate();
		}
		response.rewind();

		return result;
	}

	public Object getResponse(IoSession session, Object message) {
		return null;
	}
}
