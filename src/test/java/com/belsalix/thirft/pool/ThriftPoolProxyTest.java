package com.belsalix.thirft.pool;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.thrift.transport.TTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * <b>function:</b> 通过thrift.cfg.xml测试ThriftPoolProxy，本机9090端口监听充当Thrift服务
 * 
 */
public class ThriftPoolProxyTest {

	private ServerSocket server;

	@Before
	public void setUp() throws Exception {
		// The listener never calls accept; clients still connect, because connections complete in
		// its backlog.
		server = new ServerSocket();
		// Set before bind so each test can bind 9090 again right after the previous test closed
		// it.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9090));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void poolsAreFoundByBeanName() {
		assertNotNull(ThriftPoolProxy.getThriftSocketPool("thriftPool"));
		assertNull(ThriftPoolProxy.getThriftSocketPool("unknown"));
		assertNull(ThriftPoolProxy.getThriftCon("unknown"));
	}

	@Test
	public void returnedConnectionIsReusedOrClosedWithNoPool() {
		TTransport transport = ThriftPoolProxy.getThriftCon("thriftPool");
		assertTrue(transport.isOpen());
		ThriftPoolProxy.returnThriftCon("thriftPool", transport);
		// The returned idle transport is the very next one borrowed, rather than a new connection.
		assertSame(transport, ThriftPoolProxy.getThriftCon("thriftPool"));

		ThriftPoolProxy.returnThriftCon("unknown", transport);
		assertFalse(transport.isOpen());
	}

	@Test
	public void reOpenOpensAgainOrFailsWhenServerIsGone() throws Exception {
		TTransport transport = ThriftPoolProxy.getThriftCon("thriftPool");
		transport.close();
		ThriftPoolProxy.reOpen(transport);
		assertTrue(transport.isOpen());

		// With nothing listening, the connect inside reOpen must fail and leave the transport
		// closed.
		server.close();
		try {
			ThriftPoolProxy.reOpen(transport);
			fail("reOpen with no server must fail");
		} catch (RuntimeException e) {
			assertFalse(transport.isOpen());
		}
	}

}
