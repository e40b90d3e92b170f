/*
 * Pools Thrift transports with a commons-pool GenericObjectPool whose objects come from a
 * ThriftPoolFactory built from the ip-to-port map and timeout. getThriftCon borrows a transport
 * and returnThriftCon gives it back. Every borrowed transport should be returned to the same pool
 * it came from.
 */
package com.belsalix.thirft.pool;

import java.util.Map;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b> Thrift连接池，从连接池中获取并回收Socket连接
 * 
 */
public class ThriftSocketPool implements ThriftConInter {

	public static final Logger logger = LoggerFactory.getLogger(ThriftSocketPool.class);

	/** 连接对象池 */
	private GenericObjectPool pool;

	public ThriftSocketPool(Map<String, Integer> serviceAddress, int timeOut) {
		pool = new GenericObjectPool(new ThriftPoolFactory(serviceAddress, timeOut));
		// A connection closed while it was out fails validateObject on borrow and is destroyed.
		pool.setTestOnBorrow(true);
	}

	/**
	 * 获取Thrift连接池连接对象
	 */
	public TTransport getThriftCon() {
		try {
			return (TTransport) pool.borrowObject();
		} catch (Exception e) {
			logger.error("error getThriftCon()", e);
			// Any borrow failure, such as a factory that cannot connect, reaches the caller as an
			// unchecked RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 回收Thrift连接池连接对象
	 */
	public void returnThriftCon(TTransport client) {
		try {
			pool.returnObject(client);
		} catch (Exception e) {
			// Return failures are logged and swallowed, so returning never throws to the caller.
			logger.error("error returnThriftCon()", e);
		}
	}

}
