package koal.usap.client.ws.base;

import koal.usap.client.ws.IFace;

/**
 * Supplies the service port for one request. Callers close it after every call.
 */
public interface IWsConnection {
	/**
	 * 获取连接
	 * 
	 * @return
	 * @throws Exception
	 */
	IFace connection() throws Exception;

	/**
	 * 关闭连接
	 */
	void closeConn();
}
