package com.belsalix.thirft.pool;

import org.apache.thrift.transport.TTransport;

/**
 * <b>function:</b> 提供获取Thrift连接池连接，并回收连接对象接口方法
 * 
 */
public interface ThriftConInter {

	/**
	 * 获取Thrift连接池连接对象
	 * 
	 * @return
	 */
	public TTransport getThriftCon();

	/**
	 * 回收Thrift连接池连接对象
	 * 
	 * @param client
	 */
	public void returnThriftCon(TTransport client);

}
