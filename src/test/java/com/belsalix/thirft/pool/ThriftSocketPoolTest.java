/*
 * Tests ThriftSocketPool and ThriftPoolFactory against loopback listeners on ports the system
 * picks. The listeners are turned into the ip-to-port map that both constructors take. Connections
 * complete in a listener's backlog, so a test calls accept only when it needs the server side of a
 * socket.
 */
package com.belsalix.thirft.pool;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * <b>function:</b> ThriftSocketPool与ThriftPoolFactory测试，本机监听端口充当Thrift服务
 * 
 */
public class ThriftSocketPoolTest {

	private ServerSocket server;

	private ThriftSocketPool pool;

	@Before
	public void setUp() throws Exception {
		server = listen("127.0.0.1");
		pool = new ThriftSocketPool(address(server), 3000);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private static ServerSocket listen(String ip) throws Exception {
		// Port 0 lets the system choose a free port, read back later through getLocalPort.
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName(ip));
		// An accept whose connection never comes fails after 3000 ms instead of hanging the test.
		listener.setSoTimeout(3000);
		return listener;
	}

	private static Map<String, Integer> address(ServerSocket... listeners) {
		Map<String, Integer> serviceAddress = new HashMap<String, Integer>();
		for (ServerSocket listener : listeners) {
			serviceAddress.put(listener.getInetAddress().getHostAddress(), listener.getLocalPort());
		}
		return serviceAddress;
	}

	@Test
	public void borrowedConnectionReachesServerAndIsReused() throws Exception {
		TTransport transport = pool.getThriftCon();
		assertTrue(transport.isOpen());
		Socket accepted = server.accept();
		transport.write(new byte[] { 42 });
		transport.flush();
		assertEquals(42, accepted.getInputStream().read());
		accepted.close();

		pool.returnThriftCon(transport);
		assertSame(transport, pool.getThriftCon());
	}

	@Test
	public void connectionClosedWhileOutIsNotHandedOutAgain() throws Exception {
		TTransport transport = pool.getThriftCon();
		transport.close();
		pool.returnThriftCon(transport);

		TTransport fresh = pool.getThriftCon();
		// The closed transport is not handed out again; a new, open one is made in its place.
		assertNotSame(transport, fresh);
		assertTrue(fresh.isOpen());
	}

	@Test(expected = RuntimeException.class)
	public void borrowWithNoServerListeningThrows() throws Exception {
		server.close();
		pool.getThriftCon();
	}

	@Test
	public void factoryReachesEveryServerOfTheMap() throws Exception {
		ServerSocket second = listen("127.0.0.2");
		try {
			ThriftPoolFactory factory = new ThriftPoolFactory(address(server, second), 3000);
			// After 40 make and destroy rounds, each listener must have received at least one
			// connection, or its accept times out.
			for (int i = 0; i < 40; i++) {
				factory.destroyObject(factory.makeObject());
			}
			server.accept().close();
			second.accept().close();
		} finally {
			second.close();
		}
	}

}
