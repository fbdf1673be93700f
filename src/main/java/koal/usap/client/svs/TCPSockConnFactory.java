/*
 * Pool factory for commons-pool: it opens connected TCPSockClient objects for the pool and closes
 * them on destroy. setConfigProps must be called before the pool creates any object, or
 * connections use a null address and port 0. Validation always passes, and activate and passivate
 * do nothing, so a dead socket is only detected when a send fails.
 */
package koal.usap.client.svs;

import org.apache.commons.pool.BasePoolableObjectFactory;

/**
 * 
 * 文件名：TCPSockConnFactory.java
 * 描述：TCPSockClient连接池工厂
 */
public class TCPSockConnFactory extends
		BasePoolableObjectFactory<TCPSockClient> {

	// 服务地址
	private String ip;

	// 端口号
	private int port;

	// 连接超时时间
	private int nSockTimeout = 1000;
	

	/**
	 * 设置构建socket连接对象所用的服务地址、端口号、连接超时时间
	 * @param szIP
	 * @param nPort
	 * @param sockTimeout
	 */
	public void setConfigProps(String szIP, int nPort, int sockTimeout) {
		// These values are used for every connection created afterwards. Connections already in a
		// pool keep their old settings.
		this.ip = szIP;
		this.port = nPort;
		this.nSockTimeout = sockTimeout;
	}

	/**
	 * 创建TCPSockClient对象
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#makeObject()
	 */
	@Override
	public TCPSockClient makeObject() throws Exception {
		TCPSockClient tcpClient = new TCPSockClient(this.ip, this.port, this.nSockTimeout);

		// If the connection fails, an exception is thrown instead of returning a client, so the
		// pool never hands out an unconnected client. borrowObject passes this exception on to the
		// caller.
		if (!tcpClient.init()) {
			throw new Exception("Failed to initialize socket client.");
		}

		return tcpClient;
	}

	/**
	 * 销毁TCPSockClient对象
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#destroyObject(java.lang.Object)
	 */
	@Override
	public void destroyObject(TCPSockClient tcpClient) throws Exception {
		// Called by the pool on invalidate, on clear and on eviction. close swallows its own
		// errors.
		tcpClient.close();
	}

	/**
	 * 通过校验
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#validateObject(java.lang.Object)
	 */
	@Override
	public boolean validateObject(TCPSockClient tcpClient) {
		// Always true, so the pool's borrow, return and idle tests would never reject a
		// connection.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#activateObject(java.lang.Object)
	 */
	@Override
	public void activateObject(TCPSockClient tcpClient) throws Exception {

	}

	/* (non-Javadoc)
	 * @see org.apache.commons.pool.BasePoolableObjectFactory#passivateObject(java.lang.Object)
	 */
	@Override
	public void passivateObject(TCPSockClient tcpClient) throws Exception {

	}
}
