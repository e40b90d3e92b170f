/*
 * Acts as the commons-pool object factory for Thrift connections. makeObject opens a TSocket to a
 * host picked at random from the host-to-port map. validateObject accepts a socket or framed
 * transport only while it is open, and destroyObject closes it if open. The host array is built
 * from the map's keys on the first makeObject call and reused afterwards. Activation and
 * passivation do nothing, so a connection is handed out in whatever state it was returned.
 */
package com.belsalix.thirft.pool;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>function:</b> 创建Thrift连接池Socket实例类
 * 
 */
public class ThriftPoolFactory implements PoolableObjectFactory {

	public static final Logger logger = LoggerFactory.getLogger(ThriftPoolFactory.class);

	/** 服务列表 */
	private Map<String, Integer> serviceAddress;
	/** 链接超时时间 */
	private int timeOut;

	private String[] serviceIpList;

	public ThriftPoolFactory(Map<String, Integer> serviceAddress, int timeOut) {
		this.serviceAddress = serviceAddress;
		this.timeOut = timeOut;
	}

	/**
	 * 激活对象
	 */
	public void activateObject(Object obj) throws Exception {
	}

	/**
	 * 销毁一个对象
	 */
	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof TSocket) {
			TSocket socket = (TSocket) obj;
			if (socket.isOpen())
				socket.close();
		}

		if (obj instanceof TFramedTransport) {
			TFramedTransport socket = (TFramedTransport) obj;
			if (socket != null && socket.isOpen())
				socket.close();
		}

	}

	/**
	 * 创建一个新对象
	 */
	public Object makeObject() throws Exception {

		try {

			int serviceSize = serviceAddress.size();

			// Picks an index in [0, size): with three hosts and Math.random() at 0.7, 0.7 * 3 =
			// 2.1 truncates to 2.
			int random  = (int) (Math.random() * serviceSize);

			if(serviceSize == 1)
				random = 0;

			// The host array is filled once, in the map's iteration order. An empty map leaves it
			// zero-length, so the lookup below throws and ends in the RuntimeException.
			if (serviceIpList == null) {
				Set<String> serviceIpSet = serviceAddress.keySet();
				serviceIpList = new String[serviceSize];
				int i = 0 ;
				for (Iterator<String> it = serviceIpSet.iterator() ; it.hasNext() ; ) {
					serviceIpList[i++] = it.next();
				}
			}

			String serviceIp = serviceIpList[random];

			int servicePort = serviceAddress.get(serviceIp);

			// The socket is built with timeOut as its timeout. A newly built socket is not open,
			// so open() does the actual connect.
			TSocket transport = new TSocket(serviceIp, servicePort, timeOut);
			if (!transport.isOpen()) {
				transport.open();
			}
			return transport;
		} catch (Exception e) {
			// Any failure is logged and rethrown unchecked, so whoever asked the pool for a
			// connection sees the error instead of getting null.
			logger.error("error ThriftPoolableObjectFactory()", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 钝化一个对象，这个对象要留着以后用
	 */
	public void passivateObject(Object obj) throws Exception {
	}

	/**
	 * 验证一个对象是否有效
	 */
	public boolean validateObject(Object obj) {
		try {
			// Anything other than the two transport types counts as invalid, as does a closed
			// transport or an exception raised while checking.
			if (obj instanceof TSocket) {
				TSocket thriftSocket = (TSocket) obj;
				if (thriftSocket == null) {
					return false;
				}

				if (thriftSocket.isOpen()) {
					return true;
				}
				return false;
			} else if (obj instanceof TFramedTransport) {
				TFramedTransport thriftSocket = (TFramedTransport) obj;
				if (!thriftSocket.isOpen()) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	public Map<String, Integer> getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(Map<String, Integer> serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public static Logger getLogger() {
		return logger;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String[] getServiceIpList() {
		return serviceIpList;
	}

	public void setServiceIpList(String[] serviceIpList) {
		this.serviceIpList = serviceIpList;
	}
}
