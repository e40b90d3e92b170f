/*
 * Holds every Thrift connection pool defined in thrift.cfg.xml and lets callers borrow and return
 * connections by pool name. A static block loads the file from the classpath with a Spring
 * XmlBeanFactory and stores each bean under its bean name, so the pools exist before any method
 * runs. reOpen closes and reopens a single transport.
 */
package com.belsalix.thirft.pool;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * <b>function:</b> 提供服务调用代理(ex服务)
 * 
 */
public class ThriftPoolProxy {

	/** 服务数据连接池集合 */
	private static Map<String, ThriftSocketPool> thriftPools;

	/** 服务池配置文件地址 */
	private static String THRIFT_CONFIG_FILE_LOCATION = "thrift.cfg.xml";

	static {
		// 加载Thrift配置文件
		Resource thriftXml = new ClassPathResource(THRIFT_CONFIG_FILE_LOCATION);
		XmlBeanFactory factory = new XmlBeanFactory(thriftXml);
		String[] poolNames = factory.getBeanDefinitionNames();
		thriftPools = new HashMap<String, ThriftSocketPool>();
		// 按bean名称注册各连接池
		for (int i = 0; i < poolNames.length; i++) {
			// Every bean in the file must be a ThriftSocketPool. Any other bean type fails this
			// cast, and class initialization fails with it.
			ThriftSocketPool thriftPool = (ThriftSocketPool) factory
					.getBean(poolNames[i]);
			thriftPools.put(poolNames[i], thriftPool);
		}
	}

	/**
	 * 获取指定的thrift连接池中connection
	 * 
	 * @param poolName
	 */
	public static TTransport getThriftCon(String poolName) {
		ThriftSocketPool thriftPool = thriftPools.get(poolName);
		// An unknown pool name gives null rather than an exception, so callers must check the
		// result.
		if (thriftPool == null) {
			return null;
		} else {
			return thriftPool.getThriftCon();
		}
	}

	/**
	 * 回收指定的thrift连接池中connection
	 * 
	 * @param poolName
	 * @param socket
	 */
	public static void returnThriftCon(String poolName, TTransport socket) {
		ThriftSocketPool thriftPool = thriftPools.get(poolName);
		if (thriftPool == null) {
			// With no pool to take the connection back, it is closed here if still open so it does
			// not stay connected.
			if(socket!=null){
				if(socket.isOpen()){
					socket.close();
				}
			}
			socket = null;
			
		} else {
			thriftPool.returnThriftCon(socket);
		}
	}

	/**
	 * 获取指定的thrift连接池
	 * 
	 * @param poolName
	 *            连接池名称
	 * @return thrift连接池
	 */
	public static ThriftSocketPool getThriftSocketPool(String poolName) {
		ThriftSocketPool thriftPool = thriftPools.get(poolName);
		return thriftPool;
	}

	/**
	 * 关闭并重新open Thrift链接。
	 * 
	 * @param socket
	 */
	public static void reOpen(TTransport socket) {
		try {
			// If open fails, the error is printed and rethrown, and the transport stays closed.
			socket.close();
			socket.open();
		} catch (TTransportException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

}
