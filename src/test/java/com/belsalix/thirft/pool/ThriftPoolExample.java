package com.belsalix.thirft.pool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.thrift.transport.TTransport;

/**
 * <b>function:</b> 示例：本机127.0.0.1:9090回显监听代替真实Thrift服务，通过thrift.cfg.xml中的thriftPool收发一条消息
 * 
 */
public class ThriftPoolExample {

	public static void main(String[] args) throws Exception {
		final ServerSocket server = new ServerSocket(9090, 50, InetAddress.getByName("127.0.0.1"));
		Thread echo = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					byte[] buf = new byte[1024];
					// read returns -1 once the client side closes, which ends the loop; each chunk
					// is written straight back.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (Exception e) {
					// the echo ends when the connection or the listener is closed
				}
			}
		};
		// As a daemon, the echo thread cannot keep the JVM alive while it still blocks on a pooled
		// connection that stays open.
		echo.setDaemon(true);
		echo.start();

		byte[] message = "hello thrift pool".getBytes("UTF-8");
		TTransport transport = ThriftPoolProxy.getThriftCon("thriftPool");
		transport.write(message);
		transport.flush();
		byte[] reply = new byte[message.length];
		// readAll blocks until all message.length bytes arrive, even if the echo sends them in
		// several chunks.
		transport.readAll(reply, 0, reply.length);
		System.out.println("echo: " + new String(reply, "UTF-8"));
		ThriftPoolProxy.returnThriftCon("thriftPool", transport);
		server.close();
	}

}
